package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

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
 * The token is an unsigned JWT ("alg":"none") with the claims sub (the user id), name and email (when
 * the "email" permission was asked). Nothing is kept, so logOut has nothing to clear.
 */
public class LoginManager {

    static final int REQUEST_CODE = 0xface;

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

    /**
     * The Facebook SDK throws a FacebookException when the callback manager did not come from
     * CallbackManager.Factory; this stub casts it directly, so any other implementation fails with
     * a ClassCastException instead.
     */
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
        AccessToken accessToken = new AccessToken(makeToken(userId, name, granted.contains("email") ? email : null), userId);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, granted));
        }
        return true;
    }

    /**
     * Empty in this stub; in the Facebook SDK, logOut clears the current access token and profile.
     */
    public void logOut() {
    }

    private static String makeToken(String userId, String name, String email) {
        try {
            JSONObject claims = new JSONObject().put("sub", userId);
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
}
