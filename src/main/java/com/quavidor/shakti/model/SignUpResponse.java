package com.quavidor.shakti.model;

/**
 * Result of sign-up and guest login: the same keys and getters as the email login result.
 */
public class SignUpResponse extends EmailLoginResponse {
}
