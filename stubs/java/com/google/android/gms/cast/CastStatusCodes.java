package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's status codes (only the one the app compares against).
 */
public final class CastStatusCodes {

    public static final int SUCCESS = 0;

    private CastStatusCodes() {
    }
}
