/*
 * Runs a whole notification day end to end: moves the phone's local time, loads server settings
 * and reminders, allows four notifications, then fires each scheduled alarm in turn and checks
 * whether it became a new assignment on the main screen or an awareness-reminder dialog. Posted
 * texts are caught by a receiver registered for the app's announcement broadcast and kept in a
 * list that fireAlarm clears and reads. After the day's slots it checks the next day's alarm, that
 * a boot broadcast sets it again, and that switching notifications off stops both posting and
 * rescheduling.
 */
package com.garvetro.zenify.app;

import static com.garvetro.zenify.app.SchedulingRulesTest.alarmTime;
import static com.garvetro.zenify.app.SchedulingRulesTest.alarms;
import static com.garvetro.zenify.app.SchedulingRulesTest.localTime;
import static com.garvetro.zenify.app.SyncTest.audio;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.GeneralSettings;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.notifications.AwarenessReminderPrefs;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.NotificationsService;
import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsTest extends AppHarness {

    /**
     * Filled by the receiver registered in the test and read by fireAlarm, which returns only the
     * first entry of each firing.
     */
    private final List<String> posted = new ArrayList<>();

    @After
    public void restoreZone() {
        // Passing null resets the JVM's default zone, so later tests do not inherit the zone that
        // localTime moved.
        TimeZone.setDefault(null);
    }

    /** The host fires the alarm it holds and runs the service the receiver started; the posted text. */
    private String fireAlarm() throws Exception {
        posted.clear();
        shadowOf(app).clearStartedServices();
        // Sending the held alarm's PendingIntent delivers the broadcast the app scheduled; the
        // idle runs its receiver.
        alarms(app).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // The started service must be the notifications service; a different one means the alarm
        // led somewhere else.
        assertEquals(NotificationsService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started intent services on its own, so the service is built
        // with the started intent and its handler called directly.
        Robolectric.buildIntentService(NotificationsService.class, service).create().handleIntent();
        // Null means the firing posted nothing.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void alarmsBringTheDaysAssignmentsAndRemindersToTheMainScreen() throws Exception {
        localTime(Calendar.WEDNESDAY, 8, 30);
        signedInUser("notify@phone.example");
        final AtomicInteger loaded = new AtomicInteger();
        // A failure rethrows the Retrofit error, so a broken settings load stops the test instead
        // of hanging the wait.
        Api.getService().settings(new Callback<GeneralSettings>() {
            @Override
            public void success(GeneralSettings settings, Response response) {
                settings.save(app);
                loaded.incrementAndGet();
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        Reminder.loadAndCacheAll(app, reminders -> loaded.incrementAndGet());
        // Both callbacks increment the same counter, so 2 means settings and reminders are both
        // stored.
        waitFor("settings and reminders", () -> loaded.get() == 2);
        drainBackgroundWork();
        // the server allows 3 new assignments a day; 4 notifications from 9 to 21 split the window in 5 parts of 2h24
        UserSettings.setRemindersPerDay(app, 4);
        // the status bar reads the notification when the app announces it (the screen then dismisses it)
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver reads the notification under id 1 and records its content text,
                // which tells an assignment from a reminder.
                Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
                posted.add(shadowOf(n).getContentText().toString());
            }
        }, new IntentFilter("com.garvetro.zenify.new_notification"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The level audio counts as downloaded once the file reaches its full 16044 bytes.
        waitFor("level audio", () -> audio("calm_330.wav").length() == 16044);
        Files.write(audio("calm_330.wav").toPath(), new byte[5000]); // broken: a new assignment fetches it again

        int assignments = 0;
        // Slot n fires at 9:00 plus n * 144 minutes: 11:24, 13:48, 16:12 and 18:36.
        for (int slot = 1; slot <= 4; slot++) {
            int minutes = 9 * 60 + slot * 144;
            assertEquals(String.format("Wed %02d:%02d", minutes / 60, minutes % 60), alarmTime(app));
            // One minute past the slot makes the held alarm due.
            localTime(Calendar.WEDNESDAY, minutes / 60, minutes % 60 + 1);
            // The dialog shown before firing, so a reminder must bring a different one.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            String text = fireAlarm();
            shadowOf(Looper.getMainLooper()).idle();
            if ("You got a new assignment".equals(text)) {
                assignments++;
                // A new assignment fetches the broken file again, back to its full size.
                waitFor("broken audio fetched again", () -> audio("calm_330.wav").length() == 16044);
                // The main screen must show the pending assignment's text with its action button
                // visible.
                String task = NotificationSessionCleaner.getInstance(app).getPendingTask(app).getText();
                assertEquals(task, ((TextView) main.findViewById(R.id.task_txt)).getText().toString());
                assertEquals(View.VISIBLE, main.findViewById(R.id.but_done).getVisibility());
            } else {
                assertEquals("You got a new reminder", text);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertNotSame(before, dialog);
                assertEquals("Awareness reminder", shadowOf(dialog).getTitle().toString());
                // Once the reminder has been shown, it is no longer due to be shown.
                assertFalse(AwarenessReminderPrefs.shouldShow(app));
                dialog.dismiss();
            }
        }
        assertEquals("at most the server's 3 new assignments a day, the rest reminders", 3, assignments);

        // the day's 4 notifications are out: nothing more today, next is tomorrow's first slot
        localTime(Calendar.WEDNESDAY, 21, 1);
        assertNull(fireAlarm());
        // Thursday's first slot is 9:00 plus 144 minutes, 11:24.
        assertEquals("Thu 11:24", alarmTime(app));

        // a reboot loses the alarms; the boot receiver sets the next slot again
        alarms(app).getScheduledAlarms().forEach(a -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thu 11:24", alarmTime(app));

        // notifications switched off: the held alarm posts nothing and sets no next one
        UserSettings.setRemindersEnabled(app, false);
        // One minute past the 11:24 slot, so the held alarm is due.
        localTime(Calendar.THURSDAY, 11, 25);
        assertNull(fireAlarm());
        // No alarm is held afterwards.
        assertNull(alarmTime(app));
    }
}
