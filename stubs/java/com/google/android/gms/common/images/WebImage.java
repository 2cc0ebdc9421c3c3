package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Play services' web image: holds the image address the app attaches to cast
 * metadata.
 */
public final class WebImage {

    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }
}
