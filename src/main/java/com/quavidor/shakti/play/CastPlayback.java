/*
 * Plays audio on a Cast receiver through the VideoCastManager singleton, behind the Playback
 * contract. play decides whether to resume the paused receiver or to load new media. loadMedia
 * either builds a MediaInfo from a stored source URL or asks the network for a play URL, which
 * PlayUrlResponseHandler loads when it arrives. Receiver updates reach mCastConsumer and go
 * through updatePlaybackState and setMetadataFromRemote, which turn remote status into
 * PlaybackStateCompat values for the Callback. The caller-side methods and the receiver callbacks
 * share mCurrentMediaId, mCurrentPosition and mState, so start or play must register the consumer
 * before any status is reported.
 */
package com.quavidor.shakti.play;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.quavidor.shakti.R;
import com.quavidor.shakti.database.DatabaseHelper;
import com.quavidor.shakti.manager.AnalyticsManager;
import com.quavidor.shakti.model.Bhajan;
import com.quavidor.shakti.model.Chapter;
import com.quavidor.shakti.model.ChapterMediaMetaData;
import com.quavidor.shakti.model.DevoteMediaMetadata;
import com.quavidor.shakti.model.ErrorResponse;
import com.quavidor.shakti.model.GenericResponse;
import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.PlayUrl;
import com.quavidor.shakti.network.NetworkManager;
import com.quavidor.shakti.network.ResponseCallback;
import com.quavidor.shakti.provider.MusicProvider;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.util.CastUtils;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;
import com.quavidor.shakti.util.PreferenceUtils;
import com.quavidor.shakti.util.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayback implements Playback {
    private static final String TAG = CastPlayback.class.getSimpleName();
    /**
     * Key read from the receiver's custom data to learn which item the receiver is actually
     * playing.
     */
    private static final String ITEM_ID = "itemId";

    private final MusicProvider mMusicProvider;
    private final MusicService mMusicService;
    private Callback mCallback;
    /**
     * Last known position, used as the start offset for every loadMedia call and returned while no
     * Cast session is connected.
     */
    private volatile int mCurrentPosition;
    private volatile String mCurrentMediaId;
    private int mState;
    /**
     * Makes sure onCompletion fires once per finished item; it is cleared when the receiver next
     * reports PLAYING.
     */
    private boolean mOnCompleteCalled;
    /**
     * Filled from the receiver's "media_types" metadata ("audio", "bhajan", "video" and "tv" are
     * checked here); null means unknown.
     */
    private String mCurrentStreamType;
    /**
     * Track last passed to loadMedia; the start and stop analytics events read its id and genre,
     * and they are skipped while it is null.
     */
    private MediaMetadataCompat mCurrentTrack;

    public CastPlayback(MusicProvider musicProvider, MusicService musicService) {
        mMusicProvider = musicProvider;
        mMusicService = musicService;
    }

    @Override
    public void start() {
        Log.d(TAG, "start()");
        VideoCastManager videoCastManager = VideoCastManager.getInstance();
        videoCastManager.addVideoCastConsumer(mCastConsumer);
    }

    @Override
    public void stop(boolean notifyListeners, boolean isStreamEnded, boolean shouldAbandonAudioFocus) {
        Log.d(TAG, "stop()");
        VideoCastManager.getInstance().removeVideoCastConsumer(mCastConsumer);
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getCurrentStreamPosition() {

        VideoCastManager videoCastManager = VideoCastManager.getInstance();
        // With no session, the cached position is the only answer available.
        if (!videoCastManager.isConnected()) {
            return mCurrentPosition;
        }

        int pos;
        try {
            // The long position is narrowed to int, so anything past Integer.MAX_VALUE
            // milliseconds (about 596 hours) would wrap.
            pos = (int) videoCastManager.getCurrentMediaPosition();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            Log.e(TAG, "Exception getting media position");
            // A transient failure yields -1, and updateLastKnownStreamPosition will store that -1
            // as the position.
            pos = -1;
        }

        return pos;
    }

    @Override
    public void setCurrentStreamPosition(int pos) {
        mCurrentPosition = pos;
    }

    @Override
    public void updateLastKnownStreamPosition() {
        // Snapshot taken so a later load or reconnect resumes from where the receiver was.
        mCurrentPosition = getCurrentStreamPosition();
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void play(MediaSessionCompat.QueueItem queueItem) {
        Log.d(TAG, "play()");
        VideoCastManager.getInstance().addVideoCastConsumer(mCastConsumer);
        boolean isStreamChange = false;
        if (queueItem != null && queueItem.getDescription() != null && queueItem.getDescription().getMediaId() != null) {
            String itemId = queueItem.getDescription().getMediaId();
            // A stream change means the queued id differs from mCurrentMediaId. Calling
            // setCurrentMediaId with the queued id beforehand therefore makes play treat the item
            // as already current.
            isStreamChange = !TextUtils.equals(itemId, mCurrentMediaId);
            if (isStreamChange) {
                // Must run before mCurrentMediaId is replaced, so that the stop event names the
                // outgoing track.
                sendSongStopEvent();
                mCurrentPosition = 0;
                mCurrentMediaId = itemId;
                // The offset comes from a chapter bookmark when one is pending. For example, a
                // chapter marked to continue at 45000 starts loading at 45000; otherwise it starts
                // at 0.
                mCurrentPosition = seekForChapterIfRequired(itemId);
            }
        }

        int status = VideoCastManager.getInstance().getPlaybackStatus();

        // Only a paused receiver holding the same non-bhajan item resumes in place. Bhajans are
        // loaded as live streams and are reloaded, and any other receiver status also reloads.
        if (MediaStatus.PLAYER_STATE_PAUSED == status) {
            if ("bhajan".equals(getCurrentStreamType())) {
                playSong(queueItem);
            } else if (isStreamChange) {
                playSong(queueItem);
            } else {
                try {
                    VideoCastManager.getInstance().play();
                } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        } else {
            playSong(queueItem);
        }
    }

    /**
     * Reports BUFFERING just before loadMedia runs, even when the load is deferred to a URL
     * fetch or skipped. Later receiver status callbacks move the state on. Load failures,
     * including an unknown media id, go to onError.
     */
    private void playSong(MediaSessionCompat.QueueItem item) {
        try {
            // A missing description or id returns quietly: no BUFFERING report and no error.
            if (item.getDescription() == null) {
                return;
            }

            if (item.getDescription().getMediaId() == null) {
                return;
            }
            mState = PlaybackStateCompat.STATE_BUFFERING;
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
            loadMedia(item.getDescription().getMediaId(), true);
        } catch (TransientNetworkDisconnectionException | NoConnectionException | JSONException |
                IllegalArgumentException e) {
            Log.e(TAG, "Exception loading media ");
            if (mCallback != null) {
                mCallback.onError(e.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause()");
        try {
            VideoCastManager videoCastManager = VideoCastManager.getInstance();
            if (videoCastManager.isRemoteMediaLoaded()) {
                // Video and tv streams ignore pause and return before any remote call or stop
                // event.
                if ("video".equals(getCurrentStreamType()) || "tv".equals(getCurrentStreamType())) {
                    return;
                }
                videoCastManager.pause();
                // Stored after pausing so that a later reload of the same item starts from here.
                mCurrentPosition = (int) videoCastManager.getCurrentMediaPosition();
                sendSongStopEvent();
            } else if (!TextUtils.isEmpty(mCurrentMediaId)) {
            }
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException |
                IllegalArgumentException e) {
            Log.e(TAG, "Exception pausing cast playback");
            if (mCallback != null) {
                mCallback.onError(e.getMessage());
            }
        }
    }

    /**
     * Sends nothing until a track has been loaded. The offline event goes out only for an
     * encrypted offline song with no network, while the media stop event goes out whenever a track
     * is present.
     */
    private void sendSongStopEvent() {
        if (mCurrentTrack != null) {
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mMusicService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), PreferenceUtils.getUserId(mMusicService));
            if (mediaModel != null && mediaModel.getMediaEncrypted() == 1 &&
                    !NetworkUtils.isNetworkConnected(mMusicService)) {
                // The offline event's time is a long read from shared preferences under the
                // current media id.
                AnalyticsManager.getInstance(mMusicService).logOfflineEvent(PreferenceUtils.getLongFromSharedPreference(mMusicService, mCurrentMediaId), "stop", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), getCurrentStreamPosition(), mediaModel);
            }
            Utils.sendMediaStopEvent(mMusicService, mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), getCurrentStreamPosition(), null, "audio", false, null);
        }
    }

    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo()");
        if (mCurrentMediaId == null) {
            if (mCallback != null) {
                mCallback.onError("seekTo cannot be calling in the absence of mediaId.");
            }
            return;
        }
        try {
            // While no remote media is loaded, the position is only stored, and the next loadMedia
            // uses it as its start offset.
            if (VideoCastManager.getInstance().isRemoteMediaLoaded()) {
                VideoCastManager.getInstance().seek(position);
                mCurrentPosition = position;
            } else {
                //This is done to ensure we seek to the given position when we start producing the song
                mCurrentPosition = position;
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException | IllegalArgumentException e) {
            Log.e(TAG, "Exception pausing cast playback");
            if (mCallback != null) {
                mCallback.onError(e.getMessage());
            }
        }
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        mCurrentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public void setCurrentStreamType(String currentStreamType) {
        mCurrentStreamType = currentStreamType;
    }

    @Override
    public String getCurrentStreamType() {
        return mCurrentStreamType;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean isConnected() {
        return VideoCastManager.getInstance().isConnected();
    }

    @Override
    public boolean isPlaying() {
        try {
            // isConnected is checked first so isRemoteMediaPlaying is queried only with a session;
            // either exception yields false.
            return VideoCastManager.getInstance().isConnected() && VideoCastManager.getInstance().isRemoteMediaPlaying();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            Log.e(TAG, "Exception calling isRemoteMoviePlaying");
        }
        return false;
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Helper method for loading a media into the cast player.
     *
     * @param mediaId      the ID of the media to be loaded
     * @param autoPlay     if true, playback starts after loading is done
     */
    private void loadMedia(String mediaId, boolean autoPlay) throws TransientNetworkDisconnectionException, NoConnectionException, JSONException {
        Log.d(TAG, "loadMedia()");
        // A null provider returns quietly, so the BUFFERING state that playSong already reported
        // stays in place.
        if (mMusicProvider == null) {
            return;
        }

        MediaMetadataCompat trackToCast = mMusicProvider.getMusic(mediaId);

        if (trackToCast == null) {
            // Thrown for an unknown id; playSong catches it and passes the message to onError.
            throw new IllegalArgumentException("Invalid mediaId " + mediaId);
        }
        // The same id keeps mCurrentPosition, so a pause position, a seek or a bookmark still
        // applies; a different id starts at 0.
        if (!TextUtils.equals(mediaId, mCurrentMediaId)) {
            mCurrentMediaId = mediaId;
            mCurrentPosition = 0;
        }
        // Set before any start event, since those events read the track's id and genre.
        mCurrentTrack = trackToCast;
        DevoteMediaMetadata mediaMetadata = mMusicProvider.getMusicMetaData(mediaId);
        if (mediaMetadata != null) {
            MediaModel mediaModel = mediaMetadata.getMediaItem();
            if (mediaModel != null) {
                if (mediaModel.getMediaType().equals("bhajan")) {
                    // A bhajan with a stored source is loaded directly as a live stream; without
                    // one, a URL is fetched first.
                    if (TextUtils.isEmpty(trackToCast.getString("__SOURCE__"))) {
                        fetchPlayUrl(mediaId, mediaModel, autoPlay);
                    } else {
                        MediaInfo mediaInfo = toCastMediaMetadataRadio(trackToCast, mediaModel);
                        VideoCastManager.getInstance().loadMedia(mediaInfo, autoPlay, mCurrentPosition, CastUtils.getJsonObject(mediaModel));
                        this.sendSongStartEvent(mCurrentPosition);
                    }
                } else {
                    // For other media, when Utils.fetchAudioPmdLink() is true, a fresh URL is
                    // fetched even if a source is stored.
                    if (Utils.fetchAudioPmdLink()) {
                        fetchPlayUrl(mediaId, mediaModel, autoPlay);
                    } else {
                        if (TextUtils.isEmpty(trackToCast.getString("__SOURCE__"))) {
                            // With no stored source, only offlined songs fetch a URL; any other
                            // song returns here without loading and stays in BUFFERING.
                            if (mediaModel.isSongOfflined()) {
                                fetchPlayUrl(mediaId, mediaModel, autoPlay);
                            } else {
                                return;
                            }
                        } else {
                            MediaInfo mediaInfo = toCastMediaMetadata(trackToCast, CastUtils.getJsonObject(mediaModel));
                            VideoCastManager.getInstance().loadMedia(mediaInfo, autoPlay, mCurrentPosition, CastUtils.getJsonObject(mediaModel));
                            this.sendSongStartEvent(mCurrentPosition);
                        }
                    }
                }
            }
        }
    }

    private void sendSongStartEvent(int currentPosition) {
        // One timestamp is shared by the offline and the online start events, so both record the
        // same moment.
        long startTime = Calendar.getInstance().getTimeInMillis();
        if (mCurrentTrack != null) {
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mMusicService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), PreferenceUtils.getUserId(mMusicService));
            if (mediaModel != null && mediaModel.getMediaEncrypted() == 1 &&
                    !NetworkUtils.isNetworkConnected(mMusicService)) {
                AnalyticsManager.getInstance(mMusicService).logOfflineEvent(startTime, "start", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), currentPosition, mediaModel);
            }
            Utils.sendMediaStartEvent(mMusicService, startTime, mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), currentPosition, "audio", false, null);
            if (mCurrentTrack != null) {
                // This event takes the receiver's current position rather than the offset passed
                // in.
                Utils.logSongPlayedEvent(mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                        getCurrentStreamPosition(), String.valueOf(mCurrentTrack.getDescription().getTitle()),
                        PreferenceUtils.getUserId(mMusicService), Utils.getUserStatus(mMusicService));
            }
        }
    }

    private void fetchPlayUrl(String mediaId, MediaModel mediaModel, boolean autoPlay) {
        // Offline, the connectivity message goes to updatePlaybackState, which forces an
        // IDLE/ERROR state and so reaches onError.
        if (NetworkUtils.isNetworkConnected(mMusicService)) {
            NetworkManager networkManager = NetworkManager.getInstance(mMusicService);
            // Requests an HLS URL. The reply arrives later, and mCurrentPosition is read only
            // then, so a seek made in between still applies.
            networkManager.getPlayUrl(mMusicService, mediaId,
                    mediaModel.getMediaType(), "HLS", new PlayUrlResponseHandler(mediaId, mediaModel, autoPlay), mediaId);
        } else {
            updatePlaybackState(mMusicService.getString(R.string.check_internet_connection_try_again));
        }
    }

    /**
     * Carries the requested id, model and autoPlay flag across the asynchronous play URL request.
     */
    private class PlayUrlResponseHandler implements ResponseCallback<GenericResponse<PlayUrl>> {

        private boolean autoPlay;
        private String mMediaId;
        private MediaModel mMediaModel;

        public PlayUrlResponseHandler(String mediaId, MediaModel mediaModel, boolean autoPlay) {
            mMediaId = mediaId;
            mMediaModel = mediaModel;
            this.autoPlay = autoPlay;
        }

        @Override
        public void success(GenericResponse<PlayUrl> genericPlayUrl) {
            // A null or invalid response returns quietly, which leaves the state at BUFFERING.
            if (genericPlayUrl == null || !genericPlayUrl.isValidResponse()) {
                return;
            }
            String playUrl = genericPlayUrl.getData().getPlayURL();
            Log.d(TAG, "MusicId: " + mMediaId + " PlayUrl Response: " + playUrl);
            if (!TextUtils.isEmpty(playUrl)) {
                MediaMetadataCompat mediaMetadataCompat = mMusicProvider.getMusic(mMediaId);
                // The URL is put on a copy built from the provider's metadata. The provider's
                // entry keeps no source, so a later load fetches again.
                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder(mediaMetadataCompat)
                        .putString("__SOURCE__", playUrl).build();
                // Every fetched URL, bhajans included, goes through toCastMediaMetadata, so it is
                // sent as a buffered item tagged audio.
                MediaInfo mediaInfo = toCastMediaMetadata(mediaMetadata, CastUtils.getJsonObject(mMediaModel));
                    try {
                        VideoCastManager.getInstance().loadMedia(mediaInfo, autoPlay, mCurrentPosition, CastUtils.getJsonObject(mMediaModel));
                        sendSongStartEvent(mCurrentPosition);
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }
            } else {
                // An empty URL is reported as a server error through the IDLE/ERROR path of
                // updatePlaybackState.
                updatePlaybackState(mMusicService.getString(R.string.server_error));
            }
        }

        @Override
        public void failure(ErrorResponse error) {
            // The server's debug message is shown when there is one; otherwise the connectivity
            // message is used. Either one ends in onError.
            if (error != null && !TextUtils.isEmpty(error.meta.debugMessage)) {
                updatePlaybackState(error.meta.debugMessage);
            } else {
                updatePlaybackState(mMusicService.getString(R.string.check_internet_connection_try_again));
            }
        }
    }

    /**
     * Translates a MediaMetadataCompat object into a Cast MediaInfo object.
     *
     * @param track the MediaMetadataCompat to be translated into a MediaInfo
     * @return the result of the translation
     */
    private static MediaInfo toCastMediaMetadata(MediaMetadataCompat track, JSONObject customData) {
        // The subtitle fills both the subtitle and album title fields, and a null title or
        // subtitle becomes "".
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE,
                track.getDescription().getTitle() == null ?
                        "" :
                        track.getDescription().getTitle().toString());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE,
                track.getDescription().getSubtitle() == null ?
                        "" :
                        track.getDescription().getSubtitle().toString());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE,
                track.getDescription().getSubtitle() != null ?
                        track.getDescription().getSubtitle().toString() :
                        "");
        // setMetadataFromRemote reads this tag back to set the stream type.
        mediaMetadata.putString("media_types", "audio");
        WebImage image = new WebImage(
                new Uri.Builder()
                        .encodedPath(track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
                        .build());
        // First image is used by the receiver for showing the audio album art.
        mediaMetadata.addImage(image);
        // Second image is used by Cast Companion Library on the full screen activity that is shown
        // when the cast dialog is clicked.
        mediaMetadata.addImage(image);

        Log.d(TAG, customData.toString());

        // Adds mediaType "audio" only when it is absent, changing the passed JSON object in place.
        if (customData != null && !customData.has("mediaType")) {
            try {
                customData.put("mediaType", "audio");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The content id is the stream URL from "__SOURCE__", sent as an HLS playlist.
        return new MediaInfo.Builder(track.getString("__SOURCE__"))
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .build();
    }

    private static MediaInfo toCastMediaMetadataRadio(MediaMetadataCompat track, MediaModel mediaModel) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        // Callers reach this only for media type "bhajan"; any other model would throw
        // ClassCastException here.
        Bhajan bhajan = (Bhajan) mediaModel;
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, bhajan.getBhajanName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST));
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, "bhajan");
        // This tag comes back through setMetadataFromRemote, and play then reloads such streams
        // instead of resuming them.
        mediaMetadata.putString("media_types", "bhajan");
        WebImage image = new WebImage(
                new Uri.Builder().encodedPath(bhajan.getPicture())
                        .build());

        // First image is used by the receiver for showing the audio album art.
        mediaMetadata.addImage(image);
        // Second image is used by Cast Companion Library on the full screen activity that is shown
        // when the cast dialog is clicked.
        mediaMetadata.addImage(image);

        // Marked LIVE, unlike the buffered items that toCastMediaMetadata builds.
        return new MediaInfo.Builder(track.getString("__SOURCE__"))
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(mediaMetadata)
                .setCustomData(CastUtils.getJsonObject(mediaModel))
                .build();
    }

    /**
     * Receiver events arrive here once start() or play() has registered this consumer; stop()
     * removes it.
     */
    @SuppressLint("SwitchIntDef")
    private VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            Log.d(TAG, "onRemoteMediaPlayerMetadataUpdated");
            setMetadataFromRemote();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            Log.d(TAG, "onRemoteMediaPlayerStatusUpdated");
            // A null error means the receiver's real status is translated.
            updatePlaybackState(null);
        }

    };

    private void setMetadataFromRemote() {
        try {
            MediaInfo mediaInfo = VideoCastManager.getInstance().getRemoteMediaInformation();
            if (mediaInfo == null) {
                return;
            }

            JSONObject customData = mediaInfo.getCustomData();
            // The receiver's item id wins over the local one. A change is pushed to the callback,
            // and the position is snapshotted at that moment.
            if (customData != null && customData.has(ITEM_ID)) {
                String mediaId = customData.getString(ITEM_ID);
                if (!TextUtils.equals(mCurrentMediaId, mediaId)) {
                    mCurrentMediaId = mediaId;
                    if (mCallback != null) {
                        mCallback.setCurrentMediaId(mediaId);
                    }
                    updateLastKnownStreamPosition();
                }
            }
            if (mediaInfo.getMetadata().getString("media_types") != null) {
                Log.d(TAG, "setMetadataFromRemote Stream type : " + mediaInfo.getMetadata().getString("media_types"));
                setCurrentStreamType(mediaInfo.getMetadata().getString("media_types"));
                // Only video and tv streams trigger onMetadataChanged here.
                if ("video".equals(mediaInfo.getMetadata().getString("media_types"))
                        || "tv".equals(mediaInfo.getMetadata().getString("media_types"))) {
                    mCallback.onMetadataChanged(mCurrentMediaId);
                }
            } else {
                // No "media_types" tag resets the stream type to unknown.
                setCurrentStreamType(null);
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException | JSONException e) {
            Log.e(TAG, "Exception processing update metadata");
        }
    }

    /**
     * Called when the remote media player status is updated, or with an error message
     * that is reported as an idle/error state.
     */
    @SuppressLint("SwitchIntDef")
    private void updatePlaybackState(String streamError) {
        int status = VideoCastManager.getInstance().getPlaybackStatus();
        int idleReason = VideoCastManager.getInstance().getIdleReason();

        Log.d(TAG, "onRemoteMediaPlayerStatusUpdated Status : " + status);
        // An error message overrides the remote status. For example, fetchPlayUrl while offline
        // becomes IDLE/ERROR, which calls onError with that message and sends a stop event.
        if (streamError != null) {
            status = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_ERROR;
        }

        // Convert the remote playback states to media playback states.
        switch (status) {
            case MediaStatus.PLAYER_STATE_IDLE:
                // Finished video is ignored; any other finished item completes once, guarded by
                // mOnCompleteCalled.
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    if ("video".equals(getCurrentStreamType())) {
                        return;
                    }
                    if (!mOnCompleteCalled && mCallback != null) {
                        mOnCompleteCalled = true;
                        mCallback.onCompletion();
                        sendSongStopEvent();
                    }
                } else if (idleReason == MediaStatus.IDLE_REASON_ERROR) {
                    if (mCallback != null) {
                        mCallback.onError(streamError);
                        sendSongStopEvent();
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                // The guard resets so the next finish can complete, and the metadata refresh runs
                // before the callback so it sees the receiver's current id.
                mOnCompleteCalled = false;
                mState = PlaybackStateCompat.STATE_PLAYING;
                setMetadataFromRemote();
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                mState = PlaybackStateCompat.STATE_PAUSED;
                setMetadataFromRemote();
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            // Buffering reports the state without refreshing metadata.
            case MediaStatus.PLAYER_STATE_BUFFERING:
                mState = PlaybackStateCompat.STATE_BUFFERING;
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            default: // case unknown
                Log.d(TAG, "State default : " + status);
        }
    }

    @Override
    public void setPlaylistId(String id) {
        //No-op
    }

    /**
     * Returns the bookmarked time of a chapter that should resume playing, otherwise 0.
     */
    private int seekForChapterIfRequired(String mediaId) {
        DevoteMediaMetadata mediaMetaData = MusicProvider.getInstance(mMusicService).getMusicMetaData(mediaId);
        // instanceof is false for null, so the null check is already covered; other metadata types
        // give no bookmark.
        ChapterMediaMetaData chapterMetaData = (mediaMetaData != null && mediaMetaData instanceof ChapterMediaMetaData) ?
                (ChapterMediaMetaData) mediaMetaData : null;

        int bookMarkTime = 0;
        if (chapterMetaData != null) {
            Chapter chapter = (Chapter) chapterMetaData.getMediaItem();
            if (chapter.shouldContinuePlaying()) {
                bookMarkTime = chapter.getBookMarkTime();
                // The flag is cleared so the bookmark applies to one load only.
                chapter.setShouldContinuePlaying(false);
            }
        }
        return bookMarkTime;
    }

    @Override
    public int getTotalDuration() {
        // Gives 0 whatever is playing; this playback reports no duration.
        return 0;
    }
}
