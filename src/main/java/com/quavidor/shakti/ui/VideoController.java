/*
 * Contract for a video player that callers drive and observe. It plays a video either from a
 * playlist or from an explicit media type and share URL, and steps to the next or previous video.
 * It also pauses, stops and closes, and exposes the playback state, playlist id and video
 * metadata. Observers register through NotificationManager, and the nested Callback receives
 * minimize, error, completion, metadata and status events.
 */
package com.quavidor.shakti.ui;

import android.support.v4.media.session.PlaybackStateCompat;

import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;

public interface VideoController {
    void unregisterVideoCallbacks(NotificationManager.Observer callback);

    void registerVideoCallbacks(NotificationManager.Observer callback);

    void updatePlaybackState(PlaybackStateCompat state);

    PlaybackStateCompat getPlaybackState();

    void setPlaylistId(String playlistId);

    void updateVideoMeta(Video video);

    void playVideo(String prefix, Playlist playlist, Video item, boolean showSnackBar, boolean canReport);

    void pause();

    void stop();

    void close();

    String getPlayListId();

    Video getVideoMeta();

    void playVideo(String prefix, String supportedMediaType, Video item, String shareUrl, boolean showSnackBar, boolean canReport);

    void playNext();

    void playPrevious();

    interface Callback {

        void minimize();

        boolean isMaximized();

        void onError(String message);

        void onCompletion();

        void onMetadataChanged(String id);

        void onPlaybackStatusChanged(int state);
    }
}
