package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login result: the new access token and the permissions granted.
 */
public class LoginResult {

    private final AccessToken mAccessToken;
    private final Set<String> mGrantedPermissions;

    LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        mAccessToken = accessToken;
        mGrantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{token=" + mAccessToken + ", granted=" + mGrantedPermissions + "}";
    }
}
