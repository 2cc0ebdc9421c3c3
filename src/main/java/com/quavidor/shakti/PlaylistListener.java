package com.quavidor.shakti;

import com.quavidor.shakti.model.MediaModel;

/**
 * Implemented by the host activity so a playlist screen can ask it to open a playlist's detail.
 */
public interface PlaylistListener {
    /**
     * The host opens the detail of playlist; type is handed on as the screen gave it.
     */
    void showPlaylistDetail(String type, MediaModel playlist);
}
