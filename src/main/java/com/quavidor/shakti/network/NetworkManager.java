/*
 * Turns each app-level action, such as login, playback analytics, catalogue listings, favourites,
 * playlists, subscriptions and file uploads, into a network request and starts it. Each request
 * method wraps the caller's ResponseCallback in a VolleyCallback, asks the shared RequestCreator
 * to build a GsonRequest from the arguments, and hands that request with the caller's tag to the
 * one VolleyManager this singleton owns. Callers first obtain the instance through getInstance.
 * Every request method returns void, so its outcome reaches the caller only through the callback.
 * Tags group requests so that cancelAllRequestsWithTag can later drop the pending ones, for
 * example when a screen goes away.
 */
package com.quavidor.shakti.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.quavidor.shakti.internal.Constants;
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
import com.quavidor.shakti.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Class for creating the http request for calling web service api. NetworkManager class is the bridge
 * between the prepared data and http request.
 */
public class NetworkManager {

    /**
     * Holds the one shared instance. It is null until the first getInstance call and is never
     * reset here, so every caller in the process shares one VolleyManager and one tag space for
     * cancellation.
     */
    private static NetworkManager sNetworkManager;

    /**
     * Assigned once, in the constructor. Each request method and cancelAllRequestsWithTag go
     * through it, so a tag passed to any method here can be cancelled through the same object.
     */
    private VolleyManager mVolleyManager;

    /**
     * Private, so getInstance is the only way to get an instance. Only the application context is
     * handed on, which keeps the long-lived static instance from holding a shorter-lived Activity
     * context.
     */
    private NetworkManager(Context context) {
        mVolleyManager = new VolleyManager(context.getApplicationContext());
    }

    /**
     * Builds the instance on the first call only. On later calls the context argument is not used,
     * because the constructor runs only while the field is still null.
     */
    public static NetworkManager getInstance(Context context) {

        if (sNetworkManager == null) {
            sNetworkManager = new NetworkManager(context);
        }
        return sNetworkManager;
    }

    
    
    
    /**
     * Sends a sign-up request. The builder takes email last, after both callback arguments, rather
     * than next to userName and password as here, so keep that order in mind when changing either
     * signature. The VolleyCallback adapts the caller's ResponseCallback, and the same wrapper
     * object is given to the builder twice, once for each callback argument it takes.
     */
    public void createNewAccount(Context context, String userName, String password, String email,
            String accountKitToken, String accountKitTokenAlgo,
            ResponseCallback<GenericResponse<SignUpResponse>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<SignUpResponse>> myCallBack = new VolleyCallback<GenericResponse<SignUpResponse>>(
                responselistener);
        // The application context, not the caller's, is given to the builder, so the request keeps
        // no Activity reachable while it is in flight.
        GsonRequest requestObject = RequestCreator.get().createSignUpRequest(context.getApplicationContext(), userName,
                password, accountKitToken, accountKitTokenAlgo, myCallBack, myCallBack, email);
        // The tag is stored with the request inside VolleyManager, and it is the only handle a
        // caller has for cancelling this call later.
        mVolleyManager.executeRequest(requestObject, tag);
    }

   

    
    /**
     * Asks for the play address of a track. trackId, type and mediaType reach the builder in the
     * same order they arrive here, and the answer is delivered as GenericResponse<PlayUrl>.
     */
    public void getPlayUrl(Context context, String trackId, String type, String mediaType,
            ResponseCallback<GenericResponse<PlayUrl>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<PlayUrl>> myCallBack = new VolleyCallback<GenericResponse<PlayUrl>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createMediaPlayUrlRequest(context.getApplicationContext(),
                trackId, type,mediaType, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

  
    /**
     * Reports the start of playback for analytics. All eight values, including the long
     * playDuration, the int freeTrial and the boolean canPlay, go to the builder unchanged and in
     * the same order.
     */
    public void startPlay(Context context, String trackId,String sessionId,int freeTrial,long playDuration,String contentId,boolean canPlay,String mediaType,
                             ResponseCallback<GenericResponse<MediaAnalyticsResponse>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<MediaAnalyticsResponse>> myCallBack = new VolleyCallback<GenericResponse<MediaAnalyticsResponse>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createMediaStartRequest(context.getApplicationContext(),
                trackId, sessionId,freeTrial,playDuration,contentId,canPlay,mediaType, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Mirrors startPlay argument for argument and only calls a different builder, so a change to
     * one parameter list generally has to be repeated in the other for the pair to stay
     * consistent.
     */
    public void stopPlay(Context context, String trackId,String sessionId,int freeTrial,long playDuration,String contentId,boolean canPlay,String mediaType,
                                     ResponseCallback<GenericResponse<MediaAnalyticsResponse>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<MediaAnalyticsResponse>> myCallBack = new VolleyCallback<GenericResponse<MediaAnalyticsResponse>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createMediaStopRequest(context.getApplicationContext(),
                trackId, sessionId,freeTrial,playDuration,contentId,canPlay,mediaType, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


    
    /**
     * Fetches one MediaModel for mediaId and mediaType, in that order, and builds the request from
     * the application context.
     */
    public void getMediaDetails(Context context,  String mediaId,String mediaType,
                             ResponseCallback<GenericResponse<MediaModel>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<MediaModel>> myCallBack = new VolleyCallback<GenericResponse<MediaModel>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createMediaDetailsRequest(context.getApplicationContext(),
                 mediaId,mediaType, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Passes the caller's map straight to the builder without checking it. Unlike getMediaDetails,
     * the answer is a list of MediaModel, not a single one.
     */
    public void getQueueDetails(Context context,  Map<String,String> queueDescription,
                                ResponseCallback<GenericResponse<ArrayList<MediaModel>>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<MediaModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<MediaModel>>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createMediaQueueRequest(context.getApplicationContext(),
                queueDescription, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Looks up one playlist. playlistType comes before playlistId both here and in the builder
     * call, so swapping two strings at a call site would not be caught by the compiler.
     */
    public void getPlaylistDetails(Context context,  String playlistType,String playlistId,
                                ResponseCallback<GenericResponse<Playlist>> responselistener, Object tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responselistener);
        GsonRequest requestObject = RequestCreator.get().createPlaylistDetailsRequest(context.getApplicationContext(),
                playlistType,playlistId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Logs in with a user name and password, and the result is parsed as EmailLoginResponse.
     */
    public void performEmailLogin(Context context, String userName, String password,
            ResponseCallback<GenericResponse<EmailLoginResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<EmailLoginResponse>> myCallBack = new VolleyCallback<GenericResponse<EmailLoginResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createEmailLoginRequest(context.getApplicationContext(),
                userName, password, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Guest login reuses the SignUpResponse model that createNewAccount uses, so one callback type
     * can serve both flows.
     */
    public void guestLoginUser(Context context, String accountKitToken, String producttype, String device,
            ResponseCallback<GenericResponse<SignUpResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<SignUpResponse>> myCallBack = new VolleyCallback<GenericResponse<SignUpResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createGuestLoginRequest(context.getApplicationContext(),
                accountKitToken, producttype, device, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Exchanges a Facebook access token for a session, and the result is parsed as
     * FacebookLoginResponse.
     */
    public void performFacebookLogin(Context context, String accessToken,
            ResponseCallback<GenericResponse<FacebookLoginResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<FacebookLoginResponse>> myCallBack = new VolleyCallback<GenericResponse<FacebookLoginResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createFacebookLoginRequest(context.getApplicationContext(),
                accessToken, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Sends the Google server auth code, not an access token, and the result is parsed as
     * GooglePlusLoginResponse.
     */
    public void performGooglePlusLogin(Context context, String serverAuthCode,
            ResponseCallback<GenericResponse<GooglePlusLoginResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<GooglePlusLoginResponse>> myCallBack = new VolleyCallback<GenericResponse<GooglePlusLoginResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createGooglePlusLoginRequest(context.getApplicationContext(),
                serverAuthCode, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * The only request method with no Context parameter. The builder receives just the email and
     * the callback wrapper. The request then gets its own retry policy in place of whatever
     * default it had.
     */
    public void performForgotPasswordRequest(String email,
            ResponseCallback<GenericResponse<ForgotPasswordResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ForgotPasswordResponse>> myCallBack = new VolleyCallback<GenericResponse<ForgotPasswordResponse>>(
                responseCallback);
        // The policy set below replaces the request's default. With a retry count of 0 the request
        // is sent exactly once, so the backoff multiplier of 1.0 never applies, and one slow
        // response ends in a timeout error instead of a resend.
        GsonRequest requestObject = RequestCreator.get().createForgotPasswordRequest(email, myCallBack, myCallBack);
      //Setting timeout to 1.67 minutes
        requestObject.setRetryPolicy(new DefaultRetryPolicy(100000,
                0, 1.0f));
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Unlike most methods here, passes the caller's context itself to the builder, not the
     * application context. The argument order is newPassword, then oldPassword, then token.
     */
    public void performResetPasswordRequest(Context context, String newPassword, String oldPassword,String token,
            ResponseCallback<GenericResponse<ResetPasswordResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ResetPasswordResponse>> myCallBack = new VolleyCallback<GenericResponse<ResetPasswordResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createResetPasswordRequest(context, newPassword, oldPassword,token, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Takes no data besides the context, so whatever the renew request sends must be gathered by
     * the builder from that context. The caller's context is forwarded as is.
     */
    public void performRenewTokenRequest(Context context, ResponseCallback<GenericResponse<RenewTokenResponse>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<RenewTokenResponse>> myCallBack = new VolleyCallback<GenericResponse<RenewTokenResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createRenewTokenRequest(context, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Fetches the category list. The answer is a list, so a callback must accept an ArrayList of
     * CategoryListResponse.
     */
    public void performGetCategroyListRequest(Context context, ResponseCallback<GenericResponse<ArrayList<CategoryListResponse>>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<CategoryListResponse>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<CategoryListResponse>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createCategoryListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Fetches the deity list as an ArrayList of Deity, the same result type as getAaratiDeities,
     * getArtistFilterByAlbum and getMahuratFilter.
     */
    public void performGetDietiesListRequest(Context context, ResponseCallback<GenericResponse<ArrayList<Deity>>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<Deity>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Deity>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createDeitiesListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * From here on most methods type the tag as String, not Object. Strings still work with
     * cancelAllRequestsWithTag because it accepts any Object.
     */
    public void performGetRecommendationListRequest(Context context, ResponseCallback<GenericResponse<ArrayList<SpecialCategory>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SpecialCategory>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SpecialCategory>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createRecommendationListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


    
    /**
     * Same result type as performGetDietiesListRequest, but built by a different RequestCreator
     * method, so the two lists can arrive through one callback implementation.
     */
    public void getAaratiDeities(Context context, ResponseCallback<GenericResponse<ArrayList<Deity>>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<Deity>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Deity>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getAartiDeityRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Fetches a Location from the application context alone. No location data is passed in.
     */
    public void getLocation(Context context, ResponseCallback<GenericResponse<Location>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<Location>> myCallBack = new VolleyCallback<GenericResponse<Location>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getLocationRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


    
    /**
     * Sends only the chosen locationId. The result is parsed as SaveLocation, not Location.
     */
    public void saveLocation(Context context, String locationId, ResponseCallback<GenericResponse<SaveLocation>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<SaveLocation>> myCallBack = new VolleyCallback<GenericResponse<SaveLocation>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().saveLocationRequest(context.getApplicationContext(), locationId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Both deityImageUrl and deityId are forwarded, image URL first. Swapping these two strings at
     * a call site would still compile.
     */
    public void performGetDeityDetailRequest(Context context,String deityImageUrl, String deityId, ResponseCallback<GenericResponse<DeityDetail>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<DeityDetail>> myCallBack = new VolleyCallback<GenericResponse<DeityDetail>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createDeityDetailsRequest(context.getApplicationContext(), deityImageUrl, deityId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * The BaseFragment.FragmentType value is forwarded to the builder along with the id, and the
     * result is a single SpecialCategory.
     */
    public void performSpecialCategoryDetailRequest(Context context,String specialCategoryId,BaseFragment.FragmentType type, ResponseCallback<GenericResponse<SpecialCategory>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<SpecialCategory>> myCallBack = new VolleyCallback<GenericResponse<SpecialCategory>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createSpecialRequestDetailRequest(context.getApplicationContext(), specialCategoryId, type, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    

  
    /**
     * Forwards the caller's context itself, not the application context, together with bhajanId.
     */
    public void performGetBhajanMetaDetailRequest(Context context,String bhajanId, ResponseCallback<GenericResponse<BhajanMeta>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<BhajanMeta>> myCallBack = new VolleyCallback<GenericResponse<BhajanMeta>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createBhajanMetaRequest(context, bhajanId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Same shape as performGetBhajanMetaDetailRequest: raw context and one id, with the result
     * parsed as TvMeta.
     */
    public void performGetTvMetaDetailRequest(Context context,String tvId, ResponseCallback<GenericResponse<TvMeta>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<TvMeta>> myCallBack = new VolleyCallback<GenericResponse<TvMeta>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createTvMetaRequest(context, tvId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    
    /**
     * Needs no arguments beyond the context and returns the scripture list as an ArrayList of
     * Scripture.
     */
    public void performGetScriputresListRequest(Context context,ResponseCallback<GenericResponse<ArrayList<Scripture>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Scripture>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Scripture>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createScripturesCategoryListRequest(context.getApplicationContext(),  myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Fetches the chapters for one scriptureId. Chapter is also the element type returned by
     * getBookMarkList.
     */
    public void getChapterList(Context context,String scriptureId,ResponseCallback<GenericResponse<ArrayList<Chapter>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Chapter>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Chapter>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createScriptureChapterRequest(context.getApplicationContext(), scriptureId,  myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * nextUrl and playOffLine are forwarded unchanged, and the result is a list of SongModel, not
     * MediaModel.
     */
    public void performFetchSongsListRequest(Context context, String nextUrl,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createFetchSongsList(context.getApplicationContext(),  nextUrl,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * The builder takes playOffLine first, before subCategoryId, so the order here (subCategoryId,
     * isItOffline, playOffLine, categoryId) is rearranged in the call below; keep both orders in
     * step when editing.
     */
    public void getSongs(Context context,String subCategoryId,boolean isItOffline, int playOffLine, String categoryId,
            ResponseCallback<GenericResponse<ArrayList<MediaModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<MediaModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<MediaModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getSongsRequest(context.getApplicationContext(), playOffLine, subCategoryId, isItOffline, categoryId,  myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
   
    
    /**
     * Unlike getSongs, the argument order is kept as is: subCategoryId, isItOffline, then
     * playOffLine.
     */
    public void getDeityVideos(Context context,String subCategoryId, boolean isItOffline, int playOffLine, ResponseCallback<GenericResponse<ArrayList<Video>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Video>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Video>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createDeityVideosRequest(context.getApplicationContext(), subCategoryId, isItOffline, playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
   
    
    /**
     * Sends subCategoryId and the isItPurchased flag, and the result is parsed as a list of
     * Wallpaper.
     */
    public void getWallpapers(Context context,String subCategoryId, boolean isItPurchased, ResponseCallback<GenericResponse<ArrayList<Wallpaper>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Wallpaper>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Wallpaper>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createDeityWallpaperRequest(context.getApplicationContext(), subCategoryId, isItPurchased, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * One entry point for both directions. isFav true builds a favourite request and false builds
     * an unfavourite request, with the same subCategoryId and type in both.
     */
    public void favOrUnFavSong(Context context,String subCategoryId,boolean isFav,String type, ResponseCallback<GenericResponse<Favourite>> responseCallback,
                              String tag) {
        VolleyCallback<GenericResponse<Favourite>> myCallBack = new VolleyCallback<GenericResponse<Favourite>>(
                responseCallback);
        // The null is only a placeholder. Both branches of the if/else assign a request, so
        // executeRequest always gets a built one.
        GsonRequest requestObject=null;
        if(isFav){
            requestObject = RequestCreator.get().createFavoriteRequest(context.getApplicationContext(), subCategoryId, type,myCallBack, myCallBack);
        }else {
            requestObject = RequestCreator.get().createUnFavoriteRequest(context.getApplicationContext(), subCategoryId,type, myCallBack, myCallBack);
        }
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Same body as favOrUnFavSong and the same two builders, so songs and videos are told apart
     * only by the type string the caller passes.
     */
    public void favOrUnFavVideo(Context context,String subCategoryId,boolean isFav,String type, ResponseCallback<GenericResponse<Favourite>> responseCallback,
                              String tag) {
        VolleyCallback<GenericResponse<Favourite>> myCallBack = new VolleyCallback<GenericResponse<Favourite>>(
                responseCallback);
        GsonRequest requestObject=null;
        if(isFav){
            requestObject = RequestCreator.get().createFavoriteRequest(context.getApplicationContext(), subCategoryId,type, myCallBack, myCallBack);
        }else {
            requestObject = RequestCreator.get().createUnFavoriteRequest(context.getApplicationContext(), subCategoryId,type, myCallBack, myCallBack);
        }
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Lists the user's favourite audio as MediaModel items. The request is built from the
     * application context alone.
     */
    public void getAudioFavoriteList(Context context, ResponseCallback<GenericResponse<ArrayList<MediaModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<MediaModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<MediaModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getMyAudioFavoriteListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Forwards categoryId, the FragmentType and the int antemporeId in that order, and the answer
     * is a single SpecialCategoryAudio holding the list.
     */
    public void getSpecialCategoryAudioList(Context context, String categoryId, BaseFragment.FragmentType type, int antemporeId,
            ResponseCallback<GenericResponse<SpecialCategoryAudio>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<SpecialCategoryAudio>> myCallBack = new VolleyCallback<GenericResponse<SpecialCategoryAudio>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getSpecialCategoryAudioListRequest(context.getApplicationContext(), categoryId, type, antemporeId,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Video twin of getSpecialCategoryAudioList. Same arguments and order, but it calls the video
     * builder and parses a SpecialCategoryVideo.
     */
    public void getSpecialCategoryVideoList(Context context, String categoryId, BaseFragment.FragmentType type, int antemporeId,
            ResponseCallback<GenericResponse<SpecialCategoryVideo>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<SpecialCategoryVideo>> myCallBack = new VolleyCallback<GenericResponse<SpecialCategoryVideo>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getSpecialCategoryVideoListRequest(context.getApplicationContext(), categoryId, type, antemporeId,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Lists favourite videos as Video items, the video counterpart of getAudioFavoriteList.
     */
    public void getVideoFavoriteList(Context context, ResponseCallback<GenericResponse<ArrayList<Video>>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<ArrayList<Video>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Video>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getMyVideoFavoriteListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


    /**
     * Here the callback comes before gapLessId and action, and the int action is forwarded
     * unchanged. The caller's context is passed as is, and the answer is a list of Bookmark.
     */
    public void setBookmark(Context context, ResponseCallback<GenericResponse<ArrayList<Bookmark>>> responseCallback,
            String gapLessId, int action, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Bookmark>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Bookmark>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createBookmarkRequest(context, gapLessId, action, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Lists downloaded audio as MediaModel items, built from the application context alone.
     */
    public void getAudioDownloadList(Context context, ResponseCallback<GenericResponse<ArrayList<MediaModel>>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<ArrayList<MediaModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<MediaModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getMyAudioDownloadListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Lists downloaded videos as Video items, the video counterpart of getAudioDownloadList.
     */
    public void getVideoDownloadList(Context context, ResponseCallback<GenericResponse<ArrayList<Video>>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<ArrayList<Video>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Video>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getMyVideoDownloadListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Reads the current SubscriptionStatus. Nothing beyond the application context is sent in.
     */
    public void getSubscriptionStatus(Context context, ResponseCallback<GenericResponse<SubscriptionStatus>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<SubscriptionStatus>> myCallBack = new VolleyCallback<GenericResponse<SubscriptionStatus>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getSubscriptionStatusRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    

    /**
     * Of the parameters received, only currencyCode goes to the builder, together with the
     * application context. The request then gets its own retry policy.
     */
    public void getSubscriptionData(Context context, String name, String fbToken, String gpToken, String emailId,
            double amount, String mobileNo, String activationCode, String roleId, String planId, String currencyCode,
            ResponseCallback<GenericResponse<SubscriptionResponse>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<SubscriptionResponse>> myCallBack = new VolleyCallback<GenericResponse<SubscriptionResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getSubscriptionRequest(context.getApplicationContext(), currencyCode,
                myCallBack, myCallBack);
        // Starts with a 5000 ms timeout and allows Volley's default number of retries. With a
        // backoff multiplier of 1.0, DefaultRetryPolicy adds the current timeout to itself on each
        // retry, so a first retry waits 10000 ms.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        mVolleyManager.executeRequest(requestObject, tag);

    }
    
    /**
     * Returns bookmarked items as a list of Chapter, not Bookmark, so callbacks must match that
     * element type.
     */
    public void getBookMarkList(Context context,ResponseCallback<GenericResponse<ArrayList<Chapter>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Chapter>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Chapter>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getBookmarkListRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Here playOffLine is a String, not the int used by the media list methods, and it is
     * forwarded after deviceIMEI.
     */
    public void getLinkedDevices(Context context,String deviceIMEI,String playOffLine,ResponseCallback<GenericResponse<ArrayList<Device>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Device>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Device>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getLinkedDevicesRequest(context.getApplicationContext(),deviceIMEI,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    /**
     * Links the device when isLink is true and delinks it otherwise. Both builders receive the
     * same credentials, Device and keepMeLoginCheckbox, so only the flag decides the operation.
     */
    public void linkDelinkDevice(Context context, String userName, String password, Device device, boolean isLink, boolean keepMeLoginCheckbox, ResponseCallback<GenericResponse<LinkDelink>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<LinkDelink>> myCallBack = new VolleyCallback<GenericResponse<LinkDelink>>(
                responseCallback);
        // Both branches below assign the request, so the null never reaches executeRequest.
        GsonRequest requestObject=null;
        if(isLink){
            requestObject = RequestCreator.get().linkDeviceRequest(context.getApplicationContext(),userName,password, device, keepMeLoginCheckbox, myCallBack, myCallBack);
        }else {
            requestObject = RequestCreator.get().delinkDeviceRequest(context.getApplicationContext(),userName,password, device, keepMeLoginCheckbox, myCallBack, myCallBack);
        }
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Sends the given imeiNo. The result is parsed as RegisterDevice.
     */
    public void registerDeviceID(Context context,String imeiNo, ResponseCallback<GenericResponse<RegisterDevice>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<RegisterDevice>> myCallBack = new VolleyCallback<GenericResponse<RegisterDevice>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().registerDevice(context.getApplicationContext(),imeiNo,  myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Takes the version string from the caller, whereas getAppUpdateStatus reads the version name
     * itself through Utils.
     */
    public void registerAppVersion(Context context,String version, ResponseCallback<GenericResponse<RegisterVersion>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<RegisterVersion>> myCallBack = new VolleyCallback<GenericResponse<RegisterVersion>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().registerVersion(context.getApplicationContext(), version, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Asks for the download address of one wallpaper. The answer comes back as a Wallpaper object,
     * not a bare URL.
     */
    public void getWallpaperDownloadUrl(Context context,String wallpaperId, ResponseCallback<GenericResponse<Wallpaper>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Wallpaper>> myCallBack = new VolleyCallback<GenericResponse<Wallpaper>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getWallpaperDownloadUrlRequest(context.getApplicationContext(), wallpaperId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * The String array is forwarded as is to remove several chapter bookmarks in one request. The
     * answer is a single Bookmark, not a list.
     */
    public void unBookmarkChapters(Context context, String[] array,
                                  ResponseCallback<GenericResponse<Bookmark>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Bookmark>> myCallBack = new VolleyCallback<GenericResponse<Bookmark>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().unBookmarkChapterRequest(context.getApplicationContext(), array, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


    /**
     * Fetches the available qualities for one videoId as a list of VideoQualityListResponse.
     */
    public void getVideoQualityList(Context context,String videoId, ResponseCallback<GenericResponse<ArrayList<VideoQualityListResponse>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<VideoQualityListResponse>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<VideoQualityListResponse>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getVideoQualityListRequest(context.getApplicationContext(), videoId, 
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * addAsset is a String here. Compare getPaymentList, where a parameter of the same name is a
     * boolean.
     */
    public void getPlaylists(Context context,String addAsset,ResponseCallback<GenericResponse<ArrayList<Playlist>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Playlist>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Playlist>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getPlayListRequest(context.getApplicationContext(),addAsset, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Forwards two booleans and the skuIds string in this order. Swapping addAsset and
     * isItForSonyLiv would compile without error.
     */
    public void getPaymentList(Context context,boolean addAsset, boolean isItForSonyLiv,String skuIds,ResponseCallback<GenericResponse<SubscriptionPlanTypeResponse>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<SubscriptionPlanTypeResponse>> myCallBack = new VolleyCallback<GenericResponse<SubscriptionPlanTypeResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getPaymentRequest(context.getApplicationContext(),addAsset,isItForSonyLiv,skuIds, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    

    /**
     * Deletes a playlist identified by listCode and listType. The result is still parsed as a
     * Playlist.
     */
    public void deletePlaylist(Context context,String listCode,String listType,ResponseCallback<GenericResponse<Playlist>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getDeletePlayListRequest(context.getApplicationContext(),listCode,listType, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Forwards listcode, listtype, title and type in that order. All four are Strings, so their
     * order is not checked by the compiler.
     */
    public void getAddSongToPlaylist(Context context,String listcode,String listtype,String title,String type,ResponseCallback<GenericResponse<Playlist>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().addToPlaylistRequest(context.getApplicationContext(),listcode,listtype,title,type, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * The mediaDescription map is passed after title, type and addTo. The response is a Playlist,
     * like the other playlist edits.
     */
    public void getAddSongToSelectedPlaylist(Context context,String title,String type,String addTo,Map<String,String> mediaDescription,ResponseCallback<GenericResponse<Playlist>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().addToSelectedPlaylistRequest(context.getApplicationContext(),title,type,addTo,mediaDescription, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Sends the playlist's code, type and new name plus the media map, and shares the Playlist
     * response model with the other playlist methods.
     */
    public void getEditPlaylist(Context context,String playlistCode,String listType,String listName,Map<String,String> mediaDescription,ResponseCallback<GenericResponse<Playlist>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().editPlaylistRequest(context.getApplicationContext(),playlistCode,listType,listName,mediaDescription, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * The File, presumably an image, is forwarded with the name, phone and password, and the
     * result is parsed as ProfilePicData, the same model getUserDetails returns.
     */
    public void editSettings(Context context,File file,String name,String phoneNo,String password,ResponseCallback<GenericResponse<ProfilePicData>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ProfilePicData>> myCallBack = new VolleyCallback<GenericResponse<ProfilePicData>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().editSettingsRequest(context.getApplicationContext(),file,name,phoneNo,password, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    /**
     * Reads the profile into the same ProfilePicData model that editSettings returns, so one
     * handler can serve both.
     */
    public void getUserDetails(Context context,ResponseCallback<GenericResponse<ProfilePicData>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ProfilePicData>> myCallBack = new VolleyCallback<GenericResponse<ProfilePicData>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().getUserDetailsRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }


      /**
       * Follows the pattern of favOrUnFavSong but calls the playlist builders, and the response is
       * parsed as Playlist, not Favourite.
       */
      public void favOrUnFavPlaylist(Context context,String subCategoryId,boolean isFav,String type, ResponseCallback<GenericResponse<Playlist>> responseCallback,
                              String tag) {
        VolleyCallback<GenericResponse<Playlist>> myCallBack = new VolleyCallback<GenericResponse<Playlist>>(
                responseCallback);
        // Each branch below assigns the request, so it is never null when executed.
        GsonRequest requestObject=null;
        if(isFav){
            requestObject = RequestCreator.get().createFavoritePlaylistRequest(context.getApplicationContext(), subCategoryId, type,myCallBack, myCallBack);
        }else {
            requestObject = RequestCreator.get().createUnFavoritePlaylistRequest(context.getApplicationContext(), subCategoryId,type, myCallBack, myCallBack);
        }
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Sends languageCode, and the result is parsed as LanguageUpdateResponse.
     */
    public void setLanguagePreference(Context context,String languageCode, ResponseCallback<GenericResponse<LanguageUpdateResponse>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<LanguageUpdateResponse>> myCallBack = new VolleyCallback<GenericResponse<LanguageUpdateResponse>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().updateLanguage(context.getApplicationContext(),languageCode, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Takes no arguments besides the context, and the result is parsed as OptOut.
     */
    public void getOptOutTrial(Context context,ResponseCallback<GenericResponse<OptOut>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<OptOut>> myCallBack = new VolleyCallback<GenericResponse<OptOut>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().opOutTrail(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Fetches Settings from the application context with no other input.
     */
    public void getSettings(Context context, ResponseCallback<GenericResponse<Settings>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<Settings>> myCallBack = new VolleyCallback<GenericResponse<Settings>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createSettingsRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Returns a list of PurchaseOption, built from the application context alone.
     */
    public void getPurchaseOptions(Context context, ResponseCallback<GenericResponse<ArrayList<PurchaseOption>>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<ArrayList<PurchaseOption>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<PurchaseOption>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createPurchasesRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);

    }

    /**
     * In this signature the callback sits between page and isDirty, while the builder takes page
     * and isDirty first and the callbacks last. The caller's context is forwarded as is.
     */
    public void getNotifications(Context context, int page,ResponseCallback<GenericResponse<ArrayList<NotificationModel>>> responseCallback, boolean isDirty,
            String tag) {
        VolleyCallback<GenericResponse<ArrayList<NotificationModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<NotificationModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createNotificationListRequest(context, page,isDirty, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    
    }
    /**
     * The context parameter is not forwarded. The builder receives only the callback wrapper, so
     * the request carries no app state from here.
     */
    public void getCountryCode(Context context, ResponseCallback<GenericResponse<CountryCode>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<CountryCode>> myCallBack = new VolleyCallback<GenericResponse<CountryCode>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createCountryCodeRequest(myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Passes the caller's context as is, and the result is parsed as Logout.
     */
    public void logout(Context context, ResponseCallback<GenericResponse<Logout>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Logout>> myCallBack = new VolleyCallback<GenericResponse<Logout>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createLogoutRequest(context,myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * type, playOfflineStatus, keyword and languageId reach the builder in this exact order, and
     * matches come back as MediaModel items.
     */
    public void searchWithQuery(Context context, String type, int playOfflineStatus, String keyword, int languageId,ResponseCallback<GenericResponse<ArrayList<MediaModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<MediaModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<MediaModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createSearchRequest(context,type, playOfflineStatus, keyword, languageId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * The callback type is AutoCompleteSuggestions itself, not GenericResponse, so this answer is
     * parsed without the wrapper the other calls use. The context is not forwarded.
     */
    public void getAutoCompleteSuggestions(Context context, ResponseCallback<AutoCompleteSuggestions> responseCallback, String tag) {
        VolleyCallback<AutoCompleteSuggestions> myCallBack = new VolleyCallback<AutoCompleteSuggestions>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAutoCompleteSuggestionRequest( myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Same as the overload above, but also hands the CustomHeadRequest.HeaderListener to the
     * builder, after the two callback arguments.
     */
    public void getAutoCompleteSuggestions(Context context, ResponseCallback<AutoCompleteSuggestions> responseCallback
            , String tag, CustomHeadRequest.HeaderListener headerListener) {
        VolleyCallback<AutoCompleteSuggestions> myCallBack = new VolleyCallback<AutoCompleteSuggestions>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAutoCompleteSuggestionRequest( myCallBack, myCallBack,headerListener);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Passes the tag to VolleyManager to cancel requests still pending under it. It must be the
     * tag that was given when those requests were started.
     */
    public void cancelAllRequestsWithTag(Object tag) {
        mVolleyManager.cancelPendingRequests(tag);
    }

    
    /**
     * Reads the app's version name through Utils just before building the request, so the caller
     * never supplies it.
     */
    public void getAppUpdateStatus(Context context, ResponseCallback<GenericResponse<AppUpdateResponse>> responseCallback, String tag) {
        String versionNo = Utils.getApplicationVersionName(context);
        VolleyCallback<GenericResponse<AppUpdateResponse>> myCallBack = new VolleyCallback<GenericResponse<AppUpdateResponse>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAppUpdateStatusRequest(context, versionNo, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * The value stored as locationCode is the app version name from Utils, and it is what reaches
     * the builder as the second argument, ahead of type.
     */
    public void performGetThoughtForDayRequest(Context context, String type, ResponseCallback<GenericResponse<Story>> responseCallback, String tag) {
        String locationCode = Utils.getApplicationVersionName(context);
        VolleyCallback<GenericResponse<Story>> myCallBack = new VolleyCallback<GenericResponse<Story>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createThoughtForDayRequest(context, locationCode, type, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * The builder receives the version name read from Utils second and the caller's locationCode
     * fourth, placed between the two callback arguments.
     */
    public void getRenditionSongsList(Context context, String locationCode,ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        String locationCodeNew = Utils.getApplicationVersionName(context);
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().creatrMantraRenditionList(context, locationCodeNew,myCallBack,locationCode, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Needs neither Context nor any data. The builder receives only the callback wrapper.
     */
    public void getAccountKitCSRFCodeDetail(ResponseCallback<GenericResponse<AccountKitCSRFData>> serverListCallBack, String tag) {
        VolleyCallback<GenericResponse<AccountKitCSRFData>> myCallBack = new VolleyCallback<GenericResponse<AccountKitCSRFData>>(serverListCallBack);
        GsonRequest requestObject = RequestCreator.get().createAccountKitCSRFCodeRequest(myCallBack,myCallBack);        
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Forwards the token and its algorithm name with the application context, and the result is
     * parsed as AccountKitLoginResponse.
     */
    public void performAccountKitLogin(Context context, String accountKitToken, String accountKitTokenAlgo, ResponseCallback<GenericResponse<AccountKitLoginResponse>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<AccountKitLoginResponse>> myCallBack = new VolleyCallback<GenericResponse<AccountKitLoginResponse>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAccountKitLoginRequest(context.getApplicationContext(), accountKitToken, accountKitTokenAlgo, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Here the token comes before the context. The headers map and body string are forwarded as
     * given, and the result reuses the AccountKitLoginResponse model.
     */
    public void performFirebaseLogin(String firebaseToken, Context context, Map<String, String> headers, String body, ResponseCallback<GenericResponse<AccountKitLoginResponse>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<AccountKitLoginResponse>> myCallBack = new VolleyCallback<GenericResponse<AccountKitLoginResponse>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createFirebaseLoginRequest(context.getApplicationContext(),firebaseToken,headers,body,myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Sends type with the caller's context itself, and the result is parsed as
     * NotificationReadResponse.
     */
    public void performNotificationReadRequest(Context context, String type, ResponseCallback<GenericResponse<NotificationReadResponse>> responseCallback, String tag){
        VolleyCallback<GenericResponse<NotificationReadResponse>> myCallBack = new VolleyCallback<GenericResponse<NotificationReadResponse>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createNotificationReadRequest(context, type, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    
    /**
     * Uploads a File using the caller's context as is. The diamond lets the compiler infer the
     * VolleyCallback type from the field declaration.
     */
    public void postOfflineAnalyticFile(Context context,File file,ResponseCallback<GenericResponse<FileUploadResponse>>responseCallback, String tag) {
        VolleyCallback<GenericResponse<FileUploadResponse>> myCallBack=new VolleyCallback<>(responseCallback);
        GsonRequest requestObject=RequestCreator.get().createOfflineAnalyticUploadRequest(context,file,myCallBack,myCallBack);
        mVolleyManager.executeRequest(requestObject,tag);
    }


    /**
     * Sends subCategoryId, and the result reuses the DeityDetail model also used by
     * performGetDeityDetailRequest and performAolToolbarTitle.
     */
    public void performAolListing(Context context, String subCategoryId, ResponseCallback<GenericResponse<DeityDetail>> serverListCallBack, String tag) {
        VolleyCallback<GenericResponse<DeityDetail>> myCallBack = new VolleyCallback<GenericResponse<DeityDetail>>(serverListCallBack);
        GsonRequest requestObject = RequestCreator.get().createAolListingRequest(context.getApplicationContext(), subCategoryId,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Same shape as postOfflineAnalyticFile, but it calls the browsing upload builder; the
     * response type is FileUploadResponse in both.
     */
    public void postBrowsingAnalyticFile(Context context,File file,ResponseCallback<GenericResponse<FileUploadResponse>>responseCallback, String tag) {
        VolleyCallback<GenericResponse<FileUploadResponse>> myCallBack=new VolleyCallback<>(responseCallback);
        GsonRequest requestObject=RequestCreator.get().createBrowsingAnalyticUploadRequest(context,file,myCallBack,myCallBack);
        mVolleyManager.executeRequest(requestObject,tag);
    }

    
    /**
     * The Constants.ToolBarTitleApiType value is forwarded after subCategoryId, and the result is
     * parsed as DeityDetail.
     */
    public void performAolToolbarTitle(Context context,String subCategoryId, Constants.ToolBarTitleApiType apiType, ResponseCallback<GenericResponse<DeityDetail>> serverListCallBack, String tag) {
        VolleyCallback<GenericResponse<DeityDetail>> myCallBack = new VolleyCallback<GenericResponse<DeityDetail>>(serverListCallBack);
        GsonRequest requestObject = RequestCreator.get().createToolbarTitleRequest(context.getApplicationContext(), subCategoryId,apiType,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    
    
    /**
     * Forwards nextUrl with the caller's context as is, and the result is parsed as Pooja.
     */
    public void performPoojaDataRequest(Context context,String nextUrl, ResponseCallback<GenericResponse<Pooja>>responseCallback, String tag) {
        VolleyCallback<GenericResponse<Pooja>> myCallBack=new VolleyCallback<GenericResponse<Pooja>>(responseCallback);
        GsonRequest requestObject= RequestCreator.get().createPoojaDataRequest(context,nextUrl,myCallBack,myCallBack);
        mVolleyManager.executeRequest(requestObject,tag);
    }
    
    /**
     * Same arguments as performFetchSongsListRequest, but it calls the createAudioList builder.
     * Both return a list of SongModel.
     */
    public void performAudioListRequest(Context context, String nextUrl,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAudioList(context.getApplicationContext(),  nextUrl,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Passes the given url through, and the result is parsed as AolTabs.
     */
    public void performGetAolTabRequest(Context context,String url, ResponseCallback<GenericResponse<AolTabs>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<AolTabs>> myCallBack = new VolleyCallback<GenericResponse<AolTabs>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAolTabRequest(context.getApplicationContext(),  url, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * totalAlbum is the only int among the arguments, and it is forwarded after subcat, format and
     * langid.
     */
    public void performGetAolAlbumRequest(Context context,String subcat, String format, String langid,int totalAlbum, ResponseCallback<GenericResponse<ArrayList<Album>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Album>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Album>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAolAlbumList(context.getApplicationContext(),  subcat,format,langid,totalAlbum, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Mirrors performGetAolAlbumRequest with totalArtist in place of totalAlbum. The results still
     * use the Album model.
     */
    public void performGetAolArtistRequest(Context context,String subcat, String format, String langid,int totalArtist, ResponseCallback<GenericResponse<ArrayList<Album>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Album>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Album>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAolArtistList(context.getApplicationContext(),  subcat,format,langid,totalArtist, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Forwards nextUrl, subcat, albumId and playOffLine in this order, and the result is a list of
     * SongModel.
     */
    public void performAolSongsListRequest(Context context, String nextUrl,String subcat,String albumId,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAolAlbumSongsList(context.getApplicationContext(),  nextUrl,subcat,albumId,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Like performAolSongsListRequest, but adds langid before playOffLine and calls the artist
     * builder.
     */
    public void performFetchArtistSongsListRequest(Context context, String nextUrl,String subcat,String albumId,String langid,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createFetchArtistSongsList(context.getApplicationContext(),  nextUrl,subcat,albumId,langid,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Same argument order as performAolSongsListRequest, and the result is a list of Video.
     */
    public void getAlbumVideos(Context context, String nextUrl,String subcat,String albumId,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<Video>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Video>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Video>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createAlbumVideosRequest(context.getApplicationContext(),  nextUrl,subcat,albumId, playOffLine,myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Sends langId, nextUrl and type in this order, and accepts an Object tag, unlike its
     * String-tagged neighbours.
     */
    public void getArtistFilterByAlbum(Context context,String langId, String nextUrl,String type, ResponseCallback<GenericResponse<ArrayList<Deity>>> responseCallback, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<Deity>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Deity>>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().getFilterByAlbumRequest(context.getApplicationContext(), langId,  nextUrl, type, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }
    
    /**
     * Uses the same arguments as searchWithQuery but calls the album builder, so matches come back
     * as Album items.
     */
    public void searchWithQueryForAlbum(Context context, String type, int playOfflineStatus, String keyword, int languageId,ResponseCallback<GenericResponse<ArrayList<Album>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Album>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Album>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createSearchAlbumRequest(context,type, playOfflineStatus, keyword, languageId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * type comes before nextUrl here. playOffLine is forwarded last, before the callbacks.
     */
    public void getSpiritualVideos(Context context,String type, String nextUrl, int playOffLine,ResponseCallback<GenericResponse<ArrayList<Video>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<Video>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Video>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createSpiritualVideosRequest(context.getApplicationContext(), type, nextUrl, playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * The local wrapper is named serverListCallBack, but it plays the same double role as
     * myCallBack elsewhere. The url is forwarded unchanged.
     */
    public void performHoroscopeListing(Context context, String url, ResponseCallback<GenericResponse<Horoscope>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Horoscope>> serverListCallBack = new VolleyCallback<GenericResponse<Horoscope>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createHoroscopeListingRequest(context.getApplicationContext(), url,
                serverListCallBack, serverListCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * Sends nextUrl, and the result is parsed as Mahurat.
     */
    public void performMahuratListing(Context context, String nextUrl, ResponseCallback<GenericResponse<Mahurat>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Mahurat>> myCallBack = new VolleyCallback<GenericResponse<Mahurat>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createMahuratListingRequest(context.getApplicationContext(), nextUrl,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);

    }
    /**
     * Shares the Mahurat response model with performMahuratListing and differs only in the builder
     * it calls.
     */
    public void performPanchangaListing(Context context, String nextUrl, ResponseCallback<GenericResponse<Mahurat>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<Mahurat>> myCallBack = new VolleyCallback<GenericResponse<Mahurat>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createPanchangListingRequest(context.getApplicationContext(), nextUrl,
                myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);

    }

    
    /**
     * subCatId comes before nextUrl here, unlike most list methods where nextUrl comes first.
     */
    public void performFetchAMahuratSongsListRequest(Context context, String subCatId,String nextUrl,int playOffLine,
            ResponseCallback<GenericResponse<ArrayList<SongModel>>> responseCallback, String tag) {
        VolleyCallback<GenericResponse<ArrayList<SongModel>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<SongModel>>>(
                responseCallback);
        GsonRequest requestObject = RequestCreator.get().createFetchMahuratSongsList(context.getApplicationContext(),  subCatId,nextUrl,playOffLine, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    
    /**
     * Needs only the application context, and the result is a list of Deity, like
     * getMahuratFilter's siblings.
     */
    public void getMahuratFilter(Context context, ResponseCallback<GenericResponse<ArrayList<Deity>>> serverListCallBack, Object tag) {
        VolleyCallback<GenericResponse<ArrayList<Deity>>> myCallBack = new VolleyCallback<GenericResponse<ArrayList<Deity>>>(serverListCallBack);
        GsonRequest requestObject = RequestCreator.get().getMahuratFilterRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
    }

    /**
     * The callback uses the raw GenericResponse type, with no model argument, so only the outer
     * response is parsed. The String count and the boolean are forwarded in this order.
     */
    public void sendRateAndReviewStatus(Context context,String noOfTimesRemaining,boolean isRemindMeLaterShown, ResponseCallback<GenericResponse> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse> myCallBack = new VolleyCallback<GenericResponse>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createRateAndReviewStatusSendRequest(context.getApplicationContext(),noOfTimesRemaining,isRemindMeLaterShown, myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);
        
    }

    
    /**
     * Reads the rate-and-review state back as RateAndReviewData, the counterpart of
     * sendRateAndReviewStatus.
     */
    public void performRateAndReviewStatusRequest(Context context, ResponseCallback<GenericResponse<RateAndReviewData>> responseCallback,
            String tag) {
        VolleyCallback<GenericResponse<RateAndReviewData>> myCallBack = new VolleyCallback<GenericResponse<RateAndReviewData>>(responseCallback);
        GsonRequest requestObject = RequestCreator.get().createRateAndReviewStatusReceiveRequest(context.getApplicationContext(), myCallBack, myCallBack);
        mVolleyManager.executeRequest(requestObject, tag);

    }

    /**
     * Sends subId with the application context. Like sendRateAndReviewStatus it uses the raw
     * GenericResponse type, and its tag is an Object.
     */
    public void sendUserConcentToServer(Context context,String subId, ResponseCallback<GenericResponse> responseCallback, Object tag) {
        VolleyCallback<GenericResponse> myCallBack = new VolleyCallback<GenericResponse>(responseCallback);
        GsonRequest request = RequestCreator.get().createPaytmConsentUrlRequest(context.getApplicationContext(), subId, myCallBack, myCallBack);
        mVolleyManager.executeRequest(request, tag);
    }


}
