/*
 * Holds what a Facebook login returns: tokens and their expiry, the user, preview, trial and
 * first-login values, and the preferred language. It also carries a maxDeviceConnected flag and
 * the delinkHeader and delinkMessage strings.
 */
package com.quavidor.shakti.model;

public class FacebookLoginResponse {
    private String accessToken;
    private String refreshToken;
    private String languagePrefered;
    private User user;
    private boolean isNewDevice;
    private boolean maxDeviceConnected;
    private int preview;
    private long expires;
    private boolean firstLogin;
    private int trialDuration;
    private String delinkHeader;
    private String delinkMessage;

    public String getDelinkHeader() {
        return delinkHeader;
    }

    public long getExpires() {
        return expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }

    /**
     * Reads the same isNewDevice field as isNewDevice(), so both always agree.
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

    public boolean isMaxDeviceConnected() {
        return maxDeviceConnected;
    }

    public String getDelinkMessage() {
        return delinkMessage;
    }
}
