package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignIn;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (sign-in): the account and token are made from what the user
 * entered (a phone number through the FirebaseUI stand-in, or an email address through an email
 * link), and nothing is checked remotely. The signed-in user is kept in the app's
 * SharedPreferences until signOut clears it.
 * <p>
 * The email "sent" by sendSignInLinkToEmail is written to the log (tag "FirebaseAuth") with its
 * sign-in link; opening that link in the app (LoginActivity with action "email_login") signs in.
 * A user's uid is the same each time for the same phone number or email address. Its token is an
 * unsigned JWT ("alg":"none") whose claim sub is the uid.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";

    private static final String PREFS_NAME = "com.google.firebase.auth.stand_in";
    private static final String KEY_UID = "uid";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String KEY_LINK_PREFIX = "link|";

    private static FirebaseAuth sInstance;

    private String mLanguageCode;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    private static SharedPreferences getPreferences() {
        return SignIn.application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences preferences = getPreferences();
        String uid = preferences.getString(KEY_UID, null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, preferences.getString(KEY_EMAIL, null),
                preferences.getString(KEY_PHONE, null), preferences.getString(KEY_ID_TOKEN, null));
    }

    public void signOut() {
        getPreferences().edit()
                .remove(KEY_UID)
                .remove(KEY_EMAIL)
                .remove(KEY_PHONE)
                .remove(KEY_ID_TOKEN)
                .apply();
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    /**
     * Sends (writes to the log) an email to the address with a one-time sign-in link built from
     * the settings' link domain and continue URL.
     */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new IllegalArgumentException("The email address is empty."));
        }
        // Firebase rejects email-link settings whose handleCodeInApp is false; this stub never
        // reads that flag.
        String domain = actionCodeSettings.getDynamicLinkDomain();
        if (TextUtils.isEmpty(domain)) {
            domain = Uri.parse(actionCodeSettings.getUrl()).getAuthority();
        }
        String oobCode = UUID.randomUUID().toString().replace("-", "");
        Uri.Builder link = new Uri.Builder()
                .scheme("https")
                .authority(domain)
                .path("/__/auth/action")
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", oobCode)
                .appendQueryParameter("continueUrl", actionCodeSettings.getUrl());
        if (mLanguageCode != null) {
            link.appendQueryParameter("lang", mLanguageCode);
        }
        // The code stays usable until it is used, even across sign-outs; Firebase's links also
        // expire.
        getPreferences().edit().putString(KEY_LINK_PREFIX + oobCode, email).apply();
        Log.i(TAG, "Sign-in email to " + email + ", link: " + link.build());
        return Tasks.forResult(null);
    }

    public boolean isSignInWithEmailLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && !TextUtils.isEmpty(uri.getQueryParameter("oobCode"));
    }

    /**
     * Signs in with a link that sendSignInLinkToEmail sent to this address; each link works once.
     */
    public Task<AuthResult> signInWithEmailLink(String email, String emailLink) {
        if (!isSignInWithEmailLink(emailLink)) {
            return Tasks.forException(new IllegalArgumentException("The link is not a sign-in link."));
        }
        String key = KEY_LINK_PREFIX + Uri.parse(emailLink).getQueryParameter("oobCode");
        String sentTo = getPreferences().getString(key, null);
        if (sentTo == null || email == null || !sentTo.equalsIgnoreCase(email.trim())) {
            return Tasks.forException(new IllegalArgumentException(
                    "The sign-in link is invalid, already used, or was sent to another address."));
        }
        getPreferences().edit().remove(key).apply();
        return Tasks.forResult(new AuthResult(signIn(sentTo.toLowerCase(Locale.ROOT), null)));
    }

    /**
     * Signs in the owner of a phone number (E.164, e.g. "+919876543210"). This is what the
     * FirebaseUI stand-in's phone screen calls; the real SDK would first verify the number by SMS.
     */
    public AuthResult signInWithPhoneNumber(String phoneNumber) {
        return new AuthResult(signIn(null, phoneNumber));
    }

    private FirebaseUser signIn(String email, String phoneNumber) {
        String identity = email != null ? "email:" + email : "phone:" + phoneNumber;
        // Firebase assigns uids on its servers. Here the MD5-based name UUID of the prefixed
        // identity gives 32 hex digits, cut to 28, so the same input always gives the same uid.
        String uid = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").substring(0, 28);
        String idToken = makeIdToken(uid);
        getPreferences().edit()
                .putString(KEY_UID, uid)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PHONE, phoneNumber)
                .putString(KEY_ID_TOKEN, idToken)
                .apply();
        return new FirebaseUser(uid, email, phoneNumber, idToken);
    }

    private static String makeIdToken(String uid) {
        try {
            return SignIn.unsignedJwt(new JSONObject().put("sub", uid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
