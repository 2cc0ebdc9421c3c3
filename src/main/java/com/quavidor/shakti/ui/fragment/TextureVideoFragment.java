/*
 * Plays one on-demand video or live TV stream, either locally through ExoPlayer on a TextureView
 * or on a Cast receiver when a cast session is connected. playVideo chooses the path. Offline
 * files are decrypted with EncryptManager and played after a short delay. Online media first gets
 * a play URL from NetworkManager, and PlayUrlResponseHandler then either calls playFromUrl or
 * builds a cast queue. playFromUrl builds a fresh player, and ExoPlayer state callbacks update
 * mState, which goes to the VideoController.Callback and steers pause, configMediaPlayerState and
 * the duration and position getters. Audio focus, a preview countdown, the orientation sensor,
 * system UI flags and network notifications feed into pause and start, while the cast consumer
 * switches between the cast view and the video surface and resumes local playback on disconnect.
 */
package com.quavidor.shakti.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.R;
import com.quavidor.shakti.custom.CountDownTimerWithPause;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.draggablepanel.DraggableListener;
import com.quavidor.shakti.encrypt.EncryptManager;
import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.internal.UrlConstants;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.manager.DevoteTracker;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.manager.SensorEventListener;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.PlayUrl;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.ui.VideoController;
import com.quavidor.shakti.ui.VideoPlayerEventsListener;
import com.quavidor.shakti.ui.chromecast.QueueDataProvider;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.interfaces.OnMenuOpenedListener;
import com.quavidor.shakti.ui.widget.AnyFontTextView;
import com.quavidor.shakti.ui.widget.VideoControllerView;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements MediaPlayerControl so VideoControllerView drives playback through this object, and
 * IMiniController so the cast library can push title, icon, progress and remote status into the
 * cast view.
 */
@SuppressWarnings("WeakerAccess")
public class TextureVideoFragment extends BasePlayerFragment implements TextureView.SurfaceTextureListener,
        View.OnTouchListener, VideoControllerView.MediaPlayerControl,
        AudioManager.OnAudioFocusChangeListener,
        DraggableListener, SensorEventListener.OrientationCallback,
        View.OnSystemUiVisibilityChangeListener, IMiniController,
        View.OnClickListener, Player.EventListener, VideoListener {

    public static final String TAG = TextureVideoFragment.class.getCanonicalName();
    /**
     * Internal audio focus levels. configMediaPlayerState pauses under AUDIO_NO_FOCUS_NO_DUCK,
     * lowers the volume to VOLUME_DUCK under AUDIO_NO_FOCUS_CAN_DUCK, and plays at VOLUME_NORMAL
     * under AUDIO_FOCUSED.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    public static final float VOLUME_DUCK = 0.2f;

    public static final float VOLUME_NORMAL = 1.0f;
    public static final String TAG_TV = "tv";
    /**
     * Passed as the status code to onFailed and as the idle reason to updatePlaybackState. There
     * it never equals IDLE_REASON_FINISHED, so it cannot trigger onCompletion.
     */
    public static final int UNDEFINED_STATUS_CODE = -1;
    /**
     * One shared meter. buildDataSourceFactory(true) hands it to the application's data source
     * factory so every source built here reports to the same meter.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Set to "OFFLINE", "PMD" or "HLS" before a player is built. buildMediaSource switches on it
     * and throws for any other value, so it must be set before createMediaPlayerIfNeeded runs.
     */
    String mContentType;
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Central playback state, held as PlaybackStateCompat constants. Player callbacks, pause, stop
     * and errors update it, and it decides whether playVideo and playFromUrl resume the existing
     * player or build a new one.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    private String mVideoId;
    private String mTvBanner;
    private String mTvName;
    private Video mVideo;
    private int mSystemUiVisibility = 1792;
    private String mDeityId;
    private AudioManager mAudioManager;

    /**
     * The flag that indicates that the player is running
     * To decide if the applications needs to be paused/started
     * when Audio Focus Changes
     */

    private boolean mPlayOnFocusGain;
    /**
     * Host callback for state changes, errors, completion and minimize requests. Every use is
     * null-checked, so the fragment plays without one.
     */
    private VideoController.Callback mCallback;
    /**
     * Last known position in milliseconds. pause, cast disconnection and stop(false) store it, and
     * a media change or completion resets it to 0. A non-zero value makes the next player build
     * set playerNeedsPrepare so that configMediaPlayerState seeks to it.
     */
    private volatile int mCurrentPosition;
    private VideoControllerView mController;
    private String mPlaylistId;
    /**
     * Portrait layout params, saved when the view enters landscape and restored on return to
     * portrait. While it is null, the portrait branch of onConfigurationChanged does nothing.
     */
    private RelativeLayout.LayoutParams mParamsNotFullscreen;
    private boolean mIsInLandscape;
    private SensorEventListener mSensorEventListener;
    private View mVideoProgress;
    private Surface mSurface;
    /**
     * Maximum padding in pixels around the root view. setMiniPlayerBorder scales it by the drag
     * offset.
     */
    private int miniPlayerBorder;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    /**
     * Preview countdown. When it exists, playback pauses and resumes it, and seekTo checks seek
     * targets against the preview limit.
     */
    private CountDownTimerWithPause mCountDownTimerWithPause;
    private VideoCastManager mCastManager;
    private RelativeLayout mChromeCastView;
    private ImageView mChromeCastVideoBackground;
    private SeekBar mRemoteSeekBar;
    private ImageButton mRemotePlayPauseButton;
    private AnyFontTextView mStart;
    private AnyFontTextView mEnd;
    private AnyFontTextView mCastTitle;
    private AnyFontTextView mCastSubTitle;
    private LinearLayout mCastControllerContainer;
    private boolean mIsLiveTv;
    /**
     * Id of the media now loaded. Comparing an incoming id with it tells whether the media
     * changed.
     */
    private String mCurrentMediaId;
    private TextureView mVideoSurface;
    /**
     * Cleared when live TV is paused, or set through setTvVisibility. onOrientationChanged lets
     * live TV go landscape only while it is true.
     */
    private boolean mIsTvVisible = true;
    /**
     * The last video size reported by the player is kept so that adjustAspectRatio can be run
     * again after a configuration change relayouts the view.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private Handler mHandler;
    private ContentObserver mAccelerometerSettingObserver;
    /**
     * Set only when a network pause command paused playback. A later play command restarts
     * playback only if it is set, and playVideo clears it.
     */
    private boolean mIsPausedNetwork;
    private MiniController.OnMiniControllerChangedListener mOnMiniControllerChangedListener;
    /**
     * Assigned only false in this class and passed unchanged to every EncryptManager call.
     */
    private boolean shouldRenameWhileEncrypting;
    /**
     * True between decrypting an offline file in playVideo and running EncryptManager on it again,
     * either in onPrepared or when the activity is gone before playback starts. It ensures that
     * second call happens only once.
     */
    private boolean mOfflineFileDecrypted;
    /**
     * mTvRequestPending is true while a live TV URL request for local playback is outstanding.
     * onStop cancels that request and sets mResumeTvRequest, so onStart calls playVideo again.
     */
    private boolean mTvRequestPending;
    private boolean mResumeTvRequest;
    /**
     * Flag to check if SimpleExoPlayer needs prepare for first time
     */
    private boolean playerNeedsPrepare;
    /**
     * Built once in onCreate and shared by every media source that buildMediaSource creates.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Keeps track of the playing video URL
     */
    private String mCurrentUrl;
    /**
     * Keeps track of the previous video played
     */
    private Video mPreviousVideo;
    // Keep SimpleExoPlayer reference to perform various operations on media player
    private SimpleExoPlayer mPlayer;
    /**
     * Posted three seconds after the navigation is shown, to hide it again. goFullscreen(false)
     * and every new setNavVisibility(true) remove any pending post first.
     */
    Runnable mNavHider = new Runnable() {
        @Override
        public void run() {
            setNavVisibility(false);
        }
    };
    private VideoCastConsumerImpl mCastConsumer;
    /**
     * Previous system UI flags. onSystemUiVisibilityChange XORs them with the new flags to find
     * which bits changed.
     */
    private int mLastSystemUiVis;

    /**
     * onActivityCreated reads these argument keys back, so the two must stay in step. The video id
     * is stored once and read into both a local variable and mVideoId there.
     */
    public static TextureVideoFragment newInstance(String deityId, String videoId, Video video, boolean playNow, boolean isLiveTv, String banner, String tvName) {
        TextureVideoFragment fragment = new TextureVideoFragment();
        Bundle args = new Bundle();
        args.putString("deityId", deityId);
        args.putString("key_video_id", videoId);
        args.putBoolean("key_play_immediately", playNow);
        args.putBoolean("key_live_tv", isLiveTv);
        args.putParcelable("video",video);
        args.putString("tv_banner", banner);
        args.putString("tv_name", tvName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDeviceDefaultOrientation needs the activity, so the listener is created here. It is
        // registered with the sensor service only in onResume and onMaximized.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mSensorEventListener = new SensorEventListener(getActivity(), this, getDeviceDefaultOrientation());
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        mHandler = new Handler();

        // Built here rather than at field initialisation, because buildDataSourceFactory needs the
        // activity's application.
        mediaDataSourceFactory = buildDataSourceFactory(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View root = inflater.inflate(R.layout.texture_video_fragment, container, false);
        // initUI runs before setupCastListener. The cast consumer created there is registered in
        // onStart, which the fragment reaches only after its view exists.
        initUI(root);
        initiliseCastManager();
        setupCastListener();
        return root;
    }

    private void initiliseCastManager() {
        mCastManager = VideoCastManager.getInstance();
    }

    private void initUI(View v) {
        mVideoSurface = v.findViewById(R.id.videoSurface);
        Log.d(TAG, "Alpha: " + mVideoSurface.getAlpha());
        // If the texture already exists, the listener set below will never get
        // onSurfaceTextureAvailable, so it is called directly to create mSurface.
        if (mVideoSurface.isAvailable()) {
            Log.d(TAG, "Surface already available");
            onSurfaceTextureAvailable(mVideoSurface.getSurfaceTexture(), mVideoSurface.getWidth(), mVideoSurface.getHeight());
        }
        // Below API 24 the surface gets a black background.
        if (Utils.getAPILevel() < Build.VERSION_CODES.N) {
            mVideoSurface.setBackgroundResource(R.color.black);
        }
        mVideoProgress = v.findViewById(R.id.video_progress);
        mVideoSurface.setSurfaceTextureListener(this);
        // Created here but not attached. playFromUrl sets this fragment as its player control and
        // anchors it to the surface container.
        mController = new VideoControllerView(getActivity());
        shouldRenameWhileEncrypting = false;
        miniPlayerBorder = getResources().getDimensionPixelOffset(R.dimen.mini_video_player_border);

        mChromeCastView = (RelativeLayout) v.findViewById(R.id.chrome_cast_container);
        mChromeCastVideoBackground = (ImageView) v.findViewById(R.id.chrome_cast_video_background);
        mRemoteSeekBar = (SeekBar) v.findViewById(R.id.chrome_cast_media_controller_progress);
        mRemotePlayPauseButton = (ImageButton) v.findViewById(R.id.chrome_cast_play_pause_video);
        mStart = (AnyFontTextView) v.findViewById(R.id.chrome_cast_current_time);
        mEnd = (AnyFontTextView) v.findViewById(R.id.chrome_cast_total_time);
        mCastTitle = (AnyFontTextView) v.findViewById(R.id.chrome_cast_title);
        mCastSubTitle = (AnyFontTextView) v.findViewById(R.id.chrome_cast_sub_title);
        mCastControllerContainer = (LinearLayout) v.findViewById(R.id.chrome_cast_bottom_controls_container);

        mRemotePlayPauseButton.setOnClickListener(this);
        initSeekBar();
    }

    private void initSeekBar() {
        // Dragging updates only the elapsed-time label. Releasing the thumb seeks the remote
        // player to the progress in milliseconds, since updateSeekBar sets the maximum to the
        // duration. Connection and state failures go to the mini controller listener when one is
        // set.
        mRemoteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mStart.setText(Utils.formatMillis(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    mCastManager.seekAndPlay(seekBar.getProgress());
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                    if (mOnMiniControllerChangedListener != null) {
                        mOnMiniControllerChangedListener.onFailed(R.string.ccl_failed_no_connection_trans, UNDEFINED_STATUS_CODE);
                    }
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                    if (mOnMiniControllerChangedListener != null) {
                        mOnMiniControllerChangedListener.onFailed(R.string.ccl_failed_no_connection, UNDEFINED_STATUS_CODE);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (mOnMiniControllerChangedListener != null) {
                        mOnMiniControllerChangedListener.onFailed(R.string.ccl_no_media_info, UNDEFINED_STATUS_CODE);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments nothing is restored and the touch listener is never set, so tapping
        // the view will not show the controller.
        if (args == null) {
            return;
        }
        mIsLiveTv = args.getBoolean("key_live_tv", false);
        mDeityId = args.getString("deityId");
        String videoId = args.getString("key_video_id");
        mVideo = args.getParcelable("video");
        mVideoId = args.getString("key_video_id");
        mTvBanner = args.getString("tv_banner");
        mTvName = args.getString("tv_name");
        boolean playNow = args.getBoolean("key_play_immediately", false);
        // Playback starts on its own only when the play-immediately flag was set. Otherwise the
        // host must call playVideo.
        if (playNow) {
            playVideo(videoId, mDeityId, mVideo);
        }
        if (getView() != null) {
            getView().setOnTouchListener(this);
        }
        updateDownloadInfo();
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    public void setPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    /**
     * Two callers reach here. A fresh load passes a real URL. Resuming the same paused media
     * passes null, as playVideo does, and only reaches configMediaPlayerState, so the null URL is
     * never parsed. For example, pausing video "42" and calling playVideo("42") again takes the
     * resume branch.
     */
    private void playFromUrl(final String url, String mediaId) {
        Bundle extra = new Bundle();
        extra.putBoolean("key_live_tv", mIsLiveTv);

        // VIDEO_STARTED is broadcast only for on-demand video here. Casting paths broadcast it
        // with a bundle from playVideo.
        if (!mIsLiveTv) {
            NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STARTED, null);
        }
        // Live TV counts as changed media every time, so it always rebuilds the player and
        // restarts from position 0.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId) || mIsLiveTv;
        if (mediaHasChanged) {
            // Runs before mCurrentMediaId is updated, so the stop event carries the id of the
            // media being replaced.
            sendSongStopEvent();
            mCurrentPosition = 0;
            mCurrentMediaId = mediaId;
            if (mCountDownTimerWithPause != null) {
                mCountDownTimerWithPause.cancel();
            }
        }
        // Marks a start as pending. configMediaPlayerState starts the player only while this is
        // set and audio focus is held.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();

        if ((mState == PlaybackStateCompat.STATE_PAUSED ||
                mState == PlaybackStateCompat.STATE_REWINDING)
                && !mediaHasChanged && mPlayer != null) {
            configMediaPlayerState();
        } else {
            // Fresh load: log the previous video, anchor the controller, build a new player in
            // BUFFERING, then attach the surface and start playback 250 ms later.
            logVideoPlayedEvents();
            mPreviousVideo = mVideo;
            mController.setMediaPlayer(this);
            if (getView() != null) {
                View anchorView = getView().findViewById(R.id.videoSurfaceContainer);
                mController.setAnchorView((FrameLayout) anchorView);
            }
            mState = PlaybackStateCompat.STATE_BUFFERING;
            createMediaPlayerIfNeeded(url);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideoWithDelay(url);
                }
            }, 250);
        }
    }

    private void playVideoWithDelay(String url) {
        // An empty URL is an error only when a callback exists. Without one, mState stays
        // BUFFERING.
        if (TextUtils.isEmpty(url)) {
            if (mCallback != null) {
                mState = PlaybackStateCompat.STATE_ERROR;
                mCallback.onError("");
            }
        } else {
            try {
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(mSurface);
                    // If pause() ran during the 250 ms delay, mState is PAUSED and the player
                    // stays prepared but does not start.
                    if (mState != PlaybackStateCompat.STATE_PAUSED) {
                        mPlayer.setPlayWhenReady(true);
                    }
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackStateCompat.STATE_ERROR;
                    mCallback.onError(ex.getMessage());
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackStateCompat.STATE_ERROR;
                    mCallback.onError(ex.getMessage());
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackStateCompat.STATE_ERROR;
                    mCallback.onError(ex.getMessage());
                }
            }
        }

        // The state is reported on every path, including after an error.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Called before mPreviousVideo is replaced and before the old player is released, so the
     * reported play duration is the old player's position. Nothing is logged for the first video.
     */
    private void logVideoPlayedEvents() {
        if (mPreviousVideo == null) {
            return;
        }
        int currentStreamPosition = getCurrentStreamPosition();
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("Type", mPreviousVideo.getMediaType());
        eventMap.put("Play_duration", "" + currentStreamPosition);
        eventMap.put("Play_Time", Utils.getCurrentTime());
        eventMap.put("Subscribed", Utils.getUserStatus(getActivity().getApplicationContext()));
        eventMap.put("Song_Name", mPreviousVideo.getName());
        eventMap.put("User_ID", PreferenceUtils.getUserId(getActivity().getApplicationContext()));
        DevoteTracker.get().logEvent("Video", "Video_Played", "", eventMap, true);
    }

    /**
     * Public entry point. Unless the same media is paused or rewinding with a live player, it
     * takes one of three new-load paths (offline, online or no network) and returns. Only that
     * resume case falls through to playFromUrl with a null URL.
     */
    public void playVideo(final String videoId, String deityId, final Video video) {
        mIsPausedNetwork = false;
        mDeityId = deityId;
        mVideo = video;
        mVideoId = videoId;
        mController.hide();

        boolean mediaHasChanged = !TextUtils.equals(videoId, mCurrentMediaId) || mIsLiveTv;

        if (!((mState == PlaybackStateCompat.STATE_PAUSED ||
                mState == PlaybackStateCompat.STATE_REWINDING)
                && !mediaHasChanged && mPlayer != null)) {

            // Offline video: with a cast session, it only shows the cast view and clears
            // mCurrentUrl. Otherwise it decrypts the file in place and plays it 500 ms later from
            // the same path with progressive loading.
            if (video != null && video.isSongOfflined()) {
                mContentType = "OFFLINE";
                if (mCastManager.isConnected()) {
                    showCastView();
                    updatePlaybackState(mCastManager.getPlaybackStatus(), UNDEFINED_STATUS_CODE);
                    mCurrentUrl = null;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_live_tv", mIsLiveTv);
                    NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STARTED, bundle);
                } else {
                    EncryptManager.encryptDecryptVideo(getActivity(), shouldRenameWhileEncrypting, mVideo.getEncryptedMediaPath(), "");
                    mOfflineFileDecrypted = true;
                    mState = PlaybackStateCompat.STATE_BUFFERING;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment was detached during the delay, so the file is passed
                            // back through EncryptManager using the application context.
                            if (getActivity() == null) {
                                // Closed before playing: the file is encrypted again.
                                mOfflineFileDecrypted = false;
                                EncryptManager.encryptDecryptVideo(DevoteApplication.getContext(), shouldRenameWhileEncrypting, video.getEncryptedMediaPath(), "");
                                return;
                            }
                            playFromUrl(video.getEncryptedMediaPath(), video.getId());
                        }
                    }, 500);
                }
            } else if (NetworkUtils.isNetworkConnected(getActivity())) {
                //cancel if any previous playback request available
                NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(mIsLiveTv ? TAG_TV : TAG);
                // With a cast session, only live TV requests a URL here, marked for casting. For
                // on-demand media this branch only updates the cast view.
                if (mCastManager.isConnected()) {
                    showCastView();
                    updatePlaybackState(mCastManager.getPlaybackStatus(), UNDEFINED_STATUS_CODE);
                    mCurrentUrl = null;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_live_tv", mIsLiveTv);
                    NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STARTED, bundle);

                    // Get the Playback URL and cast
                    if (mIsLiveTv) {
                        getVideoPlayUrl(mVideoId, true);
                    }
                } else {
                    // Local playback: the spinner appears after 100 ms, and the URL response calls
                    // playFromUrl.
                    showProgressDelay();
                    // Get the Playback URL and play only if casting is not connected
                    getVideoPlayUrl(mVideoId, false);
                }

                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
            } else {
                // No network and nothing offline: the spinner is hidden and nothing plays.
                updateUiOnError();
            }
            return;
        }
        playFromUrl(null, videoId);
    }

    /**
     * The pending flag is set only for local live TV requests, because onStop uses it to replay
     * them in onStart. The handler remembers the media id and the cast flag of this request.
     */
    private void getVideoPlayUrl(String mediaId, boolean isFromCast) {
        mTvRequestPending = mIsLiveTv && !isFromCast;
        if(playPmdLink()) {
            mContentType = "PMD";
        } else {
            mContentType = "HLS";
        }

        NetworkManager.getInstance(getActivity()).getPlayUrl(getActivity(),
                mediaId, mIsLiveTv ? "tv" : "video", mContentType, new PlayUrlResponseHandler(mediaId, isFromCast), mIsLiveTv ? TAG_TV : TAG);
    }

    /**
     * Returns true only for on-demand video on devices below KitKat whose lowercased manufacturer
     * contains one of the listed names. Those devices then get a progressive "PMD" source instead
     * of HLS. Live TV always gets false, so it always uses HLS.
     */
    private boolean playPmdLink() {
        if (!mIsLiveTv) {
            if (!Utils.hasKITKAT()) {
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                if (manufacturer.contains("samsung")
                        || manufacturer.contains("coolpad")
                        || manufacturer.contains("micromax")
                        || manufacturer.contains("lava")
                        || manufacturer.contains("lenovo")
                        || manufacturer.contains("asus")
                        || manufacturer.contains("gionee")
                        || manufacturer.contains("vivo")
                        || manufacturer.contains("huawei")
                        || manufacturer.contains("intex")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the spinner after 100 ms. The post is not removed by later events.
     */
    private void showProgressDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoProgress.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void createMediaPlayerIfNeeded(String audioUrl) {
        // Listeners are detached after release(), and the reference is cleared so that the null
        // check below builds a fresh player, for new media or the same media played again.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer.removeListener(this);
            mPlayer.removeVideoListener(this);
            mPlayer = null;
        }
        if (mPlayer == null) {
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            mPlayer = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
            mPlayer.addListener(this);
            mPlayer.addVideoListener(this);

            Uri uri = Uri.parse(audioUrl);
            MediaSource mediaSource = buildMediaSource(uri, mContentType);
            // Example: after a media change mCurrentPosition is 0, so the flag is false and
            // playback starts through setPlayWhenReady. With a saved 15000 ms, the flag is true
            // and configMediaPlayerState seeks there first.
            if (mCurrentPosition > 0) {
                playerNeedsPrepare = true;
            } else {
                playerNeedsPrepare = false;
            }
            mPlayer.prepare(mediaSource);
        }
    }

    /**
     * Maps mContentType to a source: HLS for "HLS", progressive for "OFFLINE" and "PMD". Any other
     * value throws, and a null string throws NullPointerException from the switch itself.
     */
    private MediaSource buildMediaSource(Uri uri, String contentType) {
        switch (contentType) {
            case "HLS":
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case "OFFLINE":
            case "PMD":
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: ");
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable()");
        // A new Surface wraps each texture. It is attached now if a player exists; otherwise
        // playVideoWithDelay attaches it.
        mSurface = new Surface(surface);
        if (mPlayer != null) {
            mPlayer.setVideoSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged()");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed()");
        // Returning false leaves releasing the SurfaceTexture to the app, under the TextureView
        // contract.
        return false;
    }

    /**
     * Runs on every STATE_READY, including after buffering and seeks. So the keep-screen-on flag
     * and configMediaPlayerState run again each time, while mOfflineFileDecrypted limits the
     * re-encryption to the first call.
     */
    public void onPrepared() {
        if (getActivity() == null) {
            return;
        }
        mVideoProgress.setVisibility(View.GONE);
        mController.updatePausePlay();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        configMediaPlayerState();

        // The offline file is run back through EncryptManager one second after playback first
        // becomes ready, once the player has opened the decrypted file.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOfflineFileDecrypted && mVideo != null && mVideo.isSongOfflined()) {
                    mOfflineFileDecrypted = false;
                    EncryptManager.encryptDecryptVideo(DevoteApplication.getContext(), shouldRenameWhileEncrypting, mVideo.getEncryptedMediaPath(), "");
                }
            }
        }, 1000);
    }

    /**
     * notify=true resets the position to 0. With notify=false, mState is already STOPPED when
     * getCurrentStreamPosition runs, so it returns the stored mCurrentPosition unchanged. The stop
     * event reports that value too.
     */
    public void stop(boolean notify) {
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notify) {
            mCurrentPosition = 0;
        } else {
            mCurrentPosition = getCurrentStreamPosition();
        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        giveUpAudioFocus();
        sendSongStopEvent();
    }


    /**
     * Reads the player's position while a player exists and the state is not STOPPED. Otherwise it
     * returns the stored mCurrentPosition. An IllegalStateException from the player is logged and
     * also falls back to it.
     */
    public int getCurrentStreamPosition() {
        try {
            if (mPlayer != null && PlaybackStateCompat.STATE_STOPPED != getState()) {
                return (int) mPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        }
        return mCurrentPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch() ");
        if (mState != PlaybackStateCompat.STATE_BUFFERING) {
            mController.show();
        }
        return false;
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Live TV has no seekable timeline here, so both seek directions, the progress controls and
     * the fullscreen toggle are disabled for it.
     */
    @Override
    public boolean canSeekBackward() {
        return !mIsLiveTv;
    }

    @Override
    public boolean canSeekForward() {
        return !mIsLiveTv;
    }

    /**
     * Unlike getCurrentStreamPosition, this gives 0 when there is no player and ignores the stored
     * position.
     */
    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (mPlayer != null) {
            currentPosition = (int) mPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    @Override
    public int getDuration() {
        return getVideoDuration();
    }

    /**
     * Reports 0 unless the state is PLAYING, PAUSED or REWINDING, so the controller shows no
     * duration while buffering or stopped.
     */
    private int getVideoDuration() {
        int duration = 0;
        if ((mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_PAUSED)
                || mState == PlaybackStateCompat.STATE_REWINDING) {
            if (mPlayer != null) {
                duration = (int) mPlayer.getDuration();
            }
        }
        return duration;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // True while a start is pending, for example during the 250 ms delay in playFromUrl, or
        // while the player is set to play. A missing player or STOPPED state makes it false.
        return (mPlayer != null && PlaybackStateCompat.STATE_STOPPED != getState()
                && (mPlayOnFocusGain || mPlayer != null && isPlayerPlaying()));
    }

    /**
     * Dereferences mPlayer without a check, so callers test for null first.
     */
    public boolean isPlayerPlaying() {
        return ((mPlayer.getPlaybackState() == 3) && mPlayer.getPlayWhenReady());
    }

    /**
     * Only PLAYING or BUFFERING states are paused and reported. Focus is given up and the
     * pending-start flag cleared in every case, which also cancels a start scheduled by
     * playFromUrl.
     */
    @Override
    public void pause() {
        if (mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING) {
            // Pause media player.
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
                // Pausing live TV marks it not visible, which stops onOrientationChanged from
                // going landscape.
                if (mIsLiveTv) {
                    mIsTvVisible = false;
                }
                mCurrentPosition = (int) mPlayer.getCurrentPosition();
                Log.d(TAG, "pause() Position: " + mCurrentPosition);
            }
            pausePreviewTimer();
            sendSongStopEvent();
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mState = PlaybackStateCompat.STATE_PAUSED;
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }

        // Give up Audio focus
        giveUpAudioFocus();

        mPlayOnFocusGain = false;
    }

    /**
     * Looks up an offline record for the current media and user. For encrypted offline media with
     * no network, it logs an offline stop using a start time read from shared preferences under
     * the media id. A server stop event is always sent for a known video; with no video it is sent
     * only for live TV.
     */
    private void sendSongStopEvent() {
        if (DevoteApplication.getContext() == null) {
            return;
        }
        if (mVideo != null) {
            boolean isOfflined = false;
            String mStorageType = null;
            MediaModel model = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForVideo(mCurrentMediaId, PreferenceUtils.getUserId(getActivity()));
            // Sending stop music event
            if (model != null && model.getMediaEncrypted() == 1) {
                // Log event if the device has no network and video is offlined
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    Long startTime = PreferenceUtils.getLongFromSharedPreference(getActivity(), mCurrentMediaId);
                    AnalyticsManager.getInstance(getActivity())
                            .logOfflineEvent(startTime, "stop", mCurrentMediaId,
                                    mVideo.getMediaType(), getCurrentStreamPosition(),model);
                }
                isOfflined = true;
                mStorageType = model.getStorageType() != null ? model.getStorageType() : null;
            }

            // Log the stop event in server
            Utils.sendMediaStopEvent(DevoteApplication.getContext(),
                    mCurrentMediaId, mVideo.getMediaType(),
                    getCurrentStreamPosition(), mPlaylistId, "video", isOfflined, mStorageType);


        } else if (mIsLiveTv) {
            Utils.sendMediaStopEvent(DevoteApplication.getContext(),
                    mCurrentMediaId, TAG_TV,
                    getCurrentStreamPosition(), null, "video", false, null);
        }
    }

    /**
     * Mirrors sendSongStopEvent with the current time as start time. configMediaPlayerState calls
     * it each time it starts the player.
     */
    private void sendSongStartEvent() {
        // Broadcasting start song event
        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (mVideo != null) {
            boolean isOfflined = false;
            String mStorageType = null;
            MediaModel model = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForVideo(mCurrentMediaId, PreferenceUtils.getUserId(getActivity()));
            // Sending start music event
            if (model != null && model.getMediaEncrypted() == 1) {
                // Log event if the device has no network and video is offlined
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    AnalyticsManager.getInstance(getActivity())
                            .logOfflineEvent(currentTime, "start", mCurrentMediaId,
                                    mVideo.getMediaType(), getCurrentStreamPosition(),model);
                }
                isOfflined = true;
                mStorageType = model.getStorageType() != null ? model.getStorageType() : null;
            }

            //Log the start event in server
            Utils.sendMediaStartEvent(getActivity(), currentTime, mCurrentMediaId, mVideo.getMediaType(), getCurrentStreamPosition(), "video", isOfflined, mStorageType);
        } else if (mIsLiveTv) {
            Utils.sendMediaStartEvent(getActivity(), currentTime, mCurrentMediaId,
                    TAG_TV,
                    getCurrentStreamPosition(), "tv", false, null);
        }
    }

    @Override
    protected void onVideoCastPlayStateChanged(int playState, int idleReason) {
        updatePlaybackState(playState, idleReason);
    }

    @Override
    public void onStart() {
        // Listeners are registered here and removed in onStop, so cast and network events reach
        // the fragment only while it is started. A live TV request cancelled in onStop is sent
        // again.
        super.onStart();
        VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
        NotificationManager.getInstance().addObserver(Notification.NETWORK_STATE_CHANGED, this);
        if (mResumeTvRequest) {
            mResumeTvRequest = false;
            playVideo(mVideoId, mDeityId, mVideo);
        }
    }

    @Override
    public void onStop() {
        // Order matters. Requests are cancelled before pause() stores the position and releases
        // focus, and landscape is forced back to portrait last.
        super.onStop();
        NotificationManager.getInstance().removeObserver(Notification.NETWORK_STATE_CHANGED, this);
        VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        // On-demand requests are cancelled here; a pending live TV request (TAG_TV) is cancelled
        // too and sent again in onStart.
        NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
        if (mTvRequestPending) {
            NetworkManager.getInstance(getActivity()).cancelAllRequestsWithTag(TAG_TV);
            mTvRequestPending = false;
            mResumeTvRequest = true;
        }
        unregisterSensorOrientation();
        pause();
        mController.hide();

        if (mIsInLandscape) {
            if (getActivity() == null) {
                return;
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsInLandscape = false;
        }
    }

    /**
     * With a preview timer, a target at or past the preview limit pauses, marks the timer
     * finished, and shows the subscribe dialog without seeking. For example, with a 30 s preview,
     * seeking to 10000 ms leaves 20000 ms on the timer, and seeking to 30000 ms pauses. The host
     * activity must be a HomeActivity.
     */
    @Override
    public void seekTo(int i) {
        // Manage if duration is greater than preview time
        long previewTime = TimeUnit.SECONDS.toMillis(PreferenceUtils.getPreviewTime(getActivity()));
        if (mCountDownTimerWithPause != null) {
            if ((long) i >= TimeUnit.SECONDS.toMillis(PreferenceUtils.getPreviewTime(getActivity()))) {
                pause();
                mCountDownTimerWithPause.setIsFinished(true);
                ((HomeActivity) getActivity()).showSubscribeDialog("video");
                return;
            } else {
                mCountDownTimerWithPause.resumeFromPosition(previewTime - (long) i);
            }
        }
        if (mPlayer != null) {
            mPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {
        if (mIsLiveTv) {
            closeVideoPlayer();
            playVideo(mVideoId, mDeityId, mVideo);
        } else {
            playFromUrl(mCurrentUrl, mCurrentMediaId);
        }
    }

    @Override
    public boolean isFullScreen() {
        // Reads the requested orientation, while toggleFullScreen decides from mIsInLandscape,
        // which onConfigurationChanged updates.
        return getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    }

    @Override
    public void toggleFullScreen() {
        if (getActivity() == null) {
            return;
        }
        if (mIsInLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void minimizePlayer() {
        if (mCallback != null) {
            mCallback.minimize();
        }
    }

    @Override
    public boolean shouldShowProgressControls() {
        return !mIsLiveTv;
    }

    @Override
    public boolean shouldShowToggleButton() {
        return !mIsLiveTv;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLaunguage();
        if (getView() == null) {
            return;
        }
        final FrameLayout layout = (FrameLayout) getView().findViewById(R.id.videoSurfaceContainer);
        final RelativeLayout castViewContainer = (RelativeLayout) getView().findViewById(R.id.cast_video_surface_container);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                adjustAspectRatio(mVideoWidth, mVideoHeight);
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsInLandscape = true;
            mParamsNotFullscreen = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
            // The array is ordered width then height.
            int screenWidth = getScreenSize()[0];
            int screenHeight = getScreenSize()[1];

            if (mVideoPlayerEventsListener != null) {
                mVideoPlayerEventsListener.onConfigurationChange(newConfig, screenHeight);
            }
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            params.setMargins(0, 0, 0, 0);

            layout.setLayoutParams(params);
            castViewContainer.setLayoutParams(params);
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            if (Utils.hasJELLYBEAN()) {
                setNavVisibility(false);
            } else {
                goFullscreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsInLandscape = false;
            if (getActivity() != null && mParamsNotFullscreen != null) {
                getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                goFullscreen(false);

                if (mVideoPlayerEventsListener != null) {
                    mVideoPlayerEventsListener.onConfigurationChange(newConfig, mParamsNotFullscreen.height);
                }
                layout.setLayoutParams(mParamsNotFullscreen);
                layout.setPadding(0, 0, 0, 0);

                castViewContainer.setLayoutParams(mParamsNotFullscreen);
                castViewContainer.setPadding(0, 0, 0, 0);

                if (mController != null) {
                    mController.resetPadding();
                }
            }
        }
    }

    private void updateLaunguage() {
        if (getActivity() == null) {
            return;
        }
        String apLanguage = PreferenceUtils.getStringFromSharedPreference(getActivity(), "languageSettings");
        if (!TextUtils.isEmpty(apLanguage)) {
            ((DevoteApplication) getActivity().getApplication()).changeLanguage(apLanguage);
        }
    }

    /**
     * Physical display size, including any system bar areas: real metrics on API 17 and above, and
     * reflection on the display's raw size methods on API 14 to 16. Any failure falls back to the
     * plain, possibly smaller, display size.
     */
    private int[] getScreenSize() {
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);
            screenWidth = realDisplayMetrics.widthPixels;
            screenHeight = realDisplayMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(d);
                screenHeight = (Integer) mGetRawH.invoke(d);
            } catch (Exception e) {
                screenWidth = d.getWidth();
                screenHeight = d.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }

        } else {
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        return new int[]{screenWidth, screenHeight};
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses getActivity() without a check, so it must run while the fragment is attached.
     */
    private void unregisterSensorOrientation() {
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onDownloadStatusChanged(Notification type) {
        updateDownloadInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerOrientationSensor();
    }

    /**
     * Registers the accelerometer at UI rate. Without an activity it does nothing.
     */
    private void registerOrientationSensor() {
        if (getActivity() == null) {
            return;
        }
        SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(mSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

        Log.d(TAG, "Default Orientation: " + getDeviceDefaultOrientation());
    }

    /**
     * Returns the device's natural orientation. A device showing landscape at ROTATION_0 or 180,
     * or portrait at ROTATION_90 or 270, is landscape-natural. For example, a phone reporting
     * landscape at ROTATION_90 is portrait-natural.
     */
    public int getDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        // VIDEO_STOPPED is broadcast only for on-demand video. The player is released before the
        // final STOPPED report.
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        if (!mIsLiveTv) {
            NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STOPPED, null);
        }
        releaseMediaPlayer();
        if (mCallback != null) {
            mState = PlaybackStateCompat.STATE_STOPPED;
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Listeners are removed before release here, and the reference is cleared so later null checks
     * skip the player.
     */
    private void releaseMediaPlayer() {
        // Release the media player's resources.
        if (mPlayer != null) {
            mPlayer.removeListener(this);
            mPlayer.removeVideoListener(this);
            mPlayer.release();
            mPlayer = null;
            Log.d(TAG, "Media player 1 set as null ");
        }
    }

    /**
     * Also reached when a cast session goes idle with a finished reason. Offline video is put in
     * REWINDING, so playing the same id again takes the resume path from position 0.
     */
    public void onCompletion() {
        Log.d(TAG, "onCompletion()");
        sendSongStopEvent();
        if (mController != null) {
            mController.hide();
        }

        if (mVideo != null && mVideo.isSongOfflined()) {
            mState = PlaybackStateCompat.STATE_REWINDING;
        }
        mCurrentPosition = 0;
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    /**
     * Marks the player for a seek to mCurrentPosition on the next resume. Always returns true.
     */
    public boolean onError() {
        mState = PlaybackStateCompat.STATE_ERROR;

        sendSongStopEvent();

        if (mCallback != null) {
            mCallback.onError("MediaPlayer error");
        }
        updateUiOnError();
        playerNeedsPrepare = true;
        return true;
    }

    private void updateUiOnError() {
        mVideoProgress.setVisibility(View.GONE);
    }

    /**
     * Takes an android.media.MediaPlayer. A seek that ends while buffering starts playback and
     * moves to PLAYING.
     */
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete from MediaPlayer:" + mp.getCurrentPosition());
        mVideoProgress.setVisibility(View.GONE);
        mCurrentPosition = mp.getCurrentPosition();
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
            }
            mState = PlaybackStateCompat.STATE_PLAYING;
        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    public void setVideoPlayerEventsListener(VideoPlayerEventsListener videoPlayerEventsListener) {
        mVideoPlayerEventsListener = videoPlayerEventsListener;
    }

    /**
     * Forces PAUSED even when pause() did nothing, so a later playVideo with the same id takes the
     * resume path.
     */
    public void pauseVideo(boolean exitFullScreen) {
        pause();
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (exitFullScreen) {
            if (mIsInLandscape) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsInLandscape = false;
            }
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        adjustAspectRatio(width, height);
    }

    /**
     * Fits the video inside the view with letterboxing through the texture transform. Example: a
     * 1920x1080 video in a 1080x1920 view gives a ratio of 0.5625 and a height of 607, so width
     * 1080, height 607 and yOff 656. A 640x480 video in a 1920x1080 view would need height 1440,
     * so it becomes 1440x1080 with xOff 240.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int viewWidth = mVideoSurface.getWidth();
        int viewHeight = mVideoSurface.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        newHeight = (int) (viewWidth * aspectRatio);
        if (viewHeight > newHeight) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xOff = (viewWidth - newWidth) / 2;
        int yOff = (viewHeight - newHeight) / 2;
        Log.d(TAG, "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xOff + "," + yOff);

        Matrix txform = new Matrix();
        mVideoSurface.getTransform(txform);
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xOff, yOff);
        mVideoSurface.setTransform(txform);
    }

    /**
     * Every change, including ignored ones, ends in configMediaPlayerState, so volume and play
     * state follow the new mAudioFocus. Permanent and transient loss without ducking are treated
     * the same.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus = AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
                // If we are playing, we need to reset media player by calling configMediaPlayerState
                // with mAudioFocus properly set.
                if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                    // If we don't have audio focus and can't duck, we save the information that
                    // we were playing, so that we can resume playback once we get the focus back.
                    mPlayOnFocusGain = true;
                }
                break;
            default:
                Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        configMediaPlayerState();
    }

    /**
     * Without focus, it only pauses a PLAYING state. With focus, it sets the volume for ducking,
     * then, if a start is pending and the player is not already playing, sends a start event and
     * either seeks to the saved position (BUFFERING) or sets play-when-ready (PLAYING). The
     * callback is notified only in the focused branch.
     */
    private void configMediaPlayerState() {
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause.
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else { // we have audio focus:
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mPlayer != null) {
                    mPlayer.setVolume(VOLUME_DUCK);
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setVolume(VOLUME_NORMAL);
                }
            }

            try {
                // If we were playing when we lost focus, we need to resume playing.
                if (mPlayOnFocusGain) {
                    if (mPlayer != null && !isPlayerPlaying()) {
                        Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
                                mCurrentPosition + " " + mPlayer.getCurrentPosition());
                        sendSongStartEvent();
                        if (playerNeedsPrepare) {
                            mPlayer.seekTo(mCurrentPosition);
                            mState = PlaybackStateCompat.STATE_BUFFERING;
                            playerNeedsPrepare = false;
                            resumePreviewTimer();
                        } else {
                            mPlayer.setPlayWhenReady(true);
                            mState = PlaybackStateCompat.STATE_PLAYING;
                            resumePreviewTimer();
                        }
                        long currentPosition = mPlayer.getCurrentPosition();
                    }
                    mPlayOnFocusGain = false;
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, e.getMessage());
            }

            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        if (VideoCastManager.getInstance().isConnected()){
            return;
        }
        if(getActivity()==null){
            return;
        }
        if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if(mIsLiveTv){
                if(mIsTvVisible){
                    getActivity().setRequestedOrientation(newOrientation);
                }
            } else if (mCallback != null && mCallback.isMaximized()) {
                getActivity().setRequestedOrientation(newOrientation);
            }
        } else{
            getActivity().setRequestedOrientation(newOrientation);
        }
    }

    public void setVideoCallbackListener(VideoController.Callback callback) {
        mCallback = callback;
    }

    /**
     * Example: the flags had hide-navigation set and the new flags have it cleared, so that bit is
     * in the XOR and absent from vis. The navigation and controller are then shown, with a hide
     * scheduled three seconds later.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // Show the navigation again once the hide-navigation flag has been cleared.
        int diff = mLastSystemUiVis ^ vis;
        mLastSystemUiVis = vis;
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            setNavVisibility(true);
        }
    }

    public void setTvVisibility(boolean isTvVisible) {
        mIsTvVisible = isTvVisible;
    }

    /**
     * For live TV the remote state chooses pause or play, and other states do nothing. On-demand
     * playback lets the cast manager toggle. Failures are sent to the mini controller listener
     * when set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chrome_cast_play_pause_video) {
            try {
                if (mIsLiveTv) {
                    int playbackStatus = VideoCastManager.getInstance().getPlaybackStatus();
                    switch (playbackStatus) {
                        case MediaStatus.PLAYER_STATE_PLAYING:
                            VideoCastManager.getInstance().pause();
                            break;
                        case MediaStatus.PLAYER_STATE_PAUSED:
                            VideoCastManager.getInstance().play();
                            break;
                    }
                } else {
                    if (mCastManager != null) {
                        mCastManager.onPlayPauseClicked(v);
                    }
                }
            } catch (CastException e) {
                e.printStackTrace();
                if (mOnMiniControllerChangedListener != null) {
                    mOnMiniControllerChangedListener.onFailed(R.string.ccl_failed_perform_action, UNDEFINED_STATUS_CODE);
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                if (mOnMiniControllerChangedListener != null) {
                    mOnMiniControllerChangedListener.onFailed(R.string.ccl_failed_no_connection_trans, UNDEFINED_STATUS_CODE);
                }
            } catch (NoConnectionException e) {
                e.printStackTrace();
                if (mOnMiniControllerChangedListener != null) {
                    mOnMiniControllerChangedListener.onFailed(R.string.ccl_failed_no_connection, UNDEFINED_STATUS_CODE);
                }
            }
        }
    }

    @Override
    public void setIcon(Uri uri) {
        if (uri == null) {
            return;
        }
        setVideoCastBackgroundImage(uri.toString());
    }

    /**
     * Empty titles leave the previous text in place.
     */
    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (mIsLiveTv) {
            mCastTitle.setText("");
        }
        mCastTitle.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            return;
        }
        mCastSubTitle.setText(subtitle);
    }

    @Override
    public void setPlaybackStatus(int state, int reason) {
        updatePlaybackState(state, reason);
    }

    /**
     * Only VISIBLE has an effect here. The cast view is hidden by the cast disconnection
     * callbacks.
     */
    @Override
    public void setVisibility(int visible) {
        if (visible == View.VISIBLE) {
            showCastView();
        }
    }

    /**
     * A null listener leaves the previous one in place.
     */
    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
        if (listener != null) {
            mOnMiniControllerChangedListener = listener;
        }
    }

    @Override
    public void setProgress(int progress, int duration) {
        updateSeekBar(progress, duration);
    }

    @Override
    public void setProgressVisibility(boolean isBuffering) {
        if (isBuffering) {
            mVideoProgress.setVisibility(View.VISIBLE);
        } else {
            mVideoProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Maps ExoPlayer states to mState. ENDED sets STOPPED before onCompletion, which may switch
     * offline video to REWINDING. IDLE restarts live TV from mCurrentUrl, but stops on-demand
     * playback and reports an error.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                mVideoProgress.setVisibility(View.VISIBLE);
                mState = PlaybackStateCompat.STATE_BUFFERING;
                Log.d(TAG, "State: Buffering");
                // Callback on state changes as player enters Buffering state
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            }
            case Player.STATE_ENDED: {
                mState = PlaybackStateCompat.STATE_STOPPED;
                Log.d(TAG, "State: Ended");
                // Callback on media completion
                onCompletion();
                break;
            }
            case Player.STATE_READY: {
                mState = PlaybackStateCompat.STATE_PLAYING;
                mVideoProgress.setVisibility(View.GONE);
                Log.d(TAG, "State: Ready");
                onPrepared();
                break;
            }
            case Player.STATE_IDLE:
                //ExoPlayer idle, reset the player
                if (mIsLiveTv) {
                    playFromUrl(mCurrentUrl, mCurrentMediaId);
                } else {
                    handelPlayerError();
                    updateUiOnError();
                }
                Log.d(TAG, "State: Idle");
                break;
            default:
                break;
        }
    }

    /**
     * Stops the player from resuming on its own and notifies the host. mState is left unchanged.
     */
    private void handelPlayerError() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error)");
        }
    }

    /**
     * A BehindLiveWindowException reloads live TV from mCurrentUrl and does nothing for on-demand
     * media. Every other error goes to onError.
     */
    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        if (exception instanceof ExoPlaybackException && exception.getCause() instanceof BehindLiveWindowException) {
            if (mIsLiveTv) {
                Log.d(TAG, "TV BehindLiveWindowException");
                playFromUrl(mCurrentUrl, mCurrentMediaId);
            }
        } else {
            onError();
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        onVideoSizeChanged(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * The base flags keep the layout stable behind the system bars. Hiding adds low-profile,
     * hide-navigation and fullscreen, plus sticky immersive mode from KitKat on. Showing replaces
     * any pending mNavHider with one three seconds out. The controller is shown or hidden to
     * match.
     */
    @SuppressLint("InlinedApi")
    void setNavVisibility(boolean visible) {
        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Utils.hasKITKAT()) {
            newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (visible) {
            if (getView() != null) {
                // Hide the navigation again after three seconds
                Handler h = getView().getHandler();
                if (h != null) {
                    h.removeCallbacks(mNavHider);
                    h.postDelayed(mNavHider, 3000);
                }
            }
        }

        if (getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            if (decorView != null)
                decorView.setSystemUiVisibility(newVis);
        }

        if (visible) {
            mController.show();
        } else {
            mController.hide();
        }
    }

    /**
     * Before Jelly Bean the window fullscreen flag is used, and on later versions the decor view's
     * fullscreen UI flag. Leaving fullscreen also cancels the pending navigation hide before
     * restoring visible flags.
     */
    private void goFullscreen(boolean fullscreen) {
        if (fullscreen) {
            if (getActivity() == null || getActivity().getWindow() == null) {
                return;
            }

            if (!Utils.hasJELLYBEAN()) {
                // We set the window to be fullscreen, below the action bar.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View LolipopDecorView = getActivity().getWindow().getDecorView();
                if (LolipopDecorView != null) {
                    LolipopDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }

            }
        } else {
            if (getActivity() == null || getActivity().getWindow() == null) {
                return;
            }

            if (!Utils.hasJELLYBEAN()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (getView() == null){
                    return;
                }

                Handler h = getView().getHandler();

                if (h != null) {
                    h.removeCallbacks(mNavHider);
                }

                View decorView = getActivity().getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }

        }
    }

    /**
     * Requests focus only when it is not already held. If the request is denied, mAudioFocus stays
     * unchanged, so configMediaPlayerState pauses a PLAYING state instead of playing on; a fresh
     * load that reaches READY is paused that way.
     */
    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        if (mAudioFocus != AUDIO_FOCUSED) {
            int result =
                    mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * mAudioFocus is reset only if abandoning succeeds. When focus is not held, nothing is called.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        if (mAudioFocus == AUDIO_FOCUSED) {
            int result = mAudioManager.abandonAudioFocus(this);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    /**
     * The preview length is read from preferences in seconds and ticks once per second. On finish
     * it leaves landscape, marks the timer finished, pauses and shows the subscribe dialog, which
     * requires a HomeActivity host.
     */
    private void createPreviewTimer() {
        if (getActivity() == null) {
            return;
        }

        long playTime = TimeUnit.SECONDS.toMillis(PreferenceUtils.getPreviewTime(getActivity()));
        mCountDownTimerWithPause = new CountDownTimerWithPause(playTime, 1000L, false) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "Time finished " + millisUntilFinished / 1000);

            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                // Exit the video player fullscreen mode
                if (mIsInLandscape) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsInLandscape = false;
                }
                if (mCountDownTimerWithPause != null) {
                    mCountDownTimerWithPause.setIsFinished(true);
                }
                TextureVideoFragment.this.pause();
                ((HomeActivity) (getActivity())).showSubscribeDialog("video");
            }
        }.create();
    }

    private void resumePreviewTimer() {
        if (mCountDownTimerWithPause != null) {
            mCountDownTimerWithPause.resume();
        }
    }

    private void pausePreviewTimer() {
        if (mCountDownTimerWithPause != null) {
            mCountDownTimerWithPause.pause();
        }

    }

    /**
     * Sensor registration waits 300 ms after maximizing. The controller is not shown while
     * buffering.
     */
    @Override
    public void onMaximized() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerOrientationSensor();
            }
        }, 300);

        if (mState != PlaybackStateCompat.STATE_BUFFERING && mController != null) {
            mController.show();
        }
    }

    @Override
    public void onMinimized() {
        // The sensor is unregistered so the minimized player does not rotate the screen.
        unregisterSensorOrientation();
        if (mController != null) {
            mController.hide();
        }
    }

    @Override
    public void onClosedToLeft() {

    }

    @Override
    public void onClosedToRight() {
    }

    /**
     * The border is applied now and again 100 ms later with the same offset.
     */
    @Override
    public void onUpdateDragViewPosition(final float positionOffset) {
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMiniPlayerBorder(positionOffset);
                }
            }, 100);
        }
        setMiniPlayerBorder(positionOffset);
    }

    /**
     * Example: with a 10 px border and an offset of 0.5, the padding is 5 px on every side. An
     * offset of 0 removes it.
     */
    private void setMiniPlayerBorder(float positionOffset) {
        View root = getView();
        int padding = (int) (miniPlayerBorder * positionOffset);
        Log.d(TAG, "Border: " + padding);
        if (root != null) {
            root.setPadding(padding, padding, padding, padding);
            mVideoSurface.invalidate();
        }
    }

    /**
     * Fades the volume as the panel is dragged sideways. An offset of 0.5 gives 1 - 0.55 = 0.45,
     * and any offset above about 0.91 clamps to 0.
     */
    @Override
    public void onUpdateDragViewHorizontalPosition(float positionOffset) {
        if (mPlayer != null) {
            float volume = (1 - (float) (positionOffset * 1.1));
            if (volume < 0)
                volume = 0f;
            mPlayer.setVolume(volume);
        }

    }

    /**
     * Network commands are ignored while casting. A play command only acts if an earlier network
     * pause stopped playback.
     */
    @Override
    public void update(Notification type, Bundle extra) {
        super.update(type, extra);
        switch (type) {
            case NETWORK_STATE_CHANGED:
                // Ignore network changes while Chromecast is connected
                if (VideoCastManager.getInstance().isConnected()) {
                    break;
                }
                String cmd = null;
                if (extra != null) {
                    cmd = extra.getString("cmd_name");
                }

                if ("cmd_pause_netowrk".equals(cmd)) {
                    handleNetworkPauseCmd();
                } else if ("cmd_play_netowrk".equals(cmd)) {
                    if (mIsPausedNetwork) {
                        handlePlayNetworkCmd();
                    }
                }
        }
    }

    private void handlePlayNetworkCmd() {
        start();
    }

    /**
     * Offline playback ignores network loss. Otherwise an error message is shown when
     * disconnected, and running playback is paused and marked so a later play command can restart
     * it.
     */
    private void handleNetworkPauseCmd() {
        if (!isOfflinePlay()) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                showErrorMessage(getString(R.string.network_error), getString(R.string.check_internet_connection_try_again));
            }

            if (isPlaying()) {
                mIsPausedNetwork = true;
                pause();
            }
        }
    }

    private boolean isOfflinePlay() {
        return mVideo != null && mVideo.isSongOfflined();
    }


    @Override
    protected void onFavoriteStatusChanged(String mediaId, boolean isFavorite, boolean fromUser) {
    }

    @Override
    protected void onPlaylistFavoriteStatusChanged(Playlist playlist, boolean isFavorite) {
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {
    }

    @Override
    protected void updateDownloadInfo() {

    }

    /**
     * Does nothing unless the fragment is added. Live TV hides the controls and uses the banner
     * and channel name; on-demand media uses the video's name and thumbnail, and stops early when
     * there is no video. Both use the cast device name as subtitle.
     */
    private void showCastView() {
        if(!isAdded()){
            return;
        }
        mChromeCastView.setVisibility(View.VISIBLE);
        mVideoSurface.setVisibility(View.INVISIBLE);
        if (mIsLiveTv) {
            hideCastController();
            if (!TextUtils.isEmpty(mTvBanner)) {
                setIcon(Uri.parse(mTvBanner));
            }
            setTitle(mTvName);
            setSubtitle(getString(R.string.casting,VideoCastManager.getInstance().getDeviceName()));
        } else {
            if (mVideo == null) {
                return;
            }

            if (mVideo.getName() != null) {
                setTitle(mVideo.getName());
            }

            if (mVideo.getThumbnail() != null) {
                setIcon(Uri.parse(mVideo.getThumbnail()));
            }

            setSubtitle(getString(R.string.casting,VideoCastManager.getInstance().getDeviceName()));
        }
    }

    private void hideCastController() {
        mCastControllerContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Live TV always keeps the remote controls hidden.
     */
    private void showCastController() {
        if (mIsLiveTv) {
            mCastControllerContainer.setVisibility(View.INVISIBLE);
        } else {
            mCastControllerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Idle and buffering show the spinner and hide the button and controls. Every other status
     * shows them again.
     */
    public void updateCastPlayPauseButton(boolean isPlaying,int status) {
        if (isPlaying) {
            mRemotePlayPauseButton.setImageResource(R.drawable.video_pause_button);
        } else {
            mRemotePlayPauseButton.setImageResource(R.drawable.video_play_button);
        }
        // Show buffering
        if(status == MediaStatus.PLAYER_STATE_IDLE || status == MediaStatus.PLAYER_STATE_BUFFERING){
            mVideoProgress.setVisibility(View.VISIBLE);
            mRemotePlayPauseButton.setVisibility(View.GONE);
            hideCastController();
            return;
        }
        mVideoProgress.setVisibility(View.GONE);
        mRemotePlayPauseButton.setVisibility(View.VISIBLE);
        showCastController();
    }

    /**
     * Only an idle state with a finished reason counts as completion. Buffering shows the play
     * icon like paused.
     */
    private void updatePlaybackState(int playState, int idleReason) {
        switch (playState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                updateCastPlayPauseButton(true,playState);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                updateCastPlayPauseButton(false, playState);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                updateCastPlayPauseButton(false, playState);
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    onCompletion();
                }
                break;
            default:
                Log.d(TAG, "State default : " + playState);
                break;
        }
    }

    private void hideCastView() {
        mVideoSurface.setVisibility(View.VISIBLE);
        mChromeCastView.setVisibility(View.GONE);
    }

    /**
     * Most callbacks return early when the fragment is not added. onApplicationConnected relies on
     * onChromeCastConnected's own check.
     */
    private void setupCastListener() {
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata,
                                               String sessionId, boolean wasLaunched) {
                onChromeCastConnected();
            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                if(!isAdded()){
                    return;
                }
                Log.d(TAG, "onApplicationDisconnected() is reached with errorCode: " + errorCode);
                hideCastView();
            }

            @Override
            public void onDisconnectionReason(int reason) {
                super.onDisconnectionReason(reason);
                if(!isAdded()){
                    return;
                }
                // Stores the remote position before disconnection, so local playback can resume
                // from it.
                mCurrentPosition = getCurrentCastStreamPosition();
            }

            @Override
            public void onDisconnected() {
                if(!isAdded()){
                    return;
                }
                onChromeCastDisConnected();
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {
                if(!isAdded()){
                    return;
                }
                Log.d(TAG, "onRemoteMediaPlayerMetadataUpdated");
                MediaQueueItem mediaQueueItem = QueueDataProvider.getInstance().getCurrentItem();
                if (mediaQueueItem != null) {
                    if (mediaQueueItem.getCustomData() == null) {
                        return;
                    }
                     Log.d(TAG, "QueueItem on onRemoteMediaPlayerMetadataUpdated" + mediaQueueItem.getCustomData().toString());
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {
                if(!isAdded()){
                    return;
                }
                Log.d(TAG, "onFailed() " + resourceId + " statusCode " + statusCode);
                // Any cast failure ends the session.
                VideoCastManager.getInstance().disconnect();
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                super.onRemoteMediaPlayerStatusUpdated();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                if(!isAdded()){
                    return;
                }
                Log.d(TAG, "onConnectionSuspended()");
                mVideoProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onConnectivityRecovered() {
                if(!isAdded()){
                    return;
                }
                Log.d(TAG, "onConnectionSuspended()");
                mVideoProgress.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Live TV replays mCurrentUrl or fetches a new one. On-demand media plays afresh at position
     * 0, or else starts and seeks to the stored position. getCurrentCastStreamPosition can store
     * -1, which also takes the seek branch. The on-demand path dereferences mVideo, so a video
     * must be set.
     */
    private void onChromeCastDisConnected() {
        Log.d(TAG, "onDisconnected() is reached");
        if (mIsLiveTv) {
            if (TextUtils.isEmpty(mCurrentUrl)) {
                playVideo(mVideoId,mDeityId, null);
            } else {
                playFromUrl(mCurrentUrl, mVideoId);
            }
        } else {
            if (mCurrentPosition == 0) {
                if (TextUtils.isEmpty(mCurrentUrl)) {
                    playVideo(mVideo.getId(),mDeityId, mVideo);
                } else {
                    playFromUrl(mCurrentUrl, mVideo.getId());
                }
            } else {
                // Play from the last known position
                if (TextUtils.isEmpty(mCurrentUrl)) {
                    playVideo(mVideo.getId(),mDeityId, mVideo);
                } else {
                    start();
                    seekTo(mCurrentPosition);
                }
            }
        }
        hideCastView();
    }

    /**
     * Users who are not subscribed keep local playback. Without a URL, one is fetched for casting,
     * after pausing offline media. With a URL, local playback is paused and the remote load starts
     * at the local position, shown as buffering until the receiver reports.
     */
    private void onChromeCastConnected() {
        Log.d(TAG, "onApplicationLaunched() is reached");
        if(!isAdded()){
            return;
        }
        if (!Utils.getIsUserSubscribed(getActivity())) {
            return;
        }
        showCastView();

        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (mVideo != null && mVideo.isSongOfflined()) {
                pause();
            }
            getVideoPlayUrl(mVideoId, true);
        } else {
            pause();
            try {
                if (mIsLiveTv) {
                    QueueDataProvider.getInstance().removeAll();
                    CastUtils.constructLiveVideoCastQueueAndPlay(mVideoId,mTvName,mTvBanner,mCurrentUrl,2);
                } else {
                    MediaInfo mediaInfo = CastUtils.getVideoMedeaInfo(getActivity(), mVideo, mCurrentUrl, 1);
                    JSONObject customData = CastUtils.getJsonObject(mVideo);
                    VideoCastManager.getInstance().loadMedia(mediaInfo, true, getCurrentPosition(),customData);
                }
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
            }
            updateCastPlayPauseButton(false,MediaStatus.PLAYER_STATE_BUFFERING);
        }
    }

    /**
     * Falls back to the stored position without a session, and returns -1 if the remote position
     * cannot be read.
     */
    public int getCurrentCastStreamPosition() {
        if (!VideoCastManager.getInstance().isConnected()) {
            return mCurrentPosition;
        }
        long currentMediaPosition = 0;
        try {
            currentMediaPosition = VideoCastManager.getInstance().getCurrentMediaPosition();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
            return -1;
        }
        return ((int) currentMediaPosition);
    }

    /**
     * The URL is first rewritten by UrlConstants. Both listener methods return false, so Glide
     * keeps its default handling of the target.
     */
    private void setVideoCastBackgroundImage(String url) {
        if(!isAdded()){
            return;
        }
        if (TextUtils.isEmpty(url)){
            return;
        }
        url = UrlConstants.getConstructedImageUrl(getActivity(), url);
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource,
                                           Object model,
                                           Target<Drawable> target,
                                           com.bumptech.glide.load.DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        };
        Glide.with(getActivity())
                .load(url)
                .listener(requestListener)
                .transition(GenericTransitionOptions.with(R.anim.abc_fade_in))
                .into(mChromeCastVideoBackground);
    }

    /**
     * Skipped while hidden and posted to the UI thread. The maximum is set before the progress
     * because SeekBar clamps progress to the current maximum.
     */
    public void updateSeekBar(final int position, final int duration) {
        if (isHidden()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRemoteSeekBar == null && mStart == null && mEnd == null) {
                    return;
                }
                mRemoteSeekBar.setMax(duration);
                mRemoteSeekBar.setProgress(position);
                mStart.setText(Utils.formatMillis(position));
                mEnd.setText(Utils.formatMillis(duration));
            }
        });
    }
    @Override
    public void setStreamType(int streamType) {

    }

    /**
     * Passing null instead of the shared meter builds a factory without bandwidth reporting.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((DevoteApplication) getActivity().getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public void setIcon(Bitmap icon) {

    }

    @Override
    public void setUpcomingItem(MediaQueueItem nextItem) {

    }

    @Override
    public void setUpcomingVisibility(boolean visible) {

    }

    @Override
    public void setCurrentVisibility(boolean isCurrent) {

    }

    @Override
    protected void onBookmarkedChanges(String mediaId, boolean isBookmarked) {

    }

    @Override
    protected void onDeviceDeeLinked(Bundle extras) {

    }

    public void setOnMenuOpenedListener(OnMenuOpenedListener listener) {
    }


    /**
     * Carries the media id and cast flag of one request, so a response applies to the request that
     * produced it. Both outcomes clear the pending live TV flag.
     */
    private class PlayUrlResponseHandler implements ResponseCallback<GenericResponse<PlayUrl>> {

        private String mMediaId;

        private boolean mIsFromCast;

        public PlayUrlResponseHandler(String mediaId, boolean isFromCast) {
            mMediaId = mediaId;
            mIsFromCast = isFromCast;
        }

        @Override
        public void success(GenericResponse<PlayUrl> response) {
            mTvRequestPending = false;
            if (response == null || !response.isValidResponse()) {
                updateUiOnError();
                return;
            }

            final String playUrl = response.getData().getPlayURL();
            Log.d(TAG, "MusicId: " + mMediaId + " PlayUrl Response: " + playUrl);

            // Casting offline media keeps mCurrentUrl null, so a later disconnection goes back
            // through playVideo instead of streaming the URL locally.
            if (mIsFromCast) {
                if(mVideo != null && mVideo.isSongOfflined()){
                    mCurrentUrl = null;
                }else{
                    mCurrentUrl = playUrl;
                }
                if (mIsLiveTv) {
                    QueueDataProvider.getInstance().removeAll();
                    CastUtils.constructLiveVideoCastQueueAndPlay(mMediaId, mTvName, mTvBanner,playUrl, 2);
                } else {
                    CastUtils.constructVideoCastQueueAndPlay(getActivity(), mVideo, mCastManager, playUrl, 1);
                }
                showCastView();
            } else {
                // Stores the URL for start() and cast handoff before playing locally.
                mCurrentUrl = playUrl;
                playFromUrl(playUrl, mMediaId);
            }
        }

        @Override
        public void failure(ErrorResponse errorResponse) {
            mTvRequestPending = false;
            updateUiOnError();
        }
    }

}
