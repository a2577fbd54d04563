package com.f.a.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the client of the Facebook sharing library, which cannot be had here: it keeps the
 * configuration, and publishing always fails, since Facebook cannot be reached.
 */
public class e {

    private static g configuration;

    private final Activity activity;

    private e(Activity activity) {
        this.activity = activity;
    }

    public static void a(g built) {
        configuration = built;
    }

    public static e f(Activity activity) {
        return new e(activity);
    }

    public void a(com.f.a.a.b.a_2 feed, boolean withDialog, com.f.a.a.c.e listener) {
        String appId = configuration == null ? null : configuration.appId;
        Log.i("FacebookShare", activity.getClass().getSimpleName() + " publishes \"" + feed.name + "\" for app " + appId);
        listener.cr("Facebook cannot be reached from this device");
    }
}
