package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for InstanceID (push): hands out tokens made on the device, with no server. The
 * instance id is a random UUID made once per app install; a token is made once per sender and
 * scope and then stays the same. Both are kept in the app's SharedPreferences.
 */
public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid.stand_in";
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_TOKEN_PREFIX = "token|";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new InstanceID(appContext != null ? appContext : context);
    }

    private synchronized String getId() {
        String id = mPreferences.getString(KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_INSTANCE_ID, id).apply();
        }
        return id;
    }

    /**
     * Returns the token for the sender and scope, made on the first call.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // Any thread works here; InstanceID throws IOException on the main thread.
        String key = KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
