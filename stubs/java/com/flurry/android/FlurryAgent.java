package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry SDK (analytics): events are sent nowhere; they are written to the log
 * only while Flurry's logging is enabled, as the app's setLogEnabled call decides.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEnabled = true;
    private static String sApiKey;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        if (sLogEnabled) {
            Log.d(TAG, "init (nothing is sent)");
        }
    }

    public static void logEvent(String eventId) {
        if (sLogEnabled) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEnabled) {
            Log.d(TAG, "event " + eventId + " " + parameters);
        }
    }
}
