package com.jalnetro.jalnetro.other;

import android.util.Log;

/**
 * The app's log calls, written to {@link android.util.Log} under the given tag.
 */
public final class IWLogs {

    private IWLogs() {
    }

    /**
     * Plain pass-throughs to Log with the same tag and message; no level is filtered here.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
