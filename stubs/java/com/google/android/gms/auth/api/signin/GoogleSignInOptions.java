// Stand-in for Google Sign-In: the sign-in options.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options: whether an ID token (for which server client id) and the
 * email address are requested.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, false);

    final boolean mIdTokenRequested;
    final String mServerClientId;
    final boolean mEmailRequested;

    private GoogleSignInOptions(boolean idTokenRequested, String serverClientId, boolean emailRequested) {
        mIdTokenRequested = idTokenRequested;
        mServerClientId = serverClientId;
        mEmailRequested = emailRequested;
    }

    public static final class Builder {
        private boolean mIdTokenRequested;
        private String mServerClientId;
        private boolean mEmailRequested;

        public Builder(GoogleSignInOptions options) {
            mIdTokenRequested = options.mIdTokenRequested;
            mServerClientId = options.mServerClientId;
            mEmailRequested = options.mEmailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            mIdTokenRequested = true;
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenRequested, mServerClientId, mEmailRequested);
        }
    }
}
