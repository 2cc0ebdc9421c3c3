package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token the Facebook login stand-in made for
 * the account the user entered (see com.facebook.login.LoginManager).
 */
public final class AccessToken {

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + mUserId + "}";
    }
}
