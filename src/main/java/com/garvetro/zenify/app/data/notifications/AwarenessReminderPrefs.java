/*
 * Stores one boolean under should_show in its own private preferences file, false until it is
 * first written. commit writes before it returns, so a read right after sees the new value.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether an awareness reminder arrived that the main screen has not shown yet.
 */
public class AwarenessReminderPrefs {

    public static boolean shouldShow(Context context) {
        return getPreferences(context).getBoolean("should_show", false);
    }

    public static void setShouldShow(Context context, boolean shouldShow) {
        getPreferences(context).edit().putBoolean("should_show", shouldShow).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("awareness_reminder", Context.MODE_PRIVATE);
    }
}
