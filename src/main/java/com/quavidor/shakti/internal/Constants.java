/*
 * Holds the app's shared string keys, type tags, status labels, request and error codes, page
 * limits, date patterns and a few small enums and interfaces, with no methods and no instance
 * state. The static final String and int fields with literal initializers are compile-time
 * constants, so javac copies their values into every class that reads them, and changing a value
 * needs those classes recompiled too. Many constants here share the same text: several hold
 * "name", for example. An equals() check on a string therefore cannot tell which constant it came
 * from.
 */
package com.quavidor.shakti.internal;

/**
 * Declares no constructor, so Java supplies a public no-argument one, and an instance carries
 * nothing because every field is static.
 */
public class Constants {
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String SAME_HOME_SCREEN_DATA = "No data";
    public static final String GCM_TOKEN = "gcm_token";
    /**
     * The three channel strings are distinct, but the general one is a prefix of the video and
     * media ones, so startsWith(NOTIFICATION_CHANNEL_GENERAL) is true for all three.
     */
    public static final String NOTIFICATION_CHANNEL_GENERAL = "Devotion App";
    public static final String NOTIFICATION_CHANNEL_VIDEO = "Devotion App Video";
    public static final String NOTIFICATION_CHANNEL_MEDIA = "Devotion App Media";

    /**
     * SP_LOCATION holds "city", the same text as settings_city further down, and SP_EMAIL holds
     * "email", the same as LOGIN_TYPE_EMAIL.
     */
    public static final String SP_DOB = "dob";
    public static final String SP_EMAIL = "email";
    public static final String SP_GENDER = "gender";
    public static final String SP_LOCATION = "city";

    public static final String LANGUAGE_SETTINGS = "languageSettings";
    /**
     * Two-letter language codes; the three-letter "eng" and "hin" forms sit lower down, and
     * String.equals never matches "en" against "eng" or "hi" against "hin".
     */
    public static final String LANGUAGE_SETTINGS_ENGLISH = "en";
    public static final String LANGUAGE_SETTINGS_HINDI = "hi";

    /**
     * Each of the four quality values below begins with the text of its key constant, so
     * "audioQualitySettingsHigh".startsWith(AUDIO_QUALITY_SETTINGS) is true, and a prefix test
     * cannot tell a key from one of its values.
     */
    public static final String AUDIO_QUALITY_SETTINGS = "audioQualitySettings";
    public static final String VIDEO_QUALITY_SETTINGS = "videoQualitySettings";

    public static final String AUDIO_QUALITY_SETTINGS_HIGH = "audioQualitySettingsHigh";
    public static final String AUDIO_QUALITY_SETTINGS_MEDIUM = "audioQualitySettingsMedium";
    public static final String VIDEO_QUALITY_SETTINGS_HIGH = "videoQualitySettingsHigh";
    public static final String VIDEO_QUALITY_SETTINGS_MEDIUM = "videoQualitySettingsMedium";

    public static final String SP_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String SP_GOOGLE_ACCESS_TOKEN = "google_access_token";
    public static final String SP_REFRESH_TOKEN = "refreshToken";
    public static final String SP_EXPIRES = "expires";
    /**
     * These two keys use snake_case text, while RATE_AND_REVIEW_ALERT_STATUS and
     * RATE_AND_REVIEW_ALERT_RESTART_DATE lower down use camelCase text, so the two pairs never
     * address the same entry.
     */
    public static final String SP_RATE_AND_REVIEW_ALERT_STATUS = "rate_review_alert_status";
    public static final String SP_RATE_AND_REVIEW_ALERT_RE_START_DATE = "rate_review_alert_re_start_date";
    public static final String USER_SUBSCRIBED_AUTO_RENEWAL_STATUS = "auto_renewal_status";

    /**
     * Holds "none", the same text as PAYMENT_NONE, so equals() treats the two as one value.
     */
    public static final String DEEPLINK_NONE = "none";
    /**
     * The value has a capital T in "deeplink_Type", and equals() is case-sensitive, so
     * "deeplink_type" in lower case would not match it; the other deeplink_ keys are all lower
     * case.
     */
    public static final String DEEPLINK_TYPE = "deeplink_Type";
    public static final String DEEPLINK_NAME = "deeplink_name";
    public static final String DEEPLINK_ID = "deeplink_id";
    public static final String DEEPLINK_URL = "deeplink_url";
    public static final String DEEPLINK_FILTER = "deeplink_filter";
    public static final String DEEPLINK_TAB = "deeplink_tab";
    public static final String DEEPLINK_CONTENT_PAGE_LEVEL = "deeplink_content_page_level";
    public static final String DEEPLINK_MAIN_ID = "deeplink_main_id";
    public static final String DEEPLINK_SUB_CHILD_ID = "deeplink_sub_child_id";
    public static final String DEEPLINK_SUB_ID = "deeplink_sub_id";
    public static final String DEEPLINK_CONTENT_TYPE = "deeplink_content_type";
    /**
     * Unlike the deeplink_ keys above, these three are bare values with no prefix, and
     * DEEPLINK_ACCOUNT holds "account", the same text as TYPE_ACCOUNT.
     */
    public static final String DEEPLINK_PLAYLIST_AUDIO = "playlist_audio";
    public static final String DEEPLINK_PLAYLIST_VIDEO = "playlist_video";
    public static final String DEEPLINK_ACCOUNT = "account";
    public static final String DEEPLINK_URI = "deeplink_uri";

    public static final String KEY_TRIAL_DAYS = "trial_days";
    public static final String KEY_TRIAL_DURATION = "trial_duration";
    public static final String KEY_TRAIL_DURATION = "trail_duration";
    public static final String KEY_VIDEO_ID = "key_video_id";
    public static final String KEY_RECENT_MEDIA = "key_recent_media";

    /**
     * KEY_BOOKMARK is capitalised and singular ("Bookmark"), while TYPE_BOOKMARKS is "bookmarks"
     * and LOGIN_REQUEST_CALLER_BOOKMARK is "bookmark"; equals() treats all three as different.
     */
    public static final String KEY_BOOKMARK = "Bookmark";
    /**
     * The type tags are lower case. TYPE_SPECIAL ("special") is a prefix of TYPE_SPECIAL_EDITION
     * ("special-edition"), so a startsWith test on the first also matches the second.
     */
    public static final String TYPE_DEITIES = "deities";
    public static final String TYPE_CHAPTERS = "chapters";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_POOJA = "pooja";
    public static final String TYPE_AOL = "aol";
    public static final String TYPE_AOL_ARTISTS = "aolartists";
    public static final String TYPE_SCRIPTURES = "scriptures";
    public static final String TYPE_SPECIAL = "special";
    public static final String TYPE_SPECIAL_EDITION = "special-edition";
    public static final String TYPE_OFFLINE = "offline";
    public static final String TYPE_FAVOURTES = "favorites";
    public static final String TYPE_BOOKMARKS = "bookmarks";
    public static final String TYPE_NOTIFICATIONS = "notifications";
    public static final String TYPE_RECOMMENDATION = "recommendations";
    public static final String TYPE_PLAYLISTS = "playlists";
    public static final String TYPE_AARTI = "aarti";
    public static final String TYPE_STOTRA = "stotra";
    public static final String TYPE_MANTRA = "mantra";
    public static final String TYPE_SONGS = "songs";
    public static final String TYPE_PANCHANGA = "panchanga";
    public static final String TYPE_VIDEOS = "videos";
    public static final String TYPE_WHATSNEW = "whatsnew";
    public static final String TYPE_CAST = "chrome_cast";
    /**
     * Streaming labels are upper case, so STREAMING_TYPE_OFFLINE ("OFFLINE") and TYPE_OFFLINE
     * ("offline") differ under equals() but match under equalsIgnoreCase().
     */
    public static final String STREAMING_TYPE_HLS = "HLS";
    public static final String STREAMING_TYPE_RTSP = "RTSP";
    public static final String STREAMING_TYPE_PMD = "PMD";
    public static final String STREAMING_TYPE_OFFLINE = "OFFLINE";
    /**
     * application/x-mpegurl is the media type commonly given to M3U8 playlists, the playlist
     * format of HLS.
     */
    public static final String CAST_MIME_TYPE = "application/x-mpegurl";

    /**
     * Holds "user", the same text as USER_TYPE_LOGGED_IN below, while USER_TYPE_GUEST holds
     * "guest".
     */
    public static final String USER = "user";
    /**
     * A plain int of 2; the int type carries no unit.
     */
    public static final int PRELOAD_TIME_S = 2;

    /**
     * The three list markers share the "video_list_" prefix and are distinct, so a switch on one
     * of these strings can have a separate case for each.
     */
    public static final String VIDEO_LIST_NONE = "video_list_none";
    public static final String VIDEO_LIST_DOWNLOAD = "video_list_download";
    public static final String VIDEO_LIST_FAVORITE = "video_list_favorite";
    public static final String VIDEO_TYPE_SPIRITUAL = "spiritual";
    /**
     * These album tags join their words with no separator, unlike the hyphenated AolTabs.ALBUM
     * value further down.
     */
    public static final String TYPE_AOL_SONG_ALBUM = "aolsongalbums";
    public static final String TYPE_AOL_VIDEO_ALBUM = "aolvideoalbums";
    public static final String USER_TYPE_GUEST = "guest";
    public static final String USER_TYPE_LOGGED_IN = "user";

    public static final String SP_FIRST_NAME = "firstName";
    public static final String SP_MIDDLE_NAME = "middleName";
    public static final String SP_LAST_NAME = "lastName";
    public static final String SP_LOGIN_SUCCESS = "login_success";

    public static final String SP_USER_ID = "userId";
    public static final String SP_MANTRA_PLAYER_BG = "Mantra_Player_Bg";

    public static final String SP_PROFILE_PIC_URL = "profilePicUrl";

    /**
     * Capitalised "Expired", so comparing it with equals() against "expired" gives false.
     */
    public static final String GIFT_STATUS_EXPIRED = "Expired";
    public static final String COUPON = "coupon";
    public static final String SP_USER_NAME = "username";
    public static final String SP_USER_PASSWORD = "password";

    public static final String SP_SAVED_USER_PHONE = "savedUserPhone";
    public static final String SP_SAVED_USER_PASSWORD = "savedUserPassword";

    public static final String SP_SESSION_TOKEN_KEY = "session_token";
    public static final String SP_SSO_TOKEN_KEY = "sso_token_key";
    public static final String SP_LOGIN_TYPE = "login_type";

    public static final String SHOW_LIMITED_PLANS = "showLimitedPlans";
    /**
     * LOGIN_TYPE_PHONE and LOGIN_TYPE_EMAIL hold the same text as PHONE and SP_EMAIL, so a value
     * of "phone" or "email" alone does not show which constant produced it.
     */
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_ACCOUNT_KIT = "account_kit";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";


    public static final String KEY_NEED_REFRESH = "need_to_refresh";
    public static final String ACCOUNT_KIT_TYPE = "type";
    /**
     * ACCOUNT_KIT_AUTH_CODE and SP_ACCESS_TOKEN_KEY both hold "access_token", and ACCOUNT_KIT_TYPE
     * holds "type", the same as KEY_EXTRA_TYPE; when two such names go into one map or bundle, the
     * second put replaces the first.
     */
    public static final String ACCOUNT_KIT_AUTH_CODE = "access_token";
    public static final String SP_ACCESS_TOKEN_KEY = "access_token";
    public static final String LOGIN_LINK = "loginLink";


    /**
     * The expression 100 * 1000 is int arithmetic, folded at compile time to 100000, far below the
     * int limit.
     */
    public static final int FORGOT_PASSWORD_API_TIMEOUT = 100 * 1000;
    public static final int FORGOT_PASSWORD_MAX_RETRIES = 0;
    public static final String ERROR_TYPE = "errorType";
    public static final String ERROR_DESC = "errorDesc";
    /**
     * Holds "appVersion", the same text as APP_VERSION further down.
     */
    public static final String APPLICATION_VERSION = "appVersion";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String MEDIA_DOWNLOADED_ROOT_FOLDER = "media_downloaded_root_folder";
    public static final String MEDIA_TYPE = "media_types";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String DOWNLOAD_PATH = "download_path";
    /**
     * Three media-type keys differ only in spelling: "mediaType" here, "media_type" for
     * KEY_EXTRA_MEDIA_TYPE and "media_types" for MEDIA_TYPE, so each is its own key.
     */
    public static final String KEY_CAST_MEDIA_TYPE = "mediaType";
    public static final String KEY_VIDEO_LIST_TYPE = "key_video_list_type";
    public static final String KEY_PLAY_IMMEDIATELY = "key_play_immediately";
    public static final String KEY_EXTRA_VIDEO_META = "key_extra_video_meta";
    public static final String KEY_EXTRA_VIDEO_PLAY_STATE = "key_extra_video_play_state";
    /**
     * The bare words "title" and "url" carry no prefix, unlike most KEY_ constants.
     */
    public static final String KEY_WEBVIEW_TITLE = "title";
    public static final String KEY_WEBVIEW_URL = "url";
    /**
     * GRACE ("grace") is a prefix of GRACE_PAUSE ("gracepause"), so startsWith(GRACE) matches both
     * values.
     */
    public static final String GRACE = "grace";
    public static final String GRACE_PAUSE = "gracepause";
    public static final String IDLERESON = "idlereson";


    /**
     * The caller tags are distinct lower-case strings; LOGIN_REQUEST_CALLER_PROFILE ("profile") is
     * the only one without a my_ or other qualifier besides the bookmark and deeplink tags.
     */
    public static final String LOGIN_REQUEST_CALLER_MY_FAVOURITES = "my_favourites";
    public static final String LOGIN_REQUEST_CALLER_MY_DOWNLOADS = "my_downloads";
    public static final String LOGIN_REQUEST_CALLER_MY_PLAYLIST = "my_playlist";
    public static final String LOGIN_REQUEST_CALLER_MY_SETTING = "my_setting";
    public static final String LOGIN_REQUEST_CALLER_BOOKMARK = "bookmark";
    public static final String LOGIN_REQUEST_CALLER_DEEPLINK = "deeplink";
    public static final String LOGIN_REQUEST_CALLER_PROFILE = "profile";
    public static final String LOGIN_REQUEST_CALLER_LOGOUT_FAILED = "logout_failed";
    public static final String LOGIN_REQUEST_CALLER_VALIDATION_FAILED = "validation_failed";

    /**
     * 480 by 270 is a 16:9 frame, since 480 / 16 = 30 and 270 / 9 = 30.
     */
    public static final String KEY_DEFAULT_VIDEO_RESOLUTION = "480x270";
    public static final String RECEIPT = "receipt";
    public static final String PAYMENT_MODE_TEXT = "paymentModeText";
    /**
     * DEVICE and PUSH_DEVICE both hold "device", so they address the same key wherever they are
     * used together.
     */
    public static final String DEVICE = "device";
    public static final String PUSH_DEVICE = "device";
    public static final String OFFLINED_LOCATION = "offlinedLocation";
    public static final String PARCEL = "parcel";
    /**
     * "active" is a suffix of "inactive", so endsWith or contains checks for
     * RATE_AND_REVIEW_ACTIVE also match RATE_AND_REVIEW_IN_ACTIVE; only equals() tells them apart.
     */
    public static final String RATE_AND_REVIEW_STOP = "stop";
    public static final String SP_IS_GIFT_ACTIVATED_DIALOG_SHOWN = "gift_activated_dialog_staus";
    public static final String RATE_AND_REVIEW_IN_ACTIVE = "inactive";
    public static final String RATE_AND_REVIEW_ACTIVE = "active";
    /**
     * KEY_NEW_DEVICE is mixed case ("New_device") and KEY_IS_NEW_DEVICE is "key_is_new_device", so
     * the two are separate keys.
     */
    public static final String KEY_NEW_DEVICE = "New_device";
    public static final String KEY_IS_NEW_DEVICE = "key_is_new_device";
    public static final String PLATFORM = "platform";
    public static final String ACTION_LOGOUT = "logout";
    /**
     * SUCCESS and FAILED are capitalised words, the same style as the status labels below.
     */
    public static final String SUCCESS = "Success";
    public static final String FAILED = "Failed";
    public static int FAVOURITE_ERROR_CODE = 1009;
    public static int UNFAVOURITE_ERROR_CODE = 1010;
    /**
     * With the value 6, a check written as length() < MINIMUM_PASSWORD_LENGTH rejects a
     * five-character password and accepts a six-character one.
     */
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    public static final String LOAD_URL = "load_url";
    public static final String KEY_PLAYLIST = "playlist";
    public static final String TOOLBAR_TITLE = "tool_bar_title";
    public static final String KEY_EXTRA_IS_PRAVACHAN = "key_is_pravachan";

    /**
     * The five labels are capitalised words, each distinct from the others.
     */
    public static final String STARTED = "Started";
    public static final String PAUSED = "Paused";
    public static final String PENDING = "Pending";
    public static final String ADDED = "Added";
    public static final String ENCRYPTED = "Encrypted";
    /**
     * Tab labels are capitalised words except TV_TAB, which is lower-case "tv" and equal to TV.
     */
    public static final String ALBUMS_TAB = "Albums";
    public static final String AUDIOS_TAB = "Audios";
    public static final String VIDEOS_TAB = "Videos";
    public static final String PANCHANG_TAB = "Panchanga";
    public static final String TEXT_TAB = "Text";
    /**
     * TEXT ("text") and TEXT_TAB ("Text") differ only by case, so equals() treats them as
     * different and equalsIgnoreCase() as the same.
     */
    public static final String TEXT = "text";
    public static final String WALLPAPER_TAB = "Wallpaper";
    public static final String TV_TAB = "tv";
    /**
     * Holds "songs", the same text as TYPE_SONGS.
     */
    public static final String SONGS = "songs";
    public static final String COUPON_FORMAT_PHYSICAL = "physical";
    public static final String KEY_EXTRA_MEDIA_TYPE = "media_type";
    public static final String USER_TPYE = "user_type";

    public static final String VERSION = "version";
    public static final String LOCAL_PLAY = "Local_Play_";
    public static final String CREATED_TIMESTAMP = "created_timestamp";
    public static final String FIRSTIOSDEVICE = "firstiOSDevice";
    public static final String SETTINGS = "settings";
    /**
     * "INR" is the ISO 4217 code for the Indian rupee.
     */
    public static final String INR = "INR";

    public static final String IS_NEW_USER = "isNewUser";

    public static final String KEY_PREVIEW_TIME = "previewTime";

    /**
     * Pattern letters follow the standard Java date-format syntax: yyyy year, MM month, dd day, HH
     * hour 0 to 23, mm minutes, ss seconds, SSS milliseconds. The T and Z are quoted, so both are
     * matched as literal characters, and the pattern itself reads no zone offset, leaving the zone
     * to how the formatter is set up.
     */
    public static final String SUBSCRIPTION_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Day-first, with no seconds field, so a time formatted with this pattern drops its seconds
     * and milliseconds, and parsing it back cannot restore them.
     */
    public static final String SUBSCRIPTION_APP_DATE_FORMAT = "dd-MM-yyyy HH:mm";

    public static final String SUBSCRIPTION_DIALOG_WALLPAPER = "subscription_dialog_wallpaper";
    public static final String THOUGHT_OF_DAY_PLAYER_BG = "thought_of_day_bg_wallpaper";
    public static final String WALLPAPER = "wallpaper";

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String CSRF_NOUNCE_CODE = "csrf_nonce";

    public static final String KEY_ERROR_TITLE = "Error_title";
    public static final String KEY_ERROR_MESSAGE = "Error_Message";

    public static final String VIDEO = "video";

    public static final String KEY_DEITY_DATA = "deityData";
    public static final String KEY_DEITY_ID = "deityId";
    public static final String AUDIO = "audio";
    public static final String TV = "tv";
    public static final String KEY_FILTER = "filter_key";
    public static final String KEY_EXTRA_TYPE = "type";
    public static final String KEY_EXTRA_QUERY = "query";
    /**
     * Holds "all", the same text as SEARCH_TYPE_ALL.
     */
    public static final String ALL = "all";

    /**
     * The int codes in this class (777, 1001, 1009, 1010, 2002, 2007, 2009, 5005) are all
     * different from one another, so none can be mistaken for another in a switch.
     */
    public static final int ERROR_CODE_DUPLICATE_USER = 2007;
    public static final String LOAD_DATA = "load_data";
    public static final String USER_STATUS = "user_status";
    /**
     * USER_STATUS_SUBSCRIBED and SUBSCRIBED both hold "subscribed".
     */
    public static final String USER_STATUS_SUBSCRIBED = "subscribed";
    public static final String SUBSCRIBED = "subscribed";
    public static final String AF_QUANTITY = "af_quantity";
    /**
     * AF_ID is snake_case and PARAM_APPSFLYER_ID is camelCase, so the two spell their identifier
     * differently and are separate keys.
     */
    public static final String AF_ID = "appsflyer_id";
    public static final String PARAM_APPSFLYER_ID = "appsflyerId";
    public static final String PARAM_GUEST_USER_ID = "guestUserId";
    public static final String APPSFLYER_DATA = "appsflyerData";
    public static final String AF_REVENUE = "af_revenue";
    public static final String AF_CONTENT_TYPE = "af_content_type";
    /**
     * DEVICE_NAME and PUSH_DEVICE_NAME both hold "deviceName".
     */
    public static final String DEVICE_NAME = "deviceName";
    public static final String IS_FROM_LOGIN = "from_login";
    public static final String PUSH_DEVICE_NAME = "deviceName";
    public static final String DEVICE_OS_VERSION = "osVersion";
    public static final String PUSH_TOKEN = "token";
    public static final String DEVICE_OS = "os";

    public static final String STORY_ID = "story_id";
    public static final String AF_EVENT_NAME = "eventName";
    public static final String AF_EVENT_VALUE = "eventValue";
    public static final String AF_EVENTS_API = "af_events_api";
    public static final String AF_EVENT_CURRENCY = "eventCurrency";
    public static final String MODE = "mode";
    public static final String IMAGE_TITLE = "profile_image";
    public static final String KEY_MANTRA_GROUP_FAVORITE = "mantra_group_favorite";
    /**
     * Spelled as the HTTP Last-Modified header; HTTP header names are case-insensitive, but a
     * String.equals check against this constant is not.
     */
    public static final String KEY_LAST_MODIFIED = "Last-Modified";
    public static final String CATEGORY_LAST_MODIFIED = "categoryLastModified";
    public static final String KEY_IS_IN_PAGER = "key_is_in_pager";

    /**
     * Five distinct ints running 0 to 4 in the order success, encrypted, failed, started, added.
     */
    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_ENCRYPTED = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_STARTED = 3;
    public static final int DOWNLOAD_ADDED = 4;
    public static final String RATE_AND_REVIEW_ALERT_STATUS = "alertStatus";
    public static final String RATE_AND_REVIEW_ALERT_RESTART_DATE = "alertRestartDate";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final int NOTIFICATION_LIST_LIMIT = 15;
    public static final String DEVICE_ID = "deviceId";
    /**
     * "+91" is written with the leading plus used in E.164 international numbers.
     */
    public static final String INDIA_COUNTRY_CODE = "+91";

    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String KEY_TV_BANNER = "tv_banner";

    public static final String FROM_LHS = "fromLhs";
    public static final String CCAVENUE_SI = "ccavenueSI";
    public static final String TYPE_CCAVENUE = "cc-avenue";
    public static final String ISOPTOUT = "isOptOut";
    public static final String SPECIALTRIAL = "specialTrial";
    public static final String PLANAMOUNT = "planAmount";
    /**
     * Holds "none", the same text as DEEPLINK_NONE.
     */
    public static final String PAYMENT_NONE = "none";
    public static final String IS_SUBSCRIBED_TO_NOTIFICATION = "is_subscribed_to_notification";
    public static final String SUBSCRIPTION_DATE = "subscription_date";
    public static final String SUBSCRIPTION_EXPIRY_DATE = "subscription_expiry_date";
    public static final String SIGNUP_VERIFY = "SignUp_Verify";

    public static final String CATEGORY_NAME = "category_name";
    public static final String CONTENT_PAGE_LEVEL = "content_page_level";


    /**
     * SEARCH_TYPE_KNOWLEDGE ("knowledge") equals AlbumSearchType.KNOWLEDGE, but
     * SEARCH_TYPE_MEDITATION ("meditations") and SEARCH_TYPE_MANTRAS ("mantras") are plural, while
     * AlbumSearchType uses the singular "meditation" and "mantra".
     */
    public static final String SEARCH_TYPE_ALBUM = "album";
    public static final String SEARCH_TYPE_KNOWLEDGE = "knowledge";
    public static final String SEARCH_TYPE_MEDITATION = "meditations";
    public static final String SEARCH_TYPE_MANTRAS = "mantras";

    public static final String IS_VIDEO_DOWNLOAD_ON_WIFI_ENABLED = "isVideoDownloadOnWifiEnabled";
    public static final String IS_AUDIO_DOWNLOAD_ON_WIFI_ENABLED = "isAudioDownloadOnWifiEnabled";
    /**
     * Lower-case "off"; equals() does not match "Off" or "OFF".
     */
    public static final String OFF = "off";

    public static final String KEY_IS_LIVE_TV = "key_live_tv";
    /**
     * Five distinct lower-case payment type values, three of them using snake_case.
     */
    public static final String PAYMENT_TYPE_CREDIT_OR_DEBIT = "credit_debit";
    public static final String PAYMENT_TYPE_MOBILE = "mobile";
    public static final String PAYMENT_TYPE_NET_BANKING = "net_banking";
    public static final String PAYMENT_TYPE_PAYTM = "paytm";
    public static final String PAYMENT_TYPE_GOOGLEINAPP = "google_iap";
    public static final String KEY_PURCHASE_TYPE = "purchase_type";
    public static final String SHOW_OK_BUTTON = "show_ok";
    public static final String FAILURE_URL = "failure_url";
    public static final String KEY_TV_NAME = "tv_name";

    public static final String APP_VERSION = "appVersion";
    public static final String ALBUM_ID = "album_id";
    public static final String PAGE_FROM = "page_from";
    public static final String KEY_ID = "id";
    public static final String GCM_REGISTRATION_COMPLETE = "gcm_registeration_complete";
    public static final String EMPTY_COUPON = "";
    public static final String TYPE_ACCOUNT = "account";
    public static final String ARTIST_ID = "artist_id";
    /**
     * 2009 sits next to ERROR_CODE_DUPLICATE_USER (2007) in the same range but is a different
     * code.
     */
    public static final int ERROR_CODE_COUPON_WARNING = 2009;
    public static final String DIALOG_TITLE = "show_title";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String APPLY_POROMO_CODE = "applyPromocode";
    public static final String KEY_EXTRA_COUPON = "apply_coupon";
    public static final String EMAIL_ID_TO_LOGIN = "EMAIL_ID_TO_LOGIN";
    public static final String KEY_IS_FAVORITE = "key_is_favorite";

    /**
     * "main_tab_filter" ends with "tab_filter", so endsWith(TAB_KEY_FILTER) is true for both keys;
     * only equals() tells them apart.
     */
    public static final String TAB_KEY_FILTER = "tab_filter";
    public static final String MAIN_TAB_KEY_FILTER = "main_tab_filter";

    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String KEY_IS_FIRST_LOGIN = "key_is_launch_from_signup";

    /**
     * All three limits are 20, while NOTIFICATION_LIST_LIMIT above is 15.
     */
    public static final int SEARCH_RESULTS_PAGE_LIMIT = 20;
    public static final int SONGS_LIMIT = 20;
    public static final int VIDEO_LIMIT = 20;
    /**
     * Most search values here are plural words ("spirituals", "stotras", "aartis"), unlike the
     * singular AlbumSearchType values below.
     */
    public static final String SEARCH_TYPE_SPIRITUAL = "spirituals";
    public static final String SEARCH_TYPE_STOTRAM = "stotras";
    public static final String SEARCH_TYPE_BHAJANS = "bhajans";
    public static final String SEARCH_TYPE_CHANTING = "chantings";
    public static final String SEARCH_TYPE_AUDIO = "audios";
    public static final String SEARCH_TYPE_VIDEO = "videos";
    public static final String SEARCH_TYPE_ALL = "all";
    public static final String SEARCH_TYPE_AARTIS = "aartis";
    public static final String SEARCH_TYPE_CHAPTERS = "chapters";
    public static final String SEARCH_TYPE_PRAVACHANS = "pravachans";
    public static final String SEARCH_TYPE_YOGA = "yogas";
    public static final String SEARCH_TYPE_INSTRUMENTAL = "instrumentals";


    public static final String USER_SUBSCRIPTION_EXPIRY_DATE = "subscriptionExpiry";
    /**
     * 2002 hides and 1001 shows; the two are distinct ints, so a switch can have a separate case
     * for each.
     */
    public static final int HIDE_RATE_AND_REVIEW_POP_UP = 2002;
    public static final int SHOW_RATE_AND_REVIEW_POP_UP = 1001;

    public static final String LOCATION = "location";
    public static final String KEY_VIDEO_PLAYLIST = "video_playlist";
    public static final String PLAYLIST_TYPE = "playlist_type";
    /**
     * PLAYLIST holds "playlist_id", while KEY_PLAYLIST holds "playlist", and PLAYLIST_NAME holds
     * "name"; all three are different keys.
     */
    public static final String PLAYLIST = "playlist_id";
    public static final String PLAYLIST_NAME = "name";
    public static final String ALBUM_TRACK_COUNT = "track_count";
    public static final String ALBUM_NAME = "album_name";
    public static final String THUMB_NAIL_URL = "thumb_nail_url";


    public static final String KEY_IS_FROM_AOL = "key_is_aol_list";
    public static final String PLAY_URL_NULL_MESSAGE = "Empty play url from server";
    /**
     * Each label ends with "_EXCEPTION", and the EXCEPTION constant ("EXCEPTION") is a suffix of
     * all five, so endsWith(EXCEPTION) cannot tell them apart.
     */
    public static final String EXCEPTION_OUT_OF_MEMORY = "OUT_OF_MEMORY_EXCEPTION";
    public static final String EXCEPTION_IO = "IO_EXCEPTION";
    public static final String EXCEPTION_ON_ERROR = "ON_ERROR_EXCEPTION";
    public static final String EXCEPTION_PLAY_URL_NULL = "URL_NULL_EXCEPTION";
    public static final String EXCEPTION_FILE_NOT_FOUND = "FILE_NOT_FOUND_EXCEPTION";


    public static final int SONG_END = 777;


    public static final String KEY_MEDIA_ID = "key_media_id";

    public static final String PHONE = "phone";


    public static  final String SP_IS_FAV_CLICK = "fav_clicked";
    public static  final String BUCKET_ID = "bucket_id";
    public static  final String SP_SAVED_USER_EMAIL = "savedUserEmail";

    public static final String SCREEN_TYPE = "screen_type";


    /**
     * settings_city equals SP_LOCATION ("city"), and settings_name and playlist_name both hold
     * "name", as do PLAYLIST_NAME and SP_NAME.
     */
    public static final String settings_city = "city";
    public static final String settings_name = "name";
    public static final String settings_language ="language";
    public static final String playlist_name = "name";

    public static final int SETTINGS_PROFILE_PIC_CAMERA_CAPTURE = 0; //Profile picture camera capture request code
    public static final int SETTINGS_PROFILE_PIC_PICTURES_FOLDER = 1; // Profile picture folder select
    public static final String PROFILE_PIC_PART_NAME = "profilePic";
    public static final String ANALYTIC_FILE_PART_NAME = "analyticFile";
    public static final String ANALYTIC_TYPE = "analyticType";
    /**
     * The storage codes 124 to 127 are distinct from one another and from the profile picture
     * codes 0 and 1.
     */
    public static final int SETTING_FRAGMENT_WRITE_EXTERNAL_STORAGE_REQUEST = 125;
    public static final int WALLPAPER_FRAGMENT_WRITE_EXTERNAL_STORAGE_REQUEST = 124; // Wallpaper fragmnent external storage request code
    public static final int SETTING_FRAGMENT_READ_EXTERNAL_STORAGE_REQUEST = 126;
    public static final int SHARE_IMAGE_WRITE_EXTERNAL_STORAGE_REQUEST = 127;
    /**
     * Subscription payment providers
     */
    public enum SubscriptionType {
        /**
         * Ordinals run PAYTM 0, CCAVENUE_SI 1, OXIGEN 2; inserting or reordering constants shifts
         * ordinal() and compareTo(), and renaming one makes valueOf() throw
         * IllegalArgumentException for the old name.
         */
        PAYTM,
        CCAVENUE_SI, OXIGEN
    }


    /***
     * Shared preferences key for copy data form internal storage to external
     * ****/
    public static final String PHONE_ROOT_OFFLINE_FOLDER = "phone_root_offline_folder";
    /**
     * The phone and SD card folder keys are distinct, and PREF_SD_CARD_ENABLED ("sd_card_enabled")
     * begins with the SD_CARD text ("sd_card").
     */
    public static final String SD_CARD_ROOT_OFFLINE_FOLDER = "sd_card_root_offline_folder";
    public static final String SD_CARD = "sd_card";
    public static final String PREF_SD_CARD_ENABLED = "sd_card_enabled";

    public static final String MESSAGE = "message";
    public static final String MEDIA_ID = "media_id";

    public static final String SP_CATEGORYLIST_RESPONSE = "categorylist_response";
    public static final String OFFLINE_CONTENT_MOVE_TYPE = "offline_content_move_type";

    /**
     * SP_BROWSE_TIME ("recentBrowseTime") is a prefix of SP_OFFER_MSG_BROWSE_TIME
     * ("recentBrowseTimeForOfferMessage"), so a startsWith test on the first matches both.
     */
    public static final String SP_BROWSE_TIME = "recentBrowseTime";
    public static final String SP_CURRENT_DATE = "currentDate";
    public static final String SP_OFFER_MSG_BROWSE_TIME = "recentBrowseTimeForOfferMessage";

    public static final String OFFER_MSG_INTERVALS = "interval_days";
    public static final String SUCCESS_URL = "success_url";

    public static final String SP_IS_GIFT_ACTIVATE = "is_gift_active";
    public static final String IS_USER_SUBSCRIBED = "is_user_subscribed";
    /**
     * IS_APP_FREE is upper case while the keys around it are lower case, so a lower-case
     * "is_app_free" would not match it.
     */
    public static final String IS_APP_FREE = "IS_APP_FREE";
    public static final String IS_USER_LOGGED_IN = "is_user_logged_in";
    public static final String SP_IS_LOGIN_SKIPPED = "isLoginSkipped";
    public static final String SP_IS_GIFT_AVAILABLE = "is_gift_available";
    public static final String KEY_LANGUAGE_CHANGED = "key_language_changed";
    public static final String SP_MOBILE = "mobile";


    public static final String SP_OAUTH_ID = "oauth_id";
    /**
     * Twenty steps of 0.05 add up to 1.0 in decimal, but 0.05 has no exact binary double form, so
     * summing it repeatedly can drift slightly from exact multiples.
     */
    public static final double VOLUME_INCREMENT = 0.05;


    public static final String KEY_VIDEO = "video";

    /**
     * 5005 differs from every other int code in this class.
     */
    public static final int SHARE_SUCCESS = 5005;
    public static final String LAUNCH_PURCHASES = "launch_subscription";
    public static final String LAUNCH_AVAIL_OFFERS = "launch_coupons";
    public static final String SHOW_SKIP_BUTTON = "show_skip_button";
    public static final String SHOW_BACK_BUTON = "cancel_button";
    public static final String SHOW_SUBSCRIPTION_BUTTON = "show_subscription";
    public static final String SHOW_IMAGE = "show_image";

    public static final String SPECIAL_CATEGORY_ID = "special_category_id";
    public static final String FROM_PUSH = "from_push";

    public static final String STATUS = "status";

    /**
     * The seven size suffixes each begin with an underscore and are all distinct; none ends with
     * another (for example "_XXL" ends in "XXL", not "_XL"), so endsWith checks on them cannot
     * confuse two sizes.
     */
    public static final String MEDIUM = "_M";
    public static final String SMALL = "_S";
    public static final String XLARGE = "_XL";
    public static final String XSMALL = "_XS";
    public static final String XXLARGE = "_XXL";
    public static final String XXSMALL = "_XXS";
    public static final String LARGE = "_L";
    /**
     * Holds "pooja", the same text as TYPE_POOJA.
     */
    public static final String POOJA = "pooja";

    public static final String FROM_MINI_PLAYER = "from_mini_player";
    public static final String BACK_PRESSED = "back_pressed";


    public static final String SP_NAME = "name";
    public static final String SP_IMEI = "sp_imei";
    public static final String SP_SI_NO = "sp_si_no";
    public static final String SP_OTP_VERIFIED = "account_kit_otp_verification_failed";
    public static final String SP_AUTOCOMPLETE_MODIFIED_TIME = "autocomplete_last_modified";
    public static final String SP_LOGIN_TIME = "loginTime";
    public static final String SP_CLOSED_KEY = "sp_closed_key";

    public static final String SP_IS_GUEST_LOGGED_IN = "is_guest_logged_in";

    public static final String FROM_HOME_SCREEN = "from_home_screen";
    public static final String FROM_AOL_ALBUM = "from_aol_album";

    public static final String ANDROID = "android";

    /**
     * LANGUAGE_ENGLISH equals LANGUAGE_ENG and LANGUAGE_HINDI equals LANGUAGE_HIN, so each pair is
     * interchangeable under equals().
     */
    public static final String LANGUAGE_ENGLISH = "eng";

    public static final String LANGUAGE_HINDI = "hin";

    public static final String SP_ACCOUNT_KIT_MOBILE_NUMBER = "account_kit_logged_in_mobile_number";

    public static final String STATE = "state";

    public static final String LANGUAGE_ENG = "eng";
    public static final String LANGUAGE_HIN = "hin";

    public static final String FROM_ALBUM_SEARCH = "album_search";
    /**
     * Holds "panchang", without the final a of TYPE_PANCHANGA and Panchang.PANCHANG ("panchanga"),
     * so equals() treats it as a different value.
     */
    public static final String PANCHANG = "panchang";

    public static final String SEARCH_STRING = "search_string";

    public static final String REF_ID = "ref_id";

    /**
     * Fields of a nested interface are implicitly public, static and final, so these behave like
     * the class constants above; ALBUM is hyphenated ("knowledge-meditation").
     */
    public interface AolTabs {
       String ALBUM = "knowledge-meditation";
       String ARTIST = "artist";
    }

    /**
     * Values are singular, and BHAJANS holds "on-demand" rather than a word matching its name;
     * SPIRITUAL equals VIDEO_TYPE_SPIRITUAL.
     */
    public interface AlbumSearchType {
       String INSTRUMENTAL = "instrumental";
       String KNOWLEDGE = "knowledge";
       String MEDITATION = "meditation";
       String CHAPTER = "chapter";
       String BHAJANS = "on-demand";
       String PRAVACHANA = "pravachan";
       String MANTRA = "mantra";
       String YOGA = "yoga";
       String STOTRA = "stotra";
       String CHANTING = "chanting";
       String SPIRITUAL = "spiritual";
       String AARTI = "aarti";
    }

    /**
     * PANCHANG here equals TYPE_PANCHANGA ("panchanga"), and AUDIO equals the class-level AUDIO
     * ("audio").
     */
    public interface Panchang{
       String PANCHANG = "panchanga";
       String AUDIO = "audio";
       String MAHURAT = "mahurat";
       String HOROSCOPE = "horoscope";

    }

    /**
     * Ordinals are ALBUM 0, ARTIST 1, SPIRITUAL 2, WALLPAPER 3, and they shift if constants are
     * inserted or reordered.
     */
    public enum ToolBarTitleApiType {
        ALBUM, ARTIST, SPIRITUAL,WALLPAPER
    }

    /**
     * Ordinals run CLICK_HERE 0, KNOW_MORE 1, CURRENT_LOCATION 2.
     */
    public enum SpannableType {
        CLICK_HERE,
        KNOW_MORE,
        CURRENT_LOCATION
    }

    public static final String SCREEN_NAME = "screen_name";

    public static final String IS_FROM_POOJA_TEXT = "is_called_from_poojaText";

    public static final String TAB_NAME = "tab_name";


    /**
     * Folds to 5000, one twentieth of FORGOT_PASSWORD_API_TIMEOUT (100000).
     */
    public static final int SUBSCRIPTION_API_TIMEOUT = 5 * 1000;


    public static final String KEY_SONG = "song";

    /**
     * Has a single constant, so values() returns an array of length one.
     */
    public enum ValiDateTokenCallerType {
        RATE_AND_REVIEW_TOKEN
    }
    /**
     * Three constants with ordinals 0 to 2 in the order rate, remind later, never show.
     */
    public enum UserRating{
        RATE_AND_REVIEW, REMIND_ME_LATER,NEVER_SHOW_AGAIN
    }

}
