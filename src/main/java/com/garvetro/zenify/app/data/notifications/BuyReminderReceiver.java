/*
 * Schedules a repeating alarm that shows a purchase reminder notification, cycling through five
 * texts. All of its state is kept in a shared-preferences file per user: the alarm's first trigger
 * time, the index of the last text and a should_show flag. scheduleFirstReminder sets the first
 * alarm 24 hours ahead. setAlarm stores that time so rescheduleFromBoot can set the alarm again.
 * On each alarm, onReceive advances the index and posts the notification, unless the user has
 * bought levels.
 */
package com.garvetro.zenify.app.data.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.GeneralSettings;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.SplashScreenActivity;

import java.util.Calendar;

public class BuyReminderReceiver extends BroadcastReceiver {

    /**
     * Settings for the last user are loaded first so getSoundIndex returns that user's sound.
     * Notification id 2 differs from the 1 used by NotificationReceiver, so the two kinds never
     * replace each other. Tapping the notification opens the splash screen as a new task.
     */
    public static void showNotification(final Context context, final String text) {
        UserSettings.loadSettingsForLastUser(context);
        Log.e("showNotification", "called");
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The sound is the raw resource named "sound0" plus the sound index, looked up by name
        // through getIdentifier.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setContentTitle("Zenify")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + context.getResources().getIdentifier("sound0" + UserSettings.getSoundIndex(), "raw", context.getPackageName())));
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(2, mBuilder.build());
        context.sendBroadcast(new Intent("com.garvetro.zenify.new_notification"));
    }

    public static void scheduleFirstReminder(Context context) {
        // The resource flag turns all buy reminders off; rescheduleFromBoot checks the same flag.
        if (!context.getResources().getBoolean(R.bool.enable_buy_reminders)) {
            return;
        }
        UserSettings.loadSettingsForLastUser(context);
        Calendar calendar = Calendar.getInstance();
        // Adding 24 to HOUR_OF_DAY rolls over into the next day, giving the same time tomorrow.
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        setAlarm(context, calendar.getTimeInMillis(), User.getUser(context).get_id());
    }

    /**
     * Alarms are lost on reboot, so the stored first-trigger time is scheduled again; 0 means no
     * alarm is set.
     */
    public static void rescheduleFromBoot(Context context) {
        if (!context.getResources().getBoolean(R.bool.enable_buy_reminders)) {
            return;
        }
        Log.e("alarmFromBoot", "called");
        UserSettings.loadSettingsForLastUser(context);
        long closestAlarmTime = getPrefs(context).getLong("closest_alarm", 0L);
        if (closestAlarmTime != 0L) {
            Log.e("alarmFromBoot", "closestAlarmTime = " + closestAlarmTime);
            setAlarm(context, closestAlarmTime, User.getUser(context).get_id());
        } else {
            Log.e("alarmFromBoot", "closestAlarmTime = 0L");
        }
    }

    /**
     * The time is stored before the alarm is set, so a reboot can restore it. Example: a days
     * setting of 3 gives an interval of 259200000 ms.
     */
    private static void setAlarm(Context context, long timeInMillis, int userId) {
        getPrefs(context).edit().putLong("closest_alarm", timeInMillis).commit();
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, BuyReminderReceiver.class);
        i.putExtra("user_id", userId);
        // Request code 100 and the same target class as cancelAlarm, so cancelAlarm matches this
        // PendingIntent; the user_id extra is not part of that match.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 100, i, 0);
        long interval = GeneralSettings.getSettings(context).getDays() * 1000 * 60 * 60 * 24;

        Log.e("BuyReminderReceiver", "setting alarm for " + AlarmHelper.formatTime(timeInMillis));
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, interval, alarmIntent);
    }

    /**
     * Removing the stored time stops rescheduleFromBoot from setting the alarm again.
     */
    public static void cancelAlarm(Context context) {
        Log.e("AlarmHelper", "removing alarm");
        Intent intent = new Intent(context, BuyReminderReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 100, intent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        getPrefs(context).edit().remove("closest_alarm").commit();
    }

    public static boolean shouldShow(Context context) {
        // False until saveLastId or setShouldShow sets it.
        return getPrefs(context).getBoolean("should_show", false);
    }

    public static void setShouldShow(Context context, boolean shouldShow) {
        getPrefs(context).edit().putBoolean("should_show", shouldShow).commit();
    }

    public static int getLastId(Context context) {
        return getPrefs(context).getInt("last_id", 0);
    }

    private static void saveLastId(Context context, int id) {
        // The index and the should_show flag are written in one commit.
        getPrefs(context).edit().putInt("last_id", id).putBoolean("should_show", true).commit();
    }

    /**
     * The file name includes the current user's id, so every value here belongs to whichever user
     * User.getUser returns at call time.
     */
    private static SharedPreferences getPrefs(Context context) {
        int userId = User.getUser(context).get_id();
        return context.getSharedPreferences("buy_reminder" + userId, Context.MODE_PRIVATE);
    }

    /**
     * Maps index 0 to 4 to five texts; any other value falls back to the first. Example: with no
     * stored index, the first alarm stores 1, so it shows the second text.
     */
    public static String getReminderText(final Context context) {
        String text;
        int lastId = getLastId(context);
        switch (lastId) {
            case 0:
                text = TextResources.getText(context, "FirstBuyReminder");
                break;
            case 1:
                text = TextResources.getText(context, "SecondBuyReminder");
                break;
            case 2:
                text = TextResources.getText(context, "ThirdBuyReminder");
                break;
            case 3:
                text = TextResources.getText(context, "FourthBuyReminder");
                break;
            case 4:
                text = TextResources.getText(context, "FifthBuyReminder");
                break;
            default:
                text = TextResources.getText(context, "FirstBuyReminder");
                break;
        }
        return text;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Users who bought levels get no notification, but the repeating alarm stays set.
        if (User.getUser(context).boughtLevels()) {
            Log.e("User.getUser(context).boughtLevels()", "true");
        } else {
            int lastId = getLastId(context);
            int newId = lastId;
            Log.e("lastId", lastId + "");
            newId++;
            Log.e("newId", newId + "");
            // Wraps the index after 4, so the texts repeat in a cycle of five.
            if (newId > 4) {
                newId = 0;
            }
            Log.e("newId", newId + "");
            setShouldShow(context, true);
            saveLastId(context, newId);
            String reminderText = getReminderText(context);
            Log.e("reminderText", reminderText);
            showNotification(context, reminderText);
        }
    }
}
