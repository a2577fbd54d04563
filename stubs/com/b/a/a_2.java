package com.b.a;

import android.util.Log;

/**
 * Stand-in for the crash-reporting kit, which cannot be had here: a reported exception is only
 * logged.
 */
public class a_2 {

    public static void a(Throwable throwable) {
        Log.e("CrashReporting", "caught exception", throwable);
    }
}
