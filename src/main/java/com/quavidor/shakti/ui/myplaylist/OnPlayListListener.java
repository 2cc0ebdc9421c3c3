/*
 * Callbacks from playlist pages to their host, for count updates and for requests to open a
 * playlist's details.
 */
package com.quavidor.shakti.ui.myplaylist;

import com.quavidor.shakti.model.MediaModel;

public interface OnPlayListListener {

     void updatedPlayListCount(int count);
     void onPlaylistDetailClicked(String detailId, MediaModel mediaModel);
}
