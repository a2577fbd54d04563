package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvetro.zenify.app.data.models.Task;

/**
 * Keeps the id of the task the user was handed and has not finished yet.
 */
public class NotificationSessionCleaner {

    /**
     * The key's presence, not its value, marks a pending task.
     */
    private static final String PENDING_TASK = "pending_task";

    private static NotificationSessionCleaner instance;

    /**
     * Bound to the application context passed to getInstance.
     */
    private final SharedPreferences preferences;

    private NotificationSessionCleaner(Context context) {
        preferences = getPreferences(context);
    }

    public static synchronized NotificationSessionCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationSessionCleaner(context.getApplicationContext());
        }
        return instance;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notification_session", Context.MODE_PRIVATE);
    }

    public boolean hasPendingTask() {
        return preferences.contains(PENDING_TASK);
    }

    /**
     * Null when the stored task no longer exists.
     */
    public Task getPendingTask(Context context) {
        // With nothing stored, this looks up id 0.
        return Task.getTaskById(context, preferences.getInt(PENDING_TASK, 0));
    }

    public void setPendingTask(Context context, Task task) {
        // Passing null removes the key, so hasPendingTask then returns false.
        if (task == null) {
            clearPendingTask(context);
        } else {
            preferences.edit().putInt(PENDING_TASK, task.get_id()).commit();
        }
    }

    public void clearPendingTask(Context context) {
        preferences.edit().remove(PENDING_TASK).commit();
    }

    /**
     * A new assignment arrived: the next task is picked and kept as pending.
     */
    public void onNewAssignment(Context context) {
        // If no next task is picked (null), any pending task is cleared.
        setPendingTask(context, TaskManager.getInstance().pickNextTask(context));
    }

    /**
     * The levels came anew from the server: a pending task that no longer exists is dropped.
     */
    public void onLevelsReloaded(Context context) {
        // hasPendingTask is checked first, so an absent key never leads to a lookup of id 0.
        if (hasPendingTask() && getPendingTask(context) == null) {
            clearPendingTask(context);
        }
    }

    public static void logOut(Context context) {
        // Clears the same preferences file the instance reads. Dropping the instance makes the
        // next getInstance build a fresh one.
        getPreferences(context).edit().clear().commit();
        instance = null;
    }
}
