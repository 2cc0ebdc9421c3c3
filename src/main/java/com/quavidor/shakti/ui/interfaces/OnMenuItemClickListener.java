/*
 * Per-item actions on a MediaModel: menu, favorite, share, download, delete, playlist removal,
 * adding to a playlist and opening a playlist.
 */
package com.quavidor.shakti.ui.interfaces;

import com.quavidor.shakti.model.MediaModel;

public interface OnMenuItemClickListener {
    void onMenuIconClick(MediaModel mediaModel, int position);
    void onFavoriteIconClick(MediaModel mediaModel, int position);
    /**
     * The share, download and playlist-opening callbacks carry no position, unlike the other five.
     */
    void onShareIconClick(MediaModel mediaModel);
    void onDownloadIconClick(MediaModel mediaModel);
    void onDeleteIconClick(MediaModel mediaModel, int position);
    void onDeletePlaylistIconClick(MediaModel mediaModel, int position);
    void onAddToPlaylistClick(MediaModel mediaModel, int position);
    void onPlaylistClicked(MediaModel mediaModel);
}
