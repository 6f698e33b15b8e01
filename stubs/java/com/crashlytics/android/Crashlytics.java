/*
 * Stand-in for com.crashlytics.android.Crashlytics, which no package registry serves; only the
 * members this app calls. Crashes are written to the device log; nothing is sent over the
 * network.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting: once started by Fabric.with, every uncaught exception is logged before the
 * handler that was there before takes over.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    /** The handler is installed once per process, however often the app starts Fabric. */
    private static boolean sInstalled = false;

    @Override
    protected void onInit(Context context) {
        synchronized (Crashlytics.class) {
            if (sInstalled) {
                return;
            }
            sInstalled = true;
        }
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Crash in " + packageName + " on thread " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
