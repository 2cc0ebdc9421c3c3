/*
 * Shows radio playback in a sliding panel, as a collapsed mini bar or an expanded player with a
 * toolbar, the current and up-next song, album art and a background image. Media session callbacks
 * from the base class drive it. A metadata change looks up the Bhajan in MusicProvider and shows
 * its cached meta, and a playback state change swaps the play/pause icons and loading wheels. On
 * start, or when a different bhajan begins, it polls the server for the song on air: a
 * single-thread scheduler waits mMetaUpdateInterval seconds, then posts the fetch to mHandler.
 * Each valid response sets the next delay from its balance seconds, stores the meta in
 * MusicProvider and sends a command to the media controller. Polling is cancelled on stop or hide,
 * and the scheduler is shut down on destroy.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.BhajanMediaMetadata;
import com.quavidor.shakti.model.BhajanMeta;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.SlidingPanelController;
import com.quavidor.shakti.ui.SlidingPanelListener;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The host context must implement SlidingPanelController, which onAttach enforces. As a
 * SlidingPanelListener the fragment also receives the panel's expand, collapse and slide events.
 */
public class RadioMiniPlayerFragment extends BasePlayerFragment implements View.OnClickListener, SlidingPanelListener {

    private static final String TAG = RadioMiniPlayerFragment.class.getSimpleName();

    private TextView mTitleSmall;
    private TextView mArtistSmall;
    private ImageButton mPlayPause;
    private ProgressWheel mLoading;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private ImageView mImageSmall;

    private TextView mTitleLarge;
    private TextView mArtistLarge;
    private ImageButton mPlayPauseLarge;
    private Drawable mPlayDrawableLarge;
    private Drawable mPauseDrawableLarge;
    private ProgressWheel mLoadingLarge;
    private ImageView mGenericBG;

    private SlidingPanelController mSlidingPanelController;
    private boolean mIsExpanded;
    private ImageView mImageNext;
    private TextView mArtistNext;
    private TextView mTitleNext;
    private TextView mToolbarTitle;
    private AnyFontTextView mCastDeviceName;
    private MediaRouteButton mMediaRouteButton;
    private String mBhajanId;

    /**
     * Delay in seconds before the next meta poll, where 0 means fetch at once. It is reset to 0 on
     * start and when a new bhajan id appears, then set from each response's balance seconds.
     */
    private long mMetaUpdateInterval = 0;

    /**
     * The scheduler thread posts fetches here, so they run on the looper of the thread that
     * constructed the fragment rather than on the executor thread.
     */
    private Handler mHandler = new Handler();

    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateMeta();
        }
    };

    /**
     * This thread only times the poll and hands the fetch to mHandler. After onDestroy shuts it
     * down, scheduleMetaUpdate schedules nothing.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the pending poll so stopMetaUpdate can cancel it. Because scheduleMetaUpdate cancels
     * before scheduling, at most one poll is tracked here at a time.
     */
    private ScheduledFuture<?> mScheduleFuture;

    private void updateMeta() {
        getBhajanMetaDetail();
    }

    /**
     * When offline this does nothing, and no further poll is scheduled until fetchMetaData runs
     * again. The playing id is captured before the asynchronous token check so the callback can
     * compare it with whatever is active when the response arrives. The request itself is made for
     * mBhajanId.
     */
    private void getBhajanMetaDetail() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            final String currentPlaying = getCurrentPlayingId();
            Log.d(TAG, "getBhajanMetaDetail()");
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The token check completes later, so the fragment may have been detached by
                    // then and getActivity() could be null.
                    if (!isAdded()) return;
                    NetworkManager.getInstance(getActivity()).performGetBhajanMetaDetailRequest(getActivity(),
                            mBhajanId, new BhajanMetaResponseCallback(currentPlaying), TAG);

                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    // A token that cannot be renewed ends the session: the listener logs out, then
                    // the login screen opens.
                    launchLoginScreen();
                }
            }, TAG);
        }
    }

    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Its mBhajanId shadows the fragment's field. Here it holds the id that was playing when the
     * request started, because the playing item may change before the response returns.
     */
    private class BhajanMetaResponseCallback implements ResponseCallback<GenericResponse<BhajanMeta>> {

        private String mBhajanId;

        public BhajanMetaResponseCallback(String bhajanId) {
            this.mBhajanId = bhajanId;
        }

        @Override
        public void success(GenericResponse<BhajanMeta> response) {
            // The response can arrive after the fragment is detached from its activity.
            if (getActivity() == null) return;
            // A missing or invalid response is dropped without rescheduling, so polling pauses
            // until fetchMetaData is called again.
            if (response == null || !response.isValidResponse()) {
                return;
            }
            onMetaDataFetched(mBhajanId, response.getData());
        }

        @Override
        public void failure(ErrorResponse errorResponse) { }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle bundle) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int which) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This records a Radio screen visit each time the view is created, not only once per
        // fragment.
        DevoteTracker.get().logScreenVisits("Radio", null, true);
        final View v = inflater.inflate(R.layout.radio_mini_player_fragment, container, false);
        initView(v);
        return v;
    }

    private void initView(View root) {
        //Top tool bar views
        mToolbarTitle = (TextView) root.findViewById(R.id.tool_bar_title);
        ImageButton backButton = (ImageButton) root.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        //Mini player views
        mTitleSmall = (TextView) root.findViewById(R.id.title_small);
        mArtistSmall = (TextView) root.findViewById(R.id.artist_small);
        mPlayPause = (ImageButton) root.findViewById(R.id.play_pause);
        mLoading = (ProgressWheel) root.findViewById(R.id.progressbar_mini);
        mImageSmall = (ImageView) root.findViewById(R.id.art_image_small);

        // The mini and large players use separate icon pairs, and updatePlaybackState chooses one
        // icon from each pair.
        mPauseDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.pause_icon);
        mPlayDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.play_icon);
        mPlayPause.setOnClickListener(this);

        //Large player views
        mTitleLarge = (TextView) root.findViewById(R.id.mini_player_title);
        mArtistLarge = (TextView) root.findViewById(R.id.mini_player_artist);
        mPlayPauseLarge = (ImageButton) root.findViewById(R.id.play_pause_large);
        mLoadingLarge = (ProgressWheel) root.findViewById(R.id.progressbar_large);
        mPauseDrawableLarge = ActivityCompat.getDrawable(getActivity(), R.drawable.pause_button_radio);
        mPlayDrawableLarge = ActivityCompat.getDrawable(getActivity(), R.drawable.play_button_radio);
        mPlayPauseLarge.setOnClickListener(this);
        //Media route button
        mMediaRouteButton = (MediaRouteButton) root.findViewById(R.id.media_route_button);
        mCastDeviceName = (AnyFontTextView) root.findViewById(R.id.cast_device_name);
        setMediaRouteButton(mMediaRouteButton);

        //Up next bhajan views
        mTitleNext = (TextView) root.findViewById(R.id.title_next);
        mArtistNext = (TextView) root.findViewById(R.id.artist_next);
        mImageNext = (ImageView) root.findViewById(R.id.up_next_image);

        mGenericBG = (ImageView) root.findViewById(R.id.radio_player_generic_bg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The rethrown exception names the offending context so a wrong host fails at attach time,
        // not later when the panel is collapsed.
        try {
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SlidingPanelController");
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    public void onConnected() {
        super.onConnected();
        Log.d(TAG, "onConnected(): Hidden: " + isHidden());
    }
    /**
     * Only items that MusicProvider holds as BhajanMediaMetadata with a non-null Bhajan update the
     * UI. Others return early. The toolbar shows the bhajan name upper-cased. When the id differs
     * from mBhajanId (for example null on first play, or a new station), the interval is reset to
     * 0 so the first fetch runs at once. The same id does not restart polling. Cached meta from
     * the provider is shown right away, before any fetch returns.
     */
    private void updateMediaDescription(MediaDescriptionCompat description) {
        if (description == null || getActivity() == null) {
            return;
        }
        Log.d(TAG, "updateMediaDescription called ");
        String mediaId = description.getMediaId();
        final DevoteMediaMetadata mediaMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        final BhajanMediaMetadata bhajanMeta = mediaMetaData instanceof BhajanMediaMetadata ? (BhajanMediaMetadata) mediaMetaData : null;
        if (bhajanMeta == null) {
            return;
        }
        Bhajan bhajan = (Bhajan) bhajanMeta.getMediaItem();
        if (bhajan == null) {
            return;
        }

        if (!TextUtils.isEmpty(bhajan.getBhajanName())) {
            mToolbarTitle.setText(bhajan.getBhajanName().toUpperCase());
        }

        Log.d(TAG, "updateMediaDescription : " + bhajan.getId() + " " + mBhajanId);
        // Comparing with mBhajanId keeps repeated metadata callbacks for the same bhajan from
        // cancelling and restarting the pending poll.
        if (!TextUtils.isEmpty(bhajan.getId()) && !bhajan.getId().equals(mBhajanId)) {
            mMetaUpdateInterval = 0;
            fetchMetaData(bhajan.getId());
        }

        setBhajanDetailsUi(bhajan.getBhajanMeta(), bhajan.getRadioBackground());
        setCastDeviceName();
    }

    /**
     * Null meta blanks every text field and makes the small artist line visible again, since a
     * previous meta may have hidden it.
     */
    private void setBhajanDetailsUi(BhajanMeta meta, String backgroundUrl) {
        if (meta == null) {
            mTitleSmall.setText("");
            mArtistSmall.setText("");
            mArtistSmall.setVisibility(View.VISIBLE);

            mTitleLarge.setText("");
            mArtistLarge.setText("");

            mTitleNext.setText("");
            mArtistNext.setText("");
        } else {
            mTitleSmall.setText(meta.getPresentSongName());
            // In the mini bar an empty album name hides the artist line so the title stands alone.
            // The large player sets the album text either way.
            if (TextUtils.isEmpty(meta.getPresentAlbumName())) {
                mArtistSmall.setVisibility(View.GONE);
            } else {
                mArtistSmall.setText(meta.getPresentAlbumName());
                mArtistSmall.setVisibility(View.VISIBLE);
            }

            mTitleLarge.setText(meta.getPresentSongName());
            mArtistLarge.setText(meta.getPresentAlbumName());

            mTitleNext.setText(meta.getNextSongName());
            mArtistNext.setText(meta.getNextAlbumName());

        }
        // Images are loaded even for null meta so the radio background still appears.
        loadImages(meta, backgroundUrl);
    }

    /**
     * With meta present, the current album art is center-cropped with a default placeholder into
     * the mini image, and the next album art loads with no options. The background always loads
     * center-cropped, so an empty backgroundUrl still goes through URL construction.
     */
    private void loadImages(BhajanMeta meta, String backgroundUrl) {
        if(meta != null) {
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.placeholder(R.drawable.shakti_default);

            Glide.with(getActivity())
                    .load(UrlConstants.getConstructedImageUrl(getActivity(), meta.getPresentAlbumImagePath()))
                    .apply(options)
                    .into(mImageSmall);

            Glide.with(getActivity())
                    .load(UrlConstants.getConstructedImageUrl(getActivity(), meta.getNextAlbumImagePath()))
                    .into(mImageNext);
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        Glide.with(getActivity())
                .load(UrlConstants.getConstructedImageUrl(getActivity(), backgroundUrl))
                .apply(options).into(mGenericBG);
    }

    /**
     * A null or empty id is ignored, which is what happens in onStart before any bhajan has been
     * seen. Otherwise the id becomes the poll target, and any pending poll is replaced by one
     * after mMetaUpdateInterval seconds.
     */
    private void fetchMetaData(String id) {
        if (!TextUtils.isEmpty(id)) {
            this.mBhajanId = id;
            stopMetaUpdate();
            scheduleMetaUpdate();
        }
    }

    private void setCastDeviceName() {
        // The R.string.casting format receives the connected device's name. When there is no cast
        // connection the label is hidden.
        if (VideoCastManager.getInstance().isConnected()) {
            mCastDeviceName.setVisibility(View.VISIBLE);
            mCastDeviceName.setText(String.format(getResources().getString(R.string.casting), VideoCastManager.getInstance().getDeviceName()));
        } else {
            mCastDeviceName.setVisibility(View.GONE);
        }
    }

    /**
     * A null state leaves the controls untouched. Paused, none and stopped all show the play icon.
     * Playing shows pause.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawable);

                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setImageDrawable(mPauseDrawableLarge);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);

                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);

                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);
                break;
            // While buffering, the spinners take the buttons' place. INVISIBLE rather than GONE
            // keeps the layout from shifting.
            case PlaybackStateCompat.STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mPlayPauseLarge.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mLoadingLarge.setVisibility(View.VISIBLE);
                break;
            default:
                // Any other state, such as error or connecting, leaves the controls as they were.
                Log.d(TAG, "Unhandled state " + state.getState());
        }
    }

    /**
     * Cancels any pending poll, then schedules one after mMetaUpdateInterval seconds. For example,
     * a response with 95 balance seconds leads to the next fetch 95 seconds later. The isShutdown
     * check avoids the RejectedExecutionException that schedule throws once onDestroy has shut the
     * executor down.
     */
    private void scheduleMetaUpdate() {
        stopMetaUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the executor thread, so the fetch is handed to mHandler
                            // instead of running here.
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, mMetaUpdateInterval,
                    TimeUnit.SECONDS);
        }
    }

    private void stopMetaUpdate() {
        if (mScheduleFuture != null) {
            // Passing false does not interrupt a running task. A task that has already posted to
            // mHandler still runs its fetch.
            mScheduleFuture.cancel(false);
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        Log.d(TAG, "onMetadataChanged(): Hidden: " + isHidden());
        // A null metadata object leaves the current display and polling as they are.
        if (metadata == null) {
            return;
        }

        updateMediaDescription(metadata.getDescription());
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        updatePlaybackState(state);
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Top bar handlers
            case R.id.back_button:
                minimizePlayer();
                break;
            //Play/pause handlers
            case R.id.play_pause:
            case R.id.play_pause_large:
                // With no current item, or no playback state yet, a tap does nothing.
                String currentPlaying = getCurrentPlayingId();
                if (TextUtils.isEmpty(currentPlaying)) {
                    break;
                }

                PlaybackStateCompat stateObj = getPlaybackState();
                if (stateObj == null) {
                    break;
                }
                final int state = stateObj.getState();

                // None, stopped and paused replay the current id. Playing and buffering pause, so
                // a tap during buffering also stops loading.
                if (state == PlaybackStateCompat.STATE_NONE
                        || state == PlaybackStateCompat.STATE_STOPPED
                        || state == PlaybackStateCompat.STATE_PAUSED) {
                    playFromMediaId(null, currentPlaying, true);
                } else if (state == PlaybackStateCompat.STATE_PLAYING
                        || state == PlaybackStateCompat.STATE_BUFFERING) {
                    pause();
                } else {
                    // Other states, such as error or connecting, ignore the tap and only log it.
                    Log.d(TAG, "onClick with state "+ stateObj.getState());
                }
                break;
        }
    }

    private void minimizePlayer() {
        // The null check covers clicks after onAttach has not yet run. The controller collapses
        // the panel.
        if (mSlidingPanelController != null)
            mSlidingPanelController.collapsePanel();
    }

    /**
     * Expanded shows the toolbar and hides the mini bar. onPlayerCollapsed does the reverse.
     */
    @Override
    public void onPlayerExpanded() {
        mIsExpanded = true;
        getView().findViewById(R.id.toolbar_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.mini_player_container).setVisibility(View.GONE);
    }

    @Override
    public void onPlayerCollapsed() {
        mIsExpanded = false;
        getView().findViewById(R.id.toolbar_container).setVisibility(View.GONE);
        getView().findViewById(R.id.mini_player_container).setVisibility(View.VISIBLE);
    }

    /**
     * 0.1 is the switch point, and mIsExpanded keeps each switch to one per crossing. For example,
     * offset 0.05 while expanded shows the mini bar, and 0.3 while collapsed shows the toolbar and
     * hides the dim view.
     */
    @Override
    public void onPlayerSlide(float slideOffset, View dimView) {
        if (mIsExpanded && slideOffset < .1) {
            mIsExpanded = false;
            getView().findViewById(R.id.toolbar_container).setVisibility(View.GONE);
            getView().findViewById(R.id.mini_player_container).setVisibility(View.VISIBLE);

            // The dim view returns only when the base class's shouldShowControls() allows it.
            if (shouldShowControls()) {
                dimView.setVisibility(View.VISIBLE);
            }
        } else if (!mIsExpanded && slideOffset >= .1) {
            mIsExpanded = true;
            getView().findViewById(R.id.mini_player_container).setVisibility(View.GONE);
            dimView.setVisibility(View.GONE);
            getView().findViewById(R.id.toolbar_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerClosed() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopMetaUpdate();
        } else if (mSlidingPanelController.isExpanded()) {
            mIsExpanded = true;
            getView().findViewById(R.id.toolbar_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.mini_player_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the pending poll. onStart resumes it.
        stopMetaUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow discards any waiting poll and interrupts a running one. The executor cannot
        // be reused, so scheduleMetaUpdate checks isShutdown.
        mExecutorService.shutdownNow();
    }

    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean status, boolean isBhajanPlaying) {

    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean status) {

    }

    @Override
    public void onStart() {
        super.onStart();
        //metaUpdateInterval =0 on start and when changed previous mediaId
        mMetaUpdateInterval = 0;
        // On the first start mBhajanId is still null, so nothing is scheduled. After a stop it
        // restarts polling for the same bhajan with no delay.
        fetchMetaData(mBhajanId);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorited) {

    }

    /**
     * Null meta clears the text and shows only the radio background from the provider, or an empty
     * URL when the item is not a bhajan. That path returns without rescheduling. Otherwise the
     * balance seconds become the next delay and a poll is scheduled. The provider and UI change
     * only when the id captured at request time still equals the controller's active media id, so
     * a late response for an earlier item cannot overwrite the current one.
     */
    private void onMetaDataFetched(String mediaId, BhajanMeta meta) {
        if (meta == null) {
            final DevoteMediaMetadata mediaMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
            final BhajanMediaMetadata bhajanMeta = mediaMetaData instanceof BhajanMediaMetadata ? (BhajanMediaMetadata) mediaMetaData : null;
            setBhajanDetailsUi(meta, bhajanMeta == null ? "" : ((Bhajan) bhajanMeta.getMediaItem()).getRadioBackground());
            return;
        }

        mMetaUpdateInterval = meta.getBalanceSeconds();
        // Scheduling happens before the id checks, so polling continues even when this response is
        // not applied.
        scheduleMetaUpdate();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        MediaControllerCompat controllerCompat = getMediaController();
        if (controllerCompat != null) {
            MediaMetadataCompat metadataCompat = controllerCompat.getMetadata();
            if (metadataCompat != null) {
                final String activeMediaId = metadataCompat.getDescription().getMediaId();
                if (!TextUtils.isEmpty(activeMediaId) && activeMediaId.equals(mediaId)) {
                    Bhajan bhajan = updateBhajanMetaInProvider(meta, mediaId);
                    if (bhajan != null) {
                        setBhajanDetailsUi(meta, bhajan.getRadioBackground());
                    }
                    // Signals the media session that the radio meta changed. The command carries
                    // no extras or result receiver.
                    controllerCompat.sendCommand("cmd_radio_meta_update", null, null);
                }
            }
        }
    }

    /**
     * Writes the new meta into the provider's Bhajan so later lookups, such as in
     * updateMediaDescription, show the current song. Returns null when the item is not bhajan
     * metadata.
     */
    private Bhajan updateBhajanMetaInProvider(BhajanMeta meta, String mediaId) {
        final DevoteMediaMetadata mediaMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        final BhajanMediaMetadata bhajanMeta = mediaMetaData instanceof BhajanMediaMetadata ? (BhajanMediaMetadata) mediaMetaData : null;
        if (bhajanMeta == null) {
            return null;
        }
        Bhajan bhajan = (Bhajan) bhajanMeta.getMediaItem();
        bhajan.setBhajanMeta(meta);
        MusicProvider.getInstance(getActivity()).updateMusic(bhajan);
        return bhajan;
    }
}
