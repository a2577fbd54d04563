package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.GeneralSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Decides what each of today's notification slots brings: a new assignment (0) or an awareness
 * reminder (1). The day's plan holds at most the server's task count of new assignments, the
 * rest reminders, in random order.
 */
public class NotificationChecker {

    /**
     * These values are stored in the saved plan JSON. Changing them changes how today's stored
     * plan is read.
     */
    public static final int NEW_ASSIGNMENT = 0;
    public static final int AWARENESS_REMINDER = 1;

    private static NotificationChecker instance;

    public static synchronized NotificationChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationChecker();
        }
        return instance;
    }

    /**
     * The slot now due is the count of today's slots already reached, less one.
     */
    public int getNotificationType(Context context) {
        UserSettings.loadSettingsForLastUser(context);
        ArrayList<Integer> plan = getPlan(context, UserSettings.getRemindersPerDay());
        // Clamped into the plan: before any notification, a count of 0 gives slot -1, which
        // becomes 0. With 3 slots, a count of 5 gives slot 4, which becomes 2.
        int slot = NotificationReceiver.getTodaysNotificationCount(context) - 1;
        slot = Math.max(0, Math.min(slot, plan.size() - 1));
        return plan.get(slot);
    }

    private ArrayList<Integer> getPlan(Context context, int slots) {
        // Formatted in the device's time zone, so a new plan starts at local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        SharedPreferences preferences = getPreferences(context);
        // With nothing stored, Gson yields null, which the check below treats as "no plan".
        ArrayList<Integer> plan = new Gson().fromJson(preferences.getString("plan", ""),
                new TypeToken<ArrayList<Integer>>() {}.getType());

        // Rebuilt when missing, when the slot count changed, or on a new day. Otherwise the same
        // shuffled order holds all day.
        if (plan == null || plan.size() != slots || !today.equals(preferences.getString("plan_day", ""))) {
            // Example: 5 slots with a task count of 2 gives 2 assignments and 3 reminders. A task
            // count of 8 gives 5 assignments. A count of 0 or below gives reminders only.
            int assignments = Math.min(slots, GeneralSettings.getSettings(context).getTasksCount());
            plan = new ArrayList<>();
            for (int i = 0; i < slots; i++) {
                plan.add(i < assignments ? NEW_ASSIGNMENT : AWARENESS_REMINDER);
            }
            Collections.shuffle(plan);
            Log.e("NotificationChecker", "new plan for " + today + ": " + plan);
            preferences.edit().putString("plan", new Gson().toJson(plan)).putString("plan_day", today).commit();
        }
        return plan;
    }

    /**
     * The user's reminder settings changed: the plan is made anew.
     */
    public static void refresh(Context context) {
        // Drops both plan and day. The next getNotificationType shuffles anew, so slots already
        // delivered today may not match the new order.
        getPreferences(context).edit().clear().commit();
    }

    /**
     * The server's task count changed: the plan is made anew.
     */
    public static void regeneratePattern(Context context) {
        refresh(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notification_plan", Context.MODE_PRIVATE);
    }
}
