/*
 * Builds the address strings for backend HTTP calls by joining path fragments, query fragments and
 * format templates held in private constants to one of four roots: v1, v2, v3 and public, all
 * derived from BuildConfig.API_HOST. Most getters either concatenate pieces or fill a template
 * with String.format. Several getters pick a template from a media type string ("bhajan",
 * "chapter", "video", "tv") and fall back to the song form for any other value. Paged list getters
 * share PAGE_SIZE and take a skip offset from the caller. A few methods read device facts or
 * preferences through Utils and PreferenceUtils, and nothing is kept between calls.
 */
package com.quavidor.shakti.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.quavidor.shakti.BuildConfig;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

/**
 * Class to maintain Api Endpoints
 */
public class UrlConstants {
    public static final int PROD = 3;
    public static final int STAGING = 2;
    public static final String AMPERSAND = "&";
    /**
     * Joins PAYMENT_MODE to its value in getSubscriptionPlans, because PAYMENT_MODE ends with the
     * bare parameter name.
     */
    public static final String EQUALS = "=";
    public static final String VERSION_NAME = "versionName";
    public static final String DEVICE_TYPE_ANDROID = "android";
    public static final String AUTHORIZATION = "Authorization";
    public static final String KEY_CLIENT_NAME = "Client-Name";
    public static final String CLIENT_NAME_VALUE = "";
    public static final String KEY_CLIENT_VERSION = "Client-Version";
    public static final String KEY_DEVICE_ID = "Device-Id";
    public static final String KEY_API_VERSION = "Api-Version";
    public static final String API_VERSION_VALUE_1 = "v1";
    public static final String API_VERSION_VALUE_2 = "v2";
    public static final String API_VERSION_VALUE_3 = "v3";
    public static final String APPLY_ACTION = "apply";
    public static final String REDEEM_ACTION = "redeem";
    public static final String STREAMING_TYPE_PMD = "PMD";
    public static final String STREAMING_TYPE = "HLS";
    public static final String SUBSCRIPTION_URL = "/subscribe";
    public static final String OPTOUT_URL = "/specialtrial";
    public static final boolean REDIRECT = false;
    /**
     * Query fragment with no leading "?" or "&" that ends in "deity=", so the caller appends the
     * deity id straight after it.
     */
    public static final String DEITY_AARTIS = "type=aarti&deity=";
    private static final String DEVICE_VERSION_URL = "/appupdate-check";
    /**
     * Filled in order with user id and device id; this form asks for a count instead of a page.
     */
    public static final String NOTIFICATION_COUNT_URL = "/notifications/%s?device=android&deviceId=%s&countValue=true";
    /**
     * Filled in order with user id, skip, limit and device id; getNotificationsUrl passes a fixed
     * limit of 15 here rather than PAGE_SIZE.
     */
    public static final String NOTIFICATION_LIST_URL = "/notifications/%s?skip=%s&limit=%s&device=android&deviceId=%s&countValue=true";
    public static final String DEVICE_ID = "deviceid";
    private static final String SIGN_UP_URL = "/users";
    private static final String GUEST_USER_LOGIN_URL = "/auth/guest/login";
    private static final String EMAIL_LOGIN_URL = "/auth/email/firebase";
    private static final String PHONE_LOGIN_URL = "/auth/phone/firebase/";
    private static final String FACEBOOK_LOGIN_URL = "/auth/facebook/token";
    private static final String GOOGLEPLUS_LOGIN_URL = "/auth/google_android/token";
    private static final String FORGOT_PASSOWRD_URL = "/auth/forgot";
    private static final String RESET_PASSOWRD_URL = "/auth/reset";
    private static final String RENEW_TOKEN_URL = "/auth/refreshToken";
    private static final String RECOMMENDATION_LIST_URL = "/recommendations";
    /**
     * The category list asks for a fixed set of categories in one request, so adding a category
     * means editing this string.
     */
    private static final String CATEGORY_LIST_URL = "/categories?categories=deity,mantra,aarti,scripture,special,recommendation,whatsnew,stotra,special-edition,offline,favorite,pooja,panchanga";
    private static final String DEITIES_LIST_URL = "/deities";
    private static final String AARTI_DEITIES_URL = "/deities?type=aarti";
    private static final String DEITY_DETAILS_URL = "/deities/";
    private static final String PRAVACHAN_VIDEO_LIST_URL = "/videos?story=";
    private static final String SONGS_URL = "/songs?";
    private static final String SCRIPTURES_CATEGORY_LIST_URL = "/scriptures";
    private static final String SCRIPTURE_CHAPTER_URL = "/chapters?scripture=";
    /**
     * Positional slots are media id, stream type, redirect flag and user id. A boolean passed to
     * %3$s is written as "true" or "false".
     */
    private static final String CHAPTER_PLAY_URL = "/chapters/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String SONG_PLAY_URL = "/songs/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String BHAJAN_RADIO_PLAY_URL = "/bhajans/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String TV_PLAY_URL = "/tvs/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    /**
     * The start and stop templates below take only the media id in %1$s and carry no query.
     */
    private static final String SONG_START_URL = "/songs/%1$s/start";
    private static final String BHAJAN_RADIO_START_URL = "/bhajans/%1$s/start";
    private static final String TV_START_URL = "/tvs/%1$s/start";
    private static final String CHAPTER_START_URL = "/chapters/%1$s/start";
    private static final String SONG_STOP_URL = "/songs/%1$s/stop";
    private static final String BHAJAN_RADIO_STOP_URL = "/bhajans/%1$s/stop";
    private static final String BHAJAN_META_URL = "/bhajans/%s/metadata";
    private static final String TV_STOP_URL = "/tvs/%1$s/stop";
    private static final String TV_META_URL = "/tvs/%s/metadata";
    private static final String CHAPTER_STOP_URL = "/chapters/%1$s/stop";
    private static final String VIDEO_START_URL = "/videos/%1$s/start";
    private static final String VIDEO_STOP_URL = "/videos/%1$s/stop";
    private static final String SONG_URL = "/songs/%1$s";
    private static final String SONG_SHARE_URL = "/songs/%1$s/share";
    private static final String CHAPTER_URL = "/chapters/%1$s";
    private static final String CHAPTER_SHARE_URL = "/chapters/%1$s/share";
    private static final String VIDEO_URL = "/videos/%1$s";
    private static final String VIDEO_SHARE_URL = "/videos/%1$s/share";
    private static final String VIDEO_PLAY_URL = "/videos/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    /**
     * These three prefixes end in "/" so that an id and then KEY_FAVORITE or KEY_UNFAVORITE can be
     * appended directly.
     */
    private static final String FAV_OR_UN_FAV_SONG_URL = "/songs/";
    private static final String FAV_OR_UN_FAV_CHAPTER = "/chapters/";
    private static final String FAV_OR_UN_FAV_VIDEO = "/videos/";
    private static final String CHAPTER_DOWNLOAD_URL = "/chapters/%1$s/download";
    /**
     * Both user prefixes are followed by the user id and then a KEY_DOWNLOADS or KEY_FAVORITES
     * suffix plus a type query.
     */
    private static final String SONG_DOWNLOADS_URL = "/users/";
    private static final String SONG_FAVORITES_URL = "/users/";
    private static final String WHATS_NEW_URL = "/whatsnew/";
    private static final String KEY_FAVORITES = "/favorites";
    public static final String KEY_CHAPTERS = "chapters";
    private static final String KEY_QUEUED_MEDIA = "/queue";
    private static final String KEY_DOWNLOADS = "/downloads";
    private static final String KEY_UNFAVORITE = "/unfavorite";
    private static final String KEY_FAVORITE = "/favorite";
    /**
     * The single %s takes the user id in getSettingsUrl; the device and link templates below take
     * a device id or user id in the same way.
     */
    private static final String KEY_SETTINGS = "/users/%s";
    private static final String KEY_LANGAUGE_UPDATE_URL = "/devices/%s";
    private static final String KEY_LINKED_DEVICES = "/users/%s/devices";
    /**
     * Link and unlink share the path of KEY_LINKED_DEVICES and differ only in the action query
     * value.
     */
    private static final String KEY_LINK_DEVICE = "/users/%s/devices?action=link";
    private static final String KEY_DELINK_DEVICE = "/users/%s/devices?action=unlink";
    private static final String KEY_DOWNLOAD_TYPE_AUDIO = "?type=audio";
    private static final String KEY_DOWNLOAD_TYPE_VIDEO = "?type=video";
    private static final String PRAVACHAN_DETAILS_URL = "/stories/";
    private static final String PRAVACHAN_WALLPAPER_URL = "/wallpapers?story=";
    private static final String DEITY_WALLPAPER_URL = "/wallpapers?deity=";
    private static final String DEITY_VIDEO_LIST_URL = "/videos?deity=";
    /**
     * Query bodies with no leading "?" that are appended to endpoints ending in "?". The %d slots
     * need int arguments (PAGE_SIZE and skip); any other type makes String.format throw
     * IllegalFormatConversionException.
     */
    private static final String ON_DEMAND_ALBUM_API_END_POINT = "story=%s&type=%s&mediaType=%s&limit=%d&skip=%d";
    private static final String ON_DEMAND_API_END_POINT = "story=%s&type=%s&limit=%d&skip=%d";
    private static final String SPIRITUAL_VIDEO_API_END_POINT = "/videos?";
    private static final String DEVICE_REGISTRATION_URL = "/users/%s/pushregister";
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    /**
     * Slot order is limit, skip, type, then deity id here or story id in the next template; both
     * getters pass PAGE_SIZE first.
     */
    private static final String ON_DEMOND_SONGS_URL = "/songs?limit=%d&skip=%d&type=%s&deity=%s";
    private static final String ON_DEMOND_SONGS_PRAVACHAN_URL = "/songs?limit=%d&skip=%d&type=%s&story=%s";
    //Albums
    private static final String AOL_ALBUM_API_END_POINT = "/albums?";
    private static final String AOL_SONG_API_END_POINT = "/songs?";
    private static final String AOL_API_END_POINT = "/stories/";
    private static final String PANCHANG_HOROSCOPE_URL = "/stories/";
    /**
     * Both fragments start with "&", so the URL they are added to must already carry a "?" query.
     * The two strings are identical, so the horoscope and common detail URLs come out the same.
     */
    private static final String HOROSCOPE_API_PARAMS = "&language=%s&date=%s";
    private static final String PANCHANG_API_PARAMS = "&language=%s&date=%s";
    private static final String MAHURAT_SONG_API_END_POINT = "/songs?";
    /**
     * Same slot order as ON_DEMAND_API_END_POINT: story, type, limit, skip.
     */
    private static final String MAHURAT_SONG_AP = "story=%s&type=%s&limit=%d&skip=%d";
    private static final String MAHURAT_FILTER_URL = "/deities?type=mahurat";
    /**
     * The album-filtered variant inserts the album between artist and type; getArtistSongsUrl
     * picks between the two.
     */
    private static final String ARTIST_SONG_API_END_POINT = "story=%s&artist=%s&type=%s&limit=%d&skip=%d";
    private static final String ARTIST_SONG_FILTER_BY_ALBUM_URL = "story=%s&artist=%s&album=%s&type=%s&limit=%d&skip=%d";
    private static final String ALBUM_SONG_API_END_POINT = "/songs?";
    private static final String AOL_ARTIST_API_END_POINT = "/artists?";
    private static final String FILTER_BY_ALBUM_API_END_POINT = "/albums";
    /**
     * The video and album list bodies keep limit and skip as the last two %d slots, filled with
     * PAGE_SIZE and the caller's skip.
     */
    private static final String SPIRITUAL_VIDEO_LIST_URL = "story=%s&type=%s&limit=%d&skip=%d";
    private static final String ALBUM_SONG_LIST_URL = "story=%s&album=%s&type=%s&limit=%d&skip=%d";
    private static final String ALBUM_VIDEO_LIST_URL = "story=%s&album=%s&type=%s&limit=%d&skip=%d";
    private static final String ALBUM_VIDEO_API_END_POINT = "/videos?";
    public static final String SUBSCRIPTION_STATUS = "/subscriptions";
    private static final String PURCHASES_URL = "/purchases";
    private static final String COUNTRY_CODE_URL = "/countrycode";
    /**
     * Slots are limit, skip and story; the type parameter is sent with no value, which matches the
     * empty type the "all" mapping produces elsewhere.
     */
    private static final String AUDIO_LIST_URL = "/songs?limit=%d&skip=%d&type=&story=%s";
    private static final String SEARCH_URL = "/search";
    /**
     * Parameter names for getSearchUrl, where Uri.Builder adds and percent-encodes each value.
     */
    private static final String PARAM_QUERY = "query";
    private static final String PARAM_MEDIA_TYPE = "mediaType";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_FILTER = "filter";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_SIZE = "size";
    /**
     * Page length shared by every paged getter here except the notification list, which uses 15.
     */
    private static final int PAGE_SIZE = 20;
    private static final String SETTINGS_URL = "/settings";
    /**
     * Ends in "deviceid=" so getLogoutUrl appends the device id with no encoding.
     */
    private static final String LOGOUT_URL = "/auth/logout?deviceid=";
    private static final String ACCOUNT_KIT_CSRF_REQUEST = "/auth/accountkit/csrf";
    private static final String ACCOUNT_KIT_LOGIN_URL = "/auth/accountkit/loginWithCode";
    private static final String BOOKMARK_URL = "/chapters/%s/bookmark";
    private static final String UN_BOOKMARK_URL = "/users/%s/unbookmarks";
    //wallpaper
    private static final String WALLPAPER_DOWNLOAD_URL = "/wallpapers/%s/download?size=%s&redirect=false";
    private static final String RECOMMENDATIONS_URL = "/recommendations/";
    /**
     * The limit slot is %s, so the int PAGE_SIZE is written through its string form, for example
     * "20"; skip is %d and needs an int.
     */
    private static final String RECOMMENDATION_DETAILS_URL = "/recommendations/%s?skip=%d&limit=%s&type=%s";
    private static final String WHATSNEW_DETAILS_URL = "/whatsnew/%s?skip=%d&limit=%s&type=%s";
    public static final String PLAYLIST_URL = "/playlists";
    /**
     * Slots are playlist id and type; the playlist fragments below build their URLs by
     * concatenation instead.
     */
    private static final String PLAYLIST_DETAIL_URL = "/playlists/%1$s?type=%2$s";
    public static final String VIDEO_QUALITY_URL = "/videos/%s/quality";
    private static final String KEY_BOOKMARK_URL = "/users/%s/bookmarks";
    private static final String KEY_PLAYLIST_TYPE = "?type=";
    private static final String KEY_PLAYLIST_ADD_TO_PLAYLIST = "?action=add_item&type=";
    /**
     * No leading slash because the playlist getters put "/" between the playlist id and this
     * fragment.
     */
    private static final String KEY_PLAYLIST_UNFAVORITE = "unfavorite?type=";
    private static final String KEY_PLAYLIST_FAVORITE = "favorite?type=";
    private static final String KEY_PLAYLIST_REMOVE_ITEM_PLAYLIST = "?action=remove_item&type=";
    private static final String SONG_DOWNLOAD_URL = "/songs/%1$s/download";
    private static final String VIDEO_DOWNLOAD_URL = "/videos/%1$s/download?resolution=%2$s";
    private static final String KEY_FAV_TYPE_AUDIO = "?type=audio";
    private static final String KEY_FAV_TYPE_AUDIO_VIDEO = "?type=video";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_DELINK_DEVICES = "delinkDevices";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_POSITION = "position";
    public static final String KEY_UNIQUE_ID = "uniqueId";
    /**
     * These start with "&" and must follow an existing query; getPaginationUrlParameter joins SKIP
     * and LIMIT.
     */
    private static final String LIMIT = "&limit=";
    private static final String SKIP = "&skip=";
    private static final String PLAN = "&plan=";
    public static final String KEY_OS = "os";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_IMEI = "imeiNumber";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PHONE_CODE = "phoneCode";
    public static final String KEY_OPTOUT_AVAILABLE = "optOutAvailable";
    private static final String PLAYLIST_SHARE_URL = "/playlists/%1$s/share?type=%2$s";

    //General
    private static final String COUPON_APPLIED = "?couponApplied=";
    private static final String SHOW_LIMITED_PLANS = "&showLimitedPlans=";
    private static final String PAYTM_CANCEL_URL = "/cancelpaytm";
    private static final String PAYTM_RESTORE_URL = "/restorepaytm";
    /**
     * Appended after getSongsUrl, which ends in "?", and ends in "groupName=" for the caller's
     * group name.
     */
    private static String MANTRA_RENDITION_URL = "type=mantra&groupName=";
    public static final String PAYMENT_LIST_URL = "/paymentModes";
    /**
     * Ends in a bare parameter name; EQUALS and the payment mode value complete the pair.
     */
    public static final String PAYMENT_MODE = "/plans?paymentMode";
    private static final String APPLY_COUPON_CODE = "/applycoupon";
    private static final String REMOVE_COUPON_CODE = "/removecoupon";
    private static final String MY_COUPON_URL = "/mycoupons";
    private static final String APP_UPDATE_STATUS_URL = "/updateapp";
    private static String APP_GIFT_URL = "/gift-activate ";
    private static String NOTIFICATION_READ_URL = "/notifications/%s/read";
    private static String POOJA_URL = "/stories/%s?tag=pooja";
    private static String BROWSING_ANALYTIC_FILE_UPLOAD_URL = "/browsing/analytics";
    private static String OFFLINE_ANALYTIC_FILE_UPLOAD_URL = "/offline/analytics";
    private static final String ERROR_LOG_URL = "/player_error_log";
    private static final String CCAVENUE_CANCEL_URL = "/cancelccavenue ";
    private static String RATE_RE_VIEW_API = "/rate-review";
    private static final String LOCATIONS_LIST_URL = "/user-location";
    private static final String CONCENT_URL = "/updateconsent?isConsent=";
    private static String AUTOCOMPLETE_URL = "/autocomplete_v2.json";

    /**
     * Client version value is the installed app's version name as read by Utils, so it changes
     * with each build.
     */
    public static String getClientVersionValue(Context context) {
        return Utils.getApplicationVersionName(context);
    }

    /**
     * Sign-up goes to the v2 root, while the login, password and token endpoints below use the v1
     * root.
     */
    public static String getSignUpUrl() {
        return getBaseUrlV2() + SIGN_UP_URL;
    }

    public static String getGuestLoginURL() {
        return getBaseUrl() + GUEST_USER_LOGIN_URL;
    }

    public static String getEmailLoginUrl() {
        return getBaseUrl() + EMAIL_LOGIN_URL;
    }

    public static String getPhoneLoginUrl() {
        return getBaseUrl() + PHONE_LOGIN_URL;
    }

    public static String getFacebookLoginUrl() {
        return getBaseUrl() + FACEBOOK_LOGIN_URL;
    }

    public static String getGooglePlusLoginUrl() {
        return getBaseUrl() + GOOGLEPLUS_LOGIN_URL;
    }

    public static String getForgotPassowrdUrl() {
        return getBaseUrl() + FORGOT_PASSOWRD_URL;
    }

    public static String getResetPassowrdUrl() {
        return getBaseUrl() + RESET_PASSOWRD_URL;
    }

    public static String getRenewTokenUrl() {
        return getBaseUrl() + RENEW_TOKEN_URL;
    }


    public static String getRecommendationListUrl() {
        return getBaseUrl() + RECOMMENDATION_LIST_URL;
    }

    public static String getCategoryListUrl() {
        return getBaseUrl() + CATEGORY_LIST_URL;
    }

    /**
     * Picks the play template by exact, case-sensitive match of mediaType; any value other than
     * bhajan, chapter, video or tv gets the song template, and a null mediaType throws
     * NullPointerException. The separate type argument fills the type= query. For example ("abc",
     * "chapter", "HLS", false, "u1") gives the v1 root +
     * "/chapters/abc/play?type=HLS&redirect=false&user=u1".
     */
    public static String getMediaPlayUrl(String mediaId, String mediaType, String type, boolean isRedirect, String userId) {

        return mediaType.equals("bhajan") ? (getBaseUrl() + String.format(BHAJAN_RADIO_PLAY_URL, mediaId, type, isRedirect, userId)) :
                mediaType.equals("chapter") ?
                        getBaseUrl() + String.format(CHAPTER_PLAY_URL, mediaId, type, isRedirect, userId) :
                        mediaType.equals("video") ?
                                (getBaseUrl() + String.format(VIDEO_PLAY_URL, mediaId, type, isRedirect, userId)) : mediaType.equals("tv") ?
                                (getBaseUrl() + String.format(TV_PLAY_URL, mediaId, type, isRedirect, userId)) :
                                getBaseUrl() + String.format(SONG_PLAY_URL, mediaId, type, isRedirect, userId);
    }

    /**
     * Same dispatch and song fallback as getMediaPlayUrl, but the template takes only the id, for
     * example ("t9", "tv") gives the v1 root + "/tvs/t9/start".
     */
    public static String getMediaStartUrl(String mediaId, String mediaType) {
        return mediaType.equals("bhajan") ? (getBaseUrl() + String.format(BHAJAN_RADIO_START_URL, mediaId)) :
                mediaType.equals("chapter") ?
                        getBaseUrl() + String.format(CHAPTER_START_URL, mediaId) :
                        mediaType.equals("video") ?
                                (getBaseUrl() + String.format(VIDEO_START_URL, mediaId)) :
                                mediaType.equals("tv") ?
                                        (getBaseUrl() + String.format(TV_START_URL, mediaId)) :
                                        getBaseUrl() + String.format(SONG_START_URL, mediaId);
    }

    /**
     * Mirrors getMediaStartUrl with the stop templates, so start and stop for one media item hit
     * the same resource path.
     */
    public static String getMediaStopUrl(String mediaId, String mediaType) {
        return mediaType.equals("bhajan") ? (getBaseUrl() + String.format(BHAJAN_RADIO_STOP_URL, mediaId)) :
                mediaType.equals("chapter") ?
                        getBaseUrl() + String.format(CHAPTER_STOP_URL, mediaId) :
                        mediaType.equals("video") ?
                                getBaseUrl() + String.format(VIDEO_STOP_URL, mediaId) :
                                mediaType.equals("tv") ?
                                        getBaseUrl() + String.format(TV_STOP_URL, mediaId) :
                                        getBaseUrl() + String.format(SONG_STOP_URL, mediaId);
    }


    /**
     * Only chapter and video have their own detail templates; bhajan, tv and every other type
     * resolve to the song detail path.
     */
    public static String getMediaDetailsUrl(String mediaId, String mediaType) {
        return mediaType.equals("chapter") ?
                getBaseUrl() + String.format(CHAPTER_URL, mediaId) : mediaType.equals("video") ?
                getBaseUrl() + String.format(VIDEO_URL, mediaId) :
                getBaseUrl() + String.format(SONG_URL, mediaId);
    }

    public static String getPlaylistDetailsUrl(String playlistId, String type) {
        return getBaseUrl() + String.format(PLAYLIST_DETAIL_URL, playlistId, type);
    }

    public static String getDeitiesListUrl() {
        return getBaseUrlV2() + DEITIES_LIST_URL;
    }

    public static String getAartiDeitiesUrl() {
        return getBaseUrl() + AARTI_DEITIES_URL;
    }

    /**
     * Ends in "/" so the caller appends the deity id.
     */
    public static String getDeityDetailsUrl() {
        return getBaseUrl() + DEITY_DETAILS_URL;
    }

    /**
     * Appends the story id to the stories path, while getPravachanDetailsUrl returns the same path
     * ending in "/" for the caller to finish.
     */
    public static String getStoriesDetailURL(String storyId) {
        return getBaseUrl() + PRAVACHAN_DETAILS_URL + storyId;
    }

    public static String getPravachanDetailsUrl() {
        return getBaseUrl() + PRAVACHAN_DETAILS_URL;
    }

    /**
     * Returns a URL ending in "story=" or "deity=", so the caller must append the id; isStory
     * alone decides which parameter is used.
     */
    public static String getDeityWallpaperUrl(boolean isStory) {
        return isStory ? getBaseUrl() + PRAVACHAN_WALLPAPER_URL :
                getBaseUrl() + DEITY_WALLPAPER_URL;
    }

    public static String getScripturesCategoryListUrl() {
        return getBaseUrl() + SCRIPTURES_CATEGORY_LIST_URL;
    }

    public static String getScriptureChapterUrl() {
        return getBaseUrl() + SCRIPTURE_CHAPTER_URL;
    }

    /**
     * Ends in "?" so a query body can follow; getRenditionListUrl relies on this.
     */
    public static String getSongsUrl() {
        return getBaseUrl() + SONGS_URL;
    }

    /**
     * A type of "all", in any letter case, is sent as an empty value. For example (40, "d1",
     * "All", false) gives the v1 root + "/songs?limit=20&skip=40&type=&deity=d1", and isStory true
     * puts story= in place of deity=. A null type throws NullPointerException at the comparison.
     */
    public static String getOnDemondSongsUrl(int skip, String id, String type, boolean isStory) {

        if (type.equalsIgnoreCase("all")) {
            type = "";
        }
        if (isStory) {
            return getBaseUrl() + String.format(ON_DEMOND_SONGS_PRAVACHAN_URL, PAGE_SIZE, skip, type, id);
        } else {
            return getBaseUrl() + String.format(ON_DEMOND_SONGS_URL, PAGE_SIZE, skip, type, id);
        }

    }

    /**
     * Like getDeityWallpaperUrl, the result ends in "story=" or "deity=" and needs the id
     * appended.
     */
    public static String getDeityVideosUrl(boolean isStory) {
        return isStory ? getBaseUrl() + PRAVACHAN_VIDEO_LIST_URL :
                getBaseUrl() + DEITY_VIDEO_LIST_URL;
    }

    /**
     * For (0, 20) this returns "&skip=0&limit=20" with no root, so callers add it to a URL that
     * already has a query.
     */
    public static String getPaginationUrlParameter(int skip, int limit) {
        return SKIP + skip + LIMIT + limit;
    }

    /**
     * Chapter and video get their own prefix, and every other type uses the song prefix. For
     * example ("x", "video") gives the v1 root + "/videos/x/favorite".
     */
    public static String getFavoriteUrl(String id, String mediaType) {
        String url = mediaType.equals("chapter") ?
                getBaseUrl() + FAV_OR_UN_FAV_CHAPTER + id + KEY_FAVORITE :
                mediaType.equals("video") ?
                        getBaseUrl() + FAV_OR_UN_FAV_VIDEO + id + KEY_FAVORITE :
                        getBaseUrl() + FAV_OR_UN_FAV_SONG_URL + id + KEY_FAVORITE;
        return url;
    }

    /**
     * Same dispatch as getFavoriteUrl with the unfavorite suffix, so both calls for one item share
     * the prefix and id.
     */
    public static String getUnFavoriteUrl(String id, String mediaType) {
        String url = mediaType.equals("chapter") ?
                getBaseUrl() + FAV_OR_UN_FAV_CHAPTER + id + KEY_UNFAVORITE :
                mediaType.equals("video") ?
                        getBaseUrl() + FAV_OR_UN_FAV_VIDEO + id + KEY_UNFAVORITE :
                        getBaseUrl() + FAV_OR_UN_FAV_SONG_URL + id + KEY_UNFAVORITE;
        return url;
    }

    /**
     * The chapterId argument is the media id for all three types. For video, a null or empty
     * resolution falls back to "480x270" because TextUtils.isEmpty covers both cases. The finished
     * URL is written to the debug log before it is returned.
     */
    public static String getMediaDownloadUrl(String mediaType, String chapterId, String resolution) {
        String url;

        if (mediaType.equals("chapter")) {
            url = getBaseUrl() + String.format(CHAPTER_DOWNLOAD_URL, chapterId);
        } else if (mediaType.equals("video")) {
            url = getBaseUrl() + String.format(VIDEO_DOWNLOAD_URL, chapterId, TextUtils.isEmpty(resolution) ? "480x270" : resolution);
        } else {
            url = getBaseUrl() + String.format(SONG_DOWNLOAD_URL, chapterId);
        }
        Logger.d("MediaDownloadUrl = " + url);

        return url;
    }

    /**
     * Gives the v1 root + "/users/<id>/favorites?type=audio"; the video form below differs only in
     * the type value.
     */
    public static String getAudioFavoritesListUrl(String userId) {
        return getBaseUrl() + SONG_FAVORITES_URL + userId + KEY_FAVORITES + KEY_FAV_TYPE_AUDIO;
    }

    public static final String getVideoFavorteLstUrl(String userId) {
        return getBaseUrl() + SONG_FAVORITES_URL + userId + KEY_FAVORITES + KEY_FAV_TYPE_AUDIO_VIDEO;
    }

    public static String getRecommendationDetailsUrl() {
        return getBaseUrl() + RECOMMENDATIONS_URL;
    }

    public static String getWhatsNewDetailsUrl() {
        return getBaseUrl() + WHATS_NEW_URL;
    }

    /**
     * For example ("r1", 20) gives the v1 root +
     * "/recommendations/r1?skip=20&limit=20&type=audio"; the what's-new and video variants below
     * change only the path or the type.
     */
    public static String getAudioRecommendationListUrl(String id, int skip) {
        return getBaseUrl() + String.format(RECOMMENDATION_DETAILS_URL, id, skip, PAGE_SIZE, "audio");
    }

    public static String getAudioWhatsNewListUrl(String id, int skip) {
        return getBaseUrl() + String.format(WHATSNEW_DETAILS_URL, id, skip, PAGE_SIZE, "audio");
    }

    public static String getVideoWhatsNewListUrl(String id, int skip) {
        return getBaseUrl() + String.format(WHATSNEW_DETAILS_URL, id, skip, PAGE_SIZE, "video");
    }

    public static String getVideoRecommendationListUrl(String id, int skip) {
        return getBaseUrl() + String.format(RECOMMENDATION_DETAILS_URL, id, skip, PAGE_SIZE, "video");
    }

    public static String getBookmarkUrl(String chapterId) {
        return getBaseUrl() + String.format(BOOKMARK_URL, chapterId);
    }

    /**
     * Download lists share the /users/<id>/downloads path with getVideoDownloadListUrl and differ
     * only in the type query.
     */
    public static String getAudioDownloadListUrl(String userId) {
        return getBaseUrl() + SONG_DOWNLOADS_URL + userId + KEY_DOWNLOADS + KEY_DOWNLOAD_TYPE_AUDIO;

    }

    public static String getBookmarkListUrl(String userId) {
        return getBaseUrl() + String.format(KEY_BOOKMARK_URL, userId);
    }

    public static String getQueueListUrl() {
        return getBaseUrl() + KEY_QUEUED_MEDIA;
    }


    public static String getVideoDownloadListUrl(String userId) {
        return getBaseUrl() + SONG_DOWNLOADS_URL + userId + KEY_DOWNLOADS + KEY_DOWNLOAD_TYPE_VIDEO;
    }

    public static String getLinkedDevicesUrl(String userId) {
        return getBaseUrl() + String.format(KEY_LINKED_DEVICES, userId);
    }

    /**
     * Unlink and link differ only in the action value, so a caller picks the action by choosing
     * the method.
     */
    public static String delinkDevicesUrl(String userId) {
        return getBaseUrl() + String.format(KEY_DELINK_DEVICE, userId);
    }

    public static String linkDevicesUrl(String userId) {
        return getBaseUrl() + String.format(KEY_LINK_DEVICE, userId);
    }

    public static String getDeviceRegistrationUrl(String userId) {
        return getBaseUrl() + String.format(DEVICE_REGISTRATION_URL, userId);
    }

    /**
     * This overload puts the user id in the path, while the no-argument getSettingsUrl targets the
     * shared "/settings" path.
     */
    public static String getSettingsUrl(String userId) {
        return getBaseUrl() + String.format(KEY_SETTINGS, userId);
    }

    public static String getDeviceVersionUrl() {
        return getBaseUrl() + DEVICE_VERSION_URL;
    }

    /**
     * Applying a coupon goes to the v2 root, while removing one goes to the v1 root.
     */
    public static String getApplyCouponCodeUrl() {
        return getBaseUrlV2() + APPLY_COUPON_CODE;
    }

    public static String getRemoveCouponCodeUrl() {
        return getBaseUrl() + REMOVE_COUPON_CODE;
    }


    /**
     * For a mode "X" this gives the v2 root + "/plans?paymentMode=X"; the value is not encoded.
     */
    public static String getSubscriptionPlans(String paymentMode) {
        return getBaseUrlV2() + PAYMENT_MODE + EQUALS + paymentMode;
    }

    public static String getSubscriptionStatus() {
        return getBaseUrl() + SUBSCRIPTION_STATUS;
    }


    public static String getSubscriptionUrl() {
        return getBaseUrl() + SUBSCRIPTION_URL;
    }

    public static String getMyCouponUrl() {
        return getBaseUrl() + MY_COUPON_URL;
    }

    /**
     * The size is fixed at "large", so no smaller rendition can be requested through this method.
     */
    public static String getWallpaperDownloadUrl(String wallpaperId) {
        return getBaseUrl() + String.format(WALLPAPER_DOWNLOAD_URL, wallpaperId, "large");
    }

    public static String getUnBookMarkUrl(String userId) {
        return getBaseUrl() + String.format(UN_BOOKMARK_URL, userId);
    }

    public static String getVideoQualityUrl(String videoId) {
        return getBaseUrl() + String.format(VIDEO_QUALITY_URL, videoId);
    }

    /**
     * Concatenation gives the v1 root + "/playlists?type=" followed by the type, with no encoding.
     */
    public static String getPlaylistUrl(String type) {
        return getBaseUrl() + PLAYLIST_URL + KEY_PLAYLIST_TYPE + type;
    }

    /**
     * Produces "/playlists/<id>/?action=add_item&type=<mediaType>", with a slash between the id
     * and the query; getEditPlaylistUrl uses the same shape with remove_item.
     */
    public static String getPlaylistAddMediaToSelectedPlaylistUrl(String playlistId, String mediaType) {
        return getBaseUrl() + PLAYLIST_URL + "/" + playlistId + "/" + KEY_PLAYLIST_ADD_TO_PLAYLIST + mediaType;
    }

    public static String getEditPlaylistUrl(String playlistId, String mediaType) {

        return getBaseUrl() + PLAYLIST_URL + "/" + playlistId + "/" + KEY_PLAYLIST_REMOVE_ITEM_PLAYLIST + mediaType;
    }

    /**
     * Produces "/playlists/<id>/favorite?type=<type>"; the unfavorite form below differs only in
     * the path word.
     */
    public static String getFavoritePlaylistUrl(String playlistId, String type) {
        return getBaseUrl() + PLAYLIST_URL + "/" + playlistId + "/" + KEY_PLAYLIST_FAVORITE + type;
    }

    public static String getUnFavoritePlaylistUrl(String playlistId, String type) {
        return getBaseUrl() + PLAYLIST_URL + "/" + playlistId + "/" + KEY_PLAYLIST_UNFAVORITE + type;
    }

    /**
     * For (true, false, "p") this gives the v2 root +
     * "/paymentModes?couponApplied=true&showLimitedPlans=false&plan=p". The showOptOutTrail
     * argument fills the showLimitedPlans parameter, and a null plan is written as the text
     * "null".
     */
    public static String getPaymentListUrl(boolean couponApplied, boolean showOptOutTrail, String plan) {
        return getBaseUrlV2() + PAYMENT_LIST_URL + COUPON_APPLIED + couponApplied + SHOW_LIMITED_PLANS + showOptOutTrail + PLAN + plan;
    }

    /**
     * Unlike the add and remove forms, there is no slash between the playlist id and "?type=".
     */
    public static String getDeletePlaylistUrl(String type, String playlistId) {
        return getBaseUrl() + PLAYLIST_URL + "/" + playlistId + KEY_PLAYLIST_TYPE + type;
    }


    /**
     * A string switch compares with equals semantics, so a null media type throws
     * NullPointerException; any type other than chapter or video gets the song share path.
     */
    public static String getMediaShareUrl(MediaModel mediaModel) {
        switch (mediaModel.getMediaType()) {
            case "chapter":
                return getBaseUrl() + String.format(CHAPTER_SHARE_URL, mediaModel.getId());
            case "video":
                return getBaseUrl() + String.format(VIDEO_SHARE_URL, mediaModel.getId());
            default:
                return getBaseUrl() + String.format(SONG_SHARE_URL, mediaModel.getId());
        }
    }

    public static String getPlaylistShareUrl(String playlistId, String type) {
        return getBaseUrl() + String.format(PLAYLIST_SHARE_URL, playlistId, type);
    }

    /**
     * Returns an empty string when context or baseUrl is null or empty. Otherwise it splits at the
     * last '.' and puts a size suffix before the extension, testing 10-inch before 7-inch so the
     * larger match wins. For example "img/a.png" on a 7-inch tablet gives "img/a_sw600_mdpi.png".
     * A non-empty baseUrl with no '.' makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getConstructedImageUrl(Context context, String baseUrl) {
        Log.d("url for image", baseUrl);
        String url = "";
        if (context != null && baseUrl != null && !TextUtils.isEmpty(baseUrl)) {
            String extension = baseUrl.substring(0, baseUrl.lastIndexOf('.'));
            String extensionType = baseUrl.substring(baseUrl.lastIndexOf('.'), baseUrl.length());
            if (Utils.is10InchTablet(context)) {
                url = extension + "_sw720_mdpi" + extensionType;
            } else if (Utils.is7InchTablet(context)) {
                url = extension + "_sw600_mdpi" + extensionType;
            } else {
                url = extension + Utils.getDensityName(context) + extensionType;
            }
        }
        return url;
    }

    /**
     * The device id comes from Utils at call time, so the path follows whatever id the device
     * reports then.
     */
    public static String getUpdateLanguageUrl(Context context) {
        return getBaseUrl() + String.format(KEY_LANGAUGE_UPDATE_URL, (Utils.getDeviceID(context)));
    }

    public static String getOpOutTrail() {
        return getBaseUrl() + OPTOUT_URL;
    }

    public static String getBhajanMetaUrl(String tvId) {
        return getBaseUrl() + String.format(BHAJAN_META_URL, tvId);
    }

    public static String getTvMetaUrl(String tvId) {
        return getBaseUrl() + String.format(TV_META_URL, tvId);
    }

    public static String getSettingsUrl() {
        return getBaseUrl() + SETTINGS_URL;
    }

    /**
     * countOnly picks the count template; otherwise a page of 15 starts at skip. For example ("u",
     * "d", 30, false) gives the v1 root +
     * "/notifications/u?skip=30&limit=15&device=android&deviceId=d&countValue=true".
     */
    public static String getNotificationsUrl(String userId, String deviceId, int skip, boolean countOnly) {

        if (!countOnly) {
            return getBaseUrl() + String.format(NOTIFICATION_LIST_URL, userId, skip, 15, deviceId);
        } else {
            return getBaseUrl() + String.format(NOTIFICATION_COUNT_URL, userId, deviceId);
        }
    }

    public static String getPurchasesUrl() {
        return getBaseUrlV2() + PURCHASES_URL;
    }


    public static String getCountryCodeUrl() {
        return getBaseUrl() + COUNTRY_CODE_URL;
    }

    /**
     * The device id is appended unencoded after "deviceid=".
     */
    public static String getLogoutUrl(String deviceId) {
        return getBaseUrl() + LOGOUT_URL + deviceId;
    }

    /**
     * Null or empty query and sub-type are left out, while mediaType, from and size are always
     * added. Uri.Builder percent-encodes each value. For example ("om", 12, null, 0) gives the v2
     * root + "/search?query=om&mediaType=video&from=0&size=20".
     */
    public static String getSearchUrl(String query, int mediaType, String mediaSubType, int skip) {
        Uri.Builder builder = Uri.parse(getBaseUrlV2() + SEARCH_URL).buildUpon();
        if (!TextUtils.isEmpty(query)) {
            builder.appendQueryParameter(PARAM_QUERY, query);
        }
        builder.appendQueryParameter(PARAM_MEDIA_TYPE, getMediaTypeStringFor(mediaType));
        if (!TextUtils.isEmpty(mediaSubType)) {
            builder.appendQueryParameter(PARAM_TYPE, mediaSubType);
        }
        // album searches are filtered to albums
        if (mediaType == 13) {
            // Sent in addition to mediaType=album, which getMediaTypeStringFor returns for the
            // same code.
            builder.appendQueryParameter(PARAM_FILTER, "album");
        }
        builder.appendQueryParameter(PARAM_FROM, String.valueOf(skip));
        builder.appendQueryParameter(PARAM_SIZE, String.valueOf(PAGE_SIZE));
        return builder.build().toString();

    }

    /**
     * Autocomplete is the only address built on the public root instead of a versioned API root.
     */
    public static String getAutoCompleteUrl() {

        return getBaseUrlPublic() + AUTOCOMPLETE_URL;
    }


    public static String getPaytmCancelUrl() {
        return getBaseUrl() + PAYTM_CANCEL_URL;
    }

    public static String getPaytmRestoreSubscriptionUrl() {
        return getBaseUrl() + PAYTM_RESTORE_URL;
    }

    public static String getAppUpdateStatusUrl() {
        return getBaseUrl() + APP_UPDATE_STATUS_URL;
    }

    public static String getNotificationReadUrl(String notificationId) {
        return getBaseUrl() + String.format(NOTIFICATION_READ_URL, notificationId);

    }

    /**
     * Appends after getSongsUrl's trailing "?", for example group "g" gives the v1 root +
     * "/songs?type=mantra&groupName=g", and the group name is not encoded.
     */
    public static String getRenditionListUrl(String groupName) {
        return getSongsUrl() + MANTRA_RENDITION_URL + groupName;
    }

    public static String getAccountKitLoginUrl() {
        return getBaseUrl() + ACCOUNT_KIT_LOGIN_URL;
    }

    public static String getAccountKitCSRFUrl() {
        return getBaseUrl() + ACCOUNT_KIT_CSRF_REQUEST;
    }

    /**
     * Banner list and tab list return the same v3 stories URL, which ends in "/"; getPanchangURL
     * returns it too.
     */
    public static String getAolBannerListURL() {
        return getBaseUrlV3() + AOL_API_END_POINT;
    }

    public static String getAolTabList() {
        return getBaseUrlV3() + AOL_API_END_POINT;
    }

    /**
     * Album lists use the v2 root, and the slots are story, type, media type, PAGE_SIZE and skip
     * in that order.
     */
    public static String getAolAlbumListUrl(String story, String type, String mediatype, int skip) {
        return getBaseUrlV2() + AOL_ALBUM_API_END_POINT + String.format(ON_DEMAND_ALBUM_API_END_POINT, story, type, mediatype, PAGE_SIZE, skip);
    }


    public static String getAolArtistListUrl(String story, String type, int skip) {
        return getBaseUrlV2() + AOL_ARTIST_API_END_POINT + String.format(ON_DEMAND_API_END_POINT, story, type, PAGE_SIZE, skip);
    }

    /**
     * A null or empty album picks the artist-only query; otherwise the album is inserted. For
     * example ("s", "a", "", "t", 0) gives the v1 root +
     * "/songs?story=s&artist=a&type=t&limit=20&skip=0". The song lookups use v1, while the album
     * and artist lists use v2.
     */
    public static String getArtistSongsUrl(String story, String artist, String album, String type, int skip) {

        if (TextUtils.isEmpty(album)) {
            return getBaseUrl() + ALBUM_SONG_API_END_POINT + String.format(ARTIST_SONG_API_END_POINT, story, artist, type, PAGE_SIZE, skip);

        } else {
            return getBaseUrl() + ALBUM_SONG_API_END_POINT + String.format(ARTIST_SONG_FILTER_BY_ALBUM_URL, story, artist, album, type, PAGE_SIZE, skip);

        }

    }


    public static String getAlbumVideosUrl(String story, String album, String type, int skip) {
        return getBaseUrl() + ALBUM_VIDEO_API_END_POINT + String.format(ALBUM_VIDEO_LIST_URL, story, album, type, PAGE_SIZE, skip);
    }

    public static String getOnDemondAlbumSongsUrl(String story, String album, String type, int skip) {
        return getBaseUrl() + ALBUM_SONG_API_END_POINT + String.format(ALBUM_SONG_LIST_URL, story, album, type, PAGE_SIZE, skip);

    }

    /**
     * Builds path segments "/albums/<story>/<type>/<filter>" on the v2 root with no encoding, so a
     * "/" inside a value would add a segment.
     */
    public static String getAlbumByFilterUrl(String story, String type, String filter) {
        return getBaseUrlV2() + FILTER_BY_ALBUM_API_END_POINT + "/" + story + "/" + type + "/" + filter;

    }

    public static String getOfflineAnalyticFileUploadUrl() {
        return getBaseUrl() + OFFLINE_ANALYTIC_FILE_UPLOAD_URL;

    }

    public static String getBrowsingAnalyticFileUploadUrl() {
        return getBaseUrl() + BROWSING_ANALYTIC_FILE_UPLOAD_URL;

    }

    /**
     * For story "s" this gives the v3 root + "/stories/s?tag=pooja".
     */
    public static String getPoojaUrl(String storyId) {
        return getBaseUrlV3() + String.format(POOJA_URL, storyId);
    }

    public static String getAudioListUrl(int skip, String story) {
        return getBaseUrl() + String.format(AUDIO_LIST_URL, PAGE_SIZE, skip, story);
    }

    public static String getSpiritualVideosUrl(String story, String type, int skip) {
        return getBaseUrl() + SPIRITUAL_VIDEO_API_END_POINT + String.format(SPIRITUAL_VIDEO_LIST_URL, story, type, PAGE_SIZE, skip);
    }

    public static String getPanchangURL() {
        return getBaseUrlV3() + PANCHANG_HOROSCOPE_URL;
    }

    public static String getErrorLogRequestUrl() {
        return getBaseUrl() + ERROR_LOG_URL;
    }

    /**
     * Same "all" to empty-type mapping as getOnDemondSongsUrl, but the slots are story, type,
     * PAGE_SIZE and skip.
     */
    public static String getMahuratSongsUrl(String story, String type, int skip) {
        if (type.equalsIgnoreCase("all")) {
            type = "";
        }
        return getBaseUrl() + MAHURAT_SONG_API_END_POINT + String.format(MAHURAT_SONG_AP, story, type, PAGE_SIZE, skip);
    }

    /**
     * The stored language preference is reduced to two values: "en" becomes "eng" and every other
     * stored value becomes "hin". The given url must already contain a "?" because the appended
     * fragment starts with "&". The date comes from Utils.getDeviceDate.
     */
    public static String getHoroscopeDetailUrl(Context context, String url) {
        String languageSetting = PreferenceUtils.getStringFromSharedPreference(context, "languageSettings");
        languageSetting = languageSetting.equals("en") ? "eng" : "hin";
        return url + String.format(HOROSCOPE_API_PARAMS, languageSetting, Utils.getDeviceDate());

    }

    /**
     * Builds the same result as getHoroscopeDetailUrl because the two parameter templates are
     * identical.
     */
    public static String getCommonDetailUrl(Context context, String url) {
        String languageSetting = PreferenceUtils.getStringFromSharedPreference(context, "languageSettings");
        languageSetting = languageSetting.equals("en") ? "eng" : "hin";
        return url + String.format(PANCHANG_API_PARAMS, languageSetting, Utils.getDeviceDate());

    }

    public static String getCcavenueCancelUrl() {
        return getBaseUrl() + CCAVENUE_CANCEL_URL;

    }

    public static String getMahuratFilterUrl() {
        return getBaseUrl() + MAHURAT_FILTER_URL;
    }

    public static String getAppGiftUrl() {
        return getBaseUrl() + APP_GIFT_URL;
    }

    public static String getRateAndReviewUrl() {
        return getBaseUrl() + RATE_RE_VIEW_API;
    }
    public static String getLocationsUrl() {
        return getBaseUrl() + LOCATIONS_LIST_URL;
    }

    /**
     * The consent value is appended after "isConsent=" without encoding.
     */
    public static String getPaytmConcentUrl(String consent) {
        return getBaseUrl() + CONCENT_URL+consent;
    }

    /**
     * This is the v1 root that most endpoints hang off. The v2, v3 and public roots below share
     * the same host, the BuildConfig.API_HOST setting.
     */
    public static String getBaseUrl() {
        // The root has no trailing slash, which is why every path constant here begins with "/".
        return BuildConfig.API_HOST + "/api/v1";
    }

    private static String getBaseUrlPublic() {
        return BuildConfig.API_HOST + "/public";
    }

    private static String getBaseUrlV2() {
        return BuildConfig.API_HOST + "/api/v2";
    }

    private static String getBaseUrlV3() {
        return BuildConfig.API_HOST + "/api/v3";
    }

    /**
     * Maps the numeric search media codes 11, 12 and 13 to "audio", "video" and "album", and any
     * other code to "all"; code 13 also makes getSearchUrl add the album filter.
     */
    private static String getMediaTypeStringFor(int mediaType) {
        switch (mediaType) {
            case 11:
                return "audio";

            case 12:
                return "video";
            case 13:
                return "album";
            default:
                return "all";
        }
    }

}
