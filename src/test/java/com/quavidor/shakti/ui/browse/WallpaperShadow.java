package com.quavidor.shakti.ui.browse;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Robolectric's ShadowWallpaperManager, which can't load on SDK 35 (its methods name
 * SDK 36's WallpaperDescription, so WallpaperManager fails to initialise): the device wallpaper is
 * the bitmap last set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    /**
     * Static, so the test can read the wallpaper through wallpaper() without a WallpaperManager
     * instance. It keeps its value from one test to the next until reset() clears it.
     */
    private static Bitmap sWallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        sWallpaper = fullImage;
        // Returns a nonzero id, as the platform does on success. A 0 here would read as a failed
        // set.
        return 1;
    }

    /**
     * Both checks answer yes, so the app reaches its set call.
     */
    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    static Bitmap wallpaper() {
        return sWallpaper;
    }

    /** Robolectric resets only its own shadows: each test starts with no wallpaper set. */
    static void reset() {
        sWallpaper = null;
    }
}
