/*
 * Holds the timing helpers for daily reminders and posts reminder notifications. Enabled weekdays
 * are looked up from the user settings, the reminder window is split into equal intervals, and the
 * slots already past today are counted. The receiver does no work itself; it starts
 * NotificationsService with a wakelock held.
 */
package com.garvetro.zenify.app.data.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.ui.SplashScreenActivity;

import java.util.Calendar;

public class NotificationReceiver extends WakefulBroadcastReceiver {

    /**
     * Moves the given calendar forward one day at a time until it reaches an enabled weekday, and
     * returns that same calendar object. Returns null after 7 steps when no day is enabled.
     * Example: Saturday with only Monday enabled goes to Sunday, then Monday, and returns Monday.
     */
    public static Calendar getNextEnabledDay(Calendar calendar) {
        boolean[] days = UserSettings.getReminderDays();
        String daysString = "";
        for (int i = 0; i < 7; i++) {
            daysString += days[i];
        }
        Log.e("days", daysString);
        // Maps Calendar's Sunday-first days onto Monday = 1 to Sunday = 7, for index 0 to 6 in the
        // settings array. Example: Saturday (7) becomes 6.
        int dayNumber = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int counter = 0;
        while (!days[dayNumber - 1] && counter < 7) {
            Log.e("day", "" + (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1));
            counter++;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dayNumber = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return counter == 7 ? null : calendar;
    }

    /**
     * The reminder window is split into reminders per day + 1 equal parts. Example: 8 to 20 with 3
     * reminders gives 43200 / 4 = 10800 s. When the window ends at 24, one second is subtracted.
     */
    public static float getIntervalSeconds(Context context) {
        UserSettings.loadSettingsForLastUser(context);
        int minHour = UserSettings.getReminderStartHour();
        int maxHour = UserSettings.getReminderEndHour();
        if (maxHour == 24) {
            return (float)((maxHour - minHour)*60*60)/(UserSettings.getRemindersPerDay() + 1) - 1f;
        } else {
            return (float)((maxHour - minHour)*60*60)/(UserSettings.getRemindersPerDay() + 1);
        }
    }

    public static long getNextAlarmTime(Context context) {
        return AlarmHelper.scheduleInitialAlarm(context);
    }

    public static int getTodaysNotificationCount(Context context) {
        UserSettings.loadSettingsForLastUser(context);
        int reminderCount = UserSettings.getRemindersPerDay();
        int minHour = UserSettings.getReminderStartHour();
        // The interval is truncated to whole seconds before the slot times are built.
        long intervalSeconds = (int) getIntervalSeconds(context);
        long now = Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        // Today at the start hour, exactly on the hour.
        calendar.set(Calendar.HOUR_OF_DAY, minHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long firstReminderTime = calendar.getTimeInMillis();
        int todaysNotificationCount = 0;
        // Counts the reminder times from startHour + interval onward that are already past, up to
        // the reminders per day.
        for (int n = 1; n <= reminderCount; n++) {
            // Example: 8 to 20 with 3 reminders gives 10800 s, so slots fall at 11:00, 14:00 and
            // 17:00; at 15:00 the count is 2.
            firstReminderTime += intervalSeconds * 1000;
            if (firstReminderTime < now) {
                todaysNotificationCount++;
            } else {
                break;
            }
        }
        Log.e("NotificationReceiver", "todays notification count = " + todaysNotificationCount);
        return todaysNotificationCount;
    }

    public static void showNotification(Context context, String title, String text) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + context.getResources().getIdentifier("sound0" + UserSettings.getSoundIndex(), "raw", context.getPackageName())));
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1, so each new reminder replaces the previous one posted here.
        mNotificationManager.notify(1, mBuilder.build());
        context.sendBroadcast(new Intent("com.garvetro.zenify.new_notification"));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The service intent carries no extras from the alarm intent.
        Intent serviceIntent = new Intent(context, NotificationsService.class);
        Log.i("SimpleWakefulReceiver", "Starting service @ " + SystemClock.elapsedRealtime());
        // The wakelock taken here is held until the service calls completeWakefulIntent.
        startWakefulService(context, serviceIntent);
    }
}
