/*
 * Carries the message string from a file upload response.
 */
package com.quavidor.shakti.model;

public class FileUploadResponse {
    String message;

    public String getMessage() {
        return message;
    }
}
