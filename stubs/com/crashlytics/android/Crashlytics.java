package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting kit, which cannot be had here: a reported exception is only
 * logged.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("CrashReporting", "caught exception", throwable);
    }
}
