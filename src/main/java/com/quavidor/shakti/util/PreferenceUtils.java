package com.quavidor.shakti.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * All values live in one private preferences file; every read and write here goes through it, and
 * each write calls commit(), so it blocks until stored on disk.
 */
public class PreferenceUtils {
    private static final String TAG = PreferenceUtils.class.getName();
    private static final String SHARED_PREFERENCE_FILE_NAME = "devote";

    /**
     * This method fetches and returns Shared Preference
     *
     * @param context
     * @return
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * This method fetches and returns Shared Preference editor
     *
     * @param context
     * @return
     */
    private static SharedPreferences.Editor getSharedPreferenceEditor(
            Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * Helper method to get String from shared preference
     *
     * @param context
     * @param key
     * @return
     */
    public static String getStringFromSharedPreference(Context context,
                                                       String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // A key that is absent returns null; a key stored under another type makes getString throw
        // ClassCastException rather than fall back.
        if (preferences.contains(key)) {
            return preferences.getString(key, null);
        }
        return null;
    }

    /**
     * Helper method to save String to shared preference
     *
     * @param context
     */
    public static void saveStringIntoSharedPreference(Context context,
                                                      String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        editor.putString(key, value);
        // Values are logged in full, including tokens and emails passed through here.
        Log.d(TAG, "Saved = key " + key + " value = " + value);
        // commit() is synchronous and its boolean result is ignored, so a failed write goes
        // unnoticed.
        editor.commit();
    }

    /**
     * Helper method to get Preference value as int
     *
     * @param context
     * @param key
     * @return
     */
    public static int getIntFromSharedPreference(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // An absent key and a stored 0 both give 0; callers cannot tell them apart.
        int value = 0;
        if (preferences.contains(key)) {
            value = preferences.getInt(key, 0);
        }
        Log.d(TAG, "key " + key + " value = " + value);
        return value;
    }

    /**
     * Helper method to update Preference with Integer value
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveIntIntoSharedPreference(Context context,
                                                   String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        editor.putInt(key, value);
        Log.d(TAG, "Saved = key " + key + " value = " + value);
        editor.commit();
    }

    /**
     * Helper method to retrieve Shared preference as float value
     *
     * @param context
     * @param key
     * @return
     */
    public static float getFloatFromSharedPreference(Context context,
                                                     String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // An absent key and a stored 0f both give 0f.
        float value = 0f;
        if (preferences.contains(key)) {
            value = preferences.getFloat(key, 0f);
        }
        Log.d(TAG, "key " + key + " value = " + value);
        return value;
    }

    /**
     * Helper method to update Shared Preference with float value
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveFloatIntoSharedPreference(Context context,
                                                     String key, float value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        editor.putFloat(key, value);
        Log.d(TAG, "Saved = key " + key + " value = " + value);
        editor.commit();
    }


    /**
     * Helper method to retrieve Shared Preference value as boolean
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBooleanFromSharedPreference(Context context,
                                                         String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // An absent key reads as false, the same as a stored false.
        boolean value = false;
        if (preferences.contains(key)) {
            value = preferences.getBoolean(key, false);
        }
        Log.d(TAG, "key " + key + " value = " + value);
        return value;
    }

    /**
     * Helper method to update shared preference with boolean value
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveBooleanIntoSharedPreference(Context context,
                                                       String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        editor.putBoolean(key, value);
        Log.d(TAG, "Saved = key " + key + " value = " + value);
        editor.commit();
    }

    /**
     * This method will remove access token from shared preference
     *
     * @param context
     */
    public static void removeAccessToken(Context context) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        // Same key that getAccessToken reads; renaming one without the other leaves a stale token.
        editor.remove("access_token");
        editor.commit();
    }

    /**
     * Removes categoryLastModifiedDate from shared preferences.
     *
     * @param context
     */
    public static void removeCategoryLastModifiedDate(Context context) {
        remove(context, "categoryLastModified");
    }

    /**
     * Generic method to remove an Entry from Shared Preference
     *
     * @param context
     * @param key     Key to be removed.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns the stored user id, or an empty string if none is stored.
     *
     * @param context
     */
    public static String getUserId(Context context) {
        // Never returns null: a null context, an absent key or an empty stored id all give "".
        String userId = "";

        if (context != null) {
            String storedUserId = getStringFromSharedPreference(context, "userId");

            if (!TextUtils.isEmpty(storedUserId)) {
                userId = storedUserId;
            }
        }

        return userId;
    }

    /**
     * Helper method to update shared preference with long value
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveLongIntoSharedPreference(Context context, String key, Long value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        // A null value is stored as 0, so after saving null the key exists and reads back as 0,
        // not as absent.
        if (value != null) {
            editor.putLong(key, value);
        } else {
            editor.putLong(key, 0l);
        }
        editor.commit();
    }

    /**
     * Helper method to get long from shared preference
     *
     * @param context
     * @param key
     * @return
     */
    public static long getLongFromSharedPreference(Context context,
                                                  String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Absent key gives 0, the same as a stored 0 or a saved null.
        if (preferences.contains(key)) {
            return preferences.getLong(key, 0l);
        }
        return 0l;
    }


    /**
     * Returns the user email.
     */
    public static String getUserEmail(Context context) {
        // May return null when no email is stored, unlike getUserId and getAccessToken.
        return getStringFromSharedPreference(context, "email");
    }

    public static void setEmailToLogin(Context context, String emailLoggedIn) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context);
        // Stored under a key separate from "email", so this value and getUserEmail can differ.
        editor.putString("EMAIL_ID_TO_LOGIN", emailLoggedIn);
        editor.commit();
    }

    public static String getEmailToLogin(Context context) {
        return getStringFromSharedPreference(context, "EMAIL_ID_TO_LOGIN");
    }

    /**
     * This method is used to get the registered user's access token.
     *
     * @param context
     */
    public static String getAccessToken(Context context) {
        String accessToken = getStringFromSharedPreference(context,
                "access_token");
        // Null from an absent key is turned into "", so callers always get a non-null token.
        return TextUtils.isEmpty(accessToken) ? "" : accessToken;
    }


    /**
     * This will check whether the user logged
     * in or not.
     *
     * @param context
     */
    public static boolean isUserLoggedIn(Context context) {
        if (context != null) {
            // A guest session counts as logged out even when a userId is stored.
            if (Utils.isGuestLoggedIn(context)) {
                return false;
            }

            String userId = getStringFromSharedPreference(context,
                    "userId");
            return !TextUtils.isEmpty(userId);
        }

        return false;
    }

    /**
     * This method fetches the video preview time
     *
     * @param context
     * @return
     */
    public static int getPreviewTime(Context context) {
        // A null context gives 0, the same as an absent key.
        if (context != null) {
            return PreferenceUtils.getIntFromSharedPreference(context,
                    "previewTime");
        }

        return 0;
    }
}
