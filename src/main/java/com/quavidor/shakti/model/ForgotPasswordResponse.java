/*
 * Carries the message string from a forgot-password response.
 */
package com.quavidor.shakti.model;

public class ForgotPasswordResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
