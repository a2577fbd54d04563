/*
 * Drives the settings screen under Robolectric from a fresh sign-in through splash and login, then
 * checks what it stores and which screen it opens next. firstSettingsScreen builds the screen from
 * the intent that login started, resumed but not yet drawn, and settingsScreenWithLevels also
 * waits until the levels the screen loads are stored. The tests click views, pick rows in alert
 * dialogs through choose and pressOk, drag the range bar with synthetic touches and read settings
 * back through UserSettings or the raw preference string. Several steps idle the main looper by
 * hand so that posted work runs before the asserts.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.notifications.NotificationReceiver;
import com.garvetro.zenify.app.ui.SplashScreenActivity;
import com.garvetro.zenify.app.ui.login.LoginActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.settings.SettingsActivity;
import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SettingsScreenTest extends AppHarness {

    @Test
    public void firstScreenDoneWaitsForLevelsAndRemindersThenOpensMain() {
        ActivityController<SettingsActivity> screen = firstSettingsScreen("settings-first@phone.example");
        SettingsActivity settings = screen.get();
        // A new account sees the scroll hint toast and the notice view as soon as the screen
        // opens.
        assertEquals("Scroll down for more settings", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_notice).getVisibility());

        // pressed before the main looper ran: levels and reminders cannot have arrived yet
        settings.findViewById(R.id.done).performClick();
        // Done cannot finish yet, so a progress dialog shows and the activity stays open.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertFalse(settings.isFinishing());
        // Drawing the screen lets the main looper run, after which levels and reminders arrive and
        // the waiting Done carries on by itself.
        screen.visible();
        waitFor("main screen", settings::isFinishing);

        assertFalse(loading.isShowing());
        // This is what the data holds after Done: three reminders, three levels, and settings
        // marked as set.
        assertEquals(3, Reminder.getAllReminders(app).size());
        assertEquals(3, User.getUser(app).getLevels().size());
        assertTrue(UserSettings.areSettingsSet(app));
        // Done also schedules the next notification alarm, which is not in the past, is aimed at
        // NotificationReceiver and carries the signed-in user's id as user_id.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= SystemClock.elapsedRealtime());
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(User.getUser(app).get_id(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("user_id", 0));
        assertNextScreen(MainActivity.class);
    }

    @Test
    public void screenContinuesByItselfWhenSettingsAreSet() {
        // An account whose settings are already set passes through: the screen finishes without a
        // click and shows no scroll hint.
        signedInUser("settings-set@phone.example");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor("main screen", settings::isFinishing);
        assertNextScreen(MainActivity.class);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pageOneStoresSwitchSoundAndNotificationCount() {
        SettingsActivity settings = firstSettingsScreen("settings-one@phone.example").visible().get();
        Switch notifications = settings.findViewById(R.id.show_notifications_when_sign_out);
        // The switch starts checked, and one click writes remindersEnabled false both into the
        // stored JSON and into the static settings.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertTrue(storedSettings().contains("\"remindersEnabled\":false"));
        assertFalse(UserSettings.areRemindersEnabled());

        // Gives the preview sound an 800 ms length and no preparation delay, so the shadow player
        // can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound03),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created, so the preview that the dialog starts can
        // be found as the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TextView sound = settings.findViewById(R.id.sound);
        assertEquals("Zenify Default", sound.getText().toString());
        sound.performClick();
        AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
        // Picking row 3 plays that sound at once as a preview, and OK then ends the preview player
        // and shows the chosen name.
        shadowOf(sounds).clickOnItem(3);
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(R.raw.sound03, preview.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        pressOk(sounds);
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
        assertEquals("Awareness Bell", sound.getText().toString());

        // The count starts at 7, and picking row 9 gives 10.
        TextView count = settings.findViewById(R.id.reminder_count);
        assertEquals("7", count.getText().toString());
        count.performClick();
        choose(9);
        assertEquals("10", count.getText().toString());

        // Reloading from storage shows that both choices were saved, with the sound index matching
        // row 3.
        UserSettings.loadSettingsForLastUser(app);
        assertEquals(3, UserSettings.getSoundIndex());
        assertEquals(10, UserSettings.getRemindersPerDay());
    }

    @Test
    public void languageChangesOnlyOnlineAndBringsGermanTextsRemindersAndLevels() {
        SettingsActivity settings = settingsScreenWithLevels("settings-language@phone.example").get();
        TextView language = settings.findViewById(R.id.language);
        assertEquals("English", language.getText().toString());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The live network info is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, a click only shows a toast and opens no dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        language.performClick();
        assertEquals("The language can only be changed online.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Runs posted work so that the restored network is in place before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        language.performClick();
        // Row 1 picks the second language, and a loading dialog stays up while its texts,
        // reminders and levels are fetched.
        choose(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("texts, reminders and levels in German", () -> !loading.isShowing());

        assertEquals("Deutsch", language.getText().toString());
        // The labels already on the screen switch to the new texts in place.
        assertEquals("Einstellungen", ((TextView) settings.findViewById(R.id.settings)).getText().toString());
        assertEquals("Fertig", ((TextView) settings.findViewById(R.id.done)).getText().toString());
        assertEquals("Sprache", ((TextView) settings.findViewById(R.id.language_label)).getText().toString());
        // The test expects the new language's reminders to carry ids above 10 and its first level
        // task to be in German, so both lists were replaced.
        assertTrue(Reminder.getRandomReminder(app).get_id() > 10);
        assertTrue(User.getUser(app).getLevels().get(0).getTasks().get(0).getText().startsWith("Atme dreimal"));
    }

    @Test
    public void languageChangeEndsItsLoadingWhenRemindersAndLevelsCannotFollow() throws Exception {
        SettingsActivity settings = settingsScreenWithLevels("settings-drop@phone.example").get();
        // Both the reminders and the levels requests fail, matched by one regular expression; the
        // loading dialog must still close and the texts must still change.
        failRequests("/api/(reminders|levels)");
        settings.findViewById(R.id.language).performClick();
        choose(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("loading ended", () -> !loading.isShowing());
        assertEquals("Einstellungen", ((TextView) settings.findViewById(R.id.settings)).getText().toString());
    }

    @Test
    public void languageChangeBringsTheLevelsAfterTheScreenIsLeft() throws Exception {
        ActivityController<SettingsActivity> screen = settingsScreenWithLevels("settings-left@phone.example");
        CountDownLatch reminders = new CountDownLatch(1);
        // The reminders reply is held back on the latch, so the language change is still waiting
        // for it when the screen is torn down.
        routeRequests("/api/reminders", reminders, false);
        screen.get().findViewById(R.id.language).performClick();
        choose(1);
        TextView title = screen.get().findViewById(R.id.settings);
        waitFor("German texts", () -> "Einstellungen".equals(title.getText().toString()));
        // The activity is destroyed before the reminders arrive, and releasing them must still
        // lead to German levels being stored, so that work cannot depend on the screen staying
        // alive.
        screen.pause().stop().destroy();
        reminders.countDown();
        waitFor("German levels", () -> User.getUser(app).getLevels().get(0).getTasks().get(0).getText().startsWith("Atme dreimal"));
    }

    @Test
    public void turnedScreenHoldsEachPageOnceAndLeavesWithStoredLevelsWhenOffline() throws Exception {
        ActivityController<SettingsActivity> screen = settingsScreenWithLevels("settings-turn@phone.example");
        // Every request fails from here on, so both the recreated screen and Done must make do
        // with what is stored.
        failRequests(".*");
        screen.recreate();
        SettingsActivity settings = screen.get();
        // After recreate, each container holds exactly one page view rather than one from each
        // creation.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.settings_container_one)).getChildCount());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.settings_container_two)).getChildCount());

        settings.findViewById(R.id.done).performClick();
        waitFor("main screen", settings::isFinishing);
        assertNextScreen(MainActivity.class);
    }

    @Test
    public void pageTwoStoresWeekdaysAndHourRange() {
        SettingsActivity settings = firstSettingsScreen("settings-two@phone.example").visible().get();
        settings.findViewById(R.id.mon).performClick();
        // The looper runs between the two clicks so the first toggle is handled before the second.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.sun).performClick();
        UserSettings.loadSettingsForLastUser(app);
        assertArrayEquals(new boolean[] {false, true, true, true, true, true, false}, UserSettings.getReminderDays());

        RangeBar bar = settings.findViewById(R.id.rangebar);
        TextView min = settings.findViewById(R.id.min_value);
        TextView max = settings.findViewById(R.id.max_value);
        // Touching at hour 5 grabs the start thumb and leaves the end at its default of 21.
        drag(bar, 5, 5);
        assertHours(5, 21);
        drag(bar, 20, 3); // end pulled onto the start: widened by one hour
        assertHours(5, 6);
        assertEquals("5:00 6:00", min.getText() + " " + max.getText());
        // Both thumbs at the edges give the full 0 to 24 range, shown as 00:01 and 23:59.
        drag(bar, 0, 0);
        drag(bar, 24, 24);
        assertHours(0, 24);
        assertEquals("00:01 23:59", min.getText() + " " + max.getText());
        drag(bar, 1, 24); // start pushed onto the end of the day
        assertHours(23, 24);
    }

    @Test
    public void scrollHintShownUntilScrolledToTheEndFourTimes() {
        signedInUser("settings-scroll@phone.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Toast counts are compared against this baseline, so any toasts raised while the main
        // screen starts do not matter.
        int toasts = ShadowToast.shownToastCount();
        View scroll = openSettingsFromDrawer(main);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Scroll down for more settings", ShadowToast.getTextOfLatestToast());
        // Three scrolls to the end in one visit still leave the hint due, and the next opening
        // shows it again; one more scroll, the fourth, stops it for good.
        for (int i = 0; i < 3; i++) {
            scrollToEnd(scroll);
        }
        scroll = openSettingsFromDrawer(main);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        scrollToEnd(scroll);
        openSettingsFromDrawer(main);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    /** Splash, login and a new account's settings screen, resumed but not yet drawn (no looper run). */
    private ActivityController<SettingsActivity> firstSettingsScreen(String email) {
        addGoogleAccount(email);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Splash finishes and hands over to login, which for a new account then opens settings.
        waitFor("login screen", splash::isFinishing);
        LoginActivity login = startNext(LoginActivity.class);
        waitFor("settings screen", login::isFinishing);
        // The screen is built from the intent that login started, so it receives the same extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Stops short of visible(), so each test decides when the main looper first runs.
        return Robolectric.buildActivity(SettingsActivity.class, next).create().start().postCreate(null).resume();
    }

    /** The first settings screen, drawn, once the levels it loads are stored. */
    private ActivityController<SettingsActivity> settingsScreenWithLevels(String email) {
        ActivityController<SettingsActivity> screen = firstSettingsScreen(email).visible();
        // Stored levels alone are not enough, so background work still running is drained before
        // the test goes on.
        waitFor("levels", () -> !User.getUser(app).getLevels().isEmpty());
        drainBackgroundWork();
        return screen;
    }

    /**
     * Picks a row in the newest alert dialog and confirms it with OK.
     */
    private static void choose(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(row);
        pressOk(dialog);
    }

    private static void pressOk(AlertDialog dialog) {
        // Idling after the click runs what the dialog posted, such as ending the preview player.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedSettings() {
        // Returns the raw stored settings string, kept under the tag followed by the last user's
        // id, or empty if nothing was written.
        return app.getSharedPreferences("settings_tag", Context.MODE_PRIVATE).getString("settings_tag" + User.getLastUserId(app), "");
    }

    private void assertHours(int start, int end) {
        UserSettings.loadSettingsForLastUser(app);
        // Reloads from storage first so that stored values, not the screen, are compared, and
        // compares them as one string so a failure shows both hours.
        assertEquals(start + "-" + end, UserSettings.getReminderStartHour() + "-" + UserSettings.getReminderEndHour());
    }

    /**
     * Maps hours 0 to 24 onto x positions: the track starts a quarter of the bar's height right of
     * the left padding and ends the same distance before the right padding, so hour h sits at
     * start + width * h / 24. For example, a bar 1000 px wide and 100 px tall with no padding
     * gives r 25, start 25 and width 950, so hour 12 lands at 500.
     */
    private static void drag(RangeBar bar, int from, int to) {
        long t = SystemClock.uptimeMillis();
        float r = bar.getHeight() / 4f;
        float start = bar.getPaddingLeft() + r;
        float width = bar.getWidth() - bar.getPaddingRight() - r - start;
        float y = bar.getHeight() / 2f;
        // Down, move and up share one timestamp: the thumb nearest to from is grabbed and let go
        // at to.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start + width * from / 24, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, start + width * to / 24, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, start + width * to / 24, y, 0));
    }

    private static View openSettingsFromDrawer(MainActivity main) {
        // The drawer fragment's view holds the list as its first child.
        ViewGroup frame = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        ListView drawer = (ListView) frame.getChildAt(0);
        // Row 3 opens the settings fragment in the container, whose scroll root is returned.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.settings_scroll_root);
    }

    private static void scrollToEnd(View scroll) {
        // Returning to the top first makes each call a fresh scroll that reaches the end; 100000
        // only has to exceed the content height.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
    }

    private void assertNextScreen(Class<?> screen) {
        // getNextStartedActivity consumes the entry, so successive calls check the screens in the
        // order they were started.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
