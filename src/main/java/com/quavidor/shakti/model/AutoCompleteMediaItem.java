/*
 * Holds one suggestion's id and two names; only the names have getters.
 */
package com.quavidor.shakti.model;

public class AutoCompleteMediaItem {

    private String id,  name, name_hi;

    public String getName() {
        return name;
    }

    public String getName_hi() {
        return name_hi;
    }
}
