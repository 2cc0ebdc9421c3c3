/*
 * Builds the app's Volley requests for each server endpoint as GsonRequest objects, each paired
 * with a Gson TypeToken that describes the JSON shape the response is parsed into. Each
 * request-building method follows the same path: it creates fresh header and parameter maps, fills
 * headers from shared preferences through the private helpers (bearer token, language, and
 * sometimes device id and app version), fills the body or URL from its arguments, stored values
 * and device data, picks a URL from UrlConstants, and returns the request without sending it. The
 * caller queues the returned request and gets results through the callbacks it passed in. The
 * instance keeps no per-request state; the only static fields are the singleton, the log tag and
 * one header key.
 */
package com.quavidor.shakti.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.reflect.TypeToken;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.model.AccountKitCSRFData;
import com.quavidor.shakti.model.AccountKitLoginResponse;
import com.quavidor.shakti.model.Album;
import com.quavidor.shakti.model.AolTabs;
import com.quavidor.shakti.model.AppUpdateResponse;
import com.quavidor.shakti.model.AutoCompleteSuggestions;
import com.quavidor.shakti.model.BhajanMeta;
import com.quavidor.shakti.model.Bookmark;
import com.quavidor.shakti.model.CategoryListResponse;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.CountryCode;
import com.quavidor.shakti.model.Deity;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.Device;
import com.quavidor.shakti.model.EmailLoginResponse;
import com.quavidor.shakti.model.FacebookLoginResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.FileUploadResponse;
import com.quavidor.shakti.model.ForgotPasswordResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.GooglePlusLoginResponse;
import com.quavidor.shakti.model.Horoscope;
import com.quavidor.shakti.model.LanguageUpdateResponse;
import com.quavidor.shakti.model.LinkDelink;
import com.quavidor.shakti.model.Location;
import com.quavidor.shakti.model.Logout;
import com.quavidor.shakti.model.Mahurat;
import com.quavidor.shakti.model.MediaAnalyticsResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.NotificationModel;
import com.quavidor.shakti.model.NotificationReadResponse;
import com.quavidor.shakti.model.OptOut;
import com.quavidor.shakti.model.PlayUrl;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Pooja;
import com.quavidor.shakti.model.ProfilePicData;
import com.quavidor.shakti.model.PurchaseOption;
import com.quavidor.shakti.model.RateAndReviewData;
import com.quavidor.shakti.model.RegisterDevice;
import com.quavidor.shakti.model.RegisterVersion;
import com.quavidor.shakti.model.RenewTokenResponse;
import com.quavidor.shakti.model.ResetPasswordResponse;
import com.quavidor.shakti.model.SaveLocation;
import com.quavidor.shakti.model.Scripture;
import com.quavidor.shakti.model.Settings;
import com.quavidor.shakti.model.SignUpResponse;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.SpecialCategory;
import com.quavidor.shakti.model.SpecialCategoryAudio;
import com.quavidor.shakti.model.SpecialCategoryVideo;
import com.quavidor.shakti.model.Story;
import com.quavidor.shakti.model.SubscriptionPlanTypeResponse;
import com.quavidor.shakti.model.SubscriptionResponse;
import com.quavidor.shakti.model.SubscriptionStatus;
import com.quavidor.shakti.model.TvMeta;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.model.VideoQualityListResponse;
import com.quavidor.shakti.model.Wallpaper;
import com.quavidor.shakti.ui.common.BaseFragment;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class RequestCreator {

    /**
     * Log tag used by the debug output in addAppVersionAndOsVersion and createCategoryListRequest.
     */
    protected static final String TAG = RequestCreator.class.getSimpleName();
    /**
     * Lazily created shared instance. Only get() assigns it, and it is never reset, so once it is
     * built every later call returns the same object.
     */
    private static RequestCreator mInstance = null;
    /**
     * Header name under which addLanguagePreference always sends the language code. updateLanguage
     * sends the same literal text as a body parameter, so a change here would not reach that
     * method.
     */
    private static final String KEY_LANGUAGE_PREFERED = "languagePrefered";

    /**
     * Get an instance of Request creator
     */
    public static synchronized RequestCreator get() {
        // get() is static synchronized and so locks on the class. Two threads calling it at the
        // same time cannot both see null and each build an instance. The first call creates the
        // object and every later call returns it.
        if (mInstance == null) {
            mInstance = new RequestCreator();
        }
        return mInstance;
    }

    private void addRequestDefaultHeaders(Map<String, String> headers, Context context) {
        headers.put("Client-Name","");
        headers.put("Client-Version",UrlConstants.getClientVersionValue(context));
        headers.put("Api-Version","v1");

    }

    /**
     * Puts the device id under the header "deviceId", with a lowercase "d" at the end. Among the
     * methods here only createCategoryListRequest calls it; other requests that need the device id
     * put it in the body or the URL.
     */
    private static void addDeviceId(Map<String, String> headers, Context context) {
        headers.put("deviceId", Utils.getDeviceID(context));
    }
    /**
     * Reads the stored access token each time it is called, so a token saved between two requests
     * is used by the next one. The version and platform headers are added only together with the
     * token. With a missing or empty token none of the three headers is set and the request
     * carries no Authorization header.
     */
    private void addAccessToken(Map<String, String> headers, Context context) {
        String mAccessToken = PreferenceUtils.getStringFromSharedPreference(context, "access_token");
        if(!TextUtils.isEmpty(mAccessToken)) {
            // Uses the bearer scheme: a stored token "abc" gives the header value "Bearer abc".
            // The version header carries the application version name, not a version code.
            headers.put("Authorization", "Bearer " + mAccessToken);
            headers.put("version", Utils.getApplicationVersionName(context));
            headers.put("platform", "android");
        }
    }

    /**
     * Always sets the language header, so every request that calls this carries one. A missing or
     * empty "languageSettings" preference falls back to "en"; any other stored value is sent
     * unchanged.
     */
    private void addLanguagePreference(Map<String, String> headers, Context context) {
        String preference = PreferenceUtils.getStringFromSharedPreference(context,
                "languageSettings");
        if (!TextUtils.isEmpty(preference)) {
            headers.put(KEY_LANGUAGE_PREFERED, preference);
        } else {
            headers.put(KEY_LANGUAGE_PREFERED, "en");
        }
    }

    /**
     * Writes into the body parameter map, not the headers, and logs both version strings first. It
     * adds the keys appVersion, osVersion, os and device; os and device are both fixed to
     * "android". Login and sign-up requests call it so the server receives client details together
     * with the credentials.
     */
    private void addAppVersionAndOsVersion(Context context, Map<String,String> params) {
        Log.d(TAG, Utils.getApplicationVersionName(context));
        Log.d(TAG, Utils.getOsVersion());
        params.put("appVersion",Utils.getApplicationVersionName(context));
        params.put("osVersion",Utils.getOsVersion());
        params.put("os","android");
        params.put("device","android");
    }

    /**
     * Appends one name=value pair to a form-style string and returns the same builder so calls can
     * be chained. Starting from an empty builder, ("a","1") gives "a=1" and then ("b","2") gives
     * "a=1&b=2". The name and the value are appended exactly as given.
     */
    private static StringBuilder appendBodyContent(StringBuilder strBuilder, String name,
            String value) {
        // TextUtils.isEmpty accepts any CharSequence, so the builder's current length decides
        // whether a separator is needed. The first pair gets no leading "&" and every later pair
        // gets one.
        if (!TextUtils.isEmpty(strBuilder)) {
            strBuilder.append("&");
        }
        strBuilder.append(name);
        strBuilder.append("=");
        strBuilder.append(value);
        return strBuilder;
    }

    /**
     * The sign-up request sends only body parameters; its header map stays empty, so no stored
     * token or language goes with it. Device id and name are read here and passed to
     * setSignUpRequestParams. addAppVersionAndOsVersion runs afterwards and adds four keys that do
     * not clash with the sign-up keys. The response is parsed as GenericResponse<SignUpResponse>.
     */
    public GsonRequest createSignUpRequest(Context context, String emailId, String name,
            String password, String phone, VolleyCallback<GenericResponse<SignUpResponse>> volleyCallback, Response.ErrorListener errorListener,String countryCode) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceId = Utils.getDeviceID(context);
        String deviceName = Utils.getDeviceName();
        setSignUpRequestParams(context, params, emailId, name, password, phone, deviceId,
                deviceName,countryCode);
        addAppVersionAndOsVersion(context,params);
        String url = UrlConstants.getSignUpUrl();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // build the nested SignUpResponse. A plain GenericResponse.class would lose the type
        // argument. Every method in this class uses the same pattern.
        Type type = new TypeToken<GenericResponse<SignUpResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Add parameters to the request
     */
    private void setSignUpRequestParams(Context mContext, Map<String, String> params,
            String emailIdd, String name, String password, String phone, String deviceId,
            String deviceName,String countryCode) {
        // Email is optional and the key is left out when it is null or empty. Name and password
        // are always put, even when null, because HashMap accepts null values.
        if (!TextUtils.isEmpty(emailIdd)) {
            params.put("email", emailIdd);
        }
        params.put("name", name);

        params.put("password", password);

        // The phone code is sent only when both the country code and the phone number are present,
        // and "+" is removed first: "+44" becomes "44". A country code given without a phone
        // number is dropped.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)){
            params.put("phoneCode", countryCode.replace("+",""));
        }
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        }
        // Sign-up and login bodies spell this key "deviceID", while device registration, linking,
        // notification and rating bodies use "deviceId". Keep each spelling as it is, because each
        // body is built separately.
        params.put("deviceID", deviceId);

        params.put("deviceName", deviceName);

        // The AppsFlyer UID is fetched twice, once for the null test and once to store it. The
        // appsflyerId key is left out when the SDK returns no id. The same guard is repeated in
        // every login and sign-up builder.
        if(AppsFlyerLib.getInstance().getAppsFlyerUID(mContext) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));

    }

    /**
     * Email login sets no headers at all, not even the stored token or language. The body comes
     * from setEmailLoginParams and then gets the app and OS version keys. The success listener is
     * a plain Response.Listener rather than a VolleyCallback.
     */
    public GsonRequest createEmailLoginRequest(Context context, String emailIdd, String password, Response.Listener<GenericResponse<EmailLoginResponse>> response,
            Response.ErrorListener responseListener) {

        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceId = Utils.getDeviceID(context);
        String deviceName = Utils.getDeviceName();
        setEmailLoginParams(context, params, emailIdd, password, deviceId, deviceName);
        addAppVersionAndOsVersion(context,params);
        String url = UrlConstants.getEmailLoginUrl();

        Type type = new TypeToken<GenericResponse<EmailLoginResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, response, responseListener);
        return request;
    }

    /**
     * Add parameters to the request
     */
    private void setEmailLoginParams(Context context, Map<String, String> params, String emailIdd,
            String password, String deviceId, String deviceName) {

        // Email, password, deviceID and deviceName are put even when null. Sign-up, by contrast,
        // leaves out an empty email.
        params.put("email", emailIdd);

        params.put("password", password);

        params.put("deviceID", deviceId);

        params.put("deviceName", deviceName);

        // The stored user id is sent as guestUserId only while Utils reports a guest session;
        // otherwise the key is absent. Facebook, Google, Firebase and Account Kit logins use the
        // same check.
        if(Utils.isGuestLoggedIn(context)) {
            params.put("guestUserId", PreferenceUtils.getUserId(context));
        }

        if(AppsFlyerLib.getInstance().getAppsFlyerUID(context) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        // optOutAvailable is the string "false", not a boolean. Email login sends no delinkDevices
        // key, while the social, Firebase and Account Kit logins send it as "true".
        params.put("optOutAvailable","false");
    }

    /**
     * Guest login takes the device identifiers from the caller instead of reading them itself;
     * only the device name is read here. The header map stays empty, and the app and OS version
     * keys are added after the guest keys.
     */
    public GsonRequest createGuestLoginRequest(Context context,String imeiNumber,String deviceID,String serialNumber,VolleyCallback<GenericResponse<SignUpResponse>> volleyCallback, Response.ErrorListener errorListener){
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceName = Utils.getDeviceName();
        setGuestLoginRequestParams(context,params,imeiNumber,deviceID,serialNumber,deviceName);
        addAppVersionAndOsVersion(context,params);
        String url = UrlConstants.getGuestLoginURL();
        Type type = new TypeToken<GenericResponse<SignUpResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Each identifier is added only when non-empty, and appsflyerId only when non-null. The body
     * can therefore hold none, some or all of the five keys appsflyerId, imeiNumber, serialNumber,
     * deviceID and deviceName, plus the version keys added by the caller.
     */
    private void setGuestLoginRequestParams(Context context, Map<String, String> params,String imeiNumber, String deviceId,String serialNumber,String deviceName) {

        if(AppsFlyerLib.getInstance().getAppsFlyerUID(context) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));


        if (!TextUtils.isEmpty(imeiNumber)) {
            params.put("imeiNumber", imeiNumber);
        }
        if (!TextUtils.isEmpty(serialNumber)) {
            params.put("serialNumber", serialNumber);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceID", deviceId);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName", deviceName);
        }
    }

    /**
     * Facebook login sends the caller's userDetails string as the access token. Unlike email
     * login, it also sets the language header. The order is body keys, then version keys, then
     * header, and none of the keys clash, so the order does not change the result.
     */
    public GsonRequest createFacebookLoginRequest(Context context, String userDetails,
                                                  VolleyCallback<GenericResponse<FacebookLoginResponse>> volleyCallback,
                                                  Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceId = Utils.getDeviceID(context);
        String deviceName = Utils.getDeviceName();
        setFacebookLoginParams(context, params, userDetails, deviceId, deviceName);
        addAppVersionAndOsVersion(context,params);
        addLanguagePreference(headers, context);
        String url = UrlConstants.getFacebookLoginUrl();

        Type type = new TypeToken<GenericResponse<FacebookLoginResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, responseListener);
        return request;
    }

    private void setFacebookLoginParams(Context context, Map<String, String> params,
                                        String userDetails, String deviceID, String deviceName) {
        // The caller's string goes under access_token unchanged. Google login uses the same key
        // for its own token, so the server tells the providers apart by URL only.
        params.put("access_token", userDetails);

        params.put("deviceID", deviceID);

        params.put("deviceName", deviceName);
        if(AppsFlyerLib.getInstance().getAppsFlyerUID(context) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));


        if(Utils.isGuestLoggedIn(context)) {
            params.put("guestUserId", PreferenceUtils.getUserId(context));
        }
        // Both flags are fixed strings. delinkDevices "true" separates these social logins from
        // email login, which sends only optOutAvailable.
        params.put("optOutAvailable","false");
        params.put("delinkDevices","true");
    }

    /**
     * Google login builds the same body shape as Facebook login: token, device id and name,
     * optional AppsFlyer and guest ids, and the two fixed flags. It also sets the language header.
     * Version keys use fixed keys, so adding them again writes the same values.
     */
    public GsonRequest createGooglePlusLoginRequest(Context context, String accessToken,
            VolleyCallback<GenericResponse<GooglePlusLoginResponse>> volleyCallback,
            Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAppVersionAndOsVersion(context,params);
        String deviceID = Utils.getDeviceID(context);
        String deviceName = Utils.getDeviceName();
        setGooglePlusLoginParams(context, params, accessToken, deviceID, deviceName);
        addLanguagePreference(headers,context);
        addAppVersionAndOsVersion(context,params);
        String url = UrlConstants.getGooglePlusLoginUrl();

        Type type = new TypeToken<GenericResponse<GooglePlusLoginResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, responseListener);
        return request;
    }

    private void setGooglePlusLoginParams(Context context, Map<String, String> params,
            String accessToken, String deviceId, String deviceName) {
        // The token passed in goes under access_token, so only the URL from getGooglePlusLoginUrl
        // separates this request from the Facebook one.
        params.put("access_token", accessToken);

        params.put("deviceID", deviceId);

        params.put("deviceName", deviceName);
        if(AppsFlyerLib.getInstance().getAppsFlyerUID(context) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(context));


        if(Utils.isGuestLoggedIn(context)) {
            params.put("guestUserId", PreferenceUtils.getUserId(context));
        }

        params.put("optOutAvailable","false");
        params.put("delinkDevices","true");
    }

    /**
     * Forgot-password needs no Context: it sends no headers and only the email in the body.
     * Because of that it does not depend on any stored session.
     */
    public GsonRequest createForgotPasswordRequest(String emailId,
            VolleyCallback<GenericResponse<ForgotPasswordResponse>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        setForgotPasswordParams(params, emailId);
        String url = UrlConstants.getForgotPassowrdUrl();

        Type type = new TypeToken<GenericResponse<ForgotPasswordResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Add parameters to the request
     */
    private void setForgotPasswordParams(Map<String, String> params, String emailId) {
        params.put("email", emailId);
    }

    /**
     * Reset-password attaches the stored bearer token when one exists and otherwise goes without
     * it. The body carries the email, the new password and the code sent by mail.
     */
    public GsonRequest createResetPasswordRequest(Context context, String mEmail,
            String mMailCode, String mPassword,
            VolleyCallback<GenericResponse<ResetPasswordResponse>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        // The helper takes its arguments in a different order from this method: email, new
        // password, then mail code. Keep that order when you edit either signature.
        setResetPasswordParams(params, mEmail, mPassword, mMailCode);
        String url = UrlConstants.getResetPassowrdUrl();

        Type type = new TypeToken<GenericResponse<ResetPasswordResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Add parameters to the request
     */
    private void setResetPasswordParams(Map<String, String> params, String mEmail, String mPassword,
            String mCode) {
        // The emailed code goes under "password" and the new password under "newPassword".
        // Swapping the two arguments would send the code as the new password and fail the server
        // check.
        params.put("email", mEmail);
        params.put("newPassword", mPassword);
        params.put("password", mCode);
    }

    /**
     * Token renewal sends no headers. It carries only the stored refresh token in the body and
     * does not use the stored access token at all. The response is parsed as
     * GenericResponse<RenewTokenResponse>.
     */
    public GsonRequest createRenewTokenRequest(Context context,
            VolleyCallback<GenericResponse<RenewTokenResponse>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        setRenewTokenParams(params, context);
        Type type = new TypeToken<GenericResponse<RenewTokenResponse>>() {}.getType();
        String renewTokenUrl = UrlConstants.getRenewTokenUrl();
        GsonRequest request = new GsonRequest<GenericResponse<RenewTokenResponse>>(
                Request.Method.POST, renewTokenUrl, type, params, headers, volleyCallback,
                errorListener);
        return request;
    }

    /**
     * Add parameters to the request
     */
    private void setRenewTokenParams(Map<String, String> params, Context context) {
        // With no stored refresh token the body is empty and the request is still built and
        // returned; the caller gets whatever the server answers for a missing token.
        String refreshToken = PreferenceUtils
                .getStringFromSharedPreference(context, "refreshToken");
        if (!TextUtils.isEmpty(refreshToken)) {
            params.put("refreshToken", refreshToken);
        }
    }

    /**
     * The category list carries the widest header set in this class: bearer token and its
     * companions, language, deviceId, and appVersion. It is a GET, and the response is parsed as a
     * list of CategoryListResponse.
     */
    public GsonRequest createCategoryListRequest(Context context,
            Response.Listener<GenericResponse<ArrayList<CategoryListResponse>>> response,
            Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        addDeviceId(headers,context);
        addAppVersionAndImeiAndDeviceId(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<CategoryListResponse>>>() {}.getType();
        String categoryListUrl = UrlConstants.getCategoryListUrl();
        // Logs the resolved URL under TAG so the endpoint in use shows up in debug logs.
        Log.d(TAG, "getCategoryListUrl = " + categoryListUrl);
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET, categoryListUrl, type, headers, response, responseListener);
        return request;
    }

    /**
     * Puts only the appVersion header, taken from the application version name. It touches no IMEI
     * or device id header; addDeviceId supplies the device id separately.
     */
    private void addAppVersionAndImeiAndDeviceId(Map<String, String> headers, Context context) {
        headers.put("appVersion",Utils.getApplicationVersionName(context));
    }

    /**
     * The play-URL request sends no headers, not even the token or language. The id, media type,
     * quality, a false flag and the stored user id all go to UrlConstants.getMediaPlayUrl, which
     * builds the whole query. The response is a single PlayUrl.
     */
    public GsonRequest createMediaPlayUrlRequest(Context context, String id, String mediaType,
            String quality, Response.Listener<GenericResponse<PlayUrl>> response,
            Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        String mediaPlayUrl = UrlConstants.getMediaPlayUrl(id, mediaType, quality, false,PreferenceUtils.getUserId(context));
        Type type = new TypeToken<GenericResponse<PlayUrl>>() {}.getType();
        GsonRequest<GenericResponse<PlayUrl>> gsonRequest = new GsonRequest<GenericResponse<PlayUrl>>(Request.Method.GET, mediaPlayUrl, type,
                headers, response, responseListener);
        return gsonRequest;

    }

    /**
     * The start-of-playback analytics call. The int position and long uniqueId become decimal
     * strings, so position 0 is sent as "0". mediaType goes both into the URL and under "type";
     * mediaType1 is used only for downloaded media, under media_types.
     */
    public GsonRequest createMediaStartRequest(Context context, String id, String mediaType, int position, long uniqueId,
                                               String mediaType1, boolean isMediaDownloaded , String offlineFileName,
                                               Response.Listener<GenericResponse<MediaAnalyticsResponse>> response,
                                               Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        String mediaStartUrl = UrlConstants.getMediaStartUrl(id, mediaType);
        params.put("uniqueId",String.valueOf(uniqueId));
        params.put("position",String.valueOf(position));
        params.put("type",mediaType);
        // Played from a download, three more keys mark the event as offline and name the stored
        // file. Streamed playback sends only uniqueId, position and type.
        if(isMediaDownloaded){
            params.put("media_types",mediaType1);
            params.put("analyticType","offline");
            params.put("offlinedLocation",offlineFileName);
        }


        Type type = new TypeToken<GenericResponse<MediaAnalyticsResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, mediaStartUrl, type, params, headers, response, responseListener);


        return request;
    }

    /**
     * Mirrors createMediaStartRequest key for key; it differs only in its URL builder and in the
     * name of the file argument. When you add a key to one analytics call, add it to the other as
     * well so start and stop events stay comparable.
     */
    public GsonRequest createMediaStopRequest(Context context, String id, String mediaType, int position, long uniqueId, String mediaType1, boolean isMediaDownloaded,String offlineFileUrl,
                                              Response.Listener<GenericResponse<MediaAnalyticsResponse>> response,
                                              Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        String mediaStopUrl = UrlConstants.getMediaStopUrl(id, mediaType);
        params.put("uniqueId",String.valueOf(uniqueId));
        params.put("position",String.valueOf(position));
        params.put("type",mediaType);
        if(isMediaDownloaded){
            params.put("media_types",mediaType1);
            params.put("analyticType","offline");
            params.put("offlinedLocation",offlineFileUrl);
        }

        Type type = new TypeToken<GenericResponse<MediaAnalyticsResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, mediaStopUrl, type, params, headers, response,
                responseListener);
        return request;
    }

    /**
     * A media-details GET with token and language headers. The URL is built from the id and media
     * type, and the response is a single MediaModel.
     */
    public GsonRequest createMediaDetailsRequest(Context context, String id, String mediaType,
            Response.Listener<GenericResponse<MediaModel>> response,
            Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String mediaDetailsUrl = UrlConstants.getMediaDetailsUrl(id, mediaType);
        Type type = new TypeToken<GenericResponse<MediaModel>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, mediaDetailsUrl, type, headers, response,responseListener);
        return request;
    }

    /**
     * The caller's params map is used as the POST body exactly as given; this method adds nothing
     * to it, so the caller decides every key. Headers carry the token and language, and the
     * response is a list of MediaModel.
     */
    public GsonRequest createMediaQueueRequest(Context context, Map<String, String> params,
            Response.Listener<GenericResponse<ArrayList<MediaModel>>> response,
            Response.ErrorListener responseErrorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String queueUrl = UrlConstants.getQueueListUrl();
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, queueUrl, type, params, headers, response,responseErrorListener);
        return request;
    }

    /**
     * A playlist-details GET. The id and playlist type go to the URL builder, and the response is
     * a single Playlist.
     */
    public GsonRequest createPlaylistDetailsRequest(Context context, String id, String playlistType,
            Response.Listener<GenericResponse<Playlist>> response,
            Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String playlistDetailsUrl = UrlConstants.getPlaylistDetailsUrl(id, playlistType);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, playlistDetailsUrl, type, headers, response,responseListener);
        return request;
    }

    /**
     * The deity list is a GET with token and language headers. The response is a list of Deity,
     * the same type createDeitiesListRequest, getAartiDeityRequest and the filter requests return.
     */
    public GsonRequest createDeitiesListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Deity>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Deity>>>() {}.getType();
        String deitiesListUrl = UrlConstants.getDeitiesListUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, deitiesListUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * Recommendations send only the token headers and no language header, unlike most list
     * requests here. The response is a list of SpecialCategory.
     */
    public GsonRequest createRecommendationListRequest(final Context context, VolleyCallback<GenericResponse<ArrayList<SpecialCategory>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<SpecialCategory>>>() {}.getType();
        String recommendationListUrl = UrlConstants.getRecommendationListUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, recommendationListUrl, type, headers, volleyCallback, errorListener);
        return request;

    }

    /**
     * The same request shape as the deity list, but pointed at the aarti deities URL. It returns
     * the same list-of-Deity type, so callers can share parsing code.
     */
    public GsonRequest getAartiDeityRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Deity>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Deity>>>() {}.getType();
        String aartiDeitiesUrl = UrlConstants.getAartiDeitiesUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, aartiDeitiesUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * Reads the location. saveLocationRequest uses the same getLocationsUrl, so the HTTP method
     * alone separates a read (GET) from a write (PUT).
     */
    public GsonRequest getLocationRequest(Context context,
                                          VolleyCallback<GenericResponse<Location>> volleyCallback,
                                          Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Location>>() {}.getType();
        String locationUrl = UrlConstants.getLocationsUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, locationUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }
    public GsonRequest saveLocationRequest(Context context,String locationName,
                                           VolleyCallback<GenericResponse<SaveLocation>> volleyCallback,
                                           Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        // The chosen location name is sent under the key "state". The PUT body holds only this one
        // key.
        params.put("state",locationName);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<SaveLocation>>() {}.getType();
        String locationUrl = UrlConstants.getLocationsUrl();
        GsonRequest request =
                new GsonRequest<>(Request.Method.PUT, locationUrl, type, params, headers, volleyCallback, errorListener);
        return request;

    }
    /**
     * A deity-detail GET. The URL is one of two base URLs followed directly by the id, and the
     * response is a DeityDetail.
     */
    public GsonRequest createDeityDetailsRequest(Context context, String id, String mCategoryType,
            VolleyCallback<GenericResponse<DeityDetail>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<DeityDetail>>() {}.getType();
        // A category type of "5" picks the pravachan details base URL; null or any other value
        // picks the deity details base. The id is appended with no separator, so id "12" gives
        // base + "12". The null check comes first so a null type does not throw.
        String deityDetailsUrl = (mCategoryType != null && mCategoryType.equals("5")) ?
                UrlConstants.getPravachanDetailsUrl() + id :
                UrlConstants.getDeityDetailsUrl() + id;
        GsonRequest request = new GsonRequest<>(Request.Method.GET, deityDetailsUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * A special-category detail GET. The fragment type picks the detail base URL and the id is
     * appended to it. The response is one SpecialCategory.
     */
    public GsonRequest createSpecialRequestDetailRequest(Context context, String id, BaseFragment.FragmentType fragmentType,
            VolleyCallback<GenericResponse<SpecialCategory>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<SpecialCategory>>() {}.getType();
        String url = null;
        // fragmentType must be non-null, because equals is called on it. Only RECOMMENDATIONS and
        // WHATSNEW are mapped to a detail URL in this method.
        if(fragmentType.equals(BaseFragment.FragmentType.RECOMMENDATIONS)) {
            url = UrlConstants.getRecommendationDetailsUrl() + id;
        } else if(fragmentType.equals(BaseFragment.FragmentType.WHATSNEW)) {
            url = UrlConstants.getWhatsNewDetailsUrl() + id;
        }
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Bhajan metadata for one id. The URL builder takes the id; headers carry the token and
     * language.
     */
    public GsonRequest createBhajanMetaRequest(Context context, String id,
            VolleyCallback<GenericResponse<BhajanMeta>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<BhajanMeta>>() {}.getType();
        String bhajanMetaUrl = UrlConstants.getBhajanMetaUrl(id);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, bhajanMetaUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * TV metadata for one id, built the same way as createBhajanMetaRequest but parsed into
     * TvMeta.
     */
    public GsonRequest createTvMetaRequest(Context context, String id,
            VolleyCallback<GenericResponse<TvMeta>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<TvMeta>>() {}.getType();
        String tvMetaUrl = UrlConstants.getTvMetaUrl(id);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, tvMetaUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * isHD picks the wallpaper base URL and the deity id is appended directly. The response is a
     * list of Wallpaper.
     */
    public GsonRequest createDeityWallpaperRequest(Context context, String id,boolean isHD,
            VolleyCallback<GenericResponse<ArrayList<Wallpaper>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String url = UrlConstants.getDeityWallpaperUrl(isHD) + id;
        Type type = new TypeToken<GenericResponse<ArrayList<Wallpaper>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * Scripture categories: a GET with token and language headers, parsed as a list of Scripture.
     */
    public GsonRequest createScripturesCategoryListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Scripture>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Scripture>>>() {}.getType();
        String scripturesCategoryListUrl = UrlConstants.getScripturesCategoryListUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, scripturesCategoryListUrl,
                type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * The chapters of one scripture. The id is appended straight to the chapter base URL, and the
     * response is a list of Chapter.
     */
    public GsonRequest createScriptureChapterRequest(Context context, String id,
            VolleyCallback<GenericResponse<ArrayList<Chapter>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Chapter>>>() {}.getType();

        String chapterUrl = UrlConstants.getScriptureChapterUrl() + id;

        GsonRequest request = new GsonRequest<>(Request.Method.GET, chapterUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * The url argument is a suffix appended to the songs base URL, usually a query string. pageNo
     * is used only when the suffix is not a deity aarti query. The response is a list of
     * SongModel.
     */
    public GsonRequest createFetchSongsList(Context context, String url, int pageNo,
            VolleyCallback<GenericResponse<ArrayList<SongModel>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();

        String songsUrl = UrlConstants.getSongsUrl()+url ;
        String fullUrl;
        // Aarti lists for a deity are not paginated
        if (TextUtils.isEmpty(url) || !url.contains("type=aarti&deity=")) {
            fullUrl = songsUrl + UrlConstants.getPaginationUrlParameter(pageNo, 20);
        } else {
            fullUrl = songsUrl;
        }
        GsonRequest request = new GsonRequest<>(Request.Method.GET, fullUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * overView picks the video base URL. The deity id follows it directly and then the paging
     * parameter, with page size 20 just as in the songs list.
     */
    public GsonRequest createDeityVideosRequest(Context context, String mDeityId, boolean overView,
            int pageNo, VolleyCallback<GenericResponse<ArrayList<Video>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Video>>>() {}.getType();

        String videosUrl =
                UrlConstants.getDeityVideosUrl(overView) + mDeityId + UrlConstants.getPaginationUrlParameter(pageNo, 20);

        GsonRequest request = new GsonRequest<>(Request.Method.GET, videosUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * Favouriting is a POST with an empty body; the URL from getFavoriteUrl alone says which item
     * and media type. createUnFavoriteRequest differs only in the URL builder it calls.
     */
    public GsonRequest createFavoriteRequest(Context context, String id, String mediaType,
            VolleyCallback<GenericResponse<Favourite>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String favoriteUrl = UrlConstants.getFavoriteUrl(id, mediaType);
        Type type = new TypeToken<GenericResponse<Favourite>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, favoriteUrl, type, params,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Unfavouriting has the same shape as createFavoriteRequest: an empty POST body, and id and
     * media type in the URL.
     */
    public GsonRequest createUnFavoriteRequest(Context context, String id, String mediaType,
            VolleyCallback<GenericResponse<Favourite>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String unFavoriteUrl = UrlConstants.getUnFavoriteUrl(id, mediaType);
        Type type = new TypeToken<GenericResponse<Favourite>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, unFavoriteUrl, type,
                params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The user's favourite audio. The user id comes from preferences, not the caller, and goes
     * into the URL. The response is a list of MediaModel.
     */
    public GsonRequest getMyAudioFavoriteListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<MediaModel>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String audioFavoritesListUrl = UrlConstants.getAudioFavoritesListUrl(userId);
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, audioFavoritesListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * A paged audio list for a special category. The fragment type picks the builder, each builder
     * takes the id and page, and fragmentType must be non-null because equals is called on it.
     */
    public GsonRequest getSpecialCategoryAudioListRequest(Context context, String id, BaseFragment.FragmentType fragmentType, int page, VolleyCallback<GenericResponse<SpecialCategoryAudio>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String audioListUrl = null;
        if(fragmentType.equals(BaseFragment.FragmentType.RECOMMENDATIONS)) {
            audioListUrl = UrlConstants.getAudioRecommendationListUrl(id, page);
        } else if(fragmentType.equals(BaseFragment.FragmentType.WHATSNEW)) {
            audioListUrl = UrlConstants.getAudioWhatsNewListUrl(id, page);
        }
        Type type = new TypeToken<GenericResponse<SpecialCategoryAudio>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, audioListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The video counterpart of getSpecialCategoryAudioListRequest, with the same fragment-type
     * choice, parsed into SpecialCategoryVideo.
     */
    public GsonRequest getSpecialCategoryVideoListRequest(Context context, String id, BaseFragment.FragmentType fragmentType,  int page, VolleyCallback<GenericResponse<SpecialCategoryVideo>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String videoListUrl = null;
        if(fragmentType.equals(BaseFragment.FragmentType.RECOMMENDATIONS)) {
            videoListUrl = UrlConstants.getVideoRecommendationListUrl(id, page);
        } else if(fragmentType.equals(BaseFragment.FragmentType.WHATSNEW)) {
            videoListUrl = UrlConstants.getVideoWhatsNewListUrl(id, page);
        }
        Type type = new TypeToken<GenericResponse<SpecialCategoryVideo>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, videoListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The user's favourite videos, with the user id from preferences in the URL. The response is a
     * list of Video rather than MediaModel.
     */
    public GsonRequest getMyVideoFavoriteListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Video>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String videoFavorteLstUrl = UrlConstants.getVideoFavorteLstUrl(userId);
        Type type = new TypeToken<GenericResponse<ArrayList<Video>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, videoFavorteLstUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Bookmarks a position in the item with this id. The int position is sent as a decimal string,
     * and the response is the resulting list of Bookmark.
     */
    public GsonRequest createBookmarkRequest(Context context, String id, int position,
            VolleyCallback<GenericResponse<ArrayList<Bookmark>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String bookmarkUrl = UrlConstants.getBookmarkUrl(id);
        params.put("position", String.valueOf(position));
        Type type = new TypeToken<GenericResponse<ArrayList<Bookmark>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, bookmarkUrl, type, params,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The user's downloaded audio, with the stored user id in the URL. The response is a list of
     * MediaModel.
     */
    public GsonRequest getMyAudioDownloadListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<MediaModel>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String audioDownloadListUrl = UrlConstants.getAudioDownloadListUrl(userId);
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, audioDownloadListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The user's downloaded videos, with the stored user id in the URL. The response is a list of
     * Video.
     */
    public GsonRequest getMyVideoDownloadListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Video>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String videoDownloadListUrl = UrlConstants.getVideoDownloadListUrl(userId);
        Type type = new TypeToken<GenericResponse<ArrayList<Video>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, videoDownloadListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The user's bookmark list, with the stored user id in the URL. The response is typed as a
     * list of Chapter, not Bookmark.
     */
    public GsonRequest getBookmarkListRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<Chapter>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String bookmarkListUrl = UrlConstants.getBookmarkListUrl(userId);
        Type type = new TypeToken<GenericResponse<ArrayList<Chapter>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, bookmarkListUrl, type,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Lists the linked devices for a user. An empty or null id falls back to the stored user id,
     * and a non-empty login token replaces the stored access token in the headers.
     */
    public GsonRequest getLinkedDevicesRequest(Context context, String mLoginToken, String id,
            VolleyCallback<GenericResponse<ArrayList<Device>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(id)) {
            String userId = PreferenceUtils.getUserId(context);
            id = userId;
        }
        // Sets the same three headers as addAccessToken but with the caller's token instead of the
        // stored one. With no caller token the stored one is used, and it is left out if that is
        // empty too.
        if (!TextUtils.isEmpty(mLoginToken)) {
            headers.put("Authorization", "Bearer " + mLoginToken);
            headers.put("version", Utils.getApplicationVersionName(context));
            headers.put("platform", "android");
        }
        else {
            addAccessToken(headers, context);
        }
        addLanguagePreference(headers,context);
        String linkedDevicesUrl = UrlConstants.getLinkedDevicesUrl(id);
        Type type = new TypeToken<GenericResponse<ArrayList<Device>>>() {}.getType();
        GsonRequest<GenericResponse<ArrayList<Device>>> request = new GsonRequest<>(Request.Method.GET,
                linkedDevicesUrl, type, headers, volleyCallback,errorListener);
        return request;
    }
    /**
     * Links a device to the account. It uses the same id and token fallbacks as
     * getLinkedDevicesRequest, and the body always carries deviceId and optOutAvailable "false".
     */
    public GsonRequest linkDeviceRequest(Context context, String mLoginToken, String id,
            Device mDevice,boolean linkDevice,
            VolleyCallback<GenericResponse<LinkDelink>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        // mDevice must be non-null, because getDeviceId is called on it before anything else.
        params.put("deviceId",mDevice.getDeviceId());
        params.put("optOutAvailable","false");
        // Only when linkDevice is true are the device name and loginLink "true" added; otherwise
        // the body names the device by id only.
        if (linkDevice) {
            params.put("deviceName", mDevice.getName());
            params.put("loginLink","true");
        }
        if (TextUtils.isEmpty(id)) {
            String userId = PreferenceUtils.getUserId(context);
            id = userId;
        }
        if (!TextUtils.isEmpty(mLoginToken)) {
            headers.put("Authorization", "Bearer " + mLoginToken);
            headers.put("version", Utils.getApplicationVersionName(context));
            headers.put("platform", "android");
        } else {
            addAccessToken(headers, context);
        }
        addLanguagePreference(headers,context);
        String linkDevicesUrl = UrlConstants.linkDevicesUrl(id);
        Type type = new TypeToken<GenericResponse<LinkDelink>>() {}.getType();
        GsonRequest<GenericResponse<LinkDelink>> request = new GsonRequest<>(Request.Method.POST,
                linkDevicesUrl, type, params, headers, volleyCallback, errorListener);
        return request;

    }
    /**
     * Mirrors linkDeviceRequest, with two differences: the URL comes from delinkDevicesUrl, and
     * loginLink is "false" when the flag is set. mDevice must be non-null here too.
     */
    public GsonRequest delinkDeviceRequest(Context context, String mLoginToken, String id,
            Device mDevice,boolean linkDevice,
            VolleyCallback<GenericResponse<LinkDelink>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId",mDevice.getDeviceId());
        params.put("optOutAvailable","false");
        if (linkDevice) {
            params.put("deviceName", mDevice.getName());
            params.put("loginLink","false");
        }
        if (TextUtils.isEmpty(id)) {
            String userId = PreferenceUtils.getUserId(context);
            id = userId;
        }
        if (!TextUtils.isEmpty(mLoginToken)) {
            headers.put("Authorization", "Bearer " + mLoginToken);
            headers.put("version", Utils.getApplicationVersionName(context));
            headers.put("platform", "android");
        } else {
            addAccessToken(headers, context);
        }
        addLanguagePreference(headers,context);
        String linkDevicesUrl = UrlConstants.delinkDevicesUrl(id);
        Type type = new TypeToken<GenericResponse<LinkDelink>>() {}.getType();
        GsonRequest<GenericResponse<LinkDelink>> request = new GsonRequest<>(Request.Method.POST,
                linkDevicesUrl, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Registers this device for the stored user. The caller's token goes in the body under
     * "token", next to the device name, the fixed "android" and the device id. The user id goes
     * into the URL.
     */
    public GsonRequest registerDevice(Context context, String token, VolleyCallback<GenericResponse<RegisterDevice>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceName",Utils.getDeviceName());
        params.put("device","android");
        params.put("deviceId",Utils.getDeviceID(context));
        params.put("token",token);
        String id  = PreferenceUtils.getUserId(context);
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String url = UrlConstants.getDeviceRegistrationUrl(id);
        Type type = new TypeToken<GenericResponse<RegisterDevice>>() {}.getType();
        GsonRequest<GenericResponse<RegisterDevice>> request = new GsonRequest<>(
                Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Reports the device and app version. appVersion comes from the caller rather than being read
     * here, while device name, OS, OS version and device id are read locally.
     */
    public GsonRequest registerVersion(Context context, String appVersion,
            VolleyCallback<GenericResponse<RegisterVersion>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceName", Utils.getDeviceName());
        params.put("os","android");
        params.put("osVersion",Utils.getOsVersion());
        params.put("deviceId",Utils.getDeviceID(context));
        params.put("appVersion",appVersion);
        String id = PreferenceUtils.getUserId(context);
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String url = UrlConstants.getDeviceVersionUrl();
        Type type = new TypeToken<GenericResponse<RegisterVersion>>() {}.getType();
        GsonRequest<GenericResponse<RegisterVersion>> request = new GsonRequest<>(
                Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Subscription status is a plain GET with token and language headers and no parameters.
     */
    public GsonRequest getSubscriptionStatusRequest(Context context,
            VolleyCallback<GenericResponse<SubscriptionStatus>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String url = UrlConstants.getSubscriptionStatus();
        Type type = new TypeToken<GenericResponse<SubscriptionStatus>>() {}.getType();
        GsonRequest<GenericResponse<SubscriptionStatus>> request = new GsonRequest<>(
                Request.Method.GET, url, type, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Starts a subscription. The id is sent under "state" and isNewUser is always the string
     * "true". Headers carry the token and language.
     */
    public GsonRequest getSubscriptionRequest(Context context,String id ,
            VolleyCallback<GenericResponse<SubscriptionResponse>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("state",id);
        params.put("isNewUser","true");
        String userId = PreferenceUtils.getUserId(context);
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String subscriptionUrl = UrlConstants.getSubscriptionUrl();
        Type type = new TypeToken<GenericResponse<SubscriptionResponse>>() {}.getType();
        GsonRequest<GenericResponse<SubscriptionResponse>> request = new GsonRequest<>(
                Request.Method.POST, subscriptionUrl, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The available video qualities for one media id, returned as a list of
     * VideoQualityListResponse.
     */
    public GsonRequest getVideoQualityListRequest(Context context, String mediaId,
            VolleyCallback<GenericResponse<ArrayList<VideoQualityListResponse>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String url = UrlConstants.getVideoQualityUrl(mediaId);
        Type type = new TypeToken<GenericResponse<ArrayList<VideoQualityListResponse>>>() {}.getType();
        GsonRequest<GenericResponse<ArrayList<VideoQualityListResponse>>> request = new GsonRequest<>(
                Request.Method.GET, url, type, headers, volleyCallback, errorListener);
        return request;

    }

    /**
     * The url parameter is replaced by the download URL that UrlConstants builds from it, and that
     * result is what gets requested.
     */
    public GsonRequest getWallpaperDownloadUrlRequest(Context context, String url,
            VolleyCallback<GenericResponse<Wallpaper>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        url = UrlConstants.getWallpaperDownloadUrl(url);
        Type type = new TypeToken<GenericResponse<Wallpaper>>() {}.getType();
        GsonRequest<GenericResponse<Wallpaper>> request = new GsonRequest<>(
                Request.Method.GET, url, type, headers, volleyCallback, errorListener);
        return request;
    }


    /**
     * Removes bookmarks from several chapters in one POST. The chapter ids go in as a JSON array
     * string, and the stored user id goes into the URL.
     */
    public GsonRequest unBookmarkChapterRequest(Context context, String[] chapterIds,
            VolleyCallback<GenericResponse<Bookmark>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        addChapters(params,chapterIds);
        String unBookMarkUrl = UrlConstants.getUnBookMarkUrl(PreferenceUtils.getUserId(context));
        Type type = new TypeToken<GenericResponse<Bookmark>>() {}.getType();
        GsonRequest<GenericResponse<Bookmark>> request =
                new GsonRequest<>(Request.Method.POST, unBookMarkUrl, type, params, headers, volleyCallback, errorListener);
        return request;

    }

    /**
     * Sends the ids as one JSON array string: {"3","8"} becomes ["3","8"]. A null or empty array
     * returns early, so the body then has no chapters key at all.
     */
    private void addChapters(Map<String, String> params, String[] chapterIds) {
        if(null == chapterIds || (chapterIds.length <= 0)) {
            return;
        }
        JSONArray jsonArray = new JSONArray(Arrays.asList(chapterIds));
        params.put("chapters", jsonArray.toString());
    }

    /**
     * On-demand songs. The page number, category, extra url text and favourite flag all go to
     * getOnDemondSongsUrl, which builds the whole query.
     */
    public GsonRequest getSongsRequest(Context context, int i,String category,boolean isFavouriteListRequest,String url,VolleyCallback<GenericResponse<ArrayList<MediaModel>>> response, Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {}.getType();
        String getSongsDemondUrl = UrlConstants.getOnDemondSongsUrl(i,category,url,isFavouriteListRequest);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, getSongsDemondUrl, type, headers,
                response, responseListener);
        return request;
    }

    /**
     * The playlists for an id, returned as a list of Playlist. addToPlaylistRequest posts to the
     * same getPlaylistUrl.
     */
    public GsonRequest getPlayListRequest(Context context, String id,VolleyCallback<GenericResponse<ArrayList<Playlist>>> response, Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String playlistUrl = UrlConstants.getPlaylistUrl(id);
        Type type = new TypeToken<GenericResponse<ArrayList<Playlist>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, playlistUrl, type, headers, response, responseListener);
        return request;
    }

    /**
     * Payment plans. Both boolean flags and the id go into the URL, and the response is a
     * SubscriptionPlanTypeResponse.
     */
    public GsonRequest getPaymentRequest(Context context, boolean isSubsribedNote,boolean isPostSelected,String id,VolleyCallback<GenericResponse<SubscriptionPlanTypeResponse>> response, Response.ErrorListener  responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String subscriptionPlanUrl = UrlConstants.getPaymentListUrl(isSubsribedNote,isPostSelected,id);
        Type type = new TypeToken<GenericResponse<SubscriptionPlanTypeResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, subscriptionPlanUrl, type, params,headers,response, responseListener);
        return request;
    }

    /**
     * Deletes a playlist with the HTTP DELETE method. Both the playlist id and the other id go
     * into the URL, and no body map is passed.
     */
    public GsonRequest getDeletePlayListRequest(Context context,String playlistId, String id,VolleyCallback<GenericResponse<Playlist>> response, Response.ErrorListener responseListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String playlistUrl = UrlConstants.getDeletePlaylistUrl( playlistId, id);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE, playlistUrl, type, headers,response, responseListener);
        return request;
    }

    /**
     * Adds one media item to a playlist. The id is wrapped in a one-element JSON array under a key
     * named after the media type: mediaType "audios" and id "42" give audios=["42"]. The playlist
     * name is sent as well.
     */
    public GsonRequest addToPlaylistRequest(Context context, String playlistId, String mediaType, String mediaId, String playlistName,VolleyCallback<GenericResponse<Playlist>> response, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String[] mediaIdArray = {mediaId};
        JSONArray jsonArray = new JSONArray(Arrays.asList(mediaIdArray));
        params.put(mediaType,jsonArray.toString());
        params.put("name",playlistName);
        String addMediaToPlaylistUrl = UrlConstants.getPlaylistUrl(playlistId);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, addMediaToPlaylistUrl, type, params,
                headers, response, errorListener);
        return request;
    }

    /**
     * Adds the selected media by PUT. The caller's params map is the body unchanged, and the user
     * and playlist ids form the URL.
     */
    public GsonRequest addToSelectedPlaylistRequest(Context context,String playlistId,String playlistName,String userId,
                                                    Map<String, String> params,
                                                    VolleyCallback<GenericResponse<Playlist>> volleyCallback,
                                                    Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String addSelectedMediaToPlaylistUrl = UrlConstants.getPlaylistAddMediaToSelectedPlaylistUrl(userId,playlistId);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.PUT, addSelectedMediaToPlaylistUrl, type, params,
                headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Edits a playlist by PUT. This method writes "name" into the caller's own map, replacing any
     * "name" already in it, so the caller's map changes too.
     */
    public GsonRequest editPlaylistRequest(Context context, String selectedPlaylistId, String id, String playlistName,
            Map<String, String> params,
            VolleyCallback<GenericResponse<Playlist>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        params.put("name",playlistName);
        String editPlaylistUrl = UrlConstants.getEditPlaylistUrl(id,selectedPlaylistId);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.PUT, editPlaylistUrl, type, params,
                headers, volleyCallback, errorListener);
        return request;

    }

    /**
     * Updates the profile by PUT, using the GsonRequest form that takes a file, with the field
     * name "profilePic". The city is sent under both "city" and "state".
     */
    public GsonRequest editSettingsRequest(Context context, File file, String name, String city, String language,VolleyCallback<GenericResponse<ProfilePicData>> listener, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String id = PreferenceUtils.getUserId(context);
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        params.put("name",name);
        params.put("city",city);
        params.put("state",city);
        params.put("language",language);
        String editSettingsUrl = UrlConstants.getSettingsUrl(id);
        Type type = new TypeToken<GenericResponse<ProfilePicData>>() {}.getType();
        GsonRequest request = new GsonRequest(Request.Method.PUT, file,"profilePic",editSettingsUrl, type, params, headers, listener, errorListener);
        return request;
    }

    /**
     * Reads the user's profile from the same getSettingsUrl(id) that editSettingsRequest writes
     * to; only the method (GET) and the missing file differ.
     */
    public GsonRequest getUserDetailsRequest(Context context, VolleyCallback<GenericResponse<ProfilePicData>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String id = PreferenceUtils.getUserId(context);
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String editSettingsUrl = UrlConstants.getSettingsUrl(id);
        Type type = new TypeToken<GenericResponse<ProfilePicData>>() {}.getType();
        GsonRequest request = new GsonRequest(Request.Method.GET, editSettingsUrl, type, params, headers, volleyCallback, errorListener);
        return request;

    }

    /**
     * Favourites a playlist with an empty POST body; the playlist and user ids in the URL carry
     * the whole request.
     */
    public GsonRequest createFavoritePlaylistRequest(Context context, String playlistId,
                                                     String userId,
                                                     VolleyCallback<GenericResponse<Playlist>> volleyCallback,
                                                     Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String favoritePlaylistUrl = UrlConstants.getFavoritePlaylistUrl(playlistId, userId);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, favoritePlaylistUrl, type, params, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * Unfavourites a playlist; the same shape as createFavoritePlaylistRequest, but with the
     * unfavourite URL.
     */
    public GsonRequest createUnFavoritePlaylistRequest(Context context, String playlistId, String userId, VolleyCallback<GenericResponse<Playlist>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String unFavoritePlaylistUrl = UrlConstants.getUnFavoritePlaylistUrl(playlistId, userId);
        Type type = new TypeToken<GenericResponse<Playlist>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, unFavoritePlaylistUrl, type, params, headers,
                volleyCallback, errorListener);
        return request;
    }

    /**
     * The new language goes in the body, while the header still carries the stored one, because
     * addLanguagePreference reads preferences when the request is built. With stored "en" and key
     * "hi", the header says "en" and the body says "hi".
     */
    public GsonRequest updateLanguage(Context context,String key,
            VolleyCallback<GenericResponse<LanguageUpdateResponse>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        params.put("languagePrefered",key);
        String updateLanguageUrl = UrlConstants.getUpdateLanguageUrl(context);
        Type type = new TypeToken<GenericResponse<LanguageUpdateResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.PUT, updateLanguageUrl, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The opt-out call is a POST with an empty body and token and language headers.
     */
    public GsonRequest opOutTrail(Context context,
                                     VolleyCallback<GenericResponse<OptOut>> volleyCallback,
                                     Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String opOutTrailUrl = UrlConstants.getOpOutTrail();
        Type type = new TypeToken<GenericResponse<OptOut>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, opOutTrailUrl, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * The app settings. This uses the no-argument getSettingsUrl, not the per-user
     * getSettingsUrl(id) that the profile requests use.
     */
    public GsonRequest createSettingsRequest(Context context,
            VolleyCallback<GenericResponse<Settings>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Settings>>() {}.getType();
        String settingsUrl = UrlConstants.getSettingsUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, settingsUrl, type, headers, volleyCallback,errorListener);
        return request;
    }

    /**
     * The purchase options, returned as a list of PurchaseOption. The local variable is named
     * settingsUrl but holds the purchases URL.
     */
    public GsonRequest createPurchasesRequest(Context context,
            VolleyCallback<GenericResponse<ArrayList<PurchaseOption>>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<PurchaseOption>>>() {}.getType();
        String settingsUrl = UrlConstants.getPurchasesUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, settingsUrl, type, headers, volleyCallback,errorListener);
        return request;
    }

    /**
     * Notifications for the stored user and this device. The page number and the filter flag also
     * go into the URL. The language header is set before the token headers; the keys differ, so
     * the order does not matter.
     */
    public GsonRequest createNotificationListRequest(Context context, int mNextPage, boolean mIsFilterApplied,
                                                     VolleyCallback<GenericResponse<ArrayList<NotificationModel>>> childVolleyCallback,
                                                     Response.ErrorListener errorListener) {
        String url = UrlConstants.getNotificationsUrl(PreferenceUtils.getUserId(context), Utils
                .getDeviceID(context), mNextPage, mIsFilterApplied);
        Map<String, String> headers = new HashMap<String, String>();
        addLanguagePreference(headers,context);
        addAccessToken(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<NotificationModel>>>() {}.getType();
        GsonRequest<GenericResponse<ArrayList<NotificationModel>>> request = new GsonRequest(Request.Method.GET, url, type, headers,
                childVolleyCallback, errorListener);
        // Volley's setShouldCache(false) makes this request skip the response cache. Each page is
        // then fetched from the network, so newly arrived notifications show up on reload.
        request.setShouldCache(false);
        return request;
    }

    /**
     * The country codes need no Context: no headers, no parameters, only a fixed URL.
     */
    public GsonRequest createCountryCodeRequest(
            VolleyCallback<GenericResponse<CountryCode>> volleyCallback,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        String countryCodeUrl = UrlConstants.getCountryCodeUrl();
        Type type = new TypeToken<GenericResponse<CountryCode>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, countryCodeUrl, type, headers, volleyCallback,errorListener);
        return request;

    }

    /**
     * Logout is a GET with this device's id in the URL and token and language headers.
     */
    public GsonRequest createLogoutRequest(Context context, VolleyCallback<GenericResponse<Logout>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String logoutUrl = UrlConstants.getLogoutUrl(Utils.getDeviceID(context));
        Type type = new TypeToken<GenericResponse<Logout>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, logoutUrl, type, headers, volleyCallback,errorListener);
        return request;
    }

    /**
     * A search GET. The query, page, category and tab size all go to getSearchUrl; the query is
     * passed as given.
     */
    public GsonRequest createSearchRequest(Context context, String query, int pageNo, String cat, int tabSize,VolleyCallback<GenericResponse<ArrayList<MediaModel>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);

        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<MediaModel>>>() {}.getType();
        String searchUrl = UrlConstants.getSearchUrl(query,pageNo,cat,tabSize);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, searchUrl, type, headers, volleyCallback, errorListener);
        return request;
    }


    /**
     * The autocomplete response is parsed directly into AutoCompleteSuggestions, not wrapped in
     * GenericResponse. No headers are sent.
     */
    public GsonRequest createAutoCompleteSuggestionRequest(VolleyCallback<AutoCompleteSuggestions> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();

        String url = UrlConstants.getAutoCompleteUrl();
        Type type = new TypeToken<AutoCompleteSuggestions>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * This overload uses the HTTP HEAD method through CustomHeadRequest and hands it the header
     * listener. Because it is returned as a GsonRequest, CustomHeadRequest has to be a subclass of
     * it.
     */
    public GsonRequest createAutoCompleteSuggestionRequest(VolleyCallback<AutoCompleteSuggestions> volleyCallback , Response.ErrorListener errorListener, CustomHeadRequest.HeaderListener headerListener) {
        Map<String, String> headers = new HashMap<String, String>();

        String url = UrlConstants.getAutoCompleteUrl();
        Type type = new TypeToken<AutoCompleteSuggestions>() {}.getType();
        GsonRequest request = new CustomHeadRequest<>(Request.Method.HEAD, url, type, headers, volleyCallback, errorListener,headerListener);
        return request;
    }

    /**
     * Checks for an app update. The body carries platform "android" and the version code given by
     * the caller.
     */
    public GsonRequest createAppUpdateStatusRequest(Context context, String versionCode, VolleyCallback<GenericResponse<AppUpdateResponse>> volleyCallback, VolleyCallback<GenericResponse<AppUpdateResponse>> errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform","android");
        params.put("version",versionCode);
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        String appUpdateStatusUrl = UrlConstants.getAppUpdateStatusUrl();
        Type type = new TypeToken<GenericResponse<AppUpdateResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, appUpdateStatusUrl, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * A thought-for-the-day story. The URL is built from storyId alone, and the response is one
     * Story.
     */
    public GsonRequest createThoughtForDayRequest(Context context, String mediaId, String storyId,
            VolleyCallback<GenericResponse<Story>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Story>>() {}.getType();

        String url = UrlConstants.getStoriesDetailURL(storyId);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Marks a notification as read. The notification id goes in the URL, and the device type and
     * id go in the body.
     */
    public GsonRequest createNotificationReadRequest(Context context, String notificationId,
                                                     VolleyCallback<GenericResponse<NotificationReadResponse>> childVolleyCallback,
                                                     Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<NotificationReadResponse>>() {}.getType();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device","android");
        params.put("deviceId",Utils.getDeviceID(context));
        addAccessToken(headers, context);
        String url = UrlConstants.getNotificationReadUrl(notificationId);
        GsonRequest<GenericResponse<NotificationReadResponse>> request = new GsonRequest<>(
                Request.Method.POST, url, type, params, headers, childVolleyCallback, errorListener);
        return request;
    }

    /**
     * Only spaces in the mantra are encoded: "om namah" becomes "om%20namah", and all other
     * characters pass through. mantra must be non-null, because replaceAll is called on it.
     */
    public GsonRequest creatrMantraRenditionList(Context context, String id,VolleyCallback<GenericResponse<ArrayList<SongModel>>> response, String mantra,
            Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers, context);
        addLanguagePreference(headers,context);
        String renditionListUrl = UrlConstants.getRenditionListUrl(mantra.replaceAll(" ","%20"));
        Type type = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, renditionListUrl, type, headers, response, errorListener);
        return request;
    }

    // Firebase Login request
    public GsonRequest createFirebaseLoginRequest(Context mContext, String userType, Map<String,String> additionalParams,String token, Response.Listener<GenericResponse<AccountKitLoginResponse>> response, Response.ErrorListener errorListener) {

        // Firebase login picks an email or phone URL and builds a body like the other social
        // logins, plus type "APP" and any extra keys from the caller.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceId = Utils.getDeviceID(mContext);
        String deviceName = Utils.getDeviceName();
        addAppVersionAndOsVersion(mContext,params);

        // The extra keys are merged after the version keys and before the fixed keys. They can
        // therefore override appVersion, osVersion, os and device, but any extra key such as
        // "type" is overwritten later, so {"type":"X"} is still sent as "APP".
        if(additionalParams!=null && !additionalParams.isEmpty()) {
            params.putAll(additionalParams);
        }

        params.put("deviceID", deviceId);

        addLanguagePreference(headers,mContext);

        params.put("deviceName", deviceName);
        params.put("access_token", token);
        params.put("type", "APP");
        params.put("optOutAvailable","false");
        params.put("delinkDevices","true");

        if(Utils.isGuestLoggedIn(mContext)) {
            params.put("guestUserId", PreferenceUtils.getUserId(mContext));
        }

        if(AppsFlyerLib.getInstance().getAppsFlyerUID(mContext) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));

        String url = "";
        // userType must be non-null. "email" in any case picks the email login URL and every other
        // value picks the phone login URL. The email URL is the same one createEmailLoginRequest
        // posts to, but with this different body.
        if(userType.equalsIgnoreCase("email")) {
            url = UrlConstants.getEmailLoginUrl();
        }else
            url = UrlConstants.getPhoneLoginUrl();

        Type type = new TypeToken<GenericResponse<AccountKitLoginResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, response, errorListener);
        return request;
    }

    // Account Kit Login request
    public GsonRequest createAccountKitLoginRequest(Context mContext,String accountKitUserCode,String csrfNonce, Response.Listener<GenericResponse<AccountKitLoginResponse>> response, Response.ErrorListener errorListener) {

        // Account Kit login sends the same body shape as Firebase login, with the user code as the
        // access token and a csrf_nonce key added. It takes no caller-supplied extra keys.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String deviceId = Utils.getDeviceID(mContext);
        String deviceName = Utils.getDeviceName();
        addAppVersionAndOsVersion(mContext,params);

        params.put("deviceID", deviceId);

        addLanguagePreference(headers,mContext);

        params.put("deviceName", deviceName);
        // The Account Kit user code goes under access_token, the same key the Firebase and social
        // logins use for their tokens.
        params.put("access_token", accountKitUserCode);
        params.put("type", "APP");
        params.put("csrf_nonce", csrfNonce);
        params.put("optOutAvailable","false");
        params.put("delinkDevices","true");

        if(Utils.isGuestLoggedIn(mContext)) {
            params.put("guestUserId", PreferenceUtils.getUserId(mContext));
        }

        if(AppsFlyerLib.getInstance().getAppsFlyerUID(mContext) !=null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));



        String url = UrlConstants.getAccountKitLoginUrl();

        Type type = new TypeToken<GenericResponse<AccountKitLoginResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, response, errorListener);
        return request;
    }

    // Account Kit CSRF code request
    public GsonRequest createAccountKitCSRFCodeRequest( VolleyCallback<GenericResponse<AccountKitCSRFData>> volleyCallback, Response.ErrorListener errorListener) {
        // Fetches CSRF data with no headers and no parameters. createAccountKitLoginRequest takes
        // a csrfNonce argument, which it sends as csrf_nonce.
        Map<String, String> headers = new HashMap<String, String>();
        String url = UrlConstants.getAccountKitCSRFUrl();
        Type type = new TypeToken<GenericResponse<AccountKitCSRFData>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, volleyCallback,errorListener);
        return request;
    }

    // Offline analytics file upload
    public GsonRequest createOfflineAnalyticUploadRequest(Context mContext, File file, VolleyCallback<GenericResponse<FileUploadResponse>> response, Response.ErrorListener errorListener) {
        // Uploads an offline analytics file through the GsonRequest form that takes a file, with
        // the field name "analyticFile". The params map is empty.
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,mContext);
        addLanguagePreference(headers,mContext);
        String url = UrlConstants.getOfflineAnalyticFileUploadUrl();
        Type type = new TypeToken<GenericResponse<FileUploadResponse>>() {}.getType();
        Map<String, String> params = new HashMap<>();
        GsonRequest request = new GsonRequest(Request.Method.POST, file, "analyticFile",url, type, params, headers,response,errorListener);
        return request;
    }

    // Browsing analytics file upload
    public GsonRequest createBrowsingAnalyticUploadRequest(Context mContext, File file, VolleyCallback<GenericResponse<FileUploadResponse>> response, Response.ErrorListener errorListener) {
        // The same as the offline upload, except for the URL builder. Both use the "analyticFile"
        // field name.
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,mContext);
        addLanguagePreference(headers,mContext);
        String url = UrlConstants.getBrowsingAnalyticFileUploadUrl();
        Type type = new TypeToken<GenericResponse<FileUploadResponse>>() {}.getType();
        Map<String, String> params = new HashMap<>();
        GsonRequest request = new GsonRequest(Request.Method.POST, file, "analyticFile",url, type, params, headers,response,errorListener);
        return request;
    }

    // Pooja data request
    public GsonRequest createPoojaDataRequest(Context mContext, String poojaURL,
                                              VolleyCallback<GenericResponse<Pooja>> childVolleyCallback,
                                              Response.ErrorListener errorListener) {
        // Pooja data. The poojaURL argument goes through UrlConstants.getPoojaUrl rather than
        // being requested as is.
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,mContext);
        addLanguagePreference(headers,mContext);
        Type type = new TypeToken<GenericResponse<Pooja>>() {}.getType();
        String url = UrlConstants.getPoojaUrl(poojaURL);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, childVolleyCallback, errorListener);
        return request;
    }

    // Deities Audio List
    public GsonRequest createAudioList(Context context, String deityID, int nextPage, VolleyCallback<GenericResponse<ArrayList<SongModel>>> volleyCallback, Response.ErrorListener errorListener) {
        // A deity's audio list. Note the builder's argument order: the page first, then the deity
        // id.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();
        String audioListUrl = UrlConstants.getAudioListUrl(nextPage,deityID);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, audioListUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Horoscope listing
    public GsonRequest createHoroscopeListingRequest(Context context, String date, VolleyCallback<GenericResponse<Horoscope>> volleyCallback, Response.ErrorListener errorListener) {
        // The horoscope, Mahurat and Panchang requests build the same URL: the Panchang base, then
        // the date, then "?tag=panchanga". They differ only in the response type they parse into.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Horoscope>>() {}.getType();
        // The date is inserted between the base URL and the query unchanged. Its format is up to
        // the caller.
        String url = UrlConstants.getPanchangURL()+date+"?tag=panchanga";
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Mahurat listing
    public GsonRequest createMahuratListingRequest(Context context, String date, VolleyCallback<GenericResponse<Mahurat>> volleyCallback, Response.ErrorListener errorListener) {
        // The same URL as the horoscope request, parsed into Mahurat.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Mahurat>>() {}.getType();
        String url = UrlConstants.getPanchangURL()+date+"?tag=panchanga";
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Panchang listing
    public GsonRequest createPanchangListingRequest(Context context, String date, VolleyCallback<GenericResponse<Mahurat>> volleyCallback, Response.ErrorListener errorListener) {
        // The same URL again, parsed into Mahurat like createMahuratListingRequest.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<Mahurat>>() {}.getType();
        String url = UrlConstants.getPanchangURL()+date+"?tag=panchanga";
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // AOL Banner listing
    public GsonRequest createAolListingRequest(Context context, String mediaId, VolleyCallback<GenericResponse<DeityDetail>> volleyCallback, Response.ErrorListener errorListener) {
        // The banner listing. The mediaId is appended directly to the banner base URL, and the
        // response is a DeityDetail.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<DeityDetail>>() {}.getType();
        String url = UrlConstants.getAolBannerListURL()+mediaId;
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }
    // Request to get a title for toolbar.
    public GsonRequest createToolbarTitleRequest(Context mContext, String id,
                                                 Constants.ToolBarTitleApiType toolBarTitleApiType,
                                                 VolleyCallback<GenericResponse<DeityDetail>> volleyCallback,
                                                 Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<>();
        addAccessToken(headers, mContext);
        addLanguagePreference(headers, mContext);
        Type type = new TypeToken<GenericResponse<DeityDetail>>() {
        }.getType();
        String url = "";
        // SPIRITUAL and WALLPAPER fall through to the banner URL. ALBUM and ARTIST build their
        // paths from the base URL. Each branch appends "?fields=name", and any other type leaves
        // url as the empty string.
        switch (toolBarTitleApiType) {
            case SPIRITUAL:
            case WALLPAPER:
                url = UrlConstants.getAolBannerListURL() + id + "?fields=name";
                break;
            case ALBUM:
                url = UrlConstants.getBaseUrl() + "/albums/"+ id + "?fields=name";
                break;
            case ARTIST:
                url = UrlConstants.getBaseUrl() + "/artists/"+ id + "?fields=name";
                break;

            default:
                break;

        }
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    //AOL Tab Listing
    public GsonRequest createAolTabRequest(Context context, String mediaId,
                  VolleyCallback<GenericResponse<AolTabs>> volleyCallback, Response.ErrorListener errorListener) {
        // The tab list for a media id: the tab base URL, then the id, then "?tag=aol".
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<AolTabs>>() {}.getType();
        String url = UrlConstants.getAolTabList()+mediaId+"?tag=aol";
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Album list
    public GsonRequest createAolAlbumList(Context context,String mId,String mPreviousActivityId,String tagId,int pageNo, VolleyCallback<GenericResponse<ArrayList<Album>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Album>>>() {}.getType();
        // tagId holds two parts separated by "-"
        String tagArray[] = tagId.split("-");
        String url= UrlConstants.getAolAlbumListUrl(mId,tagArray[0],tagArray[1],pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Artist list
    public GsonRequest createAolArtistList(Context context,String mId,String mPreviousActivityId,String artisttype,int pageNo, VolleyCallback<GenericResponse<ArrayList<Album>>> volleyCallback, Response.ErrorListener errorListener) {
        // The artist list for an id and artist type, paged by pageNo and parsed as a list of
        // Album.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Album>>>() {}.getType();
        String url= UrlConstants.getAolArtistListUrl(mId,artisttype,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Album Songs request
    public GsonRequest createAolAlbumSongsList(Context context, String type,String id, String tagId, int pageNo,
                                               VolleyCallback<GenericResponse<ArrayList<SongModel>>> volleyCallback,
                                               Response.ErrorListener errorListener) {
        // The parameter named type is a String, so the Gson Type variable is called type1 to avoid
        // a clash.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type1 = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();
        String url = UrlConstants.getOnDemondAlbumSongsUrl(type,tagId,id,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type1, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Songs request for Artist
    public GsonRequest createFetchArtistSongsList(Context context, String mediaType,
                                                  String artistId, String displayOrder,
                                               String sortBy,int pageNo,
                                               VolleyCallback<GenericResponse<ArrayList<SongModel>>> volleyCallback,
                                               Response.ErrorListener errorListener) {
        // An artist's songs. The media type, artist id, display order, sort field and page all go
        // to getArtistSongsUrl.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();
        String url = UrlConstants.getArtistSongsUrl(mediaType,artistId,displayOrder,sortBy,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Videos for album request
    public GsonRequest createAlbumVideosRequest(Context context, String mediaType, String artistId,String id, int pageNo,
                                                 VolleyCallback<GenericResponse<ArrayList<Video>>> volleyCallback,
                                                 Response.ErrorListener errorListener) {
        // An album's videos. The media type, artist id, album id and page go to getAlbumVideosUrl,
        // and the result is a list of Video.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Video>>>() {}.getType();
        String url = UrlConstants.getAlbumVideosUrl(mediaType,artistId,id,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }
    /**
     * The filter options for an album. As in createAolAlbumSongsList, the String parameter named
     * type forces the name type1 for the Gson Type.
     */
    public GsonRequest getFilterByAlbumRequest(Context context, String mediaType, String albumId, String type,
                                               VolleyCallback<GenericResponse<ArrayList<Deity>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type1 = new TypeToken<GenericResponse<ArrayList<Deity>>>() {}.getType();
        String url = UrlConstants.getAlbumByFilterUrl(mediaType,albumId,type);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type1, headers,
                volleyCallback, errorListener);
        return request;

    }

    /**
     * Reuses getSearchUrl, with the album id in the query position, and parses the results as a
     * list of Album instead of MediaModel.
     */
    public GsonRequest createSearchAlbumRequest(Context context, String albumID, int pageNo, String tab, int limit, VolleyCallback<GenericResponse<ArrayList<Album>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Album>>>() {}.getType();
        String searchUrl = UrlConstants.getSearchUrl(albumID,pageNo,tab,limit);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, searchUrl, type, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Spiritual videos. The filter type, id and page go to getSpiritualVideosUrl.
     */
    public GsonRequest createSpiritualVideosRequest(Context context, String filterType,String id,
                                                    int pageNo,
                                                    VolleyCallback<GenericResponse<ArrayList<Video>>>
                                                                volleyCallback, Response.ErrorListener
                                                                errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<Video>>>() {}.getType();
        String searchUrl = UrlConstants.getSpiritualVideosUrl(filterType,id,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, searchUrl, type, headers,
                volleyCallback, errorListener);
        return request;
    }

    // Sends an error log to the server
    public GsonRequest createErrorLogToServerRequest(Context mContext, String errorType, String errorDesc, VolleyCallback<GenericResponse> volleyCallback, Response.ErrorListener errorListener) {
        // Sends an error report with no headers, so it does not depend on a stored token. The body
        // carries the app version, the stored user id, errorType and errorDesc.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("version",Utils.getApplicationVersionName(mContext));
        params.put("user",PreferenceUtils.getUserId(mContext));
        params.put("errorType",errorType);
        params.put("errorDesc",errorDesc);
        String url = UrlConstants.getErrorLogRequestUrl();
        Type type = new TypeToken<GenericResponse<SignUpResponse>>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, type, params, headers, volleyCallback, errorListener);
        return request;
    }

    /**
     * Mahurat songs for a language and time frame, paged by pageNo.
     */
    public GsonRequest createFetchMahuratSongsList(Context context, String language_id,
                                                   String timeframe,int pageNo,
                                                   VolleyCallback<GenericResponse<ArrayList<SongModel>>> volleyCallback,
                                                   Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type = new TypeToken<GenericResponse<ArrayList<SongModel>>>() {}.getType();
        String url = UrlConstants.getMahuratSongsUrl(language_id,timeframe,pageNo);
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers,
                volleyCallback, errorListener);
        return request;
    }
    /**
     * The Mahurat filter options, parsed as a list of Deity. As in getFilterByAlbumRequest, the
     * Gson Type variable is named type1.
     */
    public GsonRequest getMahuratFilterRequest(Context context,
                                               VolleyCallback<GenericResponse<ArrayList<Deity>>> volleyCallback, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        addAccessToken(headers,context);
        addLanguagePreference(headers,context);
        Type type1 = new TypeToken<GenericResponse<ArrayList<Deity>>>() {}.getType();
        String url = UrlConstants.getMahuratFilterUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type1, headers,
                volleyCallback, errorListener);
        return request;

    }

    // Rate and Review
    public GsonRequest createRateAndReviewStatusSendRequest(Context mContext, String alertStatus, boolean isReviewed, VolleyCallback<GenericResponse> responseListener,Response.ErrorListener errorListener) {
        // Records the rate-and-review state by PUT with no headers. The user id, app version and
        // device id are read locally, and isReviewed is sent as "true" or "false".
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();

        String userId = PreferenceUtils.getUserId(mContext);
        String appVersion = Utils.getApplicationVersionName(mContext);
        String deviceID = Utils.getDeviceID(mContext);

        params.put("userId",userId);
        params.put("appVersion",appVersion);
        params.put("deviceId",deviceID);
        params.put("isReviewed",String.valueOf(isReviewed));
        params.put("alertStatus",alertStatus);

        // The raw GenericResponse has no type argument, so Gson fills its generic fields with its
        // default types for unknown data.
        Type type = new TypeToken<GenericResponse>() {}.getType();
        String url = UrlConstants.getRateAndReviewUrl();
        GsonRequest request = new GsonRequest<>(Request.Method.PUT, url, type, params, headers, responseListener, errorListener);
        return request;
    }

    // Rate and Review
    public GsonRequest createRateAndReviewStatusReceiveRequest(Context mContext, VolleyCallback<GenericResponse<RateAndReviewData>> responseListener, Response.ErrorListener errorListener) {
        // Reads the rate-and-review state. This is a GET, so userId and deviceId travel as headers
        // rather than body keys, next to the token and language headers.
        Map<String, String> headers = new HashMap<String, String>();

        String userId = PreferenceUtils.getUserId(mContext);
        String deviceID = Utils.getDeviceID(mContext);

        headers.put("userId",userId);
        headers.put("deviceId",deviceID);
        addAccessToken(headers,mContext);
        addLanguagePreference(headers,mContext);
        Type type = new TypeToken<GenericResponse<RateAndReviewData>>() {}.getType();
        // The URL is built inline from the base URL and "/user-app-info", not through a
        // UrlConstants builder.
        String url = UrlConstants.getBaseUrl() + "/user-app-info";
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, responseListener, errorListener);
        return request;
    }

    /**
     * Fetches the consent URL for a subscription. It uses the same header set as the
     * rate-and-review read: userId, deviceId, token and language. The response is parsed as a raw
     * GenericResponse.
     */
    public GsonRequest createPaytmConsentUrlRequest(Context mContext, String subscriptionId, Response.Listener<GenericResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> headers = new HashMap<>();
        String userId = PreferenceUtils.getUserId(mContext);
        String deviceID = Utils.getDeviceID(mContext);

        headers.put("userId",userId);
        headers.put("deviceId",deviceID);
        addAccessToken(headers,mContext);
        addLanguagePreference(headers,mContext);
        String url = UrlConstants.getPaytmConcentUrl(subscriptionId);
        Type type = new TypeToken<GenericResponse>() {}.getType();
        GsonRequest request = new GsonRequest<>(Request.Method.GET, url, type, headers, responseListener, errorListener);
        return request;
    }
}
