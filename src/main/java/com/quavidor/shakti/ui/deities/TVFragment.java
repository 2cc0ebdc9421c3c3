/*
 * Shows a deity's live TV channel: a thumbnail, the programme now playing and the one up next, an
 * inline player added when the user taps play, and cast controls when a cast session is already
 * playing this channel. The deity data is read from the arguments in onAttach, so instances must
 * come from create, and onStart, onResume and the click handlers all read it. Metadata refresh is
 * a self-rescheduling loop: onStart resets the delay to zero and schedules a task on a
 * single-thread executor. After that delay the task posts to the handler, which validates the
 * token and requests the metadata, and the response's remaining seconds become the next delay.
 * onStop cancels the pending task and the tagged requests, and onDestroy shuts the executor so
 * nothing more can be scheduled.
 */
package com.quavidor.shakti.ui.deities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.quavidor.shakti.R;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.DeityDetail;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.TvCastModel;
import com.quavidor.shakti.model.TvMeta;
import com.quavidor.shakti.model.TvModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.fragment.BasePlayerFragment;
import com.quavidor.shakti.ui.fragment.TextureVideoFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TVFragment extends BasePlayerFragment implements VideoPlayerEventsListener, View.OnClickListener {

    /**
     * Bundle key under which create stores the deity and onAttach reads it back.
     */
    private static final String DEITY_DATA = "deityData";

    /**
     * Tag of the child player fragment; addVideoFragment adds under it and getTVPlayerFragment
     * finds the player by it.
     */
    public static final String TV_FRAGMENT_TAG = "tv_player";
    /**
     * Used for logging and as the request tag, so stopMetaUpdate can cancel every metadata request
     * this fragment started.
     */
    private static final String TAG = TVFragment.class.getCanonicalName();

    private DeityDetail mDeityData;
    private TextureVideoFragment mTextureVideoFragment;

    private AnyFontTextView mTVTitle;
    private AnyFontTextView mArtistName;
    private AnyFontTextView mTVDescp;
    private AnyFontTextView mNextTitle;
    private AnyFontTextView mNextArtistName;
    private ImageButton mPlayTvBtn, mPlayCastTvBtn;
    private View mVideoProgress;

    private ImageView mThumbImage;
    private View mDivider;
    private AnyFontTextView mEmptyView;
    private LinearLayout mParentContainAllLayout;
    private RelativeLayout mTvCastContainer;

    /**
     * Delay in seconds before the next metadata fetch: zero at onStart, then the remaining seconds
     * of the current programme from each response.
     */
    private int mMetaUpdateInterval;
    /**
     * Handle of the single pending metadata task, kept so stopMetaUpdate can cancel it before a
     * new one is scheduled.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Bound to the looper of the thread that constructs the fragment; the executor task posts
     * through it rather than calling the network and view code from the executor thread.
     */
    private Handler mHandler = new Handler();
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateMeta();
        }
    };
    /**
     * One thread is enough because at most one delayed fetch is pending at a time; it is shut down
     * in onDestroy.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Receives configuration changes forwarded from the child player; it must be set before the
     * player reports one.
     */
    private VideoPlayerEventsListener mVideoPlayerEventsListener;

    /**
     * Id of the channel whose metadata is polled, taken from the deity's TV model in
     * fetchMetaData.
     */
    private String mTvId;
    /**
     * Set once a player has been added; pauseTv and setVisibilityToPlayer do nothing before that.
     */
    private boolean mTvAdded;
    private boolean mIsTvVisible;

    public TVFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the deity stored as a parcelable argument, so the framework can
     * recreate it with the same data through the empty constructor.
     */
    public static TVFragment create(DeityDetail deityData) {
        TVFragment fragment = new TVFragment();
        Bundle args = new Bundle();
        args.putParcelable(DEITY_DATA, deityData);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateMeta() {
        getTvMetaDetail();
    }


    /**
     * Does nothing when detached, offline or when the deity has no TV; otherwise validates the
     * session token first and only then requests the metadata. A failed validation logs the user
     * out and opens the login screen.
     */
    private void getTvMetaDetail() {
        if(getActivity() == null) {
            return;
        }

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            final TvModel tv = mDeityData.getTv();
            if(tv != null) {
                Log.d(TAG, "getTvMetaDetail()");

                RenewTokenManager.getInstance().validateToken(
                        getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                if(getActivity() == null) {
                                    return;
                                }
                                // The callback captures the TV id at request time, and the request
                                // carries TAG so stopMetaUpdate can cancel it.
                                NetworkManager.getInstance(getActivity())
                                        .performGetTvMetaDetailRequest(getActivity(), mTvId,
                                                new TvMetaResponseCallback(tv.getId()), TAG);
                            }

                            @Override
                            public void onFailed() {
                                if(getActivity() == null) {
                                    return;
                                }
                                launchLoginScreen();
                            }
                        }, TAG);

            }
        }
    }

    /**
     * Logs out through the host listener and then opens the login screen; used when token renewal
     * fails and when an unsubscribed user taps play.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Records the screen visit on each view creation, so returning to the fragment after its
        // view is destroyed logs another visit.
        DevoteTracker.get().logScreenVisits("TV Screen", null, true);
        View view = inflater.inflate(R.layout.fragment_tv, container, false);
        initUI(view);

        // Runs after initUI because it toggles views that initUI has just looked up.
        checkTvIsCasting(view);
        return view;
    }

    private void initUI(View view) {
        mTVTitle = (AnyFontTextView) view.findViewById(R.id.tv_current_playing_song_title);
        mArtistName = (AnyFontTextView) view.findViewById(R.id.tv_current_playing_singer_name);
        mTVDescp = (AnyFontTextView) view.findViewById(R.id.tv_current_playing_album_name);
        mNextTitle = (AnyFontTextView) view.findViewById(R.id.title_next);
        mNextArtistName = (AnyFontTextView) view.findViewById(R.id.artist_next);
        mThumbImage = (ImageView) view.findViewById(R.id.tv_thumb_image);
        mDivider = view.findViewById(R.id.divider_1);

        mEmptyView = (AnyFontTextView) view.findViewById(R.id.empty_view_tv_not_available);
        mParentContainAllLayout = (LinearLayout) view.findViewById(R.id.parent_layout_contain_all);
        mTvCastContainer = (RelativeLayout) view.findViewById(R.id.tv_cast_container);

        mPlayTvBtn = (ImageButton) view.findViewById(R.id.play_tv);
        mPlayTvBtn = (ImageButton) view.findViewById(R.id.play_tv);
        mPlayCastTvBtn = (ImageButton) view.findViewById(R.id.play_cast_tv);
        mVideoProgress = view.findViewById(R.id.video_progress);

        setThumbnailImage();
        mPlayTvBtn.setOnClickListener(this);
        mPlayTvBtn.setOnClickListener(this);
        mPlayCastTvBtn.setOnClickListener(this);

        // With no deity, no TV or an inactive TV, the whole content is replaced by the empty
        // message; buttons and thumbnail are still wired above.
        if (mDeityData == null || mDeityData.getTv() == null || !mDeityData.getTv().isActive()) {
            mParentContainAllLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    private void setThumbnailImage() {
        if (mDeityData == null)
            return;

        // Loads the deity thumbnail from its constructed URL with a fade-in, caching on disk both
        // the source and the transformed result.
        Glide.with(getActivity())
                .load(UrlConstants.getConstructedImageUrl(getActivity(), mDeityData.getThumbnail()))
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false in both callbacks leaves Glide's own handling in place,
                        // so the image or error state is still applied to the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                }).into(mThumbImage);
    }

    /**
     * Only when a cast session is connected, no inline player exists, and the media being cast is
     * a TV whose id equals this deity's TV id. Then the cast panel replaces the play button, its
     * icon follows the current cast status, and its text shows the deity name and device name.
     */
    private void checkTvIsCasting(View view) {
        if (VideoCastManager.getInstance().isConnected()) {
            if (mTextureVideoFragment != null) {
                return;
            }

            if (CastUtils.isCurrentCastingMediaIsTv()) {
                TvCastModel currentCastingTv = CastUtils.getCurrentCastingTv();
                if (currentCastingTv != null && currentCastingTv.getId() != null
                        && currentCastingTv.getId().equals(mDeityData.getTv().getId())) {
                    mTvCastContainer.setVisibility(View.VISIBLE);
                    mPlayTvBtn.setVisibility(View.GONE);
                    updatePlaybackState(VideoCastManager.getInstance().getPlaybackStatus(),
                            VideoCastManager.getInstance().getIdleReason());
                    ((AnyFontTextView) view.findViewById(R.id.chrome_cast_title))
                            .setText(mDeityData.getName());
                    ((AnyFontTextView) view
                            .findViewById(R.id.chrome_cast_sub_title))
                            .setText(String.format(getResources()
                                            .getString(R.string.casting),
                                    VideoCastManager.getInstance().getDeviceName()));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Redraws the notification badge on this fragment's view with the count pushed from the base
     * class.
     */
    @Override
    protected void updateNotificationCount(int notificationCount) {
        View view = getView();
        setNotificationCount(view, notificationCount);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onBookmarkedChanges(String videoId, boolean bookmarked) {

    }

    @Override
    protected void onFavoriteStatusChanged(String id, boolean favorite, boolean isAllDray) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
    }

    /**
     * Reads the arguments here so mDeityData is available before onCreateView builds the UI.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getArguments() == null) {
            return;
        }

        mDeityData = getArguments().getParcelable(DEITY_DATA);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A zero delay makes the first metadata fetch run immediately each time the fragment
        // starts.
        mMetaUpdateInterval = 0;
        fetchMetaData(mDeityData.getTv());
    }

    /**
     * A null TV model leaves mTvId unchanged and starts no polling. A non-empty id cancels any
     * pending fetch and schedules a new one; an empty id is stored but not polled.
     */
    private void fetchMetaData(TvModel tvModel) {
        if(tvModel == null) {
            return;
        }

        String tvId = tvModel.getId();
        if (!TextUtils.isEmpty(tvId)) {
            mTvId = tvId;
            stopMetaUpdate();
            scheduleMetaUpdate();
        }
        mTvId = tvId;
    }

    /**
     * Cancels first so two fetch chains never run side by side. The isShutdown check keeps
     * schedule from throwing RejectedExecutionException after onDestroy. Example: a delay of 95
     * posts the fetch 95 seconds later.
     */
    private void scheduleMetaUpdate() {
        stopMetaUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    },
                    mMetaUpdateInterval,
                    TimeUnit.SECONDS
            );

        }
    }

    /**
     * cancel(false) lets an already running task finish but stops a pending one; in-flight network
     * requests with this fragment's tag are dropped as well.
     */
    private void stopMetaUpdate() {
        if(mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }

    /**
     * A non-null result sets the next delay and reschedules before the id check, so polling
     * continues even when the UI is not updated. A null result from a failure or an invalid
     * response updates and reschedules nothing, so polling resumes only at the next onStart.
     */
    private void onMetaDataFetched(String tvId, TvMeta tvMeta) {
        if (tvMeta != null) {
            mMetaUpdateInterval = tvMeta.getBalanceSeconds();
            scheduleMetaUpdate();

            if (TextUtils.isEmpty(tvId)) {
                return;
            }

            // The p_ fields describe the programme now playing and the n_ fields the next one.
            mTVTitle.setText(tvMeta.getP_video_name());

            // Hide empty info.
            if (tvMeta.getP_artist_name().isEmpty() && tvMeta.getP_album_name().isEmpty()) {
                mArtistName.setVisibility(View.GONE);
                mTVDescp.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            } else {
                mDivider.setVisibility(View.VISIBLE);
                mArtistName.setVisibility(View.VISIBLE);
                mTVDescp.setVisibility(View.VISIBLE);
                mArtistName.setText(tvMeta.getP_artist_name());
                mTVDescp.setText(tvMeta.getP_album_name());
            }
            mNextTitle.setText(tvMeta.getN_video_name());
            mNextArtistName.setText(tvMeta.getN_artist_name());
        }
    }

    /**
     * Passes a null first argument, the given string as the video argument, an empty string for a
     * missing thumbnail or name, and two true flags. The player reports its events back to this
     * fragment.
     */
    private void addVideoFragment(String videoUrl) {
        mTextureVideoFragment = TextureVideoFragment.newInstance(null, videoUrl,
                null, true, true, TextUtils.isEmpty(mDeityData.getThumbnail()) ? "" : mDeityData.getThumbnail(),
                !TextUtils.isEmpty(mDeityData.getName()) ? mDeityData.getName() : "");
        mTextureVideoFragment.setVideoPlayerEventsListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.video_fragment_container,
                mTextureVideoFragment, TV_FRAGMENT_TAG).commit();
        // Marks that a player exists, so visibility changes and pauses are forwarded to it from
        // now on.
        mTvAdded = true;
        Log.d("TVStart", "TVStart");
    }

    public void setVideoPlayerEventsListener(VideoPlayerEventsListener listener) {
        this.mVideoPlayerEventsListener = listener;
    }


    /**
     * Forwards the player's configuration change to the outer listener without handling it here.
     */
    @Override
    public void onConfigurationChange(Configuration newConfig, int currentOrientation) {
        mVideoPlayerEventsListener.onConfigurationChange(newConfig, currentOrientation);
    }

    /**
     * isVisible is false while the fragment is hidden, for example by a hide transaction.
     * Observers are told the TV's state, the player is told too, and a hidden TV is paused as not
     * user-initiated. Only a visible resume logs the browse event with the deity name, id and the
     * tv tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded()) {
            return;
        }
        mIsTvVisible = isVisible();
        NotificationManager.getInstance().notifyObservers(mIsTvVisible ? Notification.TV_FRAGMENT_VISIBLE : Notification.TV_FRAGMENT_HIDDEN, null);
        setVisibilityToPlayer(mIsTvVisible);
        if (!isVisible()) {
            pauseTv(false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", mDeityData.getName());
            bundle.putString("ref_id", mDeityData.get_id());
            bundle.putString("tab_name", "tv");
            bundle.putString("screen_type", "deityDetail");

            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    /**
     * Looks the player up by tag rather than using mTextureVideoFragment, so it finds the instance
     * the child manager actually holds.
     */
    private void setVisibilityToPlayer(boolean visible) {
        if (!mTvAdded) {
            return;
        }
        TextureVideoFragment fragment = getTVPlayerFragment();
        if (fragment != null) {
            fragment.setTvVisibility(visible);
        }
    }

    private void pauseTv(boolean byUser) {
        if (!mTvAdded) {
            return;
        }
        TextureVideoFragment fragment = getTVPlayerFragment();
        if (fragment != null) {
            fragment.pauseVideo(byUser);
        }
    }

    private TextureVideoFragment getTVPlayerFragment() {
        return (TextureVideoFragment) getChildFragmentManager().findFragmentByTag(TV_FRAGMENT_TAG);
    }

    /**
     * Both buttons require a subscribed user; otherwise the user is logged out and sent to the
     * login screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_cast_tv: {
                if (Utils.getIsUserSubscribed(getActivity())) {
                    if (VideoCastManager.getInstance().isConnected()) {
                        try {
                            // Toggle between play and pause on the cast device
                            switch (VideoCastManager.getInstance().getPlaybackStatus()) {
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    VideoCastManager.getInstance().pause();
                                    break;
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    VideoCastManager.getInstance().play();
                                    break;
                            }
                        } catch (CastException e) {
                            e.printStackTrace();
                        } catch (TransientNetworkDisconnectionException e) {
                            e.printStackTrace();
                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    launchLoginScreen();
                }

                break;
            }
            case R.id.play_tv: {
                if (Utils.getIsUserSubscribed(getActivity())) {
                    TvModel tv = mDeityData.getTv();
                    if (tv != null) {
                        // Any current player is closed before the new one is added, and the play
                        // button hides itself once the TV starts.
                        closeVideoPlayer();
                        // The TV id, not a URL, is what is handed to the player as its video.
                        addVideoFragment(tv.getId());
                        view.setVisibility(View.GONE);
                    }
                } else {
                    launchLoginScreen();
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses as user-initiated whenever the fragment leaves the foreground.
        pauseTv(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling while not started; onStart restarts it with a zero delay.
        stopMetaUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow discards any pending fetch; the isShutdown check in scheduleMetaUpdate then
        // blocks any further scheduling.
        mExecutorService.shutdownNow();
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
    }

    /**
     * Ignored when no session is connected. If the session casts something other than a TV, the
     * cast panel is hidden and the plain play button comes back.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int playbackStatus, int idleReason) {
        if (VideoCastManager.getInstance().isConnected()) {
            if (CastUtils.isCurrentCastingMediaIsTv()) {
                updatePlaybackState(playbackStatus, idleReason);
            } else {
                hideCastView();
            }
        }
    }

    /**
     * Skipped when the fragment is not attached, since its views may not exist then.
     */
    public void hideCastView() {
        if (!isAdded()) {
            return;
        }
        mTvCastContainer.setVisibility(View.GONE);
        mPlayTvBtn.setVisibility(View.VISIBLE);
        mPlayTvBtn.setImageResource(R.drawable.video_play_button);
    }

    /**
     * Only PLAYING shows the pause icon. IDLE, PAUSED and BUFFERING show the play icon, and an
     * unknown status is only logged and leaves the button untouched.
     */
    private void updatePlaybackState(int playbackStatus, int idleReason) {
        switch (playbackStatus) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                updateCastPlayPauseButton(true, playbackStatus);
                break;

            case MediaStatus.PLAYER_STATE_IDLE:
                updateCastPlayPauseButton(false, playbackStatus);
                break;

            case MediaStatus.PLAYER_STATE_PAUSED:
                updateCastPlayPauseButton(false, playbackStatus);
                break;

            case MediaStatus.PLAYER_STATE_BUFFERING:
                updateCastPlayPauseButton(false, playbackStatus);
                break;

            default:
                Log.d(TAG, "State default : " + playbackStatus);
                break;
        }
    }

    /**
     * Icon and visibility are set independently: buffering and idle replace the button with the
     * progress view even though the play icon is set. For example, PAUSED shows the play button
     * and hides the progress view.
     */
    public void updateCastPlayPauseButton(boolean isPlaying, int playState) {

        if (isPlaying) {
            mPlayCastTvBtn.setImageResource(R.drawable.video_pause_button);
        } else {
            mPlayCastTvBtn.setImageResource(R.drawable.video_play_button);
        }

        if (playState == MediaStatus.PLAYER_STATE_BUFFERING || playState == MediaStatus.PLAYER_STATE_IDLE) {
            mVideoProgress.setVisibility(View.VISIBLE);
            mPlayCastTvBtn.setVisibility(View.GONE);
        } else {
            mVideoProgress.setVisibility(View.GONE);
            mPlayCastTvBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each response to the TV id captured when the request was made, not to the current
     * mTvId.
     */
    private class TvMetaResponseCallback implements ResponseCallback<GenericResponse<TvMeta>> {
        private String mTvId;

        public TvMetaResponseCallback(String tvId) {
            mTvId = tvId;
        }

        @Override
        public void success(GenericResponse<TvMeta> tvMetaGenericResponse) {
            // A null or invalid successful response is dropped without calling onMetaDataFetched,
            // so no next fetch is scheduled.
            if (tvMetaGenericResponse != null && tvMetaGenericResponse.isValidResponse()) {
                onMetaDataFetched(mTvId, tvMetaGenericResponse.getData());
            }
        }

        @Override
        public void failure(ErrorResponse errorResponse) {
            // Failures report null metadata, which onMetaDataFetched ignores.
            onMetaDataFetched(mTvId, null);
        }
    }

    /**
     * Uses the child fragment manager that holds the player and commitAllowingStateLoss so
     * removal still goes through after state has been saved.
     */
    public void removeTV() {
        if (mTextureVideoFragment != null) {
            // Without a host activity the child fragment manager cannot be used, so the player
            // reference is kept as it is.
            if (getActivity() == null) {
                return;
            }
            getChildFragmentManager().beginTransaction().remove(mTextureVideoFragment).commitAllowingStateLoss();
            // Clearing the reference lets checkTvIsCasting show the cast panel again on a later
            // view creation.
            mTextureVideoFragment = null;
            showBanner();
        }
    }

    /**
     * Restores the play button and thumbnail that starting the TV hid.
     */
    private void showBanner() {
        mPlayTvBtn.setVisibility(View.VISIBLE);
        mThumbImage.setVisibility(View.VISIBLE);
    }
}
