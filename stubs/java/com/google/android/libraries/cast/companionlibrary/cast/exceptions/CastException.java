package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's general cast failure.
 */
public class CastException extends Exception {

    public CastException(String detailMessage) {
        super(detailMessage);
    }
}
