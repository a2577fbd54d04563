/*
 * Drives the main activity's navigation drawer by clicking its list rows and checks where each row
 * leads: the fragment placed in the container and the title, the sharing dialogs, and the progress
 * and levels screens built from done marks on the server. Each selection idles the main looper so
 * the fragment transaction is committed before the container is read. One test recreates the
 * activity to check that the drawer rows belong to the new instance.
 */
package com.garvetro.zenify.app;

import static android.os.Looper.getMainLooper;
import static com.garvetro.zenify.app.BuyReminderTest.markDoneOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvetro.zenify.app.ui.AboutFragment;
import com.garvetro.zenify.app.ui.FeedbackFragment;
import com.garvetro.zenify.app.ui.levels.LevelsFragment;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.main.MainFragment;
import com.garvetro.zenify.app.ui.progress.ProgressFragment;
import com.garvetro.zenify.app.ui.settings.SettingsFullFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class NavigationTest extends AppHarness {

    private MainActivity main;

    private ListView drawer() { // the drawer fragment's list, inside the frame support-v4 wraps it in
        return (ListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer)).getChildAt(0);
    }

    private Fragment select(int position) {
        // Passes the position as both position and id and no row view; this fires the list's
        // item-click listener.
        drawer().performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
        // Whatever fragment now sits in the container is the screen that the row opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        signedInUser("drawer@phone.example");
        startMain();
        // Checking the label at position 5 confirms the rows are in the order the arrays below
        // assume.
        assertEquals("Feedback", drawer().getAdapter().getItem(5));
        // Both arrays are indexed by drawer position; position 4 has no screen, so it is null and
        // never selected.
        Class<?>[] screens = {MainFragment.class, ProgressFragment.class, LevelsFragment.class,
                SettingsFullFragment.class, null, FeedbackFragment.class, AboutFragment.class};
        String[] titles = {"Zenify", "Progress", "Levels", "Settings", null, "Feedback", "About"};
        // The loop ends on position 0, so it also checks going back to the main screen after the
        // others were shown.
        for (int i : new int[] {1, 2, 3, 5, 6, 0}) {
            Fragment screen = select(i);
            assertEquals(screens[i], screen.getClass());
            assertEquals(titles[i], main.getTitle().toString());
            // screens are added on top of each other: each covers and takes the touches of those below
            View root = ((ViewGroup) screen.getView()).getChildAt(0); // inside support-v4's frame
            // An alpha of 0xff (255) means the background is fully opaque.
            assertEquals(0xff, ((ColorDrawable) root.getBackground()).getAlpha());
            assertTrue(root.isClickable());
        }
    }

    @Test
    public void turnedScreenBuildsItsDrawerRowsAnew() {
        signedInUser("drawer-turn@phone.example");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys the activity and builds a new one as on a configuration change;
        // get() then returns the new instance.
        screen.recreate();
        main = screen.get();
        shadowOf(getMainLooper()).idle();
        // The first row must have been built with the new activity as its context, not carried
        // over from the old one.
        assertSame(main, drawer().getChildAt(0).getContext());
    }

    @Test
    public void shareItemsGoThroughStandIns() {
        signedInUser("share@phone.example");
        startMain();
        select(7); // Facebook sharing: the stand-in reports a failure to the app's listener
        // The message is read from the log entries under the tag "fail"; the first entry holds it.
        assertEquals("Facebook cannot be reached from this device", ShadowLog.getLogsForTag("fail").get(0).msg);

        select(8);
        AlertDialog twitter = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(twitter.isShowing());
        // The sharing dialog's content view is a WebView; the last page it loaded must be the
        // tweet intent carrying the share text.
        WebView page = (WebView) shadowOf(twitter).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://twitter.com/intent/tweet?text=A mindful minute a day."));

        // Position 9 opens the invite dialog with the share message as its text.
        select(9);
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invite.isShowing());
        assertEquals("Try these mindful minutes with me.", shadowOf(invite).getMessage().toString());
    }

    @Test
    public void progressAndLevelsScreensFollowDoneMarks() {
        signedInUser("levels@phone.example");
        for (int task = 101; task <= 107; task++) { // levels 1 and 2 done, one task of level 3
            // All marks share one time; only which tasks are done matters here.
            markDoneOnServer(app, task, "2024-03-01 10:00");
        }
        loadLevels();
        startMain();

        ViewGroup rows = select(1).getView().findViewById(R.id.progress_levels);
        String[] expected = {"LEVEL 1: 100% complete", "LEVEL 2: 100% complete", "LEVEL 3: 33% complete"};
        // One row per level; level 3 has one done task, which gives 33%.
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((TextView) rows.getChildAt(i).findViewById(R.id.progress_level_name)).getText().toString());
        }
        // The bar's value matches the percentage in the label.
        assertEquals(33, ((ProgressBar) rows.getChildAt(2).findViewById(R.id.progress_level_bar)).getProgress());

        Fragment levels = select(2);
        ViewGroup bars = levels.getView().findViewById(R.id.levels);
        int red = 0xfff07e79, grey = 0xffaaaaaa; // level 2 stays grey until bought
        int[] colours = {red, grey, red};
        for (int i = 0; i < 3; i++) {
            // Colours are compared as full ARGB values, alpha included.
            assertEquals(colours[i], ((ColorDrawable) bars.getChildAt(i).getBackground()).getColor());
        }
        // The levels text and the buy button's label invite a purchase, since this user has not
        // bought.
        assertEquals("The first level is free. Unlock the others to go on.",
                ((TextView) levels.getView().findViewById(R.id.levels_txt)).getText().toString());
        assertEquals("Add more assignments", ((TextView) levels.getView().findViewById(R.id.buy)).getText().toString());
    }
}
