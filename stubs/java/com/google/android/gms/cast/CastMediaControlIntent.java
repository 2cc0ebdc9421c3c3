package com.google.android.gms.cast;

import java.util.Locale;

/**
 * Stand-in for the Cast SDK's media route categories. The category is built as MediaRouter
 * expects one; since no cast device is ever found, no route ever matches it.
 */
public final class CastMediaControlIntent {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    /**
     * Returns the route category for devices that can run the given receiver application.
     */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId.toUpperCase(Locale.ROOT);
    }
}
