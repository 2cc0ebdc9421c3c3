/*
 * Shows one story's "thought of the day": it validates the session token, fetches the story by the
 * id passed to create, then draws the wallpaper image sharp in the foreground and blurred behind
 * it, and adds a play/pause button when the story carries a song. initializeUi starts the chain
 * validateToken → getThoughtForDayDeatils → handleThoughtForDayResponse, which fills mSong and
 * mWallpaper; the click handlers later read those fields to set, save or share the image or to
 * play the song. Saving and setting load a bitmap with Glide and hand it to SaveImage or
 * SetWallpaper, whose results come back through onWallpaperSaved and onWallpaperSet, where
 * mProgressDialog is closed. Network and Glide callbacks check isAdded or getActivity first
 * because they can arrive after the fragment has left its activity.
 */
package com.quavidor.shakti.ui.thought_of_day;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CustomProgressDialog;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Story;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.model.Wallpaper;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.WallpaperUtils.SaveImage;
import com.quavidor.shakti.ui.WallpaperUtils.SetWallpaper;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.interfaces.OnWallpaperStatusChangeListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements OnWallpaperStatusChangeListener because SaveImage and SetWallpaper are given this
 * fragment and report their outcome to onWallpaperSaved and onWallpaperSet.
 */
public class ThoughtOfDayFragment extends BasePlayerFragment implements OnWallpaperStatusChangeListener {

    private static final String TAG = ThoughtOfDayFragment.class.getName();
    /**
     * Header names used by downloadWallpaper; KEY_BEARER keeps its trailing space so appending the
     * access token yields "Bearer <token>".
     */
    private static final String KEY_AUTHORIZATION = "Authorization";
    private static final String KEY_LANGUAGE_PREFERED = "languagePrefered";
    private static final String KEY_BEARER = "Bearer ";
    private AnyFontTextView mEmptyTxtView;
    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout, mMenuContainer;
    private FrameLayout mThoughtForDayContainer;
    private ImageView mThoughtForDayBgImageView;
    private ImageView mBackgroundImageView;
    private MediaRouteButton mMediaRouteButton;
    private ImageView mImgPlayPause;
    /**
     * Set only when the response has a song with a non-empty id; while null,
     * onPlayPauseButtonClick and mediaControllerStateHandler return without doing anything.
     */
    private MediaModel mSong;
    /**
     * Null until a response with a wallpaper arrives; the set-wallpaper and download clicks return
     * early while it is null.
     */
    private Wallpaper mWallpaper;
    /**
     * Read from the arguments in onAttach, then used as the request id for the story and as
     * Story_ID in both analytics maps.
     */
    private String mStoryId;
    private BitmapPool mPool;
    private CustomProgressDialog mProgressDialog;
    /**
     * Filled when the foreground Glide load delivers its bitmap; it is the image that shareImage
     * writes out, so sharing before the load finishes has nothing to share.
     */
    private Bitmap mBackgroundImgBitmap;
    /**
     * Remembers the wallpaper handed to SaveImage so onWallpaperSaved can log the download event
     * for that same item.
     */
    private Wallpaper mWallpaperDownloaded = null;

    /**
     * Stores the id under "story_id", the key onAttach reads back; putting it in the arguments
     * bundle lets the id survive the fragment being recreated by the system.
     */
    public static ThoughtOfDayFragment create(String storyId) {
        ThoughtOfDayFragment fragment = new ThoughtOfDayFragment();
        Bundle extras = new Bundle();
        extras.putString("story_id", storyId);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thought_of_day, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initToolbar is what assigns mMediaRouteButton, so setMediaRouteButton must run after it
        // or it would receive null.
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        initToolbar(view);
        setMediaRouteButton(mMediaRouteButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so the browse event with screen type "shlokaOfDay" is logged each
        // time this fragment is attached with arguments.
        if (context != null) {
            Bundle extras = getArguments();
            if (extras != null) {
                mStoryId = extras.getString("story_id");
                Bundle bundle = new Bundle();
                bundle.putString("ref_id",mStoryId);
                bundle.putString("screen_type", "shlokaOfDay");
                AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
            }
        }
    }

    /**
     * Routes the back button to onClick, shows the search button and the notification badge, and
     * fills the badge with the count held by Utils.
     */
    private void initToolbar(View view) {
       ImageButton mBtnBack = view.findViewById(R.id.back_button);
       mBtnBack.setOnClickListener(this);
       View mBtnSearch = view.findViewById(R.id.search_button);
       mBtnSearch.setVisibility(View.VISIBLE);
       view.findViewById(R.id.notification_badge).setVisibility(View.VISIBLE);
        setNotificationCount(view, Utils.getNotificationCount(getActivity()));
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
    }

    /**
     * Creates the progress dialog for this activity and sends taps on the four action views (set,
     * download, share, play/pause) to onClick.
     */
    private void initUi(View view) {
        mProgressDialog=new CustomProgressDialog(getActivity(),true);
        mImgPlayPause = view.findViewById(R.id.play_pause_btn);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.thought_empty_layout_container);
        mEmptyTxtView = view.findViewById(R.id.empty_view);
        mBackgroundImageView = view.findViewById(R.id.thought_of_day_bg);
        mThoughtForDayContainer = view.findViewById(R.id.thought_for_day_container);
        mThoughtForDayBgImageView = view.findViewById(R.id.thought_background_image);
        mMenuContainer = view.findViewById(R.id.thought_menu_conatiner);
        view.findViewById(R.id.set_wallpaper_container).setOnClickListener(this);
        view.findViewById(R.id.download_icon_container).setOnClickListener(this);
        view.findViewById(R.id.share_icon_container).setOnClickListener(this);
        view.findViewById(R.id.play_pause_btn).setOnClickListener(this);
        mPool = Glide.get(getActivity()).getBitmapPool();
    }

    /**
     * Hides the spinner and empty layout, then loads the image into the foreground view while
     * loadBlurImage fills the backdrop from the same URL.
     */
    private void loadBackgroundImage(String imageUrl) {
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.placeholder(R.drawable.shakti_default);
            // DiskCacheStrategy.ALL keeps both the fetched data and transformed results on disk,
            // which lets the blurred load of the same URL reuse what this load fetched.
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .asBitmap()
                    .apply(options)
                    .load(imageUrl)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(new BitmapImageViewTarget(mThoughtForDayBgImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Keeps the delivered bitmap before showing it, so a later share uses
                            // exactly the image that is on screen.
                            mBackgroundImgBitmap = resource;
                            super.setResource(resource);
                        }
                    });
        loadBlurImage(imageUrl);
    }

    private void loadBlurImage(String imageUrl) {
        // 10-inch tablets blur with radius 10 and sampling 2 (the bitmap is downscaled by 2 before
        // blurring); other devices use radius 5 with sampling 1, i.e. no downscale.
        if (Utils.is10InchTablet(getActivity())) {
            RequestOptions options = new RequestOptions();
            options.transform(new BlurTransformation(10, 2));
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load(imageUrl)
                    .apply(options)
                    .into(mBackgroundImageView);
        } else {
            RequestOptions options = new RequestOptions();
            options.transform(new BlurTransformation(5, 1));
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load(imageUrl)
                    .apply(options)
                    .into(mBackgroundImageView);
        }
    }

    /**
     * Reports no initial delay to the base class.
     */
    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Badge updates can arrive after detachment; without this guard getView and getString
        // would be used with no activity.
        if (getActivity() == null) {
            return;
        }
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * No deep-link handling on this screen.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle info) {

    }

    @Override
    protected void initializeUi() {
        // initializeUi can be reached when the fragment is no longer added; the guard keeps the
        // token and network chain from starting then.
        if (!isAdded()) {
            return;
        }
        //check token and load background image
        validateToken();
    }

    /**
     * No-op overrides: this screen follows only audio playback through onMetadataChanged and
     * onPlaybackStateChanged, so download, video, favorite and bookmark callbacks are ignored.
     */
    @Override
    protected void onDownloadStatusChanged(Notification msg) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int oldState, int newState) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat video) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {

    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean newMedia) {

    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean status) {

    }

    /**
     * Offline, the content is replaced by the empty layout plus an alert and no request is made;
     * online, a valid token leads to the story fetch and a failed one logs the user out and opens
     * the login screen.
     */
    private void validateToken() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getThoughtForDayDeatils();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    launchLoginScreen();
                }
            }, ThoughtOfDayFragment.TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mThoughtForDayContainer.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Checks connectivity again because time may have passed while the token was validated;
     * success goes to handleThoughtForDayResponse and failure hides the spinner and shows the
     * error state.
     */
    private void getThoughtForDayDeatils() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).performGetThoughtForDayRequest(getActivity(), mStoryId, new ResponseCallback<GenericResponse<Story>>() {
                @Override
                public void success(GenericResponse<Story> response) {
                    if (!isAdded()) {
                        return;
                    }
                    handleThoughtForDayResponse(response);
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    handleFailureResponse(error);
                }
            }, ThoughtOfDayFragment.TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mThoughtForDayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Picks what to show from the story. The title needs a non-empty song name; otherwise the app
     * name string is shown. The branches then run in order: a wallpaper-only story (no song,
     * thumbnail present) shows the image and hides play; a story with neither a song id nor a
     * thumbnail shows the empty layout; a song with an id shows play plus the image and menu if
     * the wallpaper has an id, or play alone if not; anything left, e.g. a song with an empty id
     * and thumbnail "a.jpg", shows the image without play.
     */
    private void handleThoughtForDayResponse(GenericResponse<Story> response) {
        if (getView() == null) {
            return;
        } else {
            AnyFontTextView mToolbarTitle = getView().findViewById(R.id.tool_bar_title);
            if (response != null && response.getData() != null && response.getData().getSong() != null && !TextUtils.isEmpty(response.getData().getSong().getName())) {
                String title = response.getData().getSong().getSongStory().getName();
                // The title is taken from the song's story record and also stored in mStoryName,
                // which logWallpaperDownloadEvent reads later.
                mToolbarTitle.setText(mStoryName = title);
                logScreenVisitAnalyticsEvent(mStoryName);
            } else {
                mToolbarTitle.setText(getString(R.string.shakti));
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mThoughtForDayContainer.setVisibility(View.VISIBLE);
            if (response != null && response.getData() != null) {
                if (response.getData().getSong() == null && response.getData().getWallpaper() != null && response.getData().getWallpaper().getThumbnail() != null) {
                    mWallpaper = response.getData().getWallpaper();
                    loadBackgroundImage(UrlConstants.getConstructedImageUrl(getActivity(), response.getData().getWallpaper().getThumbnail()));
                    mImgPlayPause.setVisibility(View.GONE);
                } else if((response.getData().getSong() == null || TextUtils.isEmpty(response.getData().getSong().getId())) && (response.getData().getWallpaper() == null || TextUtils.isEmpty(response.getData().getWallpaper().getThumbnail()))){
                    mThoughtForDayContainer.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else if (response.getData().getSong() != null && !TextUtils.isEmpty(response.getData().getSong().getId())) {
                    if (response.getData().getWallpaper() != null && !TextUtils.isEmpty(response.getData().getWallpaper().getWallpaperId())) {
                            // The menu (set, download, share) is shown only when the wallpaper has
                            // an id, since the download call needs that id.
                            mMenuContainer.setVisibility(View.VISIBLE);
                            loadBackgroundImage(UrlConstants.getConstructedImageUrl(getActivity(), response.getData().getWallpaper().getThumbnail()));
                            mSong = response.getData().getSong();
                            mWallpaper = response.getData().getWallpaper();
                            // Sets the play/pause icon right away from the controller's current
                            // state for this song, so a song already playing shows the pause icon.
                            mediaControllerStateHandler();
                    } else {
                        mThoughtForDayContainer.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        mMenuContainer.setVisibility(View.GONE);
                        mSong = response.getData().getSong();
                        mediaControllerStateHandler();
                        // Passing null still resets the views and runs the blur load; Glide treats
                        // a null model as a failed load, so the foreground keeps its
                        // shakti_default placeholder.
                        loadBackgroundImage(null);
                    }
                } else {
                    mThoughtForDayContainer.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    mImgPlayPause.setVisibility(View.GONE);
                    mWallpaper = response.getData().getWallpaper();
                    mMenuContainer.setVisibility(View.VISIBLE);
                    loadBackgroundImage(UrlConstants.getConstructedImageUrl(getActivity(), response.getData().getWallpaper().getThumbnail()));
                }
            } else {
                // A null response or null data falls here, replacing the content with the "no
                // data" message.
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyTxtView.setText(R.string.no_data_to_display);
                mThoughtForDayContainer.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Logs a screen visit for this story; it is reached only when the response provided a title.
     */
    private void logScreenVisitAnalyticsEvent(String storyName) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Story_ID", mStoryId);
        eventData.put("Story_Name", storyName);
        DevoteTracker.get().logScreenVisits("Special_Edition",eventData,true);
    }
    /**
     * A server-supplied debug message goes straight into the empty view; without one, an alert is
     * shown and the generic "no data" text is used. Both paths swap the content for the empty
     * layout.
     */
    private void handleFailureResponse(ErrorResponse error) {
        if (error != null && error.isErrorResponseAvailable()) {
            mEmptyTxtView.setText(error.meta.debugMessage);
        } else {
            showMessage(getString(R.string.error), getString(R.string.failed_to_get_data));
            mEmptyTxtView.setText(R.string.no_data_to_display);
        }
        mThoughtForDayContainer.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the host's showAlert with a single OK button whose action does nothing.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
            }
        }, null, false);

    }

    /**
     * Logs out through the host before opening LoginActivity; this screen is not finished.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Set-wallpaper and download do nothing until mWallpaper exists, e.g. before the response or
     * for a song-only story. Users who are not subscribed are logged out and sent to login for
     * every action except back. Share and play have no wallpaper check here: share depends on the
     * cached bitmap and play on mSong.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.set_wallpaper_container:
                if (null == mWallpaper) {
                    return;
                }
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    setWallpaper();
                }
                break;
            case R.id.download_icon_container:
                if (null == mWallpaper) {
                    return;
                }
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    saveWallpaper();
                }
                break;
            case R.id.share_icon_container:
                if (!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    shareImage();
                }
                break;
            case R.id.play_pause_btn:
                if(!Utils.getIsUserSubscribed(getActivity())) {
                    launchLoginScreen();
                } else {
                    onPlayPauseButtonClick();
                }
                break;
        }
    }

    /**
     * Request code 127 marks a share so onRequestPermissionsResult can resume it after the user
     * grants storage access; saving uses 124.
     */
    private void shareImage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 127);
        } else {
            validateTokenAndShareImage();
        }
    }

    /**
     * Writes the cached bitmap to the media store through getImageUri and offers the resulting
     * content Uri in a chooser. A null Uri, from no bitmap yet or a failed insert, shows a toast
     * instead. The rate-and-review notification is posted in both cases.
     */
    private void validateTokenAndShareImage() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        final Uri uri = getImageUri(getActivity(), mBackgroundImgBitmap);
        if (uri == null) {
            Toast.makeText(getActivity(), "Cannot share this image.", Toast.LENGTH_LONG).show();
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
        NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * insertImage adds the bitmap to the device's image collection under the title "Thought_image"
     * and returns its content URI string, so each share adds a new entry. Any exception, such as
     * one from a null bitmap or from parsing a null path, makes the method return null.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Thought_image", "Thought_image");
            return Uri.parse(path);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Request code 124 marks a save so the permission result can resume it.
     */
    private void saveWallpaper() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 124);
        } else {
            validateTokenAndGetWallpaperUrl();
        }
    }

    /**
     * Resumes the pending save or share only if the first result is a grant; the length check
     * covers an interrupted request that returns no results, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            validateTokenAndGetWallpaperUrl();
        } else if (requestCode == 127 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            validateTokenAndShareImage();
        }
    }

    /**
     * Shows the "saving image" dialog before the async chain starts; the failure paths below close
     * it, and a finished save closes it in onWallpaperSaved. When offline no dialog is shown, only
     * a toast.
     */
    private void validateTokenAndGetWallpaperUrl() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showProgressDialog(getString(R.string.saving_image));
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getWallapeprDownloadUrl(mWallpaper);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    launchLoginActivity();
                }
            }, ThoughtOfDayFragment.TAG);
        } else {
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.check_internet_connection_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as launchLoginScreen: log out through the host, then start LoginActivity.
     */
    private void launchLoginActivity() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Asks the server for a download URL for the wallpaper id. A usable, non-empty URL is passed
     * to downloadWallpaper, which keeps the dialog open; every other outcome here closes it and
     * shows a toast.
     */
    private void getWallapeprDownloadUrl(final Wallpaper wallpaper) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            NetworkManager.getInstance(getActivity()).getWallpaperDownloadUrl(getActivity(), wallpaper.getWallpaperId(), new ResponseCallback<GenericResponse<Wallpaper>>() {
                @Override
                public void success(GenericResponse<Wallpaper> result) {
                    if (!isAdded()) {
                        return;
                    }
                    // The checks short-circuit in order, so getData is read only after the result
                    // is non-null and reports itself valid.
                    if (result == null || !result.isValidResponse() || TextUtils.isEmpty(result.getData().getImageURL())) {
                        dismissDialog();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_save_wallpaper), Toast.LENGTH_SHORT).show();
                    } else {
                        downloadWallpaper(wallpaper, result.getData().getImageURL());
                    }
                }

                @Override
                public void failure(ErrorResponse error) {
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_SHORT).show();
                }
            }, ThoughtOfDayFragment.TAG);
        } else {
            dismissDialog();
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.check_internet_connection_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the full-size image with the user's credentials and passes it to SaveImage.
     */
    private void downloadWallpaper(final Wallpaper wallpaper, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Encodes spaces so Glide gets a well-formed URL, e.g. "my wall.jpg" becomes
            // "my%20wall.jpg"; other characters are left as they are.
            url = url.replaceAll(" ", "%20");
        }
        final String language = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(), "languageSettings");
        // The request carries "Bearer <access token>" and the saved language setting, falling back
        // to "en" when none is stored.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader(KEY_AUTHORIZATION, KEY_BEARER + PreferenceUtils.getAccessToken(getActivity().getApplicationContext()))
                .addHeader(KEY_LANGUAGE_PREFERED, TextUtils.isEmpty(language) ? "en" : language)
                .build());
        // Loading with the application context ties the request to the application rather than to
        // this fragment, and SIZE_ORIGINAL keeps the saved file at the image's full resolution
        // instead of a view size.
        Glide.with(getActivity().getApplicationContext())
                .asBitmap()
                .load(glideUrl)
                .into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (getActivity() == null) {
                            return;
                        }
                        ContentResolver cr = getActivity().getContentResolver();
                        // Set before SaveImage starts so onWallpaperSaved knows which wallpaper to
                        // log.
                        mWallpaperDownloaded = wallpaper;
                        new SaveImage(resource, wallpaper, cr, ThoughtOfDayFragment.this).execute();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (getActivity() == null) {
                            return;
                        }
                        dismissDialog();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_save_wallpaper), Toast.LENGTH_SHORT).show();
                    }

                    // Nothing to release: the bitmap has already been handed to SaveImage.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Id of the wallpaper most recently requested by setWallpaper; the bitmap callback compares it
     * with mWallpaper's current id so an image that arrives after mWallpaper changed is not
     * applied.
     */
    String currentlySetWallpaperId = "";

    /**
     * Loads the thumbnail URL, not the authenticated download URL, at original size and hands the
     * bitmap to SetWallpaper with the system WallpaperManager; onWallpaperSet closes the dialog
     * and reports the outcome.
     */
    private void setWallpaper() {
        showProgressDialog(getString(R.string.setting_wallpaper));
        currentlySetWallpaperId = mWallpaper.getWallpaperId();
        if(currentlySetWallpaperId == null){
            return;
        }
        Glide
                .with(getActivity().getApplicationContext())
                .asBitmap()
                .load(UrlConstants.getConstructedImageUrl(getActivity(), mWallpaper.getThumbnail()))
                .into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        if (getActivity() == null) {
                            return;
                        }
                        //prevent set different wallpaper.
                        if(mWallpaper.getWallpaperId().equals(currentlySetWallpaperId)){
                            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity());
                            new SetWallpaper(myWallpaperManager,ThoughtOfDayFragment.this).execute(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (getActivity() == null) {
                            return;
                        }
                        dismissDialog();
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * The dialog is created in initUi and is only usable while an activity exists, hence both
     * checks.
     */
    private void showProgressDialog(String msg) {
        if (getActivity() != null && mProgressDialog != null) {
            mProgressDialog.showDialog(msg);
        }
    }

    private void dismissDialog() {
        if (getActivity() != null && mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
    }

    /**
     * Closes any open dialog so it does not stay on screen after the fragment leaves its activity;
     * onDestroy does the same.
     */
    @Override
    public void onDetach() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
        super.onDetach();
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metaData) {
        // Null metadata is ignored; any other change refreshes the play/pause icon.
        if (null == metaData) {
            return;
        }
        mediaControllerStateHandler();
    }

    /**
     * Every playback state change refreshes the icon, e.g. PLAYING switches it to the pause image.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mediaControllerStateHandler();
    }

    /**
     * Acts on the controller's state. While playing or buffering, if this song is the current one
     * it pauses; otherwise it starts this song. From none, stopped, paused, error or state 777 it
     * starts this song. Other states do nothing, as does a missing playback state. Playback always
     * uses a one-item queue holding just this song.
     */
    public void onPlayPauseButtonClick() {
        if(mSong == null){
            return;
        }
        PlaybackStateCompat stateCompat = getPlaybackState();
        if (stateCompat == null) {
            return;
        }
        ArrayList<MediaModel> audioList = getOnlyAudios(mSong, mSong.getId());
        switch (stateCompat.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mSong.getId())) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mSong.getId())) {
                        playFromMediaId(audioList, mSong.getId(), false);
                    }
                }
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777: // app-specific player state
                if (!TextUtils.isEmpty(mSong.getId())) {
                    playFromMediaId(audioList, mSong.getId(), false);
                }
                break;
        }
    }

    /**
     * Wraps the single media item in a new list, the queue shape playFromMediaId takes here.
     */
    private ArrayList<MediaModel> getOnlyAudios(MediaModel media, String mediaId) {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(media);
        return list;
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
        super.onDestroy();
    }


    /**
     * Closes the dialog and shows the outcome. On success it also posts the rate-and-review
     * notification and logs the download for the wallpaper stored in mWallpaperDownloaded.
     */
    @Override
    public void onWallpaperSaved(Boolean wallpaperSaved) {
        if (getActivity() == null) {
            return;
        }
        dismissDialog();
        if (wallpaperSaved) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wallpaper_saved_successfully), Toast.LENGTH_SHORT).show();
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG,null);
            if (null != mWallpaperDownloaded) {
                logWallpaperDownloadEvent(mWallpaperDownloaded);
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_save_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mStoryName is null here if the story response had no song name, since only that path assigns
     * it.
     */
    private void logWallpaperDownloadEvent(Wallpaper wallpaper) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Wallpaper_ID", wallpaper.getWallpaperId());
        eventData.put("Wallpaper_Name", wallpaper.getName());
        eventData.put("Story_ID", mStoryId);
        eventData.put("Story_Name", mStoryName);
        DevoteTracker.get().logEvent("Wallpaper_Download", "Wallpaper_Downloaded", "", eventData, true);
    }

    /**
     * Title of the story, assigned in handleThoughtForDayResponse and read by
     * logWallpaperDownloadEvent.
     */
    private String mStoryName;

    /**
     * Closes the dialog opened by setWallpaper and shows a success or failure toast.
     */
    @Override
    public void onWallpaperSet(Boolean wallpaperSet) {
        if (getActivity() == null) {
            return;
        }
        dismissDialog();
        if (wallpaperSet) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wallpaper_has_been_set_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.failed_to_set_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps this song's playback state to the button. Buffering hides the button and shows
     * mProgressBar, the same spinner used while the story loads. Playing shows the pause image;
     * none, stopped, paused and error show the play image. Any other state shows play and leaves
     * the spinner as it was.
     */
    private void mediaControllerStateHandler() {
        if(mSong == null){
            return;
        }
        int playerState = getAudioPlayerState(mSong);
        Log.d(TAG, "state " + playerState);
        switch (playerState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                mProgressBar.setVisibility(View.GONE);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mImgPlayPause.setImageResource(R.drawable.play_button_large);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                mProgressBar.setVisibility(View.GONE);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mImgPlayPause.setImageResource(R.drawable.pause_button_large);
                break;
            case PlaybackStateCompat.STATE_ERROR:
                mProgressBar.setVisibility(View.GONE);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mImgPlayPause.setImageResource(R.drawable.play_button_large);
                break;
            default:
                mImgPlayPause.setVisibility(View.VISIBLE);
                mImgPlayPause.setImageResource(R.drawable.play_button_large);
        }
    }

    /**
     * Returns the controller's state only when its current media id equals this song's id;
     * otherwise STATE_NONE. For example, with the controller playing "x" and mSong's id "y", the
     * result is STATE_NONE and this screen shows the play image.
     */
    private int getAudioPlayerState(MediaModel model) {
        MediaControllerCompat mediaController = getMediaController();
        int state = PlaybackStateCompat.STATE_NONE;
        if (null == mediaController || null == mediaController.getMetadata()) {
            return state;
        }
        String currentMediaId = mediaController.getMetadata().getDescription().getMediaId();
        if (currentMediaId != null && model.getId() != null && currentMediaId.equals(model.getId())) {
            state = mediaController.getPlaybackState().getState();
        }
        return state;
    }

}
