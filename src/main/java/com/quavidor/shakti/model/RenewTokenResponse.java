package com.quavidor.shakti.model;

/**
 * New access token and its lifetime in seconds; the refresh token is kept as it was.
 */
public class RenewTokenResponse {
    private String accessToken;
    /**
     * Seconds, so 3600 is one hour. It is 0 when the key is absent.
     */
    private long expires;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpires() {
        return expires;
    }
}
