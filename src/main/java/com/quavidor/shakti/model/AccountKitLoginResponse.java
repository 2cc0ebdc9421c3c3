/*
 * Carries the result of a login: access and refresh tokens with their expiry, the User,
 * device-limit and delink messages, trial and preview numbers, and a preferred language. The class
 * has only getters, so nothing in it fills these fields.
 */
package com.quavidor.shakti.model;

public class AccountKitLoginResponse {

    private static final String TAG = AccountKitLoginResponse.class.getSimpleName();

    private String accessToken, refreshToken, delinkMessage;
    private String delinkHeader;
    private boolean isNewDevice, firstLogin, maxDeviceConnected;
    private int preview, trialDuration;
    private long expires;
    private User user;
    private String languagePrefered;

    public String getDelinkHeader() {
        return delinkHeader;
    }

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

    //whether the user is logging in from a new device
    public boolean getIsNewDevice() {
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

    /**
     * Returns the same field as getIsNewDevice, so either accessor may be used.
     */
    public boolean isNewDevice() { return isNewDevice; }

    public String getLanguagePrefered(){return languagePrefered;}

    public boolean isMaxDeviceConnected() {
        return maxDeviceConnected;
    }

    public String getDelinkMessage() {
        return delinkMessage;
    }
}
