/*
 * Callbacks for taps on a rendition row's favourite, download or share icon, with favourite also
 * passing the row's position.
 */
package com.quavidor.shakti.ui.powerfulmantras;

import com.quavidor.shakti.model.MediaModel;
import com.quavidor.shakti.model.SongModel;

public interface IOnRenditionMenuItemSelected {

    void onFavoriteIconClick(SongModel model, int position);

    void onDownloadIconClick(MediaModel model);

    void onShareIconClick(MediaModel model);
}
