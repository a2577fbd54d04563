/*
 * Checks the timing rules of notifications and of the tick countdown timer by moving the phone's
 * local time and the paused main looper instead of waiting. localTime shifts the default time zone
 * so wall-clock time reads a chosen weekday and hour while the system clock stays put, and
 * alarmTime turns the held elapsed-realtime alarm back into that local time. Its static helpers
 * are also used by the notifications test; the zone is reset after each test.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.garvetro.zenify.app.data.TickCountDownTimer;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.notifications.NotificationReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class SchedulingRulesTest extends AppHarness {

    /** The phone's local time becomes the next given weekday at hour:minute (its zone moves, the clock stays). */
    static void localTime(int weekday, int hour, int minute) {
        // Starting from UTC gives a zero offset, so the difference computed below is the whole
        // offset the new zone needs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // When today is already the weekday the loop does not run, so the target may lie earlier
        // today and the offset comes out negative.
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DATE, 1);
        }
        // Example: now Monday 12:00 UTC, target Wednesday 08:30, offset 44.5 hours; local time
        // then reads Wednesday 08:30 while currentTimeMillis is unchanged. An int holds offsets up
        // to about 24 days.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "Phone"));
    }

    static String fmt(long time) {
        // Locale.US keeps weekday names in English, as the expected strings are.
        return new SimpleDateFormat("EEE HH:mm", Locale.US).format(time);
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Local time of the (elapsed-realtime) notification alarm the host holds. */
    static String alarmTime(Context context) {
        ShadowAlarmManager.ScheduledAlarm a = alarms(context).peekNextScheduledAlarm();
        // The trigger is turned into wall time by adding how far it lies ahead of elapsedRealtime;
        // a trigger 90 minutes ahead at 10:30 local reads 12:00.
        return a == null ? null : fmt(a.triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(null);
    }

    private final List<String> events = new ArrayList<>();

    private class Timer extends TickCountDownTimer {
        Timer(long duration) {
            // Ticks every 1000 ms.
            super(duration, 1000);
        }

        @Override
        public void onTick(long left) {
            events.add("tick " + left);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    /** Runs the paused main looper for ms, then checks every timer event so far. */
    private void step(long ms, String... expected) {
        // idleFor advances the paused looper's clock by ms and runs what falls due; events
        // accumulate, so each step lists every event so far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void tickTimerTicksEachIntervalAndFinishesAtTheStopTime() {
        // 2500 ms with 1 s ticks: at 1000 and 2000 ms the ticks report 1500 and 500 left, and
        // finish comes at 2500 instead of a third tick.
        new Timer(2500).start();
        step(999);
        step(1, "tick 1500");
        step(1000, "tick 1500", "tick 500");
        step(499, "tick 1500", "tick 500");
        step(1, "tick 1500", "tick 500", "finish");

        events.clear();
        // A zero duration finishes at once without ticking.
        new Timer(0).start();
        step(0, "finish");

        events.clear();
        Timer cancelled = new Timer(5000);
        cancelled.start();
        step(1000, "tick 4000");
        // After cancel no further tick or finish arrives.
        cancelled.cancel();
        step(10000, "tick 4000");
    }

    @Test
    public void initialAlarmTakesTodaysNextSlotElseTheNextEnabledDay() {
        // default window 9-21 with 7 notifications: 8 parts of 90 minutes, the first slot at 10:30
        localTime(Calendar.WEDNESDAY, 10, 40);
        // 10:40 is past the 10:30 slot, so the next one today is 12:00, which the call returns as
        // a time.
        assertEquals("Wed 12:00", fmt(AlarmHelper.scheduleInitialAlarm(app)));
        assertEquals("Wed 12:00", alarmTime(app));

        localTime(Calendar.WEDNESDAY, 21, 10);
        // After the day's window the call returns -1, and the alarm goes to the next day's first
        // slot.
        assertEquals(-1L, AlarmHelper.scheduleInitialAlarm(app));
        assertEquals("Thu 10:30", alarmTime(app));

        // The array starts on Monday, so only its last entry, Sunday, is enabled.
        UserSettings.setReminderDays(app, new boolean[] {false, false, false, false, false, false, true});
        localTime(Calendar.WEDNESDAY, 10, 40);
        assertEquals(-1L, AlarmHelper.scheduleInitialAlarm(app));
        assertEquals("Sun 10:30", alarmTime(app));
        localTime(Calendar.SUNDAY, 10, 40);
        assertEquals("Sun 12:00", fmt(AlarmHelper.scheduleInitialAlarm(app)));

        // With every day off, no alarm is held.
        UserSettings.setReminderDays(app, new boolean[7]);
        assertEquals(-1L, AlarmHelper.scheduleInitialAlarm(app));
        assertNull(alarmTime(app));

        // an alarm set for another user replaces the held alarm's user id too
        AlarmHelper.setAlarm(app, System.currentTimeMillis() + 60000, 7);
        AlarmHelper.setAlarm(app, System.currentTimeMillis() + 60000, 8);
        // The held alarm's saved intent carries user 8, so the second call replaced the first
        // alarm instead of adding one.
        assertEquals(8, shadowOf(alarms(app).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void slotArithmetic() {
        localTime(Calendar.SATURDAY, 8, 0);
        // The default 9-21 window is 12 hours in 8 parts: 43200 / 8 = 5400 s.
        assertEquals(5400f, NotificationReceiver.getIntervalSeconds(app), 0f);
        // At 08:00 no slot of today has passed.
        assertEquals(0, NotificationReceiver.getTodaysNotificationCount(app));
        localTime(Calendar.SATURDAY, 10, 40);
        // At 10:40 only the 10:30 slot has passed.
        assertEquals(1, NotificationReceiver.getTodaysNotificationCount(app));
        localTime(Calendar.SATURDAY, 23, 0);
        // At 23:00 all 7 slots have passed.
        assertEquals(7, NotificationReceiver.getTodaysNotificationCount(app));

        UserSettings.setReminderDays(app, new boolean[] {true, false, false, false, false, false, false});
        // Only index 0 is on, and it maps to Monday.
        assertEquals(Calendar.MONDAY, NotificationReceiver.getNextEnabledDay(Calendar.getInstance()).get(Calendar.DAY_OF_WEEK));
        UserSettings.setReminderDays(app, new boolean[7]);
        // With no day enabled the result is null.
        assertNull(NotificationReceiver.getNextEnabledDay(Calendar.getInstance()));

        UserSettings.setRemindersPerDay(app, 3);
        UserSettings.setReminderHours(app, 8, 24);
        // Hours 8-24 are 16 hours in 4 parts: 57600 / 4 = 14400 s, and the expected value is one
        // second less, 14399.
        assertEquals(16 * 3600 / 4 - 1f, NotificationReceiver.getIntervalSeconds(app), 0f);
    }
}
