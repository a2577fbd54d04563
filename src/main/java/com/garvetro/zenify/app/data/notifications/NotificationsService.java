/*
 * Runs on an IntentService worker thread for each alarm that NotificationReceiver forwards. When a
 * user is signed in and reminders are on, it gets the next alarm time, shows a new-assignment or
 * awareness notification depending on NotificationChecker, and sets the next alarm. The wakelock
 * is released on every path.
 */
package com.garvetro.zenify.app.data.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.garvetro.zenify.app.data.DataLoader;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.texts.TextResources;

public class NotificationsService extends IntentService {

    public NotificationsService() {
        super("NotificationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // load settings
        UserSettings.loadSettingsForLastUser(this);

        if (!User.isSignedIn(this)) {
            Log.e("NotificationReceiver", "onReceive - doing nothing because user is not signed in");
        } else if (!UserSettings.areRemindersEnabled()) {
            Log.e("NotificationReceiver", "onReceive - doing nothing because Show Notifications is off");
        } else {

            // notify user

            long nextAlarmTime = NotificationReceiver.getNextAlarmTime(this);
            Log.e("nextAlarmTime", nextAlarmTime + "");
            // -1 from the alarm helper means no slot is left today; nothing is shown, and the alarm
            // is already set for the next enabled day, if any.
            if (nextAlarmTime != -1) {
                int notificationType = NotificationChecker.getInstance(this).getNotificationType(this);
                if (notificationType == NotificationChecker.NEW_ASSIGNMENT) {
                    // The level files are downloaded before the notification is posted.
                    DataLoader.downloadLevelFiles(getApplicationContext(), User.getUser(this).getLevels());
                    NotificationSessionCleaner.getInstance(this).onNewAssignment(this);
                    NotificationReceiver.showNotification(this, "Zenify", TextResources.getText(this, "YouGotANewAssignment"));
                } else if (notificationType == NotificationChecker.AWARENESS_REMINDER) {
                    AwarenessReminderPrefs.setShouldShow(this, true);
                    NotificationReceiver.showNotification(this, "Zenify", TextResources.getText(this, "YouGotANewReminder"));
                }
                // Intents from NotificationReceiver carry no user_id extra, so the last user id is
                // used.
                AlarmHelper.setAlarm(this, nextAlarmTime, intent.getIntExtra("user_id", User.getLastUserId(this)));
            }

        }

        // Release the wakelock provided by the WakefulBroadcastReceiver.
        Log.i("SimpleWakefulReceiver", "Completed service @ " + SystemClock.elapsedRealtime());
        // Placed outside every branch, so the wakelock is released even when nothing is shown.
        NotificationReceiver.completeWakefulIntent(intent);
    }
}
