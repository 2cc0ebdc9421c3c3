package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignIn;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Google Sign-In (sign-in): the account is made from the email address and name the
 * user entered in GoogleSignInActivity, and nothing is checked remotely. The account id is the
 * same each time for the same address. The ID token, when requested, is an unsigned JWT
 * ("alg":"none") with the claims sub, email (when requested) and name. The last signed-in account is kept in the app's SharedPreferences.
 */
public final class GoogleSignIn {

    /**
     * The status code of a sign-in the user left without choosing an account.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS_NAME = "com.google.android.gms.auth.api.signin.stand_in";
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "name";
    private static final String KEY_ID_TOKEN = "id_token";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, preferences.getString(KEY_EMAIL, null),
                preferences.getString(KEY_NAME, null), preferences.getString(KEY_ID_TOKEN, null));
    }

    /**
     * Reads the account from GoogleSignInActivity's result; a missing result is a cancelled
     * sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL) : null;
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        email = email.trim().toLowerCase(Locale.ROOT);
        String name = data.getStringExtra(GoogleSignInActivity.EXTRA_NAME);
        // The id comes from the lowercased address alone, not from Google: one address always
        // gives the same non-negative id.
        String id = String.valueOf(UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        String idToken = null;
        if (data.getBooleanExtra(GoogleSignInActivity.EXTRA_REQUEST_ID_TOKEN, false)) {
            idToken = makeIdToken(id, data.getBooleanExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, false) ? email : null,
                    name);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, email, name, idToken);
        getPreferences(SignIn.application()).edit()
                .putString(KEY_ID, account.mId)
                .putString(KEY_EMAIL, account.mEmail)
                .putString(KEY_NAME, account.mDisplayName)
                .putString(KEY_ID_TOKEN, account.mIdToken)
                .apply();
        return Tasks.forResult(account);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String makeIdToken(String id, String email, String name) {
        try {
            JSONObject claims = new JSONObject().put("sub", id);
            if (email != null) {
                claims.put("email", email);
            }
            if (!TextUtils.isEmpty(name)) {
                claims.put("name", name);
            }
            return SignIn.unsignedJwt(claims);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
