/*
 * Tests the buy reminder. Finishing a task on the main screen schedules a daily wake-up alarm
 * whose notification and in-app dialog ask the user to buy more levels, and buying stops both. A
 * second test fires the alarm repeatedly to check the text rotation, then checks that a boot
 * broadcast reschedules the same alarm. Done marks are planted on the test server, alarms are
 * fired by hand, and notification id 2 is read as the reminder.
 */
package com.garvetro.zenify.app;

import static com.garvetro.zenify.app.SchedulingRulesTest.alarms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.notifications.BuyReminderReceiver;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.TimerService;
import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuyReminderTest extends AppHarness {

    private static final String SECOND_BUY_REMINDER = "Unlock more levels for a deeper practice.";

    /** A done mark that the server got (e.g. from another phone of the user); tasks 101-103 are level 1's, 104-106 level 2's, and so on. */
    static void markDoneOnServer(Context app, int taskId, String date) {
        // (taskId - 98) / 3 gives the level: 101 and 103 give 1, 104 and 106 give 2. The server
        // must answer with a created status or the test fails.
        assertTrue(Api.sendTaskDone(User.getUser(app).get_id(), (taskId - 98) / 3, taskId, date, ApiAuthProvider.getSecretKey(app)).isCreated());
    }

    private ScheduledAlarm buyAlarm() {
        // The reminder is taken to be the first RTC_WAKEUP alarm; null means none is scheduled.
        return alarms(app).getScheduledAlarms().stream().filter(a -> a.type == AlarmManager.RTC_WAKEUP).findFirst().orElse(null);
    }

    /** The host fires the alarm; the text of the buy reminder notification, if one is posted. */
    private String fire(ScheduledAlarm alarm) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications first means a null result shows that this firing posted
        // nothing.
        nm.cancelAll();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(2);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    @Test
    public void thirdDoneTaskSchedulesRemindersShownOnceUntilBought() throws Exception {
        signedInUser("buy@phone.example");
        markDoneOnServer(app, 101, "2024-01-01 10:00");
        markDoneOnServer(app, 102, "2024-01-02 10:00");
        // Reloading levels brings the two server-side done marks onto the phone, so the task
        // finished below is the user's third.
        loadLevels();
        NotificationSessionCleaner.getInstance(app).onNewAssignment(app);
        // Play billing (this test's own binder): the levels are already owned
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                        Bundle answer = new Bundle();
                        // Code 7 is the billing API's already-owned answer; the test expects the
                        // dialog's positive button to register the purchase from it.
                        answer.putInt("RESPONSE_CODE", 7);
                        return answer;
                    }
                });
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        View button = screen.get().findViewById(R.id.but_done_center);
        // Clearing started services makes getNextStartedService below return the service that the
        // first click starts.
        shadowOf(app).clearStartedServices();
        button.performClick();
        // Robolectric does not run started services by itself, so the timer service is built and
        // started here with the intent the click sent.
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        ScheduledAlarm alarm = buyAlarm();
        // The reminder repeats daily and first fires about a day from now, give or take one
        // minute.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(System.currentTimeMillis() + alarm.interval, alarm.triggerAtTime, 60000);

        assertEquals(SECOND_BUY_REMINDER, fire(alarm));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More assignments", shadowOf(dialog).getTitle().toString());
        assertEquals(SECOND_BUY_REMINDER, shadowOf(dialog).getMessage().toString());
        // A resume is where the screen could show the dialog again; getting the same latest-dialog
        // object back proves it did not.
        screen.pause().resume();
        assertSame("the dialog comes once", dialog, ShadowAlertDialog.getLatestAlertDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase is registered in the background, so the looper runs until the user record
        // reports bought levels.
        waitFor("purchase registered", () -> User.getUser(app).boughtLevels());
        // After buying, firing the same alarm posts nothing and the receiver says the reminder
        // should no longer show.
        assertNull(fire(alarm));
        assertFalse(BuyReminderReceiver.shouldShow(app));
    }

    @Test
    public void remindersRotateThroughFiveTextsAndComeBackAfterReboot() throws Exception {
        signedInUser("rotation@phone.example");
        // Schedules the reminder directly, without going through the done-task path of the first
        // test.
        BuyReminderReceiver.scheduleFirstReminder(app);
        ScheduledAlarm alarm = buyAlarm();
        List<String> texts = new ArrayList<>();
        // Six firings show five distinct texts, after which the first text comes back.
        for (int i = 0; i < 6; i++) {
            texts.add(fire(alarm));
        }
        assertEquals(Arrays.asList(SECOND_BUY_REMINDER, "Your practice grows with every level.", "Keep going: unlock more assignments.",
                "Ready for the next step? Unlock all levels.", "New levels are waiting for you.", SECOND_BUY_REMINDER), texts);
        assertTrue(BuyReminderReceiver.shouldShow(app));

        // a reboot loses the alarms; the boot receiver schedules the reminder again
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(buyAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The rescheduled alarm keeps the original trigger time and interval, so the reboot does
        // not push the reminder a day later.
        assertEquals(alarm.triggerAtTime, buyAlarm().triggerAtTime);
        assertEquals(alarm.interval, buyAlarm().interval);
    }
}
