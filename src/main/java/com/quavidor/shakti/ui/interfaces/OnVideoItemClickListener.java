/*
 * Click callbacks for a single Video or for a Playlist.
 */
package com.quavidor.shakti.ui.interfaces;

import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.model.Video;

public interface OnVideoItemClickListener {
    void onVideoItemClick(Video video);

    void onVideoPlaylistClick(Playlist playlist);
}
