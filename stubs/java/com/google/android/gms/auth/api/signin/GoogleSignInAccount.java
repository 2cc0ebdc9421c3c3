package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account: the account made from the email address and name the
 * user entered, with its ID token when one was requested.
 */
public class GoogleSignInAccount {

    final String mId;
    final String mEmail;
    final String mDisplayName;
    final String mIdToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
