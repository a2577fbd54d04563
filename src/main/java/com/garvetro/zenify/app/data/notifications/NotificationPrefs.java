/*
 * Keeps a completion counter and an opt-out flag in private preferences. incrementDoneCount raises
 * the counter, shouldShowRateDialog asks for the prompt on every fifth completion, and
 * disableRateDialog turns it off for good.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts completed tasks for the rate-app prompt, which comes every few completions until the
 * user rates or declines.
 */
public class NotificationPrefs {

    private static final int RATE_DIALOG_EVERY = 5;

    public static void incrementDoneCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt("done_count", preferences.getInt("done_count", 0) + 1).commit();
    }

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int doneCount = preferences.getInt("done_count", 0);
        // Example: counts 5 and 10 give true, while 0, 4 and 6 give false; once rate_dialog is
        // false, no count brings the prompt back.
        return preferences.getBoolean("rate_dialog", true) && doneCount > 0 && doneCount % RATE_DIALOG_EVERY == 0;
    }

    public static void disableRateDialog(Context context) {
        getPreferences(context).edit().putBoolean("rate_dialog", false).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
    }
}
