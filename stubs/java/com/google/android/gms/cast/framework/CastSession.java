package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's cast session. No cast device is ever found, so no session is
 * ever started and no instance is ever handed to the app.
 */
public final class CastSession {

    private CastSession() {
    }
}
