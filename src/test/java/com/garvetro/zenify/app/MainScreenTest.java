/*
 * Checks what the main screen shows to a signed-in user in three states: no assignment yet, an
 * assignment made pending before launch, and a history of done assignments on the server. Each
 * test prepares its data first, then starts the activity and idles the main looper, so any UI work
 * the activity posted has run before a view is read. The last test also follows the progress,
 * level-name and FAQ links and reads each screen they open in turn.
 */
package com.garvetro.zenify.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.ui.faq.FaqActivity;
import com.garvetro.zenify.app.ui.levels.LevelsActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.progress.ProgressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppHarness {

    private MainActivity main;

    /**
     * The id must name a TextView in the given activity, or the cast fails; the text comes back as
     * a plain string so it compares with String literals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility constant (VISIBLE, INVISIBLE or GONE) so tests compare it with
     * View's constants.
     */
    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void startMain() {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs whatever the activity posted, so assertions see the settled screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsWelcomeAndLevelProgress() {
        signedInUser("main@phone.example");
        startMain();

        assertEquals("Welcome! Your first assignment comes with the next notification.", text(main, R.id.task_txt));
        // With no assignment pending, both action buttons are hidden, so there is nothing to start
        // or put off.
        assertEquals(View.GONE, shown(R.id.but_done));
        assertEquals(View.GONE, shown(R.id.but_not_now));
        assertEquals("LEVEL 1", text(main, R.id.level_name));
        assertEquals("0% complete", text(main, R.id.completed_txt));
    }

    @Test
    public void showsPendingTaskWithStartAndNotNow() {
        signedInUser("pending@phone.example");
        // The pending task has to be stored before the activity starts, because the screen reads
        // it while it is being set up.
        NotificationSessionCleaner.getInstance(app).setPendingTask(app, Task.getTaskById(app, 103));
        startMain();

        assertEquals("Listen for one minute to every sound around you.", text(main, R.id.task_txt));
        assertEquals("You have a new assignment", text(main, R.id.encouragement_text));
        assertEquals(View.VISIBLE, shown(R.id.but_done));
        assertEquals("Start", text(main, R.id.but_done_text));
        assertEquals(View.VISIBLE, shown(R.id.but_not_now));
        assertEquals("Not now", text(main, R.id.but_not_now_text));
        assertEquals(View.GONE, shown(R.id.repeat_txt));
    }

    @Test
    public void showsLastDoneTaskReadOnlyAndLinksOpenProgressLevelsAndFaq() {
        User user = signedInUser("lastdone@phone.example");
        String key = ApiAuthProvider.getSecretKey(app);
        // The three done marks are sent out of date order; the one with the latest date, not the
        // last one sent, must be the one shown.
        Api.sendTaskDone(user.get_id(), 1, 101, "2024-03-01 10:00", key);
        Api.sendTaskDone(user.get_id(), 1, 102, "2024-03-03 10:00", key); // the latest
        Api.sendTaskDone(user.get_id(), 1, 103, "2024-03-02 10:00", key);
        // Reloads levels so the local user data includes the marks just sent; without this the
        // screen would not reflect them.
        loadLevels();
        startMain();

        assertEquals("Drink a glass of water slowly and taste every sip.", text(main, R.id.task_txt));
        assertEquals(View.VISIBLE, shown(R.id.task_photo));
        assertEquals(View.GONE, shown(R.id.start_music));
        assertEquals(View.GONE, shown(R.id.but_done));
        assertEquals(View.GONE, shown(R.id.but_not_now));
        assertEquals("LEVEL 1", text(main, R.id.level_name)); // level 2 is not bought
        // These three marks complete every task of level 1, so it reads 100%.
        assertEquals("100% complete", text(main, R.id.completed_txt));

        main.findViewById(R.id.my_progress).performClick();
        ProgressActivity progress = startNext(ProgressActivity.class);
        ViewGroup rows = progress.findViewById(R.id.progress_levels);
        assertEquals(3, rows.getChildCount());
        assertEquals("LEVEL 1: 100% complete", ((TextView) rows.getChildAt(0).findViewById(R.id.progress_level_name)).getText().toString());

        // Runs pending main-looper work before the next click, so the main activity is settled
        // again after the progress screen was started.
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.level_name).performClick();
        LevelsActivity levels = startNext(LevelsActivity.class);
        assertEquals(3, ((ViewGroup) levels.findViewById(R.id.levels)).getChildCount());

        // The FAQ is reached through an options-menu item, not a view click, so the shadow's menu
        // click is used.
        shadowOf(main).clickMenuItem(R.id.action_faq);
        FaqActivity faq = startNext(FaqActivity.class);
        assertEquals("Each notification brings an assignment. Tap Start, take five minutes, then tap Done.", text(faq, R.id.faq_text));
    }
}
