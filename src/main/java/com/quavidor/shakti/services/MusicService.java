/*
 * Runs audio playback as a media browser service: transport controls arrive on a media session,
 * and start intents with action ACTION_CMD carry named commands; both routes end in the
 * handle*Request methods that drive the current Playback. The session queue is rebuilt from
 * MusicProvider on play from a media id, or on a first play, and mCurrentIndexOnQueue points into
 * it; skips, completions and cast updates move that index. Before local playback of an item with
 * no source, the service points it at an encrypted offline copy from the database or asks the
 * server for a stream URL, and plays once the URL arrives. Status reports from the Playback go to
 * updatePlaybackState, which publishes the session state and starts the notification when the
 * state is playing or paused. Cast connect and disconnect swap the Playback object while keeping
 * the item and its position.
 */
package com.quavidor.shakti.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.internal.Constants;
import com.quavidor.shakti.manager.MediaNotificationManager;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.PlayUrl;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.play.CastPlayback;
import com.quavidor.shakti.play.LocalPlayback;
import com.quavidor.shakti.play.Playback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.QueueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio queue that the screens put on {@link MusicProvider}. Screens drive it through
 * the media session (BasePlayerActivity binds for the token), and the receivers, the notification
 * and LocalPlayback send it start commands with action {@link #ACTION_CMD} and extra
 * {@link #CMD_NAME}. Playback goes to LocalPlayback, or to CastPlayback while a cast device is
 * connected.
 */
public class MusicService extends MediaBrowserServiceCompat implements Playback.Callback {
    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * onStartCommand acts only on intents with this action; any other intent does nothing there,
     * though START_STICKY is still returned.
     */
    public static final String ACTION_CMD = "com.quavidor.devote.ACTION_CMD";
    /**
     * Extra naming the command to run; a missing or unknown value matches no branch and does
     * nothing.
     */
    public static final String CMD_NAME = "cmd_name";
    // Headphones unplugged (LocalPlayback)
    public static final String CMD_PAUSE = "cmd_pause";
    // Headset buttons (MediaButtonReceiver)
    public static final String CMD_PLAY_PAUSE = "cmd_play_pause";
    public static final String CMD_NEXT = "cmd_next";
    public static final String CMD_PREVIOUS = "cmd_previous";
    // Connectivity changes (NetworkStateChangeReceiver); the spelling is the one it sends.
    public static final String CMD_PLAY_NETWORK = "cmd_play_netowrk";
    public static final String CMD_PAUSE_NETWORK = "cmd_pause_netowrk";
    // Buttons of the casting notification (MediaNotificationManager)
    public static final String CMD_PAUSE_CASTING = "CMD_PAUSE_CASTING";
    public static final String CMD_PLAY_CASTING = "CMD_PLAY_CASTING";
    public static final String CMD_STOP_CASTING = "CMD_STOP_CASTING";
    // Session command sent after the current item's details changed on the provider.
    public static final String CMD_RADIO_META_UPDATE = "cmd_radio_meta_update";
    // Session extra read by the notification while casting.
    public static final String EXTRA_CONNECTED_CAST = "com.quavidor.devote.CAST_NAME";

    // playFromMediaId extras (BasePlayerFragment, HomeActivity)
    private static final String EXTRA_SHOULD_STOP = "extra_key_should_stop";
    /**
     * String passed to the playback as its playlist id; absent extras or key reset it to null.
     */
    private static final String EXTRA_PLAYLIST_ID = "extra_key_playlist_id";
    /**
     * When true, the item is loaded and shown paused instead of starting.
     */
    private static final String EXTRA_LOAD_QUEUE = "extra_key_load_queue";

    /**
     * Root id given to every browser client; onLoadChildren lists items only under this id.
     */
    private static final String MEDIA_ID_ROOT = "__ROOT__";

    private final LocalBinder mBinder = new LocalBinder();
    private MediaSessionCompat mSession;
    private MediaSessionCallback mSessionCallback;
    private Bundle mSessionExtras;
    private Playback mPlayback;
    private MusicProvider mMusicProvider;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Session queue built from the provider and replaced as a whole; code that reads an item from
     * it first checks the index with QueueHelper.isIndexPlayable.
     */
    private List<MediaSessionCompat.QueueItem> mPlayingQueue = new ArrayList<>();
    /**
     * Position of the current item in mPlayingQueue; -1 until a queue is set, and skips may move
     * it past either end before it is clamped or wrapped.
     */
    private int mCurrentIndexOnQueue = -1;
    /**
     * Set only by handleNetworkPause after it pauses a local stream, and cleared by any play,
     * pause or stop request, so CMD_PLAY_NETWORK resumes only a pause caused by lost connectivity.
     */
    private boolean mPausedByNetwork;

    /**
     * Handed to activities that bind with a plain intent, so they can reach the session token.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mMusicProvider = MusicProvider.getInstance(this);

        // The browser base class needs the session token before any client connects, so it is set
        // here in onCreate.
        mSession = new MediaSessionCompat(this, TAG);
        setSessionToken(mSession.getSessionToken());
        mSessionCallback = new MediaSessionCallback();
        mSession.setCallback(mSessionCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // One shared bundle; edits to it reach clients only when setExtras is called again, as the
        // cast callbacks do.
        mSessionExtras = new Bundle();
        mSession.setExtras(mSessionExtras);

        // When a cast device is already connected at start, playback goes straight to it and its
        // name is published in the session extras.
        VideoCastManager castManager = VideoCastManager.getInstance();
        if (castManager.isConnected()) {
            mSessionExtras.putString(EXTRA_CONNECTED_CAST, castManager.getDeviceName());
            mSession.setExtras(mSessionExtras);
            mPlayback = new CastPlayback(mMusicProvider, this);
        } else {
            mPlayback = new LocalPlayback(this, mMusicProvider);
        }
        // The callback is set before start, in the same order that switchToPlayback uses.
        mPlayback.setCallback(this);
        mPlayback.start();
        // Registered for the service's whole life and removed in onDestroy, so cast connect and
        // disconnect events can swap the playback at any time.
        castManager.addVideoCastConsumer(mCastConsumer);

        // The notification manager must exist before updatePlaybackState, which starts the
        // notification when the state is playing or paused.
        mMediaNotificationManager = new MediaNotificationManager(this);
        updatePlaybackState(null);
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, and intents with any other action skip
        // every branch.
        if (startIntent != null && ACTION_CMD.equals(startIntent.getAction())) {
            String command = startIntent.getStringExtra(CMD_NAME);
            Log.d(TAG, "onStartCommand: " + command);
            if (CMD_PAUSE.equals(command)) {
                handlePauseRequest();
            } else if (CMD_PLAY_PAUSE.equals(command)) {
                // The toggle follows the playback's own state and goes through the session
                // callback, so a play with an empty queue builds one first.
                if (mPlayback.isPlaying()) {
                    mSessionCallback.onPause();
                } else {
                    mSessionCallback.onPlay();
                }
            } else if (CMD_NEXT.equals(command)) {
                mSessionCallback.onSkipToNext();
            } else if (CMD_PREVIOUS.equals(command)) {
                mSessionCallback.onSkipToPrevious();
            } else if (CMD_PAUSE_NETWORK.equals(command)) {
                handleNetworkPause();
            } else if (CMD_PLAY_NETWORK.equals(command)) {
                // Only what the lost connection paused is resumed.
                if (mPausedByNetwork) {
                    handlePlayRequest();
                }
            } else if (CMD_PAUSE_CASTING.equals(command) || CMD_PLAY_CASTING.equals(command)) {
                // Casting buttons act on the cast manager directly rather than on mPlayback;
                // failures to reach the device are only logged.
                try {
                    if (CMD_PAUSE_CASTING.equals(command)) {
                        VideoCastManager.getInstance().pause();
                    } else {
                        VideoCastManager.getInstance().play();
                    }
                } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                    Log.e(TAG, "Exception sending " + command + " to the cast device");
                }
            } else if (CMD_STOP_CASTING.equals(command)) {
                VideoCastManager.getInstance().disconnect();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    /**
     * Media browsers bind with SERVICE_INTERFACE; the app's activities bind with a plain intent and
     * get the local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The cast listener is removed first, so no playback switch starts during teardown; the
        // session is released last, before the base class is destroyed.
        VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        mPlayback.stop(false, false, false);
        mMediaNotificationManager.stopNotification();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no extras and no check on its package.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    /**
     * The only browsable list is the current queue of the provider.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (MEDIA_ID_ROOT.equals(parentId)) {
            // Items come from the provider's current list rather than mPlayingQueue, so the two
            // can differ after the provider changes.
            for (MediaMetadataCompat track : mMusicProvider.getMusicsList()) {
                mediaItems.add(new MediaBrowserCompat.MediaItem(track.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        // The result is sent at once; any parent id other than the root gets an empty list.
        result.sendResult(mediaItems);
    }

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d(TAG, "play");
            // A first play with no queue builds one from the provider and starts at index 0; with
            // a queue already present, it plays the current index again.
            if (mPlayingQueue.isEmpty()) {
                mPlayingQueue = QueueHelper.getPlayingQueue(mMusicProvider);
                mSession.setQueue(mPlayingQueue);
                mCurrentIndexOnQueue = 0;
            }
            handlePlayRequest();
        }

        /**
         * The caller has put the list on the provider (setSongsList) before this call, so the queue
         * is rebuilt from the provider each time.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "playFromMediaId mediaId: " + mediaId);
            mPlayingQueue = QueueHelper.getPlayingQueue(mMusicProvider);
            mSession.setQueue(mPlayingQueue);
            // A negative index means the id was not found; the early return leaves the new queue
            // on the session but plays nothing.
            mCurrentIndexOnQueue = QueueHelper.getMusicIndexOnQueue(mPlayingQueue, mediaId);
            if (mCurrentIndexOnQueue < 0) {
                Log.e(TAG, "playFromMediaId: media id not in the queue " + mediaId);
                return;
            }
            // The playlist id is reset on every call, to null when extras or the key are missing.
            mPlayback.setPlaylistId(extras != null ? extras.getString(EXTRA_PLAYLIST_ID) : null);
            if (extras != null && extras.getBoolean(EXTRA_LOAD_QUEUE)) {
                // The recently played list is only shown, paused, until the user presses play.
                mPlayback.setState(PlaybackStateCompat.STATE_PAUSED);
                updateMetadata();
                updatePlaybackState(null);
                return;
            }
            if (extras != null && extras.getBoolean(EXTRA_SHOULD_STOP)) {
                // A stopped playback loads the item afresh instead of resuming it, so a radio
                // stream restarts live.
                mPlayback.setState(PlaybackStateCompat.STATE_STOPPED);
            }
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause");
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop");
            handleStopRequest(null);
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo: " + position);
            // The long position is narrowed to the int that the Playback API takes.
            mPlayback.seekTo((int) position);
        }

        /**
         * Past the last item the queue wraps to the first, as BasePlayerFragment expects.
         */
        @Override
        public void onSkipToNext() {
            Log.d(TAG, "skipToNext");
            // Example: with 3 items at index 2, next gives 3, which wraps to 0; in an empty queue
            // the index becomes 0 with nothing at it, and the else branch stops the service.
            mCurrentIndexOnQueue++;
            if (mCurrentIndexOnQueue >= mPlayingQueue.size()) {
                mCurrentIndexOnQueue = 0;
            }
            // A wrapped index that still fails the check ends playback and stops the service
            // rather than leaving it idle.
            if (QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
                handlePlayRequest();
            } else {
                handleStopRequest(null);
            }
        }

        /**
         * Before the first item the index stays at the first, as BasePlayerFragment expects.
         */
        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "skipToPrevious");
            // Example: from index 0 the decrement gives -1, which is reset to 0, so previous on
            // the first item replays it.
            mCurrentIndexOnQueue--;
            if (mCurrentIndexOnQueue < 0) {
                mCurrentIndexOnQueue = 0;
            }
            if (QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
                handlePlayRequest();
            } else {
                handleStopRequest(null);
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            // Other custom commands are ignored, and the result receiver is never called.
            if (CMD_RADIO_META_UPDATE.equals(command)) {
                updateMetadata();
            }
        }
    }

    /**
     * Local playback needs the item's source on its metadata first: the decrypted download when
     * the user has it offline, otherwise the stream URL from the server. The cast device fetches
     * its own URL.
     */
    private void handlePlayRequest() {
        // When the index is not playable, it returns before touching the network flag, the
        // preference or the session.
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            return;
        }
        mPausedByNetwork = false;
        // Playing again lifts the close the user gave from the notification, so the notification
        // shows again and recents load on the next start.
        PreferenceUtils.saveBooleanIntoSharedPreference(this, Constants.SP_CLOSED_KEY, false);
        // Activating the session on first play lets it receive media buttons and appear to
        // controllers.
        if (!mSession.isActive()) {
            mSession.setActive(true);
        }
        MediaSessionCompat.QueueItem item = mPlayingQueue.get(mCurrentIndexOnQueue);
        // Metadata is published before the source is resolved, so screens show the item while its
        // URL loads.
        updateMetadata();
        String mediaId = item.getDescription().getMediaId();
        MediaMetadataCompat track = mMusicProvider.getMusic(mediaId);
        // Only local playback of a known item with neither a stream nor a local source needs a
        // lookup; cast playback, resolved items and unknown ids go straight to play.
        if (mPlayback instanceof LocalPlayback && track != null
                && TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_TRACK_SOURCE))
                && TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE))) {
            MediaModel offline = DatabaseHelper.getHelperInstance(this).getOfflineIdForSong(mediaId,
                    PreferenceUtils.getUserId(this));
            // Only an encrypted offline copy with a path counts; otherwise the URL is fetched and
            // play happens later, in the request's callback.
            if (offline != null && offline.getMediaEncrypted() == 1 && !TextUtils.isEmpty(offline.getEncryptedMediaPath())) {
                mMusicProvider.updateMusicMetaData(mediaId, new MediaMetadataCompat.Builder(track)
                        .putString(MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE, offline.getEncryptedMediaPath()).build());
            } else {
                fetchPlayUrl(item);
                return;
            }
        }
        // On this path the item already has a source, or the playback resolves it itself.
        mPlayback.play(item);
    }

    private void fetchPlayUrl(final MediaSessionCompat.QueueItem item) {
        final String mediaId = item.getDescription().getMediaId();
        // With no connection the session goes to STATE_ERROR with the retry message, and nothing
        // is requested.
        if (!NetworkUtils.isNetworkConnected(this)) {
            updatePlaybackState(getString(R.string.check_internet_connection_try_again));
            return;
        }
        // Requests the HLS URL for this id, sending the media type that the provider holds for it.
        NetworkManager.getInstance(this).getPlayUrl(this, mediaId, mMusicProvider.getMediaTypeFor(mediaId), "HLS",
                new ResponseCallback<GenericResponse<PlayUrl>>() {
                    @Override
                    public void success(GenericResponse<PlayUrl> data) {
                        // A null reply, an invalid response or missing data each give a null URL,
                        // which is reported as a server error.
                        String playUrl = (data != null && data.isValidResponse() && data.getData() != null) ?
                                data.getData().getPlayURL() : null;
                        Log.d(TAG, "MusicId: " + mediaId + " PlayUrl Response: " + playUrl);
                        if (TextUtils.isEmpty(playUrl)) {
                            updatePlaybackState(getString(R.string.server_error));
                            return;
                        }
                        MediaMetadataCompat track = mMusicProvider.getMusic(mediaId);
                        // The item may have left the provider while the request ran; in that case
                        // the URL is dropped.
                        if (track == null) {
                            return;
                        }
                        // The URL is stored on the provider's metadata, so the next play of this
                        // item skips the request.
                        mMusicProvider.updateMusicMetaData(mediaId, new MediaMetadataCompat.Builder(track)
                                .putString(MusicProvider.CUSTOM_METADATA_TRACK_SOURCE, playUrl).build());
                        // A late reply for an item the user has moved away from is kept but not
                        // played.
                        if (mediaId.equals(getCurrentMediaId())) {
                            mPlayback.play(item);
                        }
                    }

                    @Override
                    public void failure(ErrorResponse error) {
                        // The server's debug message is shown when present; otherwise the
                        // connection message is shown.
                        if (error != null && error.meta != null && !TextUtils.isEmpty(error.meta.debugMessage)) {
                            updatePlaybackState(error.meta.debugMessage);
                        } else {
                            updatePlaybackState(getString(R.string.check_internet_connection_try_again));
                        }
                    }
                }, mediaId);
    }

    private void handlePauseRequest() {
        // A pause by the user clears the network flag, so a reconnect will not restart what the
        // user paused.
        mPausedByNetwork = false;
        mPlayback.pause();
    }

    /**
     * Like the video player: the cast device and downloaded files don't need this device's
     * connection, so only a local stream is paused.
     */
    private void handleNetworkPause() {
        // Nothing happens while casting or when the local player is not playing.
        if (!(mPlayback instanceof LocalPlayback) || !mPlayback.isPlaying()) {
            return;
        }
        // A local source means an offline file, which plays without a connection and is left
        // running.
        MediaMetadataCompat track = mMusicProvider.getMusic(getCurrentMediaId());
        if (track != null && !TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE))) {
            return;
        }
        handlePauseRequest();
        // Set after handlePauseRequest, because that call clears the flag.
        mPausedByNetwork = true;
    }

    private void handleStopRequest(String withError) {
        // The player is stopped and the final state, with any error, is published before the
        // service stops itself; the session stays until onDestroy releases it.
        mPausedByNetwork = false;
        mPlayback.stop(true, false, false);
        updatePlaybackState(withError);
        stopSelf();
    }

    private String getCurrentMediaId() {
        // Null when there is no playable current item, for example before any queue exists.
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            return null;
        }
        return mPlayingQueue.get(mCurrentIndexOnQueue).getDescription().getMediaId();
    }

    private void updateMetadata() {
        // Session metadata is only replaced, never cleared, so a missing track leaves the previous
        // item's details shown.
        MediaMetadataCompat track = mMusicProvider.getMusic(getCurrentMediaId());
        if (track != null) {
            mSession.setMetadata(track);
        }
    }

    /**
     * A non-null error puts the session in STATE_ERROR with that message.
     */
    private void updatePlaybackState(String error) {
        // The position stays unknown unless the player reports itself connected.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mPlayback != null && mPlayback.isConnected()) {
            position = mPlayback.getCurrentStreamPosition();
        }
        int state = mPlayback.getState();
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // The speed is fixed at 1.0 and the update time uses the elapsed-realtime clock, which
        // clients use to extrapolate the position.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        if (QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            // Lets clients highlight the current queue entry by its queue id.
            stateBuilder.setActiveQueueItemId(mPlayingQueue.get(mCurrentIndexOnQueue).getQueueId());
        }
        mSession.setPlaybackState(stateBuilder.build());

        // Stopped, buffering and error states leave the notification as it is; only playing or
        // paused start it.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            mMediaNotificationManager.startNotification();
        }
    }

    private long getAvailableActions() {
        // Example: a paused one-item queue gets play, play/pause, play from id, seek and stop; a
        // playing three-item queue adds pause, previous and next.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_STOP;
        if (mPlayback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        if (mPlayingQueue.size() > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        return actions;
    }

    /**
     * The next item plays when one ends; the queue wraps as it does for skip to next.
     */
    @Override
    public void onCompletion() {
        // The skip wraps from the last item back to the first, so a non-empty queue keeps playing;
        // an empty queue stops the service.
        if (!mPlayingQueue.isEmpty()) {
            mSessionCallback.onSkipToNext();
        } else {
            handleStopRequest(null);
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        // Republishes the full state rather than using the value passed in, so actions, position
        // and queue item stay in step.
        updatePlaybackState(null);
    }

    /**
     * LocalPlayback passes null when the item has no source at all; that is an error too.
     */
    @Override
    public void onError(String error) {
        // An empty string replaces null because updatePlaybackState treats only a non-null message
        // as an error.
        updatePlaybackState(error != null ? error : "");
    }

    /**
     * The cast device moved to another item of the queue.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {
        if (mediaId == null) {
            return;
        }
        // An id that is not in the queue leaves the index and metadata unchanged.
        int index = QueueHelper.getMusicIndexOnQueue(mPlayingQueue, mediaId);
        if (index >= 0) {
            mCurrentIndexOnQueue = index;
            updateMetadata();
        }
    }

    @Override
    public void onMetadataChanged(String mediaId) {
        // Changes to other items are ignored here; their metadata is published once they become
        // current.
        if (mediaId != null && mediaId.equals(getCurrentMediaId())) {
            updateMetadata();
        }
    }

    /**
     * Hands the current item over between the local player and the cast device, at the position
     * reached; it goes on playing only if it was playing.
     */
    private void switchToPlayback(Playback playback) {
        // State, position and item are read from the old playback before it is stopped.
        int oldState = mPlayback.getState();
        int position = mPlayback.getCurrentStreamPosition();
        String currentMediaId = mPlayback.getCurrentMediaId();
        mPlayback.stop(false, false, false);
        playback.setCallback(this);
        // A negative position is clamped to 0, so -1 becomes 0.
        playback.setCurrentStreamPosition(position < 0 ? 0 : position);
        playback.setCurrentMediaId(currentMediaId);
        playback.start();
        // mPlayback is replaced before handlePlayRequest, so the play goes to the new playback.
        mPlayback = playback;
        // Buffering counts as playing, so an item that was still loading resumes on the new
        // target.
        if (oldState == PlaybackStateCompat.STATE_PLAYING || oldState == PlaybackStateCompat.STATE_BUFFERING) {
            handlePlayRequest();
        } else {
            // Otherwise the old state, such as paused, is copied over and published without
            // playing.
            mPlayback.setState(oldState);
            updatePlaybackState(null);
        }
    }

    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            // The device name is put in the extras before the switch, so the casting notification
            // can show it.
            mSessionExtras.putString(EXTRA_CONNECTED_CAST, VideoCastManager.getInstance().getDeviceName());
            mSession.setExtras(mSessionExtras);
            switchToPlayback(new CastPlayback(mMusicProvider, MusicService.this));
        }

        @Override
        public void onDisconnected() {
            // Removing the name marks the session as no longer casting before playback moves back
            // to the local player.
            mSessionExtras.remove(EXTRA_CONNECTED_CAST);
            mSession.setExtras(mSessionExtras);
            switchToPlayback(new LocalPlayback(MusicService.this, mMusicProvider));
        }
    };
}
