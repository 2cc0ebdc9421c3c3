package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options: whether an ID token and the email address are requested.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean mIdTokenRequested;
    final boolean mEmailRequested;

    private GoogleSignInOptions(boolean idTokenRequested, boolean emailRequested) {
        mIdTokenRequested = idTokenRequested;
        mEmailRequested = emailRequested;
    }

    public static final class Builder {
        private boolean mIdTokenRequested;
        private boolean mEmailRequested;

        public Builder(GoogleSignInOptions options) {
            mIdTokenRequested = options.mIdTokenRequested;
            mEmailRequested = options.mEmailRequested;
        }

        /**
         * The server client id is ignored here; the real builder keeps it, as an ID token needs
         * one.
         */
        public Builder requestIdToken(String serverClientId) {
            mIdTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenRequested, mEmailRequested);
        }
    }
}
