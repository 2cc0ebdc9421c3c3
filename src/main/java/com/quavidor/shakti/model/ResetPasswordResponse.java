package com.quavidor.shakti.model;

/**
 * Data of a successful response whose content is not read; only its presence counts.
 */
public class ResetPasswordResponse {
}
