package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's session manager: no cast device is ever found, so there is
 * never a current session.
 */
public class SessionManager {

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return null;
    }
}
