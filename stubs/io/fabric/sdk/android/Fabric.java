package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-reporting kit loader, which cannot be had here: it only notes which kit
 * was started.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
        Log.i("CrashReporting", "kit " + kit.getClass().getName() + " started for " + context.getPackageName());
    }
}
