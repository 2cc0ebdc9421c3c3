package com.quavidor.shakti;

/**
 * Build constants of the debug build, plus the two settings the app reads: whether this is the
 * tracked (release) build and which API host it talks to.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.quavidor.shakti";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    /**
     * True only in the release build; AppsFlyer is initialised and fed only then (DevoteTracker).
     */
    public static final boolean buildType = !DEBUG;

    /**
     * Scheme and host of the API server, without a trailing slash. UrlConstants' base URLs and
     * APIClient's Retrofit base append their paths to it. Set by the system property
     * "shakti.api.host" (e.g. "http://127.0.0.1:8080"); not final, so it is read at each use.
     */
    public static String API_HOST = System.getProperty("shakti.api.host", "https://app.media-service.example");
}
