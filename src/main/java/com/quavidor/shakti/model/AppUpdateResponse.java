/*
 * Holds an update prompt's header and message and whether the update is mandatory, readable only
 * through getters.
 */
package com.quavidor.shakti.model;

public class AppUpdateResponse {
    private String message, header;
    private boolean mandatory;

    public String getMessage() {
        return message;
    }

    public String getHeader() {
        return header;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
