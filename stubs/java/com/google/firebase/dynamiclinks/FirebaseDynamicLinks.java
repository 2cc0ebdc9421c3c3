package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links: links are built on the device, with no link service.
 */
public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks sInstance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    /**
     * Firebase's class also reads incoming links, but this stub only builds them.
     */
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
