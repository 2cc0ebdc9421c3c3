/*
 * A single play/pause tap callback for an audio item identified by its asset id string.
 */
package com.quavidor.shakti.ui.interfaces;

public interface OnPlayPauseButtonClickListener {
    void onPlayPauseButtonClick(String audioAssetId);
}
