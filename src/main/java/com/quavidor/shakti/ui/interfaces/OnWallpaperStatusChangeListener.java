/*
 * Outcome callbacks for saving a wallpaper and for setting it, each passing a boxed Boolean
 * result.
 */
package com.quavidor.shakti.ui.interfaces;

public interface OnWallpaperStatusChangeListener {
    void onWallpaperSaved(Boolean result);

    void onWallpaperSet(Boolean result);
}
