/*
 * Tests two drawer screens on a signed-in main screen. Feedback refuses an empty message, then
 * sends a typed one to the test server and clears the field. About shows the server's text. Drawer
 * entries are opened by clicking the drawer list's child at the given position.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class InfoScreensTest extends AppHarness {

    @Test
    public void feedbackNeedsAMessageAndReachesTheServer() {
        MainActivity main = mainScreen("info-feedback@phone.example");
        openDrawerItem(main, 5);

        shadowOf(main).clickMenuItem(R.id.action_send);
        assertEquals("Please complete all fields.", ShadowToast.getTextOfLatestToast());

        EditText message = main.findViewById(R.id.feedback_et);
        // Leading and trailing spaces are typed here so that the log check below shows they are
        // trimmed before sending.
        message.setText("  Calm and useful ");
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The test server prints received feedback to standard output, so that output is captured
        // here and restored in finally even if the wait fails.
        System.setOut(new PrintStream(serverLog, true));
        try {
            shadowOf(main).clickMenuItem(R.id.action_send);
            waitFor("thank-you toast", () -> ShadowToast.showedToast("Thank you, your message has been sent."));
        } finally {
            System.setOut(out);
        }
        assertTrue(serverLog.toString().contains("Feedback from info-feedback@phone.example: Calm and useful"));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void aboutTextFromDrawer() {
        MainActivity main = mainScreen("info-about@phone.example");
        openDrawerItem(main, 6);
        assertEquals("Short mindfulness assignments for every day.",
                ((TextView) main.findViewById(R.id.about_text)).getText().toString());
    }

    private MainActivity mainScreen(String email) {
        signedInUser(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is already true still idles the main looper once, letting posted work
        // finish.
        waitFor("main screen", () -> true);
        return main;
    }

    private static void openDrawerItem(MainActivity main, int position) {
        ViewGroup frame = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        ListView drawer = (ListView) frame.getChildAt(0);
        // getChildAt counts visible rows, so using the position as child index, position and id
        // relies on the drawer list being unscrolled.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        waitFor("drawer item " + position, () -> true);
    }
}
