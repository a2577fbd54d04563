/*
 * Tests that logging out undoes what a signed-in session set up: the notification and buy alarms,
 * a running timer, the reminder hours, stored levels, tasks and dates, and the pending task. It
 * then delivers a stray notification intent and a boot broadcast to check that, with nobody signed
 * in, neither one posts or schedules anything.
 */
package com.garvetro.zenify.app;

import static com.garvetro.zenify.app.SchedulingRulesTest.alarms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.notifications.BuyReminderReceiver;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.NotificationsService;
import com.garvetro.zenify.app.data.notifications.TimerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogOutTest extends AppHarness {

    @Test
    public void logOutClearsAlarmsTimerSettingsLevelsAndPendingTask() throws Exception {
        signedInUser("logout@phone.example");
        UserSettings.setReminderHours(app, 10, 20); // saved, and the notification alarm scheduled
        BuyReminderReceiver.scheduleFirstReminder(app);
        NotificationSessionCleaner.getInstance(app).onNewAssignment(app);
        Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        // Exactly two alarms: the notification alarm from the reminder hours and the buy reminder.
        assertEquals(2, alarms(app).getScheduledAlarms().size());
        assertTrue(TimerService.isRunning(app));
        assertTrue(NotificationSessionCleaner.getInstance(app).hasPendingTask());

        User.logOut(app);

        assertEquals(0, alarms(app).getScheduledAlarms().size());
        assertFalse(TimerService.isRunning(app) || TimerService.isPaused(app));
        // Logging out must have asked the system to stop the timer service, not just cleared its
        // flags.
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Reading 9 rather than the 10 set above shows that the settings were reset.
        assertEquals(9, UserSettings.getReminderStartHour());
        DbHelper db = DbHelper.getHelper(app);
        // The sum of the three table counts is zero only when each table is empty.
        assertEquals(0, db.getLevelDao().countOf() + db.getTaskDao().countOf() + db.getDateWrapperDao().countOf());
        assertFalse(NotificationSessionCleaner.getInstance(app).hasPendingTask());
        assertFalse(User.isSignedIn(app));

        // an alarm the phone still delivers finds nobody signed in: nothing is posted or scheduled
        Robolectric.buildIntentService(NotificationsService.class, new Intent()).create().handleIntent();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, alarms(app).getScheduledAlarms().size());
        // nor does a reboot bring the signed-out user's buy reminder back
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms(app).getScheduledAlarms().size());
    }
}
