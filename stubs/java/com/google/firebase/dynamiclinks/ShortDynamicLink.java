package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' short link result.
 */
public interface ShortDynamicLink {

    Uri getShortLink();

    /**
     * Firebase's ShortDynamicLink also has getWarnings, but this stub has only the two links.
     */
    Uri getPreviewLink();
}
