package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's client class: only the scope the app asks InstanceID for a token with.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
