package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import standin.SignIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI Auth (sign-in): its sign-in intent opens PhoneSignInActivity, where the
 * user types a phone number; the Firebase Auth stand-in then signs that number in, with no SMS
 * and nothing checked remotely. signOut signs out of Firebase Auth.
 */
public class AuthUI {

    private static AuthUI sInstance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (sInstance == null) {
            sInstance = new AuthUI();
        }
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Only Firebase Auth is signed out here, and the task is already complete; FirebaseUI also
     * signs out of the identity providers.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /**
     * A sign-in provider with its settings.
     */
    public static class IdpConfig {
        private final String mProviderId;
        private final String mDefaultCountryIso;

        private IdpConfig(String providerId, String defaultCountryIso) {
            mProviderId = providerId;
            mDefaultCountryIso = defaultCountryIso;
        }

        /**
         * Builds the phone number provider.
         */
        public static class PhoneBuilder {
            private String mDefaultCountryIso;

            public PhoneBuilder setDefaultCountryIso(String iso) {
                mDefaultCountryIso = iso;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(PhoneSignInActivity.PROVIDER_PHONE, mDefaultCountryIso);
            }
        }
    }

    public class SignInIntentBuilder {
        private final List<IdpConfig> mProviders = new ArrayList<>();
        private int mTheme;
        private boolean mIsSmartLockEnabled = true;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            mProviders.clear();
            mProviders.addAll(providers);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        /**
         * Smart Lock would offer saved credentials; this stand-in never stores any.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            mIsSmartLockEnabled = enabled;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(SignIn.application(), PhoneSignInActivity.class);
            intent.putExtra(PhoneSignInActivity.EXTRA_THEME, mTheme);
            // Only the phone provider's default country is read; any other provider in the list is
            // ignored.
            for (IdpConfig config : mProviders) {
                if (PhoneSignInActivity.PROVIDER_PHONE.equals(config.mProviderId)) {
                    intent.putExtra(PhoneSignInActivity.EXTRA_DEFAULT_COUNTRY_ISO, config.mDefaultCountryIso);
                }
            }
            return intent;
        }
    }
}
