package com.quavidor.shakti.model;

/**
 * The "pagination" object of a response. No key of it is read.
 */
public class Pagination {
}
