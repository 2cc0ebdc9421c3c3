package com.google.android.libraries.cast.companionlibrary.widgets;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.cast.MediaQueueItem;

/**
 * Stand-in for the Cast Companion Library's mini controller contract, which the app's own views
 * implement. No cast device is ever found, so the cast manager never drives them.
 */
public interface IMiniController {

    void setIcon(Bitmap bitmap);

    void setIcon(Uri uri);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setPlaybackStatus(int state, int idleReason);

    void setVisibility(int visibility);

    boolean isVisible();

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);

    void setProgress(int progress, int duration);

    void setProgressVisibility(boolean visible);

    void setUpcomingVisibility(boolean visible);

    void setUpcomingItem(MediaQueueItem item);

    void setCurrentVisibility(boolean visible);
}
