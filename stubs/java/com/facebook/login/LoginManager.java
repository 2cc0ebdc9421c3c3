// Stand-in for the Facebook SDK (sign-in): login makes an account and token from what the user entered, nothing is checked remotely.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.SignIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login manager (sign-in): logging in opens FacebookLoginActivity,
 * where the user enters the account's name and email address; the access token is made from
 * them, and nothing is checked remotely. The user id is the same each time for the same address.
 * The token is an unsigned JWT ("alg":"none") with the claims sub (the user id), name, email (when
 * the "email" permission was asked), scope, iat and exp. The current token is kept in the app's
 * SharedPreferences until logOut clears it.
 */
public class LoginManager {

    static final int REQUEST_CODE = 0xface;
    private static final long TOKEN_LIFETIME_SECONDS = 60L * 24 * 60 * 60;

    private static final String PREFS_NAME = "com.facebook.stand_in";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(createLoginIntent(fragment.requireContext(), permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(createLoginIntent(activity, permissions), REQUEST_CODE);
    }

    private static Intent createLoginIntent(Context context, Collection<String> permissions) {
        return new Intent(context, FacebookLoginActivity.class)
                .putStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS,
                        permissions != null ? new ArrayList<>(permissions) : new ArrayList<>());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String email = data != null ? data.getStringExtra(FacebookLoginActivity.EXTRA_EMAIL) : null;
        if (TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onError(new FacebookException("The login returned no account."));
            }
            return true;
        }
        email = email.trim().toLowerCase(Locale.ROOT);
        String name = data.getStringExtra(FacebookLoginActivity.EXTRA_NAME);
        ArrayList<String> permissions = data.getStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS);
        Set<String> granted = new LinkedHashSet<>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        String userId = String.valueOf(UUID.nameUUIDFromBytes(("facebook:" + email).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        AccessToken accessToken = new AccessToken(makeToken(userId, name, granted.contains("email") ? email : null, granted),
                userId);
        getPreferences().edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_USER_ID, userId)
                .apply();
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, granted));
        }
        return true;
    }

    public void logOut() {
        getPreferences().edit().remove(KEY_TOKEN).remove(KEY_USER_ID).apply();
    }

    private static String makeToken(String userId, String name, String email, Set<String> permissions) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("iss", "facebook-login-stand-in")
                    .put("sub", userId)
                    .put("scope", new JSONArray(permissions))
                    .put("iat", now)
                    .put("exp", now + TOKEN_LIFETIME_SECONDS);
            if (!TextUtils.isEmpty(name)) {
                claims.put("name", name);
            }
            if (email != null) {
                claims.put("email", email);
            }
            return SignIn.unsignedJwt(claims);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences getPreferences() {
        return SignIn.application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
