package com.sromku.simple.fb;

import android.app.Activity;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

/**
 * Stand-in for the client of the Facebook sharing library, which cannot be had here: it keeps the
 * configuration, and publishing always fails, since Facebook cannot be reached.
 */
public class SimpleFacebook {

    private static SimpleFacebookConfiguration configuration;

    private final Activity activity;

    private SimpleFacebook(Activity activity) {
        this.activity = activity;
    }

    public static void setConfiguration(SimpleFacebookConfiguration built) {
        configuration = built;
    }

    /**
     * A new client per call here; the library keeps one instance.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        String appId = configuration == null ? null : configuration.appId;
        Log.i("FacebookShare", activity.getClass().getSimpleName() + " publishes \"" + feed.name + "\" for app " + appId);
        listener.onFail("Facebook cannot be reached from this device");
    }
}
