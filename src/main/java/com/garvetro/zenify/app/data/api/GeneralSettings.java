/*
 * Keeps one process-wide settings object, stored as Gson JSON in private SharedPreferences. The
 * first getSettings call restores it or falls back to defaults, and later calls reuse it. save
 * checks the task count against the stored copy and asks NotificationChecker to regenerate its
 * pattern when they differ or nothing is stored. It then overwrites the stored JSON.
 */
package com.garvetro.zenify.app.data.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garvetro.zenify.app.data.notifications.NotificationChecker;

public class GeneralSettings {

    @SerializedName("count_tasks")
    private int tasksCount = 7;
    private int days = 1;

    private static GeneralSettings instance;

    private static final String PREFS_TAG = "general_settings";

    public static GeneralSettings getSettings(Context context){
        if(instance == null){
            instance = restore(context);
            if(instance == null){
                instance = new GeneralSettings();
            }
        }
        return instance;
    }

    private static GeneralSettings restore(Context context){
        // When the entry is missing, the empty default makes Gson return null, so getSettings
        // falls back to 7 tasks and 1 day.
        return new Gson().fromJson(getPreferences(context).getString(PREFS_TAG, ""), GeneralSettings.class);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
    }

    public int getTasksCount() {
        return tasksCount;
    }

    public int getDays() {
        return days;
    }

    public void save(Context context){
        if(shouldRegenerateNotificationPattern(context)){
            Log.e("NotificationRouter", "should regenerate notification pattern, because task count was changed");
            NotificationChecker.regeneratePattern(context);
        }
        // This must run after the comparison above, or the stored copy would already match; commit
        // writes synchronously.
        getPreferences(context).edit().putString(PREFS_TAG, new Gson().toJson(this)).commit();
    }

    public boolean shouldRegenerateNotificationPattern(Context context){
        GeneralSettings settings = restore(context);
        return settings == null || settings.getTasksCount() != tasksCount;
    }
}
