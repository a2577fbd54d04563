package com.garvetro.zenify.app.data.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.notifications.NotificationReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules the single reminder alarm, today if possible, otherwise on the next enabled day.
 */
public class AlarmHelper {

    /**
     * Schedules today's next slot, or else the first slot of the next enabled day.
     *
     * @param context any context
     * @return today's alarm time in milliseconds from Unix time;
     * -1 when the alarm went to a later day, or no day is enabled
     */
    public static long scheduleInitialAlarm(Context context) {
        // Must load before the getters below, which read the last user's settings.
        UserSettings.loadSettingsForLastUser(context);
        int rStart = UserSettings.getReminderStartHour();
        int rEnd = UserSettings.getReminderEndHour();

        Calendar calendar = Calendar.getInstance();
        // Converts Calendar's Sunday-first numbering to Monday = 1 … Sunday = 7, e.g. SUNDAY (1)
        // becomes 7 and MONDAY (2) becomes 1.
        int day = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Only tries today when the end hour is still ahead and today is enabled in the 0-based
        // days array.
        if (rEnd > calendar.get(Calendar.HOUR_OF_DAY)
                && UserSettings.getReminderDays()[day - 1]) {
            // Устанавливаем начальное время для сегодня
            calendar.set(Calendar.HOUR_OF_DAY, rStart);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Сразу запоминаем день, на случай если
            // от нас ускользнет переход через 24:00
            int today = calendar.get(Calendar.DAY_OF_YEAR);

            // The first slot is one interval after the start hour, never the start hour itself;
            // e.g. start 9 with a 3600 s interval gives 10:00 first.
            long time;
            // Прогоняем время в цикле до момента, когда сформированное время будет больше
            // чем текущее. Это важно для случая когда мы хотим и успеть выстрелить сегодня,
            // но уже пропустили первый временной слот.
            do {
                // цикл по слотам
                calendar.add(Calendar.SECOND, (int)NotificationReceiver.getIntervalSeconds(context));
                time = calendar.getTimeInMillis();
            } while (time < System.currentTimeMillis());
            // Если в процессе работы цикла накрутили на следующий день --
            // это нас не устраивает
            if(today != calendar.get(Calendar.DAY_OF_YEAR)){
                Log.e("AlarmHelper", "got new day by accident - redoing calculations");
                scheduleTomorrowAlarm(context);
                return -1L;
            }
            Log.e("AlarmHelper", "setting initial alarm for " + formatTime(calendar.getTimeInMillis()));
            setAlarm(context, calendar.getTimeInMillis(), User.getLastUserId(context));
            return calendar.getTimeInMillis();
        }
        scheduleTomorrowAlarm(context);
        return -1L;
    }

    /**
     * Tomorrow's first slot is the start hour plus one interval, moved on to the next enabled day.
     */
    private static void scheduleTomorrowAlarm(Context context) {
        int reminderStart = UserSettings.getReminderStartHour();

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, reminderStart);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, 1);

        calendar.add(Calendar.SECOND, (int)NotificationReceiver.getIntervalSeconds(context));

        Calendar nextDay = NotificationReceiver.getNextEnabledDay(calendar);
        // A null day means no weekday is enabled, so any pending alarm is removed.
        if(nextDay != null){
            Log.e("AlarmHelper", "setting initial alarm for " + formatTime(nextDay.getTimeInMillis()));
            setAlarm(context, nextDay.getTimeInMillis(), User.getLastUserId(context));
        }else{
            cancelAlarm(context);
            Log.e("AlarmHelper", "every day of the week is ticked off - no alarm for you");
        }
    }

    /**
     * Converts the wall-clock time into elapsed-realtime, so the alarm ignores later clock changes
     * but still wakes the device.
     */
    public static void setAlarm(Context context, long timeStamp, int lastUserId) {
        long timeNow = System.currentTimeMillis();
        long timeDiff = timeStamp - timeNow;

        Intent alarmIntent = new Intent(context, NotificationReceiver.class);
        alarmIntent.putExtra("user_id", lastUserId);

        // Request code 0 with the same receiver intent lets a new alarm replace the old one and
        // lets cancelAlarm match it; the update flag hands the new user id to the existing intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before API 19 set() is already exact; from 19 it may be batched, so setExact is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeDiff + SystemClock.elapsedRealtime(), pi);
        }else{
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeDiff + SystemClock.elapsedRealtime(), pi);
        }
    }

    public static void cancelAlarm(Context context){
        Log.e("AlarmHelper", "removing alarm");
        // Needs an intent equal to the scheduled one; extras are not part of the match.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    public static String formatTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(time);
    }
}
