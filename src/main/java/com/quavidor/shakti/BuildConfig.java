package com.quavidor.shakti;

/**
 * The two build settings the app reads: whether this is the tracked (release) build and which
 * API host it talks to.
 */
public final class BuildConfig {
    /**
     * True only in the release build; AppsFlyer is initialised and fed only then (DevoteTracker).
     * This is the debug build.
     */
    public static final boolean buildType = false;

    /** True in the debug build: APIClient logs whole requests and replies only then. */
    public static final boolean DEBUG = !buildType;

    /**
     * Scheme and host of the API server, without a trailing slash. UrlConstants' base URLs and
     * APIClient's Retrofit base append their paths to it. Not final, so it is read at each use:
     * the start and the tests point it at the replacement server.
     */
    public static String API_HOST = "https://app.media-service.example";
}
