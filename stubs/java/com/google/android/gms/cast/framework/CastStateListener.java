package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's cast state listener. No cast device is ever found, so the
 * state never changes and the listener is never called.
 */
public interface CastStateListener {

    void onCastStateChanged(int newState);
}
