/*
 * Drives a music player panel that has a small collapsed bar and an expanded layout, keeping both
 * in step with the media session that the base player fragment reports through onMetadataChanged
 * and onPlaybackStateChanged. A metadata update sets titles, art, duration, download state and
 * favourite state, and stores the current item in mMediaModel, which the share, favourite,
 * download and add-to-playlist actions then read. A playback-state update stores
 * mLastPlaybackState and starts or stops a single-thread scheduler, which posts updateProgress to
 * the handler thread once a second to estimate the seek bar position. For grouped mantras with
 * more than one id, the menu actions open a rendition dialog whose choice comes back through
 * onRenditionCountSelected. Favouriting flips the flag first, then validates the token and calls
 * the server, and reverts the flag when that path fails.
 */
package com.quavidor.shakti.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.ProgressWheel;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.RenewTokenManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ChapterMediaMetaData;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.Favourite;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Scripture;
import com.quavidor.shakti.model.SongModel;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.ui.SlidingPanelController;
import com.quavidor.shakti.ui.SlidingPanelListener;
import com.quavidor.shakti.ui.common.AlertDialogFragment;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.mydownloads.MediaDownloadManager;
import com.quavidor.shakti.ui.myplaylist.AddToPlayListDialog;
import com.quavidor.shakti.ui.powerfulmantras.IOnRenditionSelectionListener;
import com.quavidor.shakti.ui.powerfulmantras.MantraFragment;
import com.quavidor.shakti.ui.powerfulmantras.MantraRenditionDialog;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.ShareHelper;
import com.quavidor.shakti.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements SlidingPanelListener so the hosting panel can report expand, collapse and slide
 * events, and IOnRenditionSelectionListener so MantraRenditionDialog can return the chosen
 * rendition. The host activity must also implement SlidingPanelController, and onAttach enforces
 * this.
 */
public class MiniPlayerFragment extends BasePlayerFragment implements View.OnClickListener,
        SlidingPanelListener, IOnRenditionSelectionListener {

    private static final String TAG = MiniPlayerFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before the first seek bar refresh after scheduleSeekbarUpdate.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * Period in milliseconds between seek bar refreshes while the schedule runs.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;

    private TextView mTitleSmall;
    private TextView mArtistSmall;
    private TextView mTitleLarge;
    private TextView mArtistLarge;

    private ImageView mArtImageSmall;
    private ImageView mArtImageLarge;
    private ImageView mGenericBg;

    /**
     * updatePlaybackState shows the pause icons while playing and the play icons in the paused,
     * stopped, none and 777 states, each in both the small and large size.
     */
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawableLarge;
    private Drawable mPlayDrawableLarge;
    /**
     * Holds the last state passed to updatePlaybackState. updateProgress estimates the position
     * from it instead of querying the controller on each tick, and does nothing while it is null.
     */
    private PlaybackStateCompat mLastPlaybackState;
    /**
     * Handle of the running periodic refresh. stopSeekbarUpdate cancels it, and each
     * scheduleSeekbarUpdate call replaces it.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Bound to the looper of the thread that constructs the fragment. The executor posts
     * mUpdateProgressTask through it, so the views are touched on that thread and not on the
     * executor thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the panel is past the 0.1 slide threshold. onPlayerSlide uses it so the layout
     * swap runs once per crossing instead of on every slide event.
     */
    private boolean mIsExpanded;
    private ProgressWheel mLoading;
    private ProgressWheel mLoadingLarge;
    private SlidingPanelController mSlidingPanelController;

    // Small player layout
    private ImageButton mPlayPause;
    private ImageButton mSkipNext;
    private ImageButton mSkipPrev;

    // Large player layout
    private ImageButton mPlayPauseLarge;
    private ImageButton mSkipNextLarge;
    private ImageButton mSkipPrevLarge;

    private TextView mStart;
    private TextView mEnd;

    private SeekBar mSeekBar;
    private TextView mBookmarkBtn;
    private View mBookaMarkContainer;

    private RelativeLayout mShareButton;
    private AnyFontTextView mFavoriteIcon;
    private RelativeLayout mFavouriteButton;
    private AnyFontTextView mCastDeviceName;
    private RelativeLayout mDownloadButton;
    private LinearLayout mDownloadProgressContainer;
    private AnyFontTextView mDownloadSuccess;
    private AnyFontTextView mDownloadStart;
    private RelativeLayout mAddToPlaylistButton;
    private TextView mToolbarTitle;
    private ProgressBar mDownloadProgress;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Model of the playing item, assigned in setFavouriteStatus from MusicProvider metadata. It
     * stays null until metadata arrives, and addToPlaylist, onFavoriteClick and downloadSong
     * return early while it is null.
     */
    private MediaModel mMediaModel;
    private LinearLayout mMenuConatiner;
    /**
     * Single background thread whose only job is to tick the seek bar. onDestroy shuts it down,
     * and after that scheduleSeekbarUpdate skips scheduling.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Posted to mHandler on every tick. The same instance is reused so that onDestroy can remove
     * pending posts with removeCallbacks.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.mini_player_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Finds every view of both layouts, loads the play and pause drawables, and routes all button
     * clicks to onClick. The update methods write to these fields without null checks, so they
     * rely on this method having run first.
     */
    private void initViews(final View rootView) {
        mToolbarTitle = rootView.findViewById(R.id.tool_bar_title);
        mToolbarTitle.setText(R.string.music_player);
        ImageButton backBtn = rootView.findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        // Small player layout initialization
        mTitleSmall = rootView.findViewById(R.id.title_small);
        mArtistSmall = rootView.findViewById(R.id.artist_small);
        mPlayPause = rootView.findViewById(R.id.play_pause);
        mSkipPrev = rootView.findViewById(R.id.prev_btn);
        mSkipNext = rootView.findViewById(R.id.next_btn);
        mLoading = rootView.findViewById(R.id.progressbar_mini);
        mArtImageSmall = rootView.findViewById(R.id.art_image_small);
        // Drawables are loaded once here and swapped in by updatePlaybackState, so nothing is
        // reloaded on each state change.
        mPauseDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.pause_icon);
        mPlayDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.play_icon);
        mCastDeviceName = rootView.findViewById(R.id.cast_device_name);
        // Large player layout initialization

        mTitleLarge = rootView.findViewById(R.id.mini_player_title);
        mArtistLarge = rootView.findViewById(R.id.mini_player_artist);
        mPlayPauseLarge = rootView.findViewById(R.id.play_pause_large);
        mSkipPrevLarge = rootView.findViewById(R.id.prev_large);
        mSkipNextLarge = rootView.findViewById(R.id.next_large);
        mLoadingLarge = rootView.findViewById(R.id.progressbar_large);
        mArtImageLarge = rootView.findViewById(R.id.art_image_large);
        mPauseDrawableLarge = ActivityCompat.getDrawable(getActivity(),
                R.drawable.pause_button_large);
        mPlayDrawableLarge = ActivityCompat.getDrawable(getActivity(),
                R.drawable.play_button_large);

        mSeekBar = rootView.findViewById(R.id.seek_bar);
        mStart = rootView.findViewById(R.id.current_time);
        mEnd = rootView.findViewById(R.id.total_time);
        mBookmarkBtn = rootView.findViewById(R.id.bookmark_btn);
        mBookaMarkContainer = rootView.findViewById(R.id.bookmark_container);
        mGenericBg = rootView.findViewById(R.id.player_generic_bg);
        mMenuConatiner = rootView.findViewById(R.id.menu_container);

        mShareButton = rootView.findViewById(R.id.menu_share);
        mFavouriteButton = rootView.findViewById(R.id.menu_favourite);
        mFavoriteIcon = rootView.findViewById(R.id.menu_favorite_icon);
        mDownloadButton = rootView.findViewById(R.id.download_song);
        mDownloadProgressContainer = rootView.findViewById(R.id.download_progress_view);
        mDownloadSuccess = rootView.findViewById(R.id.download_success);
        mDownloadStart = rootView.findViewById(R.id.download_start);
        mDownloadProgress = rootView.findViewById(R.id.media_download_progress);
        mAddToPlaylistButton = rootView.findViewById(R.id.menu_add_to_playlist);
        mMediaRouteButton = rootView.findViewById(R.id.media_route_button);

        setMediaRouteButton(mMediaRouteButton);

        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mAddToPlaylistButton.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mSkipPrev.setOnClickListener(this);
        mSkipNext.setOnClickListener(this);
        mPlayPauseLarge.setOnClickListener(this);
        mSkipPrevLarge.setOnClickListener(this);
        mSkipNextLarge.setOnClickListener(this);
        mBookmarkBtn.setOnClickListener(this);

        // While the user drags, automatic updates are paused so the ticker does not pull the thumb
        // back. The seek goes to the session only once, on release.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for the programmatic setProgress calls from updateProgress, because
                // fromUser is ignored, so the elapsed label follows playback as well as drags.
                mStart.setText(Utils.formatMillis(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopSeekbarUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because updateDuration sets the maximum to the
                // duration in milliseconds, so the value can go straight to seekTo.
                getMediaController().getTransportControls().seekTo(seekBar.getProgress());
                // Restarting is safe even if a schedule still exists, because
                // scheduleSeekbarUpdate cancels the old future first.
                scheduleSeekbarUpdate();
            }
        });
    }

    /**
     * When a cast session is connected, shows the casting label formatted with the device name;
     * otherwise hides it. Called on every metadata change through updateMediaDescription.
     */
    private void setCastDeviceName() {
        VideoCastManager videoCastManager = VideoCastManager.getInstance();
        if (videoCastManager.isConnected()) {
            mCastDeviceName.setVisibility(View.VISIBLE);
            mCastDeviceName.setText(String.format(getResources().getString(R.string.casting),
                    VideoCastManager.getInstance().getDeviceName()));
        } else {
            mCastDeviceName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast turns a host without the interface into a descriptive ClassCastException at
            // attach time, instead of a failure later when the back button calls collapsePanel.
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SlidingPanelController");
        }
    }

    /**
     * The player does nothing for this base-class callback, for initializeUi, or for the video
     * callbacks below.
     */
    @Override
    protected void onDeviceDeeLinked(Bundle b) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Passes the current root view, which is null before onCreateView and after the view is
        // destroyed.
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Shows the stored download state of the playing item in the download menu. A grouped mantra
     * is checked across every id in its group; any other item uses the status of the playing id
     * alone, read from DatabaseHelper for the logged-in user id.
     */
    @Override
    protected void updateDownloadInfo() {
        // Returns early when detached, because MusicProvider, DatabaseHelper and PreferenceUtils
        // all take the activity as context.
        if (getActivity() == null) {
            return;
        }

        String mediaId = getCurrentPlayingId();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        DevoteMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }

        MediaModel mediaItem = musicMetaData.getMediaItem();
        if (mediaItem == null) {
            return;
        }

        if (TextUtils.isEmpty(getCurrentPlayingId())) {
            return;
        }

        DatabaseHelper dbHelper = DatabaseHelper.getHelperInstance(getActivity());
        String userId = PreferenceUtils.getUserId(getActivity());

        // The status is read even for grouped mantras. There it is only passed through, and it is
        // used only when the group has a single id.
        int status = dbHelper.getDownloadStatus(getCurrentPlayingId(), userId);

        // Only a mantra with a non-empty group name takes the group path. The cast assumes that
        // mantra items are SongModel instances.
        if ("mantra".equals(mediaItem.getMediaType())) {
            if (!TextUtils.isEmpty(((SongModel) mediaItem).getGroupName())) {
                updateSongOfflineStatusForMantra(status, mediaItem);
            } else {
                updateSongOfflineStatus(status, mediaItem);
            }
        } else {
            updateSongOfflineStatus(status, mediaItem);
        }
    }

    /**
     * A group of two or more ids counts as available only when every id has status 1; a single
     * missing id shows the enabled start button. A group with zero or one id, or with a null list,
     * falls back to the single-item status. For example, ids a, b, c with statuses 1, 1, 3 stop at
     * c and enable the download button.
     */
    private void updateSongOfflineStatusForMantra(int status, MediaModel mediaItem) {
        SongModel songModel = (SongModel) mediaItem;
        if (songModel != null && songModel.getGroupIds() != null && songModel.getGroupIds().size() > 1) {
            boolean isAllSongsAvailable = false;
            DatabaseHelper dbHelper = DatabaseHelper.getHelperInstance(getActivity());
            String userId = PreferenceUtils.getUserId(getActivity());
            for (String id : songModel.getGroupIds()) {
                // The loop reads the stored status of each id in the group. An empty id list
                // leaves it false.
                if (dbHelper.getDownloadStatus(id, userId) == 1) {//check if all songs are downloaded
                    isAllSongsAvailable = true;
                } else { //not all songs are downloaded
                    isAllSongsAvailable = false;
                    break;
                }
            }
            if (isAllSongsAvailable) {//all songs are downloaded show available
                mDownloadButton.setEnabled(false);
                mDownloadStart.setVisibility(View.GONE);
                mDownloadProgressContainer.setVisibility(View.GONE);
                mDownloadSuccess.setVisibility(View.VISIBLE);
            } else { //all songs not downloaded
                mDownloadStart.setVisibility(View.VISIBLE);
                mDownloadProgressContainer.setVisibility(View.GONE);
                mDownloadSuccess.setVisibility(View.GONE);
                mDownloadButton.setEnabled(true);
            }
        } else {
            updateSongOfflineStatus(status, mediaItem);
        }
    }

    /**
     * Maps a single-item status to the four download views. Status 1 shows the done marker and
     * disables the button. Statuses 0 and 3 show the progress bar and disable the button, with a
     * fixed value for 0 and the live value from MediaDownloadManager for 3. Statuses 2 and 4, and
     * any other value, show the enabled start button.
     */
    private void updateSongOfflineStatus(int status, MediaModel mediaItem) {
        if (status == 0) {
            mDownloadButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            // A fixed value rather than a live reading; only status 3 asks the download manager
            // for the current progress.
            mDownloadProgress.setProgress(95);
        } else if (status == 1) {
            mDownloadButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mDownloadButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (status == 3) {
            int progress = MediaDownloadManager.getInstance().getProgress(
                    getActivity(), getCurrentPlayingId(), mediaItem.getMediaDownloadId());
            mDownloadButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mDownloadProgress.setProgress(progress);
        } else if (status == 4) {
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mDownloadButton.setEnabled(true);
        } else {
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mDownloadButton.setEnabled(true);
        }
    }

    /**
     * When the controller connects while the fragment is visible and metadata exists, draws the
     * seek bar once and restarts the ticker if the controller reports playing or buffering.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        Log.d(TAG, "onConnected(): Hidden: " + isHidden());
        if (isHidden()) {
            return;
        }
        MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            if (controller.getMetadata() == null) {
                return;
            }
            PlaybackStateCompat pbState = controller.getPlaybackState();
            // updateProgress reads mLastPlaybackState, not pbState, so this first draw uses
            // whichever state last arrived through onPlaybackStateChanged.
            updateProgress();
            if (pbState != null && (pbState.getState() == PlaybackState.STATE_PLAYING
                    || pbState.getState() == PlaybackState.STATE_BUFFERING)) {
                scheduleSeekbarUpdate();
            }
        }
    }

    /**
     * Entry point for track changes. It returns when the metadata is null or the fragment is
     * detached; otherwise it refreshes the layout, text, art, duration, download views, favourite
     * icon and toolbar for the new item.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        Log.d(TAG, "onMetadataChanged(): Hidden: " + isHidden());
        if (metadata == null || getActivity() == null) {
            return;
        }
        // The order matters: setFavouriteStatus assigns mMediaModel, so updateToolbarTitle runs
        // after it and sees the current item's model when it handles "special-edition".
        adjustUiForMediaType(metadata);
        updateMediaDescription(metadata);
        updateDuration(metadata);
        updateDownloadInfo();
        setFavouriteStatus(metadata);
        updateToolbarTitle(metadata);
    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    /**
     * Looks up the playing item's model in MusicProvider and stores it in mMediaModel before
     * drawing the favourite icon. If the id or the metadata is missing, mMediaModel keeps the
     * previous item's model.
     */
    private void setFavouriteStatus(MediaMetadataCompat metadata) {
        String mediaId = metadata.getDescription().getMediaId();
        if (mediaId == null) {
            return;
        }

        DevoteMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }
        mMediaModel = musicMetaData.getMediaItem();
        // A grouped mantra goes through the group rules; a plain mantra or any other type uses the
        // item's own flag.
        if ("mantra".equals(mMediaModel.getMediaType())) {
            if (!TextUtils.isEmpty(((SongModel) mMediaModel).getGroupName())) {
                handleFavouriteStatusForMantra(mMediaModel);
            } else {
                handleFavouriteStatus();
            }
        } else {
            handleFavouriteStatus();
        }
    }

    /**
     * A single-id group shows the item's own flag through handleFavouriteStatus, which reads
     * mMediaModel rather than the argument. Larger groups, and a null id list, show
     * getIsGroupFavorited instead.
     */
    private void handleFavouriteStatusForMantra(MediaModel mediaItem) {
        if (mediaItem == null) {
            return;
        }

        SongModel songModel = (SongModel) mediaItem;
        // songModel cannot be null here because mediaItem was checked above. A null id list lands
        // in the else branch.
        if (songModel != null && songModel.getGroupIds() != null && songModel.getGroupIds().size() == 1) {
            handleFavouriteStatus();
        } else {
            if (mediaItem.getIsGroupFavorited()) {
                mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.menu_favourited_icon_selector, 0, 0);
            } else {
                mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.menu_unfavorited_icon_selector, 0, 0);
            }
        }
    }

    /**
     * Draws the filled or empty favourite icon from mMediaModel.isFavorited. A null model leaves
     * the icon as it is.
     */
    private void handleFavouriteStatus() {
        if (mMediaModel == null) {
            return;
        }

        if (mMediaModel.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    /**
     * Chooses which controls and backgrounds to show from the genre key, and expects that key to
     * be present because equals is called on it. A chapter shows the bookmark row and the generic
     * background. A mantra or stotra shows the generic background without bookmarks. Any other
     * genre shows the large art instead of the generic background.
     */
    private void adjustUiForMediaType(MediaMetadataCompat metadata) {
        String mediaType = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);

        if (mediaType.equals("chapter")) {
            mBookaMarkContainer.setVisibility(View.VISIBLE);
            mGenericBg.setVisibility(View.VISIBLE);
            mArtImageLarge.setVisibility(View.GONE);
            mMenuConatiner.setVisibility(View.VISIBLE);
            mSkipPrevLarge.setVisibility(View.VISIBLE);
            mSkipNextLarge.setVisibility(View.VISIBLE);
            mSkipNext.setVisibility(View.VISIBLE);
            mSkipPrev.setVisibility(View.VISIBLE);
        } else if (mediaType.equals("mantra")
                || mediaType.equals("stotra")) {
            mBookaMarkContainer.setVisibility(View.GONE);
            mGenericBg.setVisibility(View.VISIBLE);
            mArtImageLarge.setVisibility(View.GONE);
            mMenuConatiner.setVisibility(View.VISIBLE);
            mSkipPrevLarge.setVisibility(View.VISIBLE);
            mSkipNextLarge.setVisibility(View.VISIBLE);
            mSkipNext.setVisibility(View.VISIBLE);
            mSkipPrev.setVisibility(View.VISIBLE);
        } else if (mediaType.equals("special-edition")) {
            mBookaMarkContainer.setVisibility(View.GONE);
            mMenuConatiner.setVisibility(View.INVISIBLE);
            mSkipPrevLarge.setVisibility(View.INVISIBLE);
            mSkipNextLarge.setVisibility(View.INVISIBLE);
            mSkipNext.setVisibility(View.INVISIBLE);
            mSkipPrev.setVisibility(View.INVISIBLE);
            mArtImageLarge.setVisibility(View.GONE);
        } else {
            mSkipNext.setVisibility(View.VISIBLE);
            mSkipPrev.setVisibility(View.VISIBLE);
            mSkipNextLarge.setVisibility(View.VISIBLE);
            mSkipPrevLarge.setVisibility(View.VISIBLE);
            mMenuConatiner.setVisibility(View.VISIBLE);
            mBookaMarkContainer.setVisibility(View.GONE);
            mGenericBg.setVisibility(View.GONE);
            mArtImageLarge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar shows the song story name for special-edition, falling back to the default title
     * string; the scripture name for a chapter; and the music player title for anything else. For
     * special-edition with no model, the method returns before setting any text, so the previous
     * title stays.
     */
    private void updateToolbarTitle(MediaMetadataCompat metadata) {
        String mediaType = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String toolbarTitle = getString(R.string.shakti);
        switch (mediaType) {
            case "special-edition":
                if (mMediaModel == null) {
                    return;
                }
                SongModel songModel;
                if (mMediaModel instanceof SongModel) {
                    songModel = (SongModel) mMediaModel;
                    toolbarTitle = (songModel.getSongStory() != null && !TextUtils.isEmpty(songModel.getSongStory().getName())) ? songModel.getSongStory().getName() : getString(R.string.shakti);
                }
                break;
            case "chapter":
                toolbarTitle = getScriptureName(metadata);
                break;

            default:
                toolbarTitle = getString(R.string.music_player);
                break;
        }
        mToolbarTitle.setText(toolbarTitle);
    }

    /**
     * Resolves the chapter's scripture name through MusicProvider. It returns an empty string when
     * the metadata is not ChapterMediaMetaData or the chapter has no scripture, so the toolbar
     * goes blank instead of keeping an old title.
     */
    private String getScriptureName(MediaMetadataCompat currentMetadata) {
        String mediaId = currentMetadata.getDescription().getMediaId();
        DevoteMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        ChapterMediaMetaData medData = null;
        if (musicMetaData != null && musicMetaData instanceof ChapterMediaMetaData) {
            medData = (ChapterMediaMetaData) musicMetaData;
        }
        if (null != medData) {
            // The item inside chapter metadata is expected to be a Chapter.
            Chapter chapter = (Chapter) medData.getMediaItem();
            Scripture scripture = chapter.getScripture();
            if (null != scripture) {
                return scripture.getName();
            }
        }
        return "";
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

        // Every session state change goes straight to updatePlaybackState, which also stores the
        // state for progress estimates.
        updatePlaybackState(state);
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int toState, int fromState) {

    }

    /**
     * Runs when a favourite change is broadcast. The mediaId argument is not compared with the
     * playing id; the playing item is redrawn instead. A mantra applies isFav or isFavAll to its
     * model, and any other type reloads through setFavouriteStatus.
     */
    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFav, boolean isFavAll) {
        MediaControllerCompat mediaController = getMediaController();
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            String sourceCurrentMedia = metadata.getDescription().getMediaId();
            if (sourceCurrentMedia == null) {
                return;
            }

            DevoteMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(sourceCurrentMedia);
            if (musicMetaData == null) {
                return;
            }
            MediaModel mediaItem = musicMetaData.getMediaItem();
            if (mediaItem == null) {
                return;
            }
            if ("mantra".equals(musicMetaData.getMediaItem().getMediaType())) {
                setFavouriteStatusForMantra(mediaItem, isFav, isFavAll);
            } else {
                setFavouriteStatus(metadata);
            }
        }
    }

    /**
     * In a single-id group, isFav becomes the item's own flag; otherwise isFavAll becomes the
     * group flag. The icon is then redrawn through handleFavouriteStatusForMantra.
     */
    private void setFavouriteStatusForMantra(MediaModel mediaItem, boolean isFav, boolean isFavAll) {
        SongModel songModel = (SongModel) mediaItem;
        if (songModel != null) {
            if (songModel.getGroupIds() != null && songModel.getGroupIds().size() == 1) {
                songModel.setFavorited(isFav);
            } else {
                songModel.setGroupFavorited(isFavAll);
            }
            handleFavouriteStatusForMantra(songModel);
        }
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist notificationData, boolean status) {
        // do nothing
    }

    @Override
    protected void onBookmarkedChanges(String chapterId, boolean isBookmarked) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification) {
        // Any download notification refreshes the playing item's download views; the
        // notification's media id is not checked.
        updateDownloadInfo();
    }

    /**
     * Handles clicks from both layouts. The small bar's skip buttons send session commands, while
     * the large layout's skip buttons call skipToNextSong and skipToPreviousSong from the base
     * class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.play_pause:
            case R.id.play_pause_large:
                // A null state ignores the click. Paused, stopped, none and state 777 start
                // playback; playing and buffering pause it; any other state, such as connecting or
                // error, is only logged.
                PlaybackStateCompat stateObj = getPlaybackState();
                if (stateObj == null) {
                    return;
                }
                final int state = stateObj.getState();

                if (state == PlaybackState.STATE_PAUSED ||
                        state == PlaybackState.STATE_STOPPED ||
                        state == PlaybackState.STATE_NONE) {
                    play();
                } else if (state == PlaybackState.STATE_PLAYING ||
                        state == PlaybackState.STATE_BUFFERING) {
                    pause();
                } else if (state == 777) {
                    play();
                } else {
                    Log.d(TAG, "onClick with state " + stateObj.getState());
                }
                break;
            case R.id.next_btn:
                sendSkipNextCommand();

                break;

            case R.id.prev_btn:
                sendSkipPreviousCommand();

                break;

            case R.id.next_large:
                skipToNextSong();

                break;

            case R.id.prev_large:
                skipToPreviousSong();

                break;

            case R.id.bookmark_btn:
                doBookmark();

                break;
            case R.id.back_button:
                // The back arrow only collapses the sliding panel; the fragment stays in place.
                minimizePlayer();

                break;

            case R.id.menu_share:
                onShareMenuClick();
                break;

            case R.id.menu_favourite:
                onFavoriteClick();
                break;

            case R.id.download_song:
                downloadSong();
                break;
            case R.id.menu_add_to_playlist:
                addToPlaylist();
                break;

            default:
                break;
        }

    }

    /**
     * If Utils.allowSampling with false fails, a usage-over dialog notification is sent instead. A
     * grouped mantra with more than one id asks for a rendition first through MANTRA_PLAYLIST, and
     * everything else goes straight to the dialog. A mantra model that is not a SongModel does
     * nothing.
     */
    private void addToPlaylist() {
        if (Utils.allowSampling(getActivity(), false)) {
            // Nothing happens until a model has been loaded, as in onFavoriteClick and
            // downloadSong.
            if (mMediaModel == null) {
                return;
            }
            if ("mantra".equals(mMediaModel.getMediaType())) {
                if (mMediaModel instanceof SongModel) {
                    SongModel songModel = (SongModel) mMediaModel;
                    if (!TextUtils.isEmpty(songModel.getGroupName())) {
                        if (songModel != null && songModel.getGroupIds() != null && songModel.getGroupIds().size() > 1) {
                            showMantraRenditionDialog(MantraFragment.Type.MANTRA_PLAYLIST, songModel, 0);
                        } else {
                            addToPlaylist(mMediaModel);
                        }
                    } else {
                        addToPlaylist(mMediaModel);
                    }
                }
            } else {
                addToPlaylist(mMediaModel);
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Builds AddToPlayListDialog with the model under the "song" key and shows it on the
     * activity's fragment manager. The sampling check is repeated because onRenditionCountSelected
     * calls this method directly.
     */
    private void addToPlaylist(MediaModel mMediaModelForPP) {
        if (Utils.allowSampling(getActivity(), false)) {
            AddToPlayListDialog addToPlayList = new AddToPlayListDialog();
            Bundle bundle = getMediaModel(mMediaModelForPP, new Bundle());
            addToPlayList.setArguments(bundle);
            addToPlayList.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Stores the model under "song" for the three parcelable types. Any other MediaModel subclass
     * leaves the bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaItemForPP, Bundle bundle) {
        if (mediaItemForPP instanceof SongModel) {
            bundle.putParcelable("song", (SongModel) mediaItemForPP);
        } else if (mediaItemForPP instanceof Chapter) {
            bundle.putParcelable("song", (Chapter) mediaItemForPP);
        } else if (mediaItemForPP instanceof Video) {
            bundle.putParcelable("song", (Video) mediaItemForPP);
        }

        return bundle;
    }

    /**
     * Uses the same routing as addToPlaylist, but with no sampling check. A grouped mantra with
     * more than one id chooses a rendition through MANTRA_SHARE; all other items are shared
     * directly through ShareHelper.
     */
    private void onShareMenuClick() {
        if (mMediaModel != null && "mantra".equals(mMediaModel.getMediaType())) {
            if (mMediaModel instanceof SongModel) {
                SongModel songModel = (SongModel) mMediaModel;
                if (!TextUtils.isEmpty(songModel.getGroupName())) {
                    if (songModel != null && songModel.getGroupIds() != null && songModel.getGroupIds().size() > 1) {
                        showMantraRenditionDialog(MantraFragment.Type.MANTRA_SHARE, songModel, 0);
                    } else {
                        ShareHelper.shareMedia(getActivity(), mMediaModel);
                    }
                } else {
                    ShareHelper.shareMedia(getActivity(), mMediaModel);
                }
            }
        } else {
            ShareHelper.shareMedia(getActivity(), mMediaModel);
        }
    }

    /**
     * Overload used by the rendition result, which shares the chosen rendition instead of
     * mMediaModel.
     */
    private void onShareMenuClick(MediaModel mediaItemForShare) {
        ShareHelper.shareMedia(getActivity(), mediaItemForShare);
    }

    /**
     * Unlike the other actions, the usage-over notification here carries a bundle with the
     * login-to-offline message. Grouped mantras with more than one id choose through
     * MANTRA_FAVORITE.
     */
    private void onFavoriteClick() {
        if (!Utils.allowSampling(getActivity(), false)) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getContext().getString(R.string.login_to_offline_song));
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
            return;
        }

        if (mMediaModel == null) {
            return;
        }

        if ("mantra".equals(mMediaModel.getMediaType())) {
            if (mMediaModel instanceof SongModel) {
                SongModel songModel = (SongModel) mMediaModel;
                if (!TextUtils.isEmpty(songModel.getGroupName())) {
                    if (songModel != null && songModel.getGroupIds() != null && songModel.getGroupIds().size() > 1) {
                        showMantraRenditionDialog(MantraFragment.Type.MANTRA_FAVORITE, songModel, 0);
                    } else {
                        performFavoriteSong();
                    }
                } else {
                    performFavoriteSong();
                }
            }
        } else {
            performFavoriteSong();
        }
    }

    /**
     * Toggles optimistically: the flag and icon flip first, and then the change is sent. The
     * rate-and-review notification goes out only when the item becomes a favourite.
     * handleFavoriteOrUnFavoriteFailure undoes the flip if the request path fails.
     */
    private void performFavoriteSong() {
        mMediaModel.setFavorited(!mMediaModel.isFavorited());
        if (mMediaModel.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_favourited_icon_selector, 0, 0);
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
        validateFavOrUnFavRequestToken(mMediaModel);
    }

    /**
     * Opens the rendition picker for a group with this fragment as the listener, so the choice
     * returns to onRenditionCountSelected with the same type. The position is passed through to
     * the dialog.
     */
    public void showMantraRenditionDialog(MantraFragment.Type renditionType, SongModel model, int position) {

        MantraRenditionDialog mantraRenditionDialog = MantraRenditionDialog.newInstance(
                renditionType, position, model);

        mantraRenditionDialog.setRenditionSelectionListener(this);
        mFragmentInteractionListener.loadDialogFragment(mantraRenditionDialog, TAG);
    }

    /**
     * When online, validates the session token first and sends the request only if that succeeds;
     * a failed renewal logs the user out and opens the login screen. When offline, reverts the
     * optimistic toggle at once. The isAdded checks drop callbacks that arrive after the fragment
     * has left its activity.
     */
    private void validateFavOrUnFavRequestToken(final MediaModel model) {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }
                            performFavOrUnFavSong(model);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            launchLoginScreen();
                        }
                    }, TAG);
        } else {
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Clears the session through the host listener before starting LoginActivity.
     */
    private void launchLoginScreen() {
        mFragmentInteractionListener.logout();
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Sends the model's already flipped isFavorited value as the desired state, together with its
     * id and media type.
     */
    private void performFavOrUnFavSong(final MediaModel model) {
        NetworkManager networkManager = NetworkManager.getInstance(getActivity());
        networkManager.favOrUnFavVideo(getActivity(), model.getId(), model.isFavorited(), model.getMediaType(),
                new ResponseCallback<GenericResponse<Favourite>>() {
                    @Override
                    public void success(GenericResponse<Favourite> response) {
                        if (!isAdded()) {
                            return;
                        }
                        handleFavOrUnFavSuccessResponse(response, model);
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        if (!isAdded()) {
                            return;
                        }
                        // Both codes are compared only when isErrorResponseAvailable is true.
                        // Matching codes keep the optimistic state with no rollback.
                        if (error != null && error.isErrorResponseAvailable()
                                && (error.meta.code == Constants.FAVOURITE_ERROR_CODE
                                || error.meta.code == Constants.UNFAVOURITE_ERROR_CODE)) {
                            return;
                        }
                        handleFavoriteOrUnFavoriteFailure(model);
                    }
                }, TAG);
    }

    /**
     * A valid response broadcasts the new status through notifyFavoriteStatus. A null or invalid
     * response is reverted the same way as a network failure.
     */
    private void handleFavOrUnFavSuccessResponse(GenericResponse<Favourite> response, final MediaModel model) {
        if (response != null && response.isValidResponse()) {
            notifyFavoriteStatus(model);

        } else {
            handleFavoriteOrUnFavoriteFailure(model);
        }
    }

    /**
     * Reverts by setting mMediaModel to the opposite of model.isFavorited and redrawing the icon.
     * For example, a toggle to true that fails sets the flag back to false and draws the empty
     * icon.
     */
    private void handleFavoriteOrUnFavoriteFailure(MediaModel model) {
        mMediaModel.setFavorited(!model.isFavorited());
        if (mMediaModel.isFavorited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_favourited_icon_selector, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.menu_unfavorited_icon_selector, 0, 0);
        }
    }

    /**
     * Entry point for the download menu. It needs allowSampling with true, an attached activity
     * and a loaded model. A grouped mantra with more than one id picks a rendition through
     * MANTRA_OFFLINE; everything else goes to performDownloadSong.
     */
    private void downloadSong() {
        if (Utils.allowSampling(getActivity(), true)) {
            if (getActivity() != null && mMediaModel != null) {
                if ("mantra".equals(mMediaModel.getMediaType())) {
                    if (mMediaModel instanceof SongModel) {
                        SongModel songModel = (SongModel) mMediaModel;
                        if (songModel != null && !TextUtils.isEmpty(songModel.getGroupName())) {
                            if (songModel.getGroupIds() != null && songModel.getGroupIds().size() > 1) {
                                showMantraRenditionDialog(MantraFragment.Type.MANTRA_OFFLINE, songModel, 0);
                            } else {
                                performDownloadSong();
                            }
                        } else {
                            performDownloadSong();
                        }
                    }
                } else {
                    performDownloadSong();
                }
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Downloads whatever MusicProvider holds for the playing id, not mMediaModel. Before that, the
     * rate-and-review notification is sent to a logged-in, permitted user when downloads are
     * allowed on the current network, meaning Wi-Fi-only is off or Wi-Fi is connected.
     */
    private void performDownloadSong() {
        String mediaId = getCurrentPlayingId();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        if (Utils.allowSampling(getActivity(), true) && PreferenceUtils.isUserLoggedIn(getActivity())) {
            if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                }
            } else {
                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
            }
        }

        DevoteMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }
        MediaModel mediaItemForDownload = musicMetaData.getMediaItem();
        downloadMedia(mediaItemForDownload);
    }

    /**
     * Download gate. It skips an item already at status 1 for this user, shows a network error
     * when offline, enforces the Wi-Fi-only setting, and shows a failure alert when
     * MediaDownloadManager.startDownload returns false. It needs a non-empty playing id even
     * though the status lookup uses the item's own id.
     */
    private void downloadMedia(MediaModel mediaItemForDownload) {
        if (Utils.allowSampling(getActivity(), true)) {
            if (mediaItemForDownload == null) {
                return;
            }
            if (!TextUtils.isEmpty(getCurrentPlayingId())) {
                DatabaseHelper dbHelper = DatabaseHelper.getHelperInstance(getActivity());
                String userId = PreferenceUtils.getUserId(getActivity());
                // Uses the item's own id rather than the playing id, so a chosen rendition is
                // checked on its own.
                int status = dbHelper.getDownloadStatus(mediaItemForDownload.getId(), userId);
                if (status == 1) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                        if (NetworkUtils.isConnectedWifi(getActivity())) {
                            if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaItemForDownload)) {
                                showMessage(getResources().getString(R.string.download_failed_title),
                                        getResources().getString(R.string.download_failed), false);
                            }
                        } else {
                            showMessage(getString(R.string.you_enabled_songs_download_over_wifi_only_header),
                                    getString(R.string.you_enabled_songs_download_over_wifi_only), false);
                        }
                    } else {
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaItemForDownload)) {
                            showMessage(getResources().getString(R.string.download_failed_title),
                                    getResources().getString(R.string.download_failed), false);
                        }
                    }
                } else {
                    showMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again), false);
                }
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Shows an alert with only an OK button through the host listener. On OK, when showRatePopUp
     * is true, the rate-and-review notification is sent, subject to the same Wi-Fi-only rule as
     * the download itself.
     */
    private void showMessage(String title, String msg, final boolean showRatePopUp) {
        mFragmentInteractionListener.showAlert(title, msg, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        if (Utils.isAudioDownloadOnWifiOnlyEnabled(getActivity())) {
                            if (NetworkUtils.isConnectedWifi(getActivity())) {
                                if (showRatePopUp) {
                                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                                }
                            }
                        } else {
                            if (showRatePopUp) {
                                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                            }
                        }
                    }
                }, null, false);
    }

    /**
     * Saves a bookmark at the current playback position through the base class.
     */
    private void doBookmark() {
        saveBookmarkAt(getCurrentPosition());
    }

    private void minimizePlayer() {

        if (mSlidingPanelController != null) {
            mSlidingPanelController.collapsePanel();
        }
    }

    /**
     * Cancels any running schedule before starting a new one, so at most one ticker runs. Ticks
     * run on the executor thread and only post mUpdateProgressTask to mHandler, because views must
     * be changed on the UI thread. Once onDestroy has shut the executor down, nothing is
     * scheduled, which avoids a RejectedExecutionException.
     */
    private void scheduleSeekbarUpdate() {
        Log.d(TAG, "Seek schedule");
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            Log.d(TAG, "Seek Stop");
            // cancel(false) does not interrupt a tick that is already running, so one more update
            // may still be posted.
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Writes the title and subtitle into both layouts, reloads the art, and refreshes the cast
     * label.
     */
    private void updateMediaDescription(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        if (description == null) {
            return;
        }

        Log.d(TAG, "updateMediaDescription called ");

        mTitleSmall.setText(description.getTitle());
        mArtistSmall.setText(description.getSubtitle());
        mTitleLarge.setText(description.getTitle());
        mArtistLarge.setText(description.getSubtitle());

        loadImages(description.getIconUri(), metadata);
        setCastDeviceName();
    }

    /**
     * Picks the image source by genre. The small art loads artUri with a default placeholder, and
     * for chapter, mantra and stotra artUri becomes Uri.EMPTY, so only the placeholder shows
     * there. For chapter, special-edition, mantra and stotra the large target is mGenericBg with a
     * server-built URL; for any other genre it is mArtImageLarge with the icon URI.
     */
    private void loadImages(Uri uri, MediaMetadataCompat metadata) {

        if (!isAdded()) {
            return;
        }

        Uri artUri = uri;
        ImageView artImageView = mArtImageLarge;

        String url = "";

        String mediaType = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);

        if ("chapter".equals(mediaType)) {
            artUri = Uri.EMPTY;
            artImageView = mGenericBg;
            // Spaces are escaped before the path becomes a full image URL; for example "a b.jpg"
            // becomes "a%20b.jpg".
            url = (uri != null) ? uri.toString().replaceAll(" ", "%20") : "";
            url = UrlConstants.getConstructedImageUrl(getActivity(), url);

        } else if ("special-edition".equals(mediaType)) {
            // The background comes from a stored preference rather than from the metadata.
            url = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),
                    "thought_of_day_bg_wallpaper");
            artImageView = mGenericBg;
            url = UrlConstants.getConstructedImageUrl(getActivity(), url);

        } else if ("mantra".equals(mediaType)
                || "stotra".equals(mediaType)) {
            artUri = Uri.EMPTY;
            artImageView = mGenericBg;
            url = PreferenceUtils.getStringFromSharedPreference(getActivity().getApplicationContext(),
                    "Mantra_Player_Bg");
            url = !TextUtils.isEmpty(url) ? url.replaceAll(" ", "%20") : "";
            url = UrlConstants.getConstructedImageUrl(getActivity(), url);

        } else {
            // Other genres use the icon URI as it is, with no space escaping and no URL
            // construction.
            url = (uri != null) ? uri.toString() : "";
            artImageView = mArtImageLarge;
        }

        RequestOptions artimageOptions = new RequestOptions();
        artimageOptions.centerCrop();
        artimageOptions.placeholder(R.drawable.shakti_default);
        Glide.with(getActivity()).load(artUri).apply(artimageOptions).into(mArtImageSmall);

        Glide.with(getActivity()).load(url).apply(new RequestOptions().centerCrop()).into(artImageView);
    }

    /**
     * The duration in milliseconds becomes the seek bar maximum, so seek bar progress and seekTo
     * use the same unit. A missing duration key reads as 0, and the int cast holds values up to
     * about 24.8 days.
     */
    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        mSeekBar.setMax(duration);
        Log.d(TAG, "updateDuration called : " + duration);
        mEnd.setText(Utils.formatMillis(duration));
    }

    /**
     * Switches icons and spinners for the new state. Playing shows the pause icons and starts the
     * ticker. Paused, stopped, none and 777 show the play icons and stop it. Buffering replaces
     * the buttons with spinners and stops it. Any other state is only logged, and the views and
     * ticker stay as they were.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {

        if (state == null) {
            return;
        }
        // Stored before the switch, so updateProgress also uses states that the switch does not
        // handle.
        mLastPlaybackState = state;

        switch (state.getState()) {
            case PlaybackState.STATE_PLAYING:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);

                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawable);
                mPlayPauseLarge.setImageDrawable(mPauseDrawableLarge);
                scheduleSeekbarUpdate();

                break;
            case PlaybackState.STATE_PAUSED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);

                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);

                stopSeekbarUpdate();

                break;
            case PlaybackState.STATE_NONE:
            case PlaybackState.STATE_STOPPED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);

                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);

                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);

                stopSeekbarUpdate();

                break;
            case PlaybackState.STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mPlayPauseLarge.setVisibility(View.INVISIBLE);

                mLoading.setVisibility(View.VISIBLE);
                mLoadingLarge.setVisibility(View.VISIBLE);

                stopSeekbarUpdate();

                break;
            case 777:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);

                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);

                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);

                stopSeekbarUpdate();

                break;
            default:
                Log.d(TAG, "Unhandled state " + state.getState());
        }

    }

    /**
     * Estimates the position from the last state instead of querying the controller. For example,
     * position 30000 ms, a last update 2000 ms ago and speed 1.0 give 32000. While a cast session
     * is connected, the seek bar is not updated here.
     */
    private void updateProgress() {
        if (mLastPlaybackState == null) {
            return;
        }
        long currentPosition = mLastPlaybackState.getPosition();
        if (mLastPlaybackState.getState() != PlaybackState.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position. This ensure that we do not repeatedly call the getPlaybackState()
            // on MediaControllerCompat.
            long timeDelta = SystemClock.elapsedRealtime() -
                    mLastPlaybackState.getLastPositionUpdateTime();
            // The (int) cast applies to timeDelta before the multiplication, so the delta is
            // narrowed to int first.
            currentPosition += (int) timeDelta * mLastPlaybackState.getPlaybackSpeed();
        }

        VideoCastManager castManager = VideoCastManager.getInstance();
        if (!castManager.isConnected()) {
            mSeekBar.setProgress((int) currentPosition);
        }
    }

    /**
     * Expanding only logs a screen visit; the layout swap happens in onPlayerSlide.
     */
    @Override
    public void onPlayerExpanded() {
        DevoteTracker.get().logScreenVisits("Music_Player", null, true);
    }

    /**
     * Clears the expanded flag and shows the small bar while hiding the expanded toolbar.
     * onHiddenChanged also calls this when the fragment is shown again.
     */
    @Override
    public void onPlayerCollapsed() {
        mIsExpanded = false;

        if (getView() != null) {
            getView().findViewById(R.id.toolbar_container).setVisibility(View.GONE);
            getView().findViewById(R.id.mini_player_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps layouts when the slide offset crosses 0.1, using mIsExpanded so that repeated events
     * on the same side do nothing. For example, offsets 0.05, 0.2 and 0.3 switch once at 0.2, and
     * a later 0.08 switches back. On collapse, sourcePanelSection is shown again only when
     * shouldShowControls allows it.
     */
    @Override
    public void onPlayerSlide(float slideOffset, View sourcePanelSection) {
        if (mIsExpanded && slideOffset < 0.1) {
            mIsExpanded = false;

            if (getView() != null) {
                getView().findViewById(R.id.toolbar_container).setVisibility(View.GONE);
                getView().findViewById(R.id.mini_player_container).setVisibility(View.VISIBLE);
            }

            if (shouldShowControls()) {
                sourcePanelSection.setVisibility(View.VISIBLE);
            }

        } else if (!mIsExpanded && slideOffset >= 0.1) {
            mIsExpanded = true;

            if (getView() != null) {
                getView().findViewById(R.id.mini_player_container).setVisibility(View.GONE);
                sourcePanelSection.setVisibility(View.GONE);
                getView().findViewById(R.id.toolbar_container).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayerClosed() {
        // Closing the panel runs the base-class bookmark check.
        checkForSaveBookmark();
    }

    /**
     * Teardown order: cancel the schedule, stop the executor, then remove any tick already posted
     * to the handler, so no progress update runs after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        stopSeekbarUpdate();
        mExecutorService.shutdownNow();
        mHandler.removeCallbacks(mUpdateProgressTask);
        super.onDestroy();
    }

    /**
     * Becoming visible resets the panel to the collapsed small bar; hiding does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onPlayerCollapsed();
        }
    }

    /**
     * Completes the action that showMantraRenditionDialog started, using the chosen rendition
     * model. Favourite sets the fav_clicked preference to true and broadcasts the status. Playlist
     * and share set it to false and act on the chosen model. renditionCount is not read.
     */
    @Override
    public void onRenditionCountSelected(MediaModel model, MantraFragment.Type renditionType, int renditionCount) {
        switch (renditionType) {
            case MANTRA_FAVORITE:
                reSetRateAndReviewPopUpPreference(true);
                notifyFavoriteStatus(model);
                break;
            case MANTRA_OFFLINE:
                // Statuses 0, 1 and 3 count as already offline here, the same values for which
                // updateSongOfflineStatus disables the download button.
                if (model.getDownloadStatus() == 0 ||
                        model.getDownloadStatus() == 3 ||
                        model.getDownloadStatus() == 1) {
                    showMessage(getString(R.string.offline), getString(R.string.already_offlined), true);
                } else {
                    SongModel songModel = (SongModel) model;
                    // The message is formatted with the rendition's name and repeat text. The
                    // download is then started and the views are refreshed.
                    String info = String.format(getString(R.string.selected_mantra_offlined), songModel.getName(), songModel.getRepeatText());
                    showMessage(getString(R.string.mantra_offlining), info, true);
                    downloadMedia(model);
                    updateDownloadInfo();
                }
                break;
            case MANTRA_PLAYLIST:
                reSetRateAndReviewPopUpPreference(false);
                addToPlaylist(model);
                break;

            case MANTRA_SHARE:
                reSetRateAndReviewPopUpPreference(false);
                onShareMenuClick(model);
                break;
        }
    }

    /**
     * Entry point for an outside progress source. It sets the maximum, the progress and both time
     * labels on the UI thread, and is skipped while the fragment is hidden.
     */
    public void updateSeekBar(final int progress, final int duration) {
        if (isHidden()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSeekBar == null && mStart == null && mEnd == null) {
                    return;
                }
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(progress);
                mStart.setText(Utils.formatMillis(progress));
                mEnd.setText(Utils.formatMillis(duration));
            }
        });

    }

    /**
     * Stores the fav_clicked flag in shared preferences. Only the favourite rendition path sets it
     * to true.
     */
    private void reSetRateAndReviewPopUpPreference(boolean flag) {
        PreferenceUtils.saveBooleanIntoSharedPreference(getActivity(), "fav_clicked", flag);
    }
}
