/*
 * Static helpers shared across the app, many of them thin getters and setters that each read or
 * write one named preference key through PreferenceUtils, so every caller using the same method
 * sees the same stored value. allowSampling combines two of those stored flags, subscription and
 * guest sign-in, into the access rule of list and player actions. The playback-event pair must run
 * in order: sendMediaStartEvent stores a start time under the media id, and sendMediaStopEvent
 * reads it back so the stop report carries the same start. The remaining methods derive device
 * facts, format text and dates, and decode scaled bitmaps.
 */
package com.quavidor.shakti.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaAnalyticsResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide helpers: the user's session and settings flags kept in preferences (through
 * PreferenceUtils), device facts, date formats and the access check of the list actions.
 */
public class Utils {
    /**
     * Log tag, also passed to NetworkManager with every play start and stop request as its last
     * argument.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Preference keys. A getter and its setter share one constant, so renaming a value here leaves
     * data already saved on installed devices under the old name unread.
     */
    private static final String KEY_IS_USER_SUBSCRIBED = "is_user_subscribed";
    private static final String KEY_USER_STATUS = "user_status";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_IS_GUEST_LOGGED_IN = "is_guest_logged_in";
    private static final String KEY_IS_LOGIN_SKIPPED = "isLoginSkipped";
    private static final String KEY_IS_FIRST_LOGIN = "is_first_login";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_FIRST_IOS_DEVICE = "first_ios_device";
    private static final String KEY_CREATED_TIME_STAMP = "created_time_stamp";
    private static final String KEY_PREVIEW_TIME = "previewTime";
    private static final String KEY_TRIAL_DAYS = "trial_days";
    private static final String KEY_TRIAL_DURATION = "trial_duration";
    private static final String KEY_SUBSCRIPTION_DATE = "subscription_date";
    private static final String KEY_SUBSCRIPTION_EXPIRY_DATE = "subscription_expiry_date";
    private static final String KEY_APP_FREE = "app_free";
    private static final String KEY_IS_SUBSCRIBED_TO_NOTIFICATION = "is_subscribed_to_notification";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";
    /**
     * The two browse-time keys hold separate values, so the offer-message time and the general
     * browse time can be updated independently.
     */
    private static final String KEY_RECENT_BROWSE_TIME = "recentBrowseTime";
    private static final String KEY_RECENT_BROWSE_TIME_OFFER = "recentBrowseTimeForOfferMessage";
    private static final String KEY_SD_CARD_ENABLED = "sd_card_enabled";
    private static final String KEY_AUDIO_DOWNLOAD_WIFI_ONLY = "audio_download_wifi_only";
    private static final String KEY_VIDEO_DOWNLOAD_WIFI_ONLY = "video_download_wifi_only";
    private static final String KEY_CATEGORY_LAST_MODIFIED = "categoryLastModified";
    private static final String KEY_CATEGORY_RESPONSE = "category_response";
    /**
     * Holds the random fallback id made by getDeviceID when the system gives no Android id, so
     * later calls return that same fallback.
     */
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Broadcast sent by GCMRegistrationIntentService once a registration attempt has finished.
     */
    private static final String ACTION_GCM_REGISTRATION_COMPLETE = "gcm_registeration_complete";

    /**
     * Server timestamps, e.g. "2024-05-01T10:20:30.000Z".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Written by getStartDate and parsed back by getExpiryDateWithoutTime; changing this pattern
     * for one side only makes the second fall back to returning its input unchanged.
     */
    private static final String DISPLAY_DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    /**
     * Pattern of getDate, getDeviceDate and the second attempt in parseDate.
     */
    private static final String QUERY_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 24-hour clock, unlike the 12-hour display pattern with its AM/PM marker.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // ---------------------------------------------------------------- access

    /**
     * Access check of the list and player actions. Subscribers may do everything. Downloads
     * (isDownload true) need a subscription; the other actions (favourite, playlist, selection)
     * need a signed-in account, so a guest is asked to sign in.
     */
    public static boolean allowSampling(Context context, boolean isDownload) {
        // A subscription overrides every other flag, so a subscribed guest passes both kinds of
        // check.
        if (getIsUserSubscribed(context)) {
            return true;
        }
        // Downloads stop here for every non-subscriber, signed in or guest.
        if (isDownload) {
            return false;
        }
        // Example: a non-download action by a non-subscriber gives true for a signed-in user and
        // false for a guest.
        return !isGuestLoggedIn(context);
    }

    public static boolean getIsUserSubscribed(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_IS_USER_SUBSCRIBED);
    }

    /**
     * allowSampling reads this flag on every check, so a change applies to the next action without
     * any reload.
     */
    public static void setIsUserSubscribed(Context context, boolean isSubscribed) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_IS_USER_SUBSCRIBED, isSubscribed);
    }

    /**
     * Stored only: every parsed response sets it, and nothing grants access by it.
     */
    public static void setAppFree(Context context, boolean isAppFree) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_APP_FREE, isAppFree);
    }

    /**
     * The user's status as the server reports it ("free", "premium", "subscribed", ...), or null.
     */
    public static String getUserStatus(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_USER_STATUS);
    }

    public static void setUserStatus(Context context, String status) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_USER_STATUS, status);
    }

    public static String getSubscriptionDate(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_SUBSCRIPTION_DATE);
    }

    public static void setSubscriptionDate(Context context, String date) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_SUBSCRIPTION_DATE, date);
    }

    public static String getSubscriptionExpiryDate(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_SUBSCRIPTION_EXPIRY_DATE);
    }

    public static void setSubscriptionExpiryDate(Context context, String date) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_SUBSCRIPTION_EXPIRY_DATE, date);
    }

    // ---------------------------------------------------------------- session

    /**
     * "guest" or "user", or null before the first sign-up.
     */
    public static String getUserType(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_USER_TYPE);
    }

    public static void setUserType(Context context, String userType) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_USER_TYPE, userType);
    }

    /**
     * Second input of allowSampling: true here blocks non-download actions for a non-subscriber.
     */
    public static boolean isGuestLoggedIn(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_IS_GUEST_LOGGED_IN);
    }

    public static void setIsGuestLoggedIn(Context context, boolean isGuestLoggedIn) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_IS_GUEST_LOGGED_IN, isGuestLoggedIn);
    }

    public static void setIsLoginSkipped(Context context, boolean isLoginSkipped) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_IS_LOGIN_SKIPPED, isLoginSkipped);
    }

    public static boolean getIsFirstLogin(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_IS_FIRST_LOGIN);
    }

    public static void setIsFirstLogin(Context context, boolean isFirstLogin) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_IS_FIRST_LOGIN, isFirstLogin);
    }

    /**
     * The provider of the current sign-in ("phone", "email", "facebook", "google"), "" if none.
     */
    public static String getLoginType(Context context) {
        // A missing key is mapped to "" so callers can call equals or switch on the result without
        // a null check, as a switch on null throws.
        String loginType = PreferenceUtils.getStringFromSharedPreference(context, KEY_LOGIN_TYPE);
        return loginType == null ? "" : loginType;
    }

    public static void setLoginType(Context context, String loginType) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_LOGIN_TYPE, loginType);
    }

    public static void setFirstIOSDevice(Context context, boolean isFirstIOSDevice) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_FIRST_IOS_DEVICE, isFirstIOSDevice);
    }

    public static void setCreatedTimeStamp(Context context, String createdTimeStamp) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_CREATED_TIME_STAMP, createdTimeStamp);
    }

    /**
     * Read back by PreferenceUtils.getPreviewTime.
     */
    public static void setPreviewTime(Context context, int previewTime) {
        PreferenceUtils.saveIntIntoSharedPreference(context, KEY_PREVIEW_TIME, previewTime);
    }

    public static int getTrialDays(Context context) {
        return PreferenceUtils.getIntFromSharedPreference(context, KEY_TRIAL_DAYS);
    }

    public static void setTrialDays(Context context, int trialDays) {
        PreferenceUtils.saveIntIntoSharedPreference(context, KEY_TRIAL_DAYS, trialDays);
    }

    public static void setTrialDuration(Context context, int trialDuration) {
        PreferenceUtils.saveIntIntoSharedPreference(context, KEY_TRIAL_DURATION, trialDuration);
    }

    /**
     * The stored name, else the user name, else "".
     */
    public static String getDisplayProfileName(Context context) {
        // An empty stored name, not only a missing one, falls through to the user name.
        String name = PreferenceUtils.getStringFromSharedPreference(context, "name");
        if (TextUtils.isEmpty(name)) {
            name = PreferenceUtils.getStringFromSharedPreference(context, "username");
        }
        // Only the user-name lookup can still be null here; e.g. name "" and no username give "".
        return name == null ? "" : name;
    }

    // ---------------------------------------------------------------- notifications

    public static boolean isSubscribedToNotification(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_IS_SUBSCRIBED_TO_NOTIFICATION);
    }

    public static void setIsSubscribedToNotification(Context context, boolean isSubscribed) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_IS_SUBSCRIBED_TO_NOTIFICATION, isSubscribed);
    }

    /**
     * The push registration token, or null when none was received.
     */
    public static String getDeviceGCMToken(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_GCM_TOKEN);
    }

    public static void setDeviceGCMToken(Context context, String token) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_GCM_TOKEN, token);
    }

    public static void registerGCMTokenReceiver(Context context, BroadcastReceiver receiver) {
        // LocalBroadcastManager delivers only inside this app's process; the same receiver object
        // must later be passed to unRegisterGCMTokenReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(ACTION_GCM_REGISTRATION_COMPLETE));
    }

    public static void unRegisterGCMTokenReceiver(Context context, BroadcastReceiver receiver) {
        // A null receiver is ignored, so teardown code can call this even when registration never
        // ran.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Unread notifications, shown on the bell badge.
     */
    public static int getNotificationCount(Context context) {
        return PreferenceUtils.getIntFromSharedPreference(context, KEY_NOTIFICATION_COUNT);
    }

    public static void setNotificationCount(Context context, int count) {
        PreferenceUtils.saveIntIntoSharedPreference(context, KEY_NOTIFICATION_COUNT, count);
    }

    public static long getRecentBrowseTime(Context context) {
        return PreferenceUtils.getLongFromSharedPreference(context, KEY_RECENT_BROWSE_TIME);
    }

    public static void setRecentBrowseTime(Context context, long time) {
        PreferenceUtils.saveLongIntoSharedPreference(context, KEY_RECENT_BROWSE_TIME, time);
    }

    public static long getRecentBrowseTimeForOfferMessages(Context context) {
        return PreferenceUtils.getLongFromSharedPreference(context, KEY_RECENT_BROWSE_TIME_OFFER);
    }

    public static void setRecentBrowseTimeForOfferMessage(Context context, long time) {
        PreferenceUtils.saveLongIntoSharedPreference(context, KEY_RECENT_BROWSE_TIME_OFFER, time);
    }

    // ---------------------------------------------------------------- download settings

    public static boolean isSaveToSdCardEnabled(Context context) {
        // Stores the user's choice only; whether a card is actually mounted is a separate check,
        // such as StorageHelper.isExternalStorageIsAvailable.
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_SD_CARD_ENABLED);
    }

    public static void setSaveToSdCardEnabled(Context context, boolean enabled) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_SD_CARD_ENABLED, enabled);
    }

    /**
     * Stores the setting only; combining it with NetworkUtils.isConnectedWifi before a download is
     * up to the caller.
     */
    public static boolean isAudioDownloadOnWifiOnlyEnabled(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_AUDIO_DOWNLOAD_WIFI_ONLY);
    }

    public static void saveAudioDownloadOnWifiOnlyEnabled(Context context, boolean enabled) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_AUDIO_DOWNLOAD_WIFI_ONLY, enabled);
    }

    public static boolean isVideoDownloadOnWifiOnlyEnabled(Context context) {
        return PreferenceUtils.getBooleanFromSharedPreference(context, KEY_VIDEO_DOWNLOAD_WIFI_ONLY);
    }

    public static void saveVideoDownloadOnWifiOnlyEnabled(Context context, boolean enabled) {
        PreferenceUtils.saveBooleanIntoSharedPreference(context, KEY_VIDEO_DOWNLOAD_WIFI_ONLY, enabled);
    }

    // ---------------------------------------------------------------- home categories

    public static String getCategoryLastModifiedDate(Context context) {
        return PreferenceUtils.getStringFromSharedPreference(context, KEY_CATEGORY_LAST_MODIFIED);
    }

    public static void setCategoryLastModifiedDate(Context context, String date) {
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_CATEGORY_LAST_MODIFIED, date);
    }

    /**
     * The home categories last stored, or null when none are stored.
     */
    public static ArrayList<CategoryListResponse> getCategoryResponse(Context context) {
        // Reads the JSON written by storeCategoryResponse; an empty string is treated like a
        // missing key and gives null.
        String json = PreferenceUtils.getStringFromSharedPreference(context, KEY_CATEGORY_RESPONSE);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CategoryListResponse objects instead of plain maps.
        Type type = new TypeToken<ArrayList<CategoryListResponse>>() {
        }.getType();
        // Malformed JSON makes Gson throw rather than return null, so only text written by
        // storeCategoryResponse belongs under this key.
        return new Gson().fromJson(json, type);
    }

    public static void storeCategoryResponse(Context context, ArrayList<CategoryListResponse> categories) {
        // Replaces any earlier value with the whole list; a null list is written as the JSON text
        // null, which getCategoryResponse reads back as null.
        PreferenceUtils.saveStringIntoSharedPreference(context, KEY_CATEGORY_RESPONSE, new Gson().toJson(categories));
    }

    // ---------------------------------------------------------------- playback events

    /**
     * Reports the start of playback to the server when online. The start time is kept under the
     * media id: the stop report sends it back as the same uniqueId, and the offline analytics read
     * it for their stop event.
     */
    public static void sendMediaStartEvent(Context context, long startTime, String mediaId, String mediaType,
                                           int position, String contentType, boolean isOffline, String storageType) {
        // A rejected call stores nothing, so a later stop event for that id finds no start time
        // from it.
        if (context == null || TextUtils.isEmpty(mediaId) || mediaType == null) {
            return;
        }
        // Saved before the network check so the start time survives an offline start; the media id
        // itself is the key, so a second start of the same id overwrites the first.
        PreferenceUtils.saveLongIntoSharedPreference(context, mediaId, startTime);
        // Offline starts are not queued or retried here; only the stored start time remains.
        if (NetworkUtils.isNetworkConnected(context)) {
            NetworkManager.getInstance(context).startPlay(context, mediaId, mediaType, position, startTime,
                    contentType, isOffline, storageType, new MediaEventCallback(), TAG);
        }
    }

    /**
     * Reports the end of playback to the server when online, under the uniqueId of its start.
     * The playlist id is not part of the report.
     */
    public static void sendMediaStopEvent(Context context, String mediaId, String mediaType, int position,
                                          String playlistId, String contentType, boolean isOffline, String storageType) {
        // Same guard as the start event, so a stop without an id or type is dropped silently.
        if (context == null || TextUtils.isEmpty(mediaId) || mediaType == null) {
            return;
        }
        // Start time kept by sendMediaStartEvent; if none was stored for this id, whatever
        // PreferenceUtils returns for a missing long key is sent.
        long startTime = PreferenceUtils.getLongFromSharedPreference(context, mediaId);
        if (NetworkUtils.isNetworkConnected(context)) {
            // The stored start time is not removed after the report; it stays until the next start
            // of the same id overwrites it.
            NetworkManager.getInstance(context).stopPlay(context, mediaId, mediaType, position, startTime,
                    contentType, isOffline, storageType, new MediaEventCallback(), TAG);
        }
    }

    /**
     * The start and stop reports need no answer.
     */
    private static class MediaEventCallback implements ResponseCallback<GenericResponse<MediaAnalyticsResponse>> {
        @Override
        public void success(GenericResponse<MediaAnalyticsResponse> data) {
        }

        @Override
        public void failure(ErrorResponse error) {
        }
    }

    /**
     * Analytics event for an audio track that started; radio (bhajan) is reported as radio.
     */
    public static void logSongPlayedEvent(String mediaType, int position, String title, String userId,
                                          String userStatus) {
        // Only the exact type "bhajan" counts as radio; every other type is logged as a song.
        boolean isRadio = "bhajan".equals(mediaType);
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("Type", mediaType);
        // Concatenating with "" turns the int into its decimal text, e.g. 42 becomes "42".
        eventMap.put("Play_duration", "" + position);
        // Device-clock time at logging, not the moment playback began.
        eventMap.put("Play_Time", getCurrentTime());
        eventMap.put("Subscribed", userStatus);
        eventMap.put(AnalyticUtils.KEY_SONG_NAME, title);
        eventMap.put("User_ID", userId);
        // Category and event name are both chosen from isRadio, so a radio event never lands under
        // the song category.
        DevoteTracker.get().logEvent(isRadio ? AnalyticUtils.CATEGORY_RADIO : AnalyticUtils.CATEGORY_SONG,
                isRadio ? AnalyticUtils.EVT_RADIO_PLAYED : AnalyticUtils.EVT_SONG_PLAYED, "", eventMap, true);
    }

    /**
     * Whether cast audio always asks the server for a fresh play URL instead of using the source
     * in its metadata: only on devices before KitKat, as for the video's progressive stream.
     */
    public static boolean fetchAudioPmdLink() {
        // On API 18 hasKITKAT is false, so this returns true and a fresh URL is fetched; on KitKat
        // and later it returns false.
        return !hasKITKAT();
    }

    /**
     * The models of the videos in a cast queue, read back from each item's custom data.
     */
    public static ArrayList<MediaModel> getVideosInQueue(List<MediaQueueItem> queueItems) {
        ArrayList<MediaModel> videos = new ArrayList<>();
        // A null queue gives an empty list, never null, so callers can iterate directly.
        if (queueItems == null) {
            return videos;
        }
        for (MediaQueueItem item : queueItems) {
            // Items without media info are skipped rather than failing the whole list.
            if (item == null || item.getMedia() == null) {
                continue;
            }
            // A null result from CastUtils.getVideo fails the instanceof check below and is
            // dropped like any non-Video model.
            MediaModel mediaModel = CastUtils.getVideo(item.getMedia().getCustomData());
            if (mediaModel instanceof Video) {
                videos.add(mediaModel);
            }
        }
        return videos;
    }

    /**
     * The display title of any media model, "" when it has none.
     */
    public static String getTitle(MediaModel mediaModel) {
        // The first matching type picks the getter; null or an unlisted type leaves title null,
        // which becomes "" at the end.
        String title = null;
        if (mediaModel instanceof SongModel) {
            title = ((SongModel) mediaModel).getName();
        } else if (mediaModel instanceof Video) {
            title = ((Video) mediaModel).getName();
        } else if (mediaModel instanceof Chapter) {
            title = ((Chapter) mediaModel).getName();
        } else if (mediaModel instanceof Bhajan) {
            title = ((Bhajan) mediaModel).getBhajanName();
        } else if (mediaModel instanceof TvCastModel) {
            title = ((TvCastModel) mediaModel).getTvName();
        } else if (mediaModel instanceof Playlist) {
            title = ((Playlist) mediaModel).getName();
        }
        return title == null ? "" : title;
    }

    // ---------------------------------------------------------------- device

    /**
     * The device's Android id; a device without one gets a random id kept in preferences.
     */
    public static String getDeviceID(Context context) {
        // The system Android id is preferred whenever it is non-empty; the stored fallback is
        // consulted only otherwise.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Reusing the id generated on an earlier call keeps the fallback stable across launches.
        deviceId = PreferenceUtils.getStringFromSharedPreference(context, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // Created once and saved at once; clearing app data loses it, and the next call makes
            // a new one.
            deviceId = UUID.randomUUID().toString();
            PreferenceUtils.saveStringIntoSharedPreference(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G960F".
     */
    public static String getDeviceName() {
        // Null build fields become empty strings so the string calls below cannot throw.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Case-insensitive prefix test: maker "abc" with model "Abc 5" gives "Abc 5" instead of
        // "Abc Abc 5"; model "X1" gives "Abc X1". An empty maker matches every model, so only the
        // model is returned.
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Only the first character changes; "x1" becomes "X1" and the rest keeps its case.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The installed version name, "" if it cannot be read.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            // Flag 0 asks for only the basic PackageInfo, which already carries versionName.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Log is not imported, so it resolves to a class of this package, not
            // android.util.Log.
            Log.d(TAG, "Version name not found " + e.getMessage());
            return "";
        }
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Each has* check is a minimum API level, true on that release and every later one.
     */
    public static boolean hasJELLYBEAN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLYBEAN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKITKAT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLOLLIPOP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Expanded (big view) notifications exist from Jelly Bean on.
     */
    public static boolean currentVersionSupportBigNotification() {
        return hasJELLYBEAN();
    }

    /**
     * Smallest width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so the answer stays the same
        // when the device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean is10InchTablet(Context context) {
        // A 600dp device counts as a tablet but not as a 10-inch one.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    public static boolean is7InchTablet(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Range 600 to 719dp, so this and is10InchTablet never both hold, and together they match
        // exactly what isTablet accepts.
        return smallestWidth >= 600 && smallestWidth < 720;
    }

    /**
     * Image-name suffix of the screen density, with its leading "_", e.g. "_xhdpi".
     */
    public static String getDensityName(Context context) {
        // Each bucket takes densities up to and including its standard value: 200 dpi is above
        // medium (160) and at most high (240), so "_hdpi"; anything above xxhigh gives "_xxxhdpi".
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "_ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "_mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "_hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "_xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "_xxhdpi";
        }
        return "_xxxhdpi";
    }

    /**
     * A 1/ratio share of the screen width, less offset pixels.
     */
    public static int getScreenX(View view, int ratio, float offset) {
        int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // screenWidth / ratio is integer division before the float offset is subtracted: width
        // 1080, ratio 4, offset 10.5 gives 270 - 10.5 = 259.5, cast down to 259. A ratio of 0
        // throws ArithmeticException.
        return (int) (screenWidth / ratio - offset);
    }

    /**
     * A 1/ratio share of the screen height, less offset pixels.
     */
    public static int getScreenY(View view, int ratio, float offset) {
        int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
        // Same integer division and truncation as getScreenX, applied to the height.
        return (int) (screenHeight / ratio - offset);
    }

    public static void requestPermission(Context context, String permission, int requestCode) {
        // Only an Activity can show the permission dialog; any other context makes this a silent
        // no-op. The answer arrives in that activity's onRequestPermissionsResult with
        // requestCode.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
    }

    // ---------------------------------------------------------------- text

    /**
     * Upper-cases the first letter of every word and leaves the other letters as they are.
     */
    public static String getCapitalizeStringFake(String text) {
        // Null and empty input come back unchanged, so null stays null.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        // Starts true so the very first character is upper-cased.
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // Set from the current character, so the letter after any whitespace, tabs and
            // newlines included, is upper-cased: "hello wORLD" becomes "Hello WORLD".
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static boolean isValidEmailId(String email) {
        // Trims before matching, so surrounding spaces pass; the caller's string itself stays
        // untrimmed.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Shows text with its first occurrence of clickableText made clickable.
     */
    public static void setSpannableText(TextView textView, String text, String clickableText, ClickableSpan clickableSpan) {
        // Null text is shown as empty instead of failing.
        if (text == null) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        // Null or empty clickableText skips the span; otherwise only the first match is linked,
        // e.g. "tap here or here" with "here" links the first "here".
        int start = TextUtils.isEmpty(clickableText) ? -1 : text.indexOf(clickableText);
        if (start >= 0) {
            spannableString.setSpan(clickableSpan, start, start + clickableText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan receives taps only with a LinkMovementMethod, so it is installed just
            // when a span was set.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(spannableString);
    }

    /**
     * Player time, "m:ss" or "h:mm:ss".
     */
    public static String formatMillis(int millis) {
        // Negative input counts as zero; integer division drops leftover milliseconds.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        // Example: 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes, 5 seconds and "1:02:05";
        // 65,000 ms gives "1:05".
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    // ---------------------------------------------------------------- dates

    private static Date parseServerDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe and must not be
        // shared between callers.
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
        // The quoted Z in the pattern is only literal text, so the zone must be set here for the
        // time to be read as UTC.
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse starts at the beginning and may ignore trailing text, so input that begins
            // with a valid timestamp is accepted.
            return serverFormat.parse(date);
        } catch (ParseException e) {
            Log.d(TAG, "Unparseable date " + date);
            return null;
        }
    }

    /**
     * A server timestamp as local date and time, e.g. "01 May 2024, 03:50 PM". Empty input gives
     * "", any other unparseable input is returned as it is.
     */
    public static String getStartDate(String serverDate) {
        if (TextUtils.isEmpty(serverDate)) {
            return "";
        }
        Date date = parseServerDate(serverDate);
        if (date == null) {
            // Unparseable input goes back unchanged so the caller shows the raw text rather than
            // nothing.
            return serverDate;
        }
        // Formats in the device's default zone, since only the parser was set to UTC; e.g. 10:20
        // UTC shows as 03:50 PM at UTC+5:30.
        return new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * A date from getStartDate without its time, e.g. "01 May 2024".
     */
    public static String getExpiryDateWithoutTime(String displayDate) {
        if (TextUtils.isEmpty(displayDate)) {
            return "";
        }
        try {
            // Parses the display form, not the server form, so input must match
            // DISPLAY_DATE_TIME_FORMAT as getStartDate writes it.
            Date date = new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT, Locale.ENGLISH).parse(displayDate);
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return displayDate;
        }
    }

    /**
     * A server timestamp as a local date without time, e.g. "01 May 2024".
     */
    public static String getDateWithoutTime(String serverDate) {
        // One branch handles both failures: null becomes "", any other unparseable input is
        // returned as it is.
        Date date = parseServerDate(serverDate);
        if (date == null) {
            return serverDate == null ? "" : serverDate;
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * A server timestamp or a plain "yyyy-MM-dd" date; the current time if it is neither.
     */
    public static Date parseDate(String date) {
        // The server pattern is tried first, then the plain date pattern in the default time zone.
        Date parsed = parseServerDate(date);
        if (parsed == null && !TextUtils.isEmpty(date)) {
            try {
                parsed = new SimpleDateFormat(QUERY_DATE_FORMAT, Locale.ENGLISH).parse(date);
            } catch (ParseException e) {
                Log.d(TAG, "Unparseable date " + date);
            }
        }
        // Never returns null: null, empty or unparseable input all give the current time, so a
        // caller cannot tell a failed parse from now.
        return parsed == null ? new Date() : parsed;
    }

    /**
     * Today as "yyyy-MM-dd", for the pooja pages' date parameter.
     */
    public static String getDate() {
        // Default time zone, so near midnight the day can differ from the UTC day.
        return new SimpleDateFormat(QUERY_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Today on the device clock as "yyyy-MM-dd", for the panchang and horoscope pages.
     */
    public static String getDeviceDate() {
        return new SimpleDateFormat(QUERY_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", for analytics events.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).format(new Date());
    }

    // ---------------------------------------------------------------- images

    /**
     * Decodes an image file scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight; null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the bounds into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // If the file cannot be decoded both bounds are -1, no scaling is chosen, and the second
        // decode below returns null.
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while both halves still reach the request: 4000x3000 for 1000x750 has halves
            // 2000x1500, which pass at 1 and 2 and fail at 4, so inSampleSize 4 gives exactly
            // 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        // Second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
