package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's "not connected to a cast device" failure. No cast
 * device is ever found here, so every remote operation ends with it.
 */
public class NoConnectionException extends Exception {

    public NoConnectionException() {
        super("Not connected to a cast device");
    }
}
