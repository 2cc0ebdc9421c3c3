package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's "connection to the cast device is briefly lost"
 * failure. With no cast device it is never thrown.
 */
public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException() {
        super("Connection to the cast device is temporarily lost");
    }
}
