/*
 * Declares an empty model type with no fields or methods.
 */
package com.quavidor.shakti.model;

public class Favourite {

}
