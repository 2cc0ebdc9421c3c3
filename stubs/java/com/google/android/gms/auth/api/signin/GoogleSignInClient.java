package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client: its sign-in intent opens GoogleSignInActivity, where the
 * user enters the account's email address and name.
 */
public class GoogleSignInClient {

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(mContext, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_ID_TOKEN, mOptions.mIdTokenRequested)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, mOptions.mEmailRequested);
    }
}
