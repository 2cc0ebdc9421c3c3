/*
 * Holds what a Google Plus login returns: access and refresh tokens with their expiry, the user,
 * preview, trial and first-login values, and the preferred language. It also carries a
 * maxDeviceConnected flag and the delinkHeader and delinkMessage strings.
 */
package com.quavidor.shakti.model;

public class GooglePlusLoginResponse {
    private String accessToken;
    private String refreshToken;
    private User user;
    private boolean isNewDevice;
    private boolean maxDeviceConnected;
    private int preview;
    private long expires;
    private boolean firstLogin;
    private int trialDuration;
    private String languagePrefered;
    private String delinkHeader;
    private String delinkMessage;

    public String getDelinkHeader() {
        return delinkHeader;
    }

    public User getUser() {
        return user;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpires() {
        return expires;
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

    /**
     * Unlike the email and Facebook responses, this class has no getIsNewDeviceLinked twin, so
     * this is the only reader of the flag.
     */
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
