package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's receiver application metadata. No receiver application is ever
 * launched here, so no instance is ever handed to the app; the type only appears in callbacks.
 */
public final class ApplicationMetadata {

    private ApplicationMetadata() {
    }
}
