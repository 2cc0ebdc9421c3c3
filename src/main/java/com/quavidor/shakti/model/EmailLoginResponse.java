/*
 * Holds what an email login returns: access and refresh tokens with their expiry, the user, trial
 * and preview values, first-login and new-device flags, and the preferred language.
 */
package com.quavidor.shakti.model;

public class EmailLoginResponse {
    private boolean firstLogin;
    private int preview;
    private boolean isNewDevice;
    private long expires;
    private int trialDuration;
    private String accessToken;
    private String refreshToken;
    private User user;
    private String languagePrefered;

    public long getExpires() {
        return expires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public User getUser() {
        return user;
    }

    /**
     * Reads the same isNewDevice field as isNewDevice(), so the two getters always agree.
     */
    public boolean getIsNewDeviceLinked() {
        return isNewDevice;
    }

    public int getPreview() {
        return preview;
    }

    public boolean getIsFirstLogin() {
        return firstLogin;
    }

    public int getTrialDuration() {
        return trialDuration;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    public String getLanguagePrefered() {
        return languagePrefered;
    }
}
