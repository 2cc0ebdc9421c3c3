/*
 * Plays one queue item at a time through a SimpleExoPlayer. A decrypted local file gets a
 * progressive source and a remote stream gets an HLS source. State changes, errors, completion and
 * updated durations are reported to a Playback.Callback. play() resolves the track through
 * MusicProvider, requests audio focus, registers a headphone-unplug receiver, builds the player
 * and holds a Wi-Fi lock; ExoPlayer state events then drive onPrepared, onCompletion and onError.
 * mAudioFocus and the mPlayOnFocusGain flag are combined in configMediaPlayerState to pause, duck
 * or start playback. mCurrentPosition keeps the last known position while no player exists, and
 * start and stop analytics events go out as tracks begin, pause, stop or change.
 */
package com.quavidor.shakti.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.quavidor.shakti.DevoteApplication;
import com.quavidor.shakti.custom.CountDownTimerWithPause;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.encrypt.EncryptManager;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ChapterMediaMetaData;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A class that implements local media playback using {@link SimpleExoPlayer}
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener, Player.EventListener {

    // The volume we set the media player to when we lose audio focus,
    // but are allowed to reduce the volume instead of stopping playback.
    public final static float VOLUME_DUCK = 0.2f;
    // The volume we set the media player when we have audio focus.
    public final static float VOLUME_NORMAL = 1.0f;
    /**
     * Focus levels kept in mAudioFocus; only AUDIO_FOCUSED and AUDIO_NO_FOCUS_CAN_DUCK let
     * configMediaPlayerState start playback, and they select the normal or ducked volume.
     */
    private final static int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private final static int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private final static int AUDIO_FOCUSED = 2;
    private final static String TAG = LocalPlayback.class.getSimpleName();
    /**
     * Shared by every instance and handed to the application's data source factory when
     * buildDataSourceFactory gets true, which the constructor passes.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Context for system services, receiver registration, database lookups, preferences and the
     * pause command sent on headphone unplug.
     */
    private final MusicService mService;
    /**
     * Acquired in play() once a player is built and released by relaxResources and stop().
     */
    private final WifiManager.WifiLock mWifiLock;
    private SimpleExoPlayer mPlayer;
    /**
     * Starts unfocused, so the first play() always sends a focus request.
     */
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Set by play() and by a non-duckable focus loss while playing; cleared only when
     * configMediaPlayerState actually starts the player. isPlaying() treats it as playing, so a
     * track still waiting for focus or preparation counts as playing.
     */
    private boolean mPlayOnFocusGain;
    private Playback.Callback mCallback;
    private MediaMetadataCompat mCurrentTrack;
    private volatile String mCurrentMediaId;
    /**
     * Holds PlaybackStateCompat constants, except for the value stop() stores on an error without
     * notification.
     */
    private int mState;
    /**
     * Position in milliseconds: the seek or resume target for the next start, and the value
     * returned by getCurrentStreamPosition while mPlayer is null.
     */
    private volatile int mCurrentPosition;
    /**
     * False from play() until the player first reports READY; configMediaPlayerState will not
     * start playback while it is false.
     */
    private boolean mPrepared;
    /**
     * Guards the receiver so it is registered and unregistered at most once in a row;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;
    private IntentFilter mAudioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Preview countdown; stays null until createPreviewTimer runs, and every use checks for null
     * first.
     */
    private CountDownTimerWithPause mCountDownTimerWithPause;
    private DataSource.Factory mediaDataSourceFactory;
    private BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.d(TAG, "Headphones disconnected.");

                // The pause is routed through MusicService as a start command carrying a cmd_name
                // extra rather than calling pause() here directly.
                if (isPlaying()) {
                    Intent i = new Intent(context, MusicService.class);
                    i.setAction("com.quavidor.devote.ACTION_CMD");
                    i.putExtra("cmd_name", "cmd_pause");
                    mService.startService(i);
                }
            }
        }
    };

    private MusicProvider mMusicProvider;
    private AudioManager mAudioManager;
    /**
     * Only created in updateDuration's fallback branch; while it is null, updateDurationForMedia
     * does not schedule a retry.
     */
    private Handler mDurationHandler;
    private Handler mHandler;
    private String mPlaylistId;
    /**
     * Re-reads the duration from whatever mPlayer is current when the handler fires, not from the
     * player that scheduled it.
     */
    private Runnable mDuraionTask = new Runnable() {
        @Override
        public void run() {
            updateDurationForMedia(mPlayer);
        }
    };
    /**
     * When true, the next start in configMediaPlayerState seeks to mCurrentPosition and waits in
     * BUFFERING instead of starting at once. Set for chapters resuming past zero, after onError
     * and after createMediaPlayerIfNeeded releases an existing player.
     */
    private boolean playerNeedsPrepare;

    public LocalPlayback(MusicService service, MusicProvider musicProvider) {
        mService = service;
        mMusicProvider = musicProvider;

        mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) mService.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        mHandler = new Handler();
        // Built once and reused by buildMediaSource for every offline and HLS source.
        mediaDataSourceFactory = buildDataSourceFactory(true);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop(boolean notifyListeners, boolean resetPosition, boolean error) {
        // State is set before the callback so listeners see STOPPED.
        mState = PlaybackStateCompat.STATE_STOPPED;
        // A normal notification takes precedence; the error value is only reported when
        // notifyListeners is false and a callback exists.
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        } else if (error) {
            if (mCallback != null) {
                // On error, the callback receives this value instead of STATE_STOPPED, and it
                // stays in mState afterwards.
                mState = 777;
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
        if (resetPosition) {
            mCurrentPosition = 0;
        } else {
            // Read before relaxResources releases the player, so the position comes from the live
            // player; afterwards mPlayer is null and getCurrentStreamPosition just returns
            // mCurrentPosition.
            mCurrentPosition = getCurrentStreamPosition();
        }
        // Give up Audio focus
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        // Relax all resources
        relaxResources(true);
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        // Runs after the player is released, so the stop event's position is the mCurrentPosition
        // stored above.
        sendSongStopEvent();

    }

    /**
     * Does nothing without a current track. Looks up the offline record by the track's media id
     * and the user id. An encrypted record (getMediaEncrypted() == 1) marks the play as offline
     * and supplies its storage type as the offline id. If there is also no network, an offline
     * analytics event is logged with the start time saved in preferences under the media id. A
     * media stop event is sent either way.
     */
    private void sendSongStopEvent() {
        if (mCurrentTrack != null) {
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), PreferenceUtils.getUserId(mService));
            if (mediaModel != null && mediaModel.getMediaEncrypted() == 1 && !NetworkUtils.isNetworkConnected(mService)) {
                AnalyticsManager.getInstance(mService).logOfflineEvent(PreferenceUtils.getLongFromSharedPreference(mService, mCurrentMediaId), "stop", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), getCurrentStreamPosition(), mediaModel);

            }
            String offlineIdforSong = null;
            boolean isOffline;
            // Example: an encrypted record with storage type set gives isOffline true and that
            // storage type as the id; a missing record gives false and null.
            if (mediaModel == null || mediaModel.getMediaEncrypted() != 1) {
                isOffline = false;
            } else {
                isOffline = true;
                if (mediaModel.getStorageType() != null)
                    offlineIdforSong = mediaModel.getStorageType();

            }
            Utils.sendMediaStopEvent(mService, mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                    getCurrentStreamPosition(), mPlaylistId, "audio", isOffline, offlineIdforSong);
        }
    }

    @Override
    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // True while a play request is pending (mPlayOnFocusGain) or the player is READY with
        // playWhenReady set.
        return mPlayOnFocusGain || (mPlayer != null && isPlayerPlaying());
    }

    @Override
    public int getCurrentStreamPosition() {
        // Milliseconds narrowed to int; an int holds up to 2,147,483,647 ms, about 24.8 days.
        return (mPlayer != null ?
                (int) mPlayer.getCurrentPosition() : mCurrentPosition);
    }

    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals accepts nulls, so the first play, while mCurrentMediaId is null, counts
        // as a change.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);

        if (mediaHasChanged) {
            // Must run before the ids change, because sendSongStopEvent reads mCurrentMediaId and
            // mCurrentTrack of the track being left.
            sendSongStopEvent();
            mCurrentPosition = 0;
            mCurrentMediaId = mediaId;
            // A chapter flagged to continue resumes at its bookmark; for example a bookmark of
            // 90000 makes mCurrentPosition 90000, anything else gives 0.
            mCurrentPosition = seekForChapterIfRequired(mediaId);
            if (null != mCountDownTimerWithPause)
                mCountDownTimerWithPause.cancel();

        }

        // Set before the focus request so that configMediaPlayerState, reached from the focus
        // callback or from onPrepared, knows to start.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();
        registerAudioNoisyReceiver();

        // Resume path: same media, paused, player still held, so configMediaPlayerState restarts
        // it without reloading.
        if (mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mPlayer != null) {
            configMediaPlayerState();
        } else {
            // Full reload: the old player is released and mPlayer nulled so
            // createMediaPlayerIfNeeded builds a new one.
            mPrepared = false;
            mState = PlaybackStateCompat.STATE_STOPPED;

            relaxResources(true);

            MediaMetadataCompat track = mMusicProvider.getMusic(item.getDescription().getMediaId());
            if (track != null && track.getDescription() != null) {
                String musicId = track.getDescription().getMediaId();
                setPlayerMode(musicId);
                mCurrentTrack = track;
                String source = mCurrentTrack.getString("__SOURCE__");
                String localSource = mCurrentTrack.getString("__LOCAL_SOURCE__");
                Log.d(TAG, "Play(): " + source);
                // With neither a local nor a remote source, onError(null) is reported and no
                // player is built; mState stays STOPPED.
                if (TextUtils.isEmpty(localSource) && TextUtils.isEmpty(source)) {
                    if (mCallback != null) {
                        mCallback.onError(null);
                    }
                    return;
                }
                try {
                    mState = PlaybackStateCompat.STATE_BUFFERING;
                    String type = null;
                    // A local source wins: it is decrypted to a file whose absolute path becomes
                    // the Uri for a progressive source; otherwise the remote source is played as
                    // HLS.
                    if (!TextUtils.isEmpty(localSource)) {
                        type = "OFFLINE";
                        createMediaPlayerIfNeeded(mediaId, EncryptManager.decrypt(mediaId, localSource, mService).getAbsolutePath(), type);
                    } else {
                        type = "HLS";
                        createMediaPlayerIfNeeded(mediaId, source, type);
                    }
                    // Acquired for local files as well as streams.
                    mWifiLock.acquire();

                    if (mCallback != null) {
                        // Reports BUFFERING; onPlayerStateChanged moves the state on once the
                        // player is READY.
                        mCallback.onPlaybackStatusChanged(mState);
                    }
                } catch (FileNotFoundException e) {
                    Log.d(TAG, e + "Exception playing song");
                    if (mCallback != null) {
                        mCallback.onError(e.getMessage());
                    }
                } catch (IOException e) {
                    Log.d(TAG, e + "Exception playing song");
                    if (mCallback != null) {
                        mCallback.onError(e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Returns the bookmark at most once: the continue flag is cleared here, so a later play of the
     * same chapter starts at 0 unless it is flagged again. Looks up metadata through the
     * MusicProvider singleton rather than mMusicProvider.
     */
    private int seekForChapterIfRequired(String mediaId) {
        ChapterMediaMetaData chapterMediaMetaData = null;
        DevoteMediaMetadata mediaMetadata = MusicProvider.getInstance(mService).getMusicMetaData(mediaId);
        if (mediaMetadata != null && mediaMetadata instanceof ChapterMediaMetaData) {
            chapterMediaMetaData = (ChapterMediaMetaData) mediaMetadata;
        }
        int resumePosition = 0;
        if (chapterMediaMetaData != null) {
            // Assumes chapter metadata always wraps a Chapter item.
            Chapter chapter = (Chapter) chapterMediaMetaData.getMediaItem();
            if (chapter.shouldContinuePlaying()) {
                resumePosition = chapter.getBookMarkTime();
                chapter.setShouldContinuePlaying(false);
            }
        }
        return resumePosition;
    }

    /**
     * True only when the metadata is ChapterMediaMetaData and its media item is non-null.
     */
    private boolean isChapter(String mediaId) {
        ChapterMediaMetaData chapterMediaMetaData = null;
        DevoteMediaMetadata mediaMetadata = MusicProvider.getInstance(mService).getMusicMetaData(mediaId);
        if (mediaMetadata != null && mediaMetadata instanceof ChapterMediaMetaData) {
            chapterMediaMetaData = (ChapterMediaMetaData) mediaMetadata;
        }
        return (chapterMediaMetaData != null && chapterMediaMetaData.getMediaItem() != null);
    }

    private void setPlayerMode(String musicId) {
        mMusicProvider.setPlayerModeFor(musicId);
    }

    @Override
    public void pause() {
        if (mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING) {
            // Pause media player and cancel the 'foreground service' state.
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
                // Stored so a later seek-resume in configMediaPlayerState returns here.
                mCurrentPosition = (int) mPlayer.getCurrentPosition();
            }
            // while paused, retain the MediaPlayer but give up audio focus
            relaxResources(false);
            pausePreviewTimer();
            sendSongStopEvent();
        }
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        unregisterAudioNoisyReceiver();
    }

    /**
     * BUFFERING with playWhenReady set counts as not playing. Every caller checks mPlayer for null
     * before calling.
     */
    public boolean isPlayerPlaying() {

        return (mPlayer.getPlaybackState() == Player.STATE_READY) && mPlayer.getPlayWhenReady();

    }

    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo called with " + position);
        long previewTimeInMillis = TimeUnit.SECONDS.toMillis(PreferenceUtils.getPreviewTime(mService));
        if (null != mCountDownTimerWithPause) {
            if (position >= previewTimeInMillis) {
                mCountDownTimerWithPause.setIsFinished(true);
                return;
            } else
                mCountDownTimerWithPause.resumeFromPosition(previewTimeInMillis - position);
        }
        if (mPlayer == null) {

            // Without a player the target is only stored, and the next player seeks to it.
            mCurrentPosition = position;
        } else {
            if (isPlayerPlaying()) {
                // A seek from playing reports BUFFERING until the player reaches READY again.
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }

            mPlayer.seekTo(position);

            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    @Override
    public void setCurrentStreamPosition(int pos) {
        this.mCurrentPosition = pos;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        this.mCurrentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public int getTotalDuration() {
        // Falls back to mCurrentPosition when no player exists.
        return (mPlayer != null ?
                (int) mPlayer.getDuration() : mCurrentPosition);
    }

    @Override
    public void updateLastKnownStreamPosition() {
        if (mPlayer != null) {
            // Snapshot so the position survives a later release of the player.
            mCurrentPosition = (int) mPlayer.getCurrentPosition();
        }
    }

    @Override
    public String getCurrentStreamType() {
        return null;
    }

    @Override
    public void setCurrentStreamType(String type) {

    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        // Only requests when not already focused. If the request is denied, mAudioFocus keeps its
        // value, and in the no-duck case configMediaPlayerState will not start.
        if (mAudioFocus != AUDIO_FOCUSED) {
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * Give up the audio focus.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        // Abandons only from the focused state; the duck level is left as it is.
        if (mAudioFocus == AUDIO_FOCUSED) {
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our other methods that implement the logic.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            mAudioFocus = AUDIO_FOCUSED;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // Example: LOSS_TRANSIENT while PLAYING sets no-duck and mPlayOnFocusGain, so
            // configMediaPlayerState pauses; a later GAIN sets focused and configMediaPlayerState
            // restarts the retained, still prepared player.
            mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState with mAudioFocus properly set.
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that we were playing, so that we can resume playback once we get the focus back.
                mPlayOnFocusGain = true;
            }
        } else {
            Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        // Runs for every focus change, ignored ones included, and always reports the resulting
        // state.
        configMediaPlayerState();
    }

    /**
     * Called when the player has completed a seek
     */
    public void onSeekComplete() {
        // After a seek made while starting (BUFFERING), playback resumes here and the state
        // becomes PLAYING.
        Log.d(TAG, "onSeekComplete from MediaPlayer:" + mPlayer.getCurrentPosition());
        mCurrentPosition = (int) mPlayer.getCurrentPosition();
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            mPlayer.setPlayWhenReady(true);


            mState = PlaybackStateCompat.STATE_PLAYING;

        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }


    }

    /**
     * Called when the media has finished playing.
     */
    public void onCompletion() {
        Log.d(TAG, "onCompletion from MediaPlayer");
        // The stop event is sent before the callback, which may move to another track.
        sendSongStopEvent();
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    /**
     * Called when media is ready to be played and indicates the app can start.
     */
    public void onPrepared() {
        // Reached from every READY report, not only the first, so each seek or rebuffer that ends
        // in READY adds the media to recents again and re-runs configMediaPlayerState and the
        // duration update.
        Log.d(TAG, "onPrepared from MediaPlayer");
        // The media player is done preparing. That means we can start playing if we have audio focus.
        mPrepared = true;
        mMusicProvider.addMediaToRecents(mCurrentMediaId);
        configMediaPlayerState();
        updateDuration(mPlayer);
    }

    /**
     * set the current duration on the metadata
     */
    private void updateDurationForMedia(SimpleExoPlayer player) {
        // A positive duration is written into a rebuilt copy of the metadata, stored in the
        // provider and announced through onMetadataChanged. A duration that is not positive
        // (ExoPlayer reports C.TIME_UNSET while unknown) schedules another try in 500 ms, except
        // for the genre "bhajan", and only if mDurationHandler exists.
        if (mCallback != null) {
            String musicId = mCurrentMediaId;
            MediaMetadataCompat mediaMetadataCompat = mMusicProvider.getMusic(musicId);
            if (mediaMetadataCompat != null && player != null) {
                long duration = player.getDuration();
                Log.d(TAG, "onPrepared from MediaPlayer: Duration: " + duration);
                if (duration > 0) {
                    mediaMetadataCompat = new MediaMetadataCompat.Builder(mediaMetadataCompat)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                            .build();
                    mMusicProvider.updateMusicMetaData(musicId, mediaMetadataCompat);
                    String mediaId = musicId;
                    mCallback.onMetadataChanged(mediaId);
                } else if (!"bhajan".equals(mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
                    if (null != mDurationHandler)
                        mDurationHandler.postDelayed(mDuraionTask, 500);
                }
            }
        }

    }

    /**
     * Called when there's an error playing media. We report the error and mark the player as needing to be prepared again.
     */
    public void onError() {
        sendSongStopEvent();
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error");
        }
        // With this set, the next start in configMediaPlayerState seeks to mCurrentPosition
        // instead of simply resuming.
        playerNeedsPrepare = true;
    }


    /**
     * Makes sure the media player exists. This will create the media player if needed, or release the existing media player if one already exists.
     */
    private void createMediaPlayerIfNeeded(String mediaId, String streamPath, String type) {
        Log.d(TAG, "createMediaPlayerIfNeeded. needed? "+(mPlayer == null));
        // play() calls relaxResources(true) first, which nulls mPlayer, so from play() this
        // creation branch is the one taken.
        if (mPlayer == null) {
            // ExoPlayer
            mPlayer = new SimpleExoPlayer.Builder(mService,
                    new DefaultRenderersFactory(mService.getApplicationContext()))
                    .setTrackSelector(new DefaultTrackSelector())
                    .setLoadControl(new DefaultLoadControl()).build();
            mPlayer.addListener(this);
            // set the right preparing mode
            playerNeedsPrepare = (isChapter(mediaId) && mCurrentPosition > 0) ? true : false;
            MediaSource mediaSource = buildMediaSource(Uri.parse(streamPath), type);
            // Starts loading; the READY report then reaches onPrepared through
            // onPlayerStateChanged.
            mPlayer.prepare(mediaSource);

        } else {
            mPlayer.release();
            playerNeedsPrepare = true;
        }
    }

    private MediaSource buildMediaSource(Uri uri, String type) {
        // Both source types share mediaDataSourceFactory; the callers only pass "OFFLINE" or
        // "HLS", and any other type throws.
        switch (type) {
            case "OFFLINE":
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case "HLS":
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " );
            }
        }
    }

    /**
     * @param releaseMediaPlayer Indicates whether the media player should also be released or not
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        // False keeps the player for a later resume (used by pause); true releases it and nulls
        // mPlayer so the next play builds a new one. The Wi-Fi lock is released in both cases.
        Log.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mService.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mService.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    private void configMediaPlayerState() {
        // Central start, duck or pause decision, reached from focus changes, preparation and
        // resume.
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause, even if mState is State.Playing. But we stay in the PAUSED state so that we can resume playback once we get the focus back.
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else { // we have audio focus:
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mPlayer != null) {
                    mPlayer.setVolume(VOLUME_DUCK); // we'll be relatively quiet
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setVolume(VOLUME_NORMAL); // we can be loud again
                }
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (mPlayOnFocusGain && mPrepared) {
                Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " + mCurrentPosition);
                sendSongStartEvent(mCurrentPosition);
                // The seek branch leaves mPlayOnFocusGain set, so the READY after the seek runs
                // onPrepared and this method again, now with playerNeedsPrepare false, and
                // playback starts.
                if (playerNeedsPrepare) {
                    mPlayer.seekTo(mCurrentPosition);
                    mState = PlaybackStateCompat.STATE_BUFFERING;
                    playerNeedsPrepare = false;
                    resumePreviewTimer();
                } else {
                    mPlayer.setPlayWhenReady(true);
                    updateDuration(mPlayer);
                    mState = PlaybackStateCompat.STATE_PLAYING;
                    resumePreviewTimer();
                    mPlayOnFocusGain = false;
                }
            }
        }
        // Reports the resulting state on every call, changed or not.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Sends a song start play music event
     */
    private void sendSongStartEvent(int position) {
        // Timestamp shared by the offline log and the start event.
        long log_time = Calendar.getInstance().getTimeInMillis();
        if (mCurrentTrack != null) {
            String offlineIdforSong = null;
            boolean isOffline = false;
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), PreferenceUtils.getUserId(mService));
            // Same offline rules as sendSongStopEvent, logged as "start" with the current time and
            // the given position.
            if (mediaModel != null && mediaModel.getMediaEncrypted() == 1 && !NetworkUtils.isNetworkConnected(mService)) {
                AnalyticsManager.getInstance(mService).logOfflineEvent(log_time, "start", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), position, mediaModel);
            }
            if (mediaModel != null && mediaModel.getMediaEncrypted() == 1) {
                isOffline = true;
                if (mediaModel.getStorageType() != null)
                    offlineIdforSong = mediaModel.getStorageType();
            }

            Utils.sendMediaStartEvent(mService, log_time, mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                    position, "audio", isOffline, offlineIdforSong);
            if (mCurrentTrack != null) {
                // Uses the player's current position, not the position passed in.
                Utils.logSongPlayedEvent(mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), getCurrentStreamPosition(),
                        String.valueOf(mCurrentTrack.getDescription().getTitle()), PreferenceUtils.getUserId(mService), Utils.getUserStatus(mService));
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int exoPlayerState) {
        switch (exoPlayerState) {
            // Clears playWhenReady and reports nothing to the callback.
            case Player.STATE_IDLE:
                if (mPlayer != null)
                    mPlayer.setPlayWhenReady(false);
                Log.d(TAG, "State: Idle");
                break;
            case Player.STATE_BUFFERING:
                mState = PlaybackStateCompat.STATE_BUFFERING;
                Log.d(TAG, "State: Buffering");
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            case Player.STATE_READY:
                // A seek while paused ends in READY too; the player stays paused then.
                mState = playWhenReady || mPlayOnFocusGain ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;
                Log.d(TAG, "State: Ready");
                // Runs for every READY, including those that end a seek or a rebuffer.
                onPrepared();
                break;
            case Player.STATE_ENDED:
                // STOPPED is not reported here; onCompletion sends the stop event and calls the
                // callback.
                mState = PlaybackStateCompat.STATE_STOPPED;
                Log.d(TAG, "State: Ended");
                onCompletion();
                break;
        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The exception itself is not passed on; onError reports a fixed message.
        onError();
    }

    /**
     * True hands over the shared bandwidth meter, false passes null.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((DevoteApplication) mService.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);

    }

    private void updateDuration(SimpleExoPlayer player) {
        // When Utils.hasJELLYBEAN_MR1() is true the duration is read at once; otherwise a new
        // Handler on the calling thread makes the first read after 500 ms, and
        // updateDurationForMedia keeps retrying through it.
        if (Utils.hasJELLYBEAN_MR1()) {
            if (player != null) {
                updateDurationForMedia(player);
            }
        } else {
            mDurationHandler = new Handler();
            mDurationHandler.postDelayed(mDuraionTask, 500);
        }
    }

    private void resumePreviewTimer() {
        if (null != mCountDownTimerWithPause) {
            // Both timer helpers do nothing while no preview timer exists.
            mCountDownTimerWithPause.resume();
        }
    }

    private void pausePreviewTimer() {
        if (null != mCountDownTimerWithPause) {
            mCountDownTimerWithPause.pause();
        }
    }

    private void createPreviewTimer() {
        // Length is the preview time in seconds converted to milliseconds, with a tick every 1000
        // ms; for example 30 gives 30000 ms and about 30 ticks.
        mCountDownTimerWithPause = new CountDownTimerWithPause(TimeUnit.SECONDS.toMillis(PreferenceUtils.getPreviewTime(mService)), 1000, false) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Logs the whole seconds left; for example 12500 ms logs 12.
                Log.d(TAG, "Time finished " + millisUntilFinished / 1000);

            }

            @Override
            public void onFinish() {
                // Sets the finished flag, the same flag seekTo sets when a seek passes the preview
                // limit.
                LocalPlayback.this.mCountDownTimerWithPause.setIsFinished(true);

            }
        }.create();
    }
}
