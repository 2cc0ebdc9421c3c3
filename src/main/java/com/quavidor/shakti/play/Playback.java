package com.quavidor.shakti.play;

import android.support.v4.media.session.MediaSessionCompat;

public interface Playback {

    void start();

    /**
     * Stop the current playback.
     * @param notifyListeners Call {@link Callback#onPlaybackStatusChanged} or not
     * @param isStreamEnded denotes whether the current stream has ended or not.
     */
    void stop(boolean notifyListeners, boolean isStreamEnded, boolean unregisterReceiver);

    /**
     * Takes a PlaybackStateCompat.STATE_* value, the same range getState returns.
     */
    void setState(int state);

    /**
     * @return pos if currently playing an item
     */
    int getCurrentStreamPosition();

    /**
     * Set the latest playback position (in milliseconds) of the current item.
     */
    void setCurrentStreamPosition(int pos);

    /**
     * Update the stored playback position of the current item.
     */
    void updateLastKnownStreamPosition();

    /**
     * Play the item that is on the queueItem.
     */
    void play(MediaSessionCompat.QueueItem queueItem);

    /**
     * Pause the current playback.
     */
    void pause();

    /**
     * Seek the current item to a new position, in milliseconds.
     */
    void seekTo(int position);

    /**
     * Set the current media id whenever there is an update to this media id from
     * local Playback, or Cast Playback.
     */
    void setCurrentMediaId(String mediaId);

    /**
     * May be null; CastPlayback.seekTo reports an error instead of seeking in that case.
     */
    String getCurrentMediaId();

    //  Type of the content returned
    void setCurrentStreamType(String streamType);

    /**
     *  Type of the content being played; null represents an unknown type.
     */
    String getCurrentStreamType();

    void setCallback(Playback.Callback callback);

    /**
     * @return boolean indicating whether the player is connected or not
     */
    boolean isConnected();

    boolean isPlaying();

    /**
     * @return a value of PlaybackStateCompat.STATE_*.
     */
    int getState();

    /**
     * Set the id of the playlist the current items belong to.
     */
    void setPlaylistId(String id);

    /**
     * Callback to be called when playback status is changed.
     */
    interface Callback {
        /**
         * On current music completed.
         */
        void onCompletion();

        /**
         * on Playback status changed
         * Implementations can use this callback to update
         * playback state on the media sessions.
         */
        void onPlaybackStatusChanged(int state);

        /**
         * @param error to be added to the PlaybackState
         */
        void onError(String error);

        /**
         * @param mediaId being currently played
         */
        void setCurrentMediaId(String mediaId);

        /**
         * things like status bar, lock-screen images etc need to be updated
         */
        void onMetadataChanged(String mediaId);
    }

    /**
     * Returns 0 where an implementation does not track length, as CastPlayback does.
     */
    int getTotalDuration();
}
