package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (analytics): events are written to the log and sent nowhere.
 * The AppsFlyer id is made once per app install and kept in the app's SharedPreferences.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS_NAME = "com.appsflyer.stand_in";
    private static final String KEY_UID = "uid";

    private static AppsFlyerLib sInstance;

    private boolean mCollectIMEI = true;
    private String mDevKey;
    private String mCustomerUserId;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /**
     * Kept but never read here; in the AppsFlyer SDK this flag decides whether the IMEI is
     * collected.
     */
    public void setCollectIMEI(boolean collectIMEI) {
        mCollectIMEI = collectIMEI;
    }

    public void startTracking(Application application, String devKey) {
        mDevKey = devKey;
        Log.d(TAG, "startTracking (nothing is sent), AppsFlyer id " + getAppsFlyerUID(application));
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    /**
     * Returns this install's AppsFlyer id, made on the first call.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            preferences.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues + " customer " + mCustomerUserId);
    }
}
