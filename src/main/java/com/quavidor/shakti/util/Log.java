package com.quavidor.shakti.util;

/**
 * Service to provide logging capability.
 * Only info messages are written; the other levels are discarded.
 */
public class Log {


    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }

    public static void v(String tag, String message) {
    }

    /**
     * Only info messages reach android.util.Log; every other level is discarded, so error logs in
     * callers produce no output.
     */
    public static void i(String tag, String message) {
            android.util.Log.i(tag, message);
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable throwable) {
    }

    public static void w(String tag, String message) {
    }
}
