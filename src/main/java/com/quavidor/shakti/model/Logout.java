/*
 * Holds a single private message string from a logout response.
 */
package com.quavidor.shakti.model;

public class Logout {
    private String message;
}
