package com.google.android.libraries.cast.companionlibrary.widgets;

/**
 * Stand-in for the Cast Companion Library's mini controller. The app uses its own views as mini
 * controllers (IMiniController), so only the listener the cast manager gives them is needed.
 */
public final class MiniController {

    private MiniController() {
    }

    /**
     * Told by a mini controller when a cast action it tried failed.
     */
    public interface OnMiniControllerChangedListener {

        void onFailed(int resourceId, int statusCode);
    }
}
