package com.quavidor.shakti.model;

/**
 * Support contacts shown on the Contact Us screen.
 */
public class Settings {
    private String contactEmail;
    private String contactNumber;

    /**
     * There are no setters, so each value is null until the object is filled from data.
     */
    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
