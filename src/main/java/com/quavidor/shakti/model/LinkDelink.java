/*
 * Carries a single message string from the server response.
 */
package com.quavidor.shakti.model;

public class LinkDelink {
    private String message;

    public String getMessage() {
        return message;
    }
}
