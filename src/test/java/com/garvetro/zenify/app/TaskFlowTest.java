/*
 * Plays the main screen's task flow under Robolectric, from a pending task through Start, the
 * timer service, the countdown and the audio, to Done saving and syncing the mark. It also covers
 * the buy, level-completed and rate dialogs that follow counts of done tasks, Not now, the audio
 * player, the photo screen and a done mark the server rejects. showPending builds the main screen
 * once, with a create hook that records the player, and later calls reach the same screen by
 * broadcast; pressStart starts the requested timer service by hand, and complete presses Start and
 * Done and waits for the sync.
 */
package com.garvetro.zenify.app;

import static android.os.Looper.getMainLooper;
import static com.garvetro.zenify.app.BuyReminderTest.markDoneOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.TaskPatternStore;
import com.garvetro.zenify.app.data.notifications.TimerService;
import com.garvetro.zenify.app.ui.PhotoActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class TaskFlowTest extends AppHarness {

    /**
     * Built by the first showPending call and reused by later calls within the same test.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private MediaPlayer player; // the main screen's audio player

    /** The main screen showing the given task as the pending one (new screen or new-task broadcast). */
    private void showPending(int taskId) {
        Task task = Task.getTaskById(app, taskId);
        // The task is made pending first, so the new screen or the broadcast picks it up.
        NotificationSessionCleaner.getInstance(app).setPendingTask(app, task);
        if (main == null) {
            // A preparation delay of 0 lets every source prepare at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // any audio: 1 min
            ShadowMediaPlayer.setCreateListener((created, shadow) -> {
                player = created; // still reports calls in a wrong state as errors, as AppHarness sets
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            });
            mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainScreen.get();
        } else {
            // A screen that is already open learns of the new pending task from this broadcast
            // instead of being rebuilt.
            app.sendBroadcast(new Intent("com.garvetro.zenify.new_notification"));
        }
        // Idling lets the screen handle the task before its text is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(task.getText(), text(R.id.task_txt));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Every click is followed by a looper run, so handlers and posted updates land before the
        // next check.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String timer() {
        return text(R.id.timer_minutes) + ":" + text(R.id.timer_seconds);
    }

    private int icon() {
        // Gives the drawable resource the play button shows, which the tests compare with play and
        // pause.
        return shadowOf(((ImageView) main.findViewById(R.id.start_music)).getDrawable()).getCreatedFromResId();
    }

    /** Presses Start and starts the timer service the app asked for, as the phone would. */
    private ServiceController<TimerService> pressStart() {
        click(R.id.but_done_center);
        List<Intent> services = shadowOf(app).getAllStartedServices(); // binding billing is listed too
        // The timer service is the last one started, and Robolectric only records the start, so
        // the test creates and starts the service itself.
        Intent started = services.get(services.size() - 1);
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        // One create and one startCommand, as the system performs for a single start.
        return Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
    }

    private void startAndDone() {
        ServiceController<TimerService> timer = pressStart();
        // The second click on the same button is Done, since Start relabels it, and destroying the
        // service then ends the timer.
        click(R.id.but_done_center);
        timer.destroy();
    }

    /** Start then Done on the shown task; waits until the server took the done mark. */
    private void complete(int taskId) {
        startAndDone();
        // A task only counts as complete here once its mark is synced, so the next step sees the
        // server's state.
        waitFor("done mark synced", () -> Task.getTaskById(app, taskId).isSynced());
        drainBackgroundWork();
    }

    @Test
    public void startRunsCountdownAndAudioThenDoneSavesAndSyncs() {
        signedInUser("flow@phone.example");
        showPending(101);
        ServiceController<TimerService> timer = pressStart();
        // Start turns the button into Done, shows the encouragement text and starts the audio with
        // the pause icon.
        assertEquals("Done", text(R.id.but_done_text));
        assertEquals("Take a few minutes for yourself today.", text(R.id.encouragement_text));
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, icon());
        // Two seconds in, the countdown has moved below 05:00 and the service is running.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("04:59", timer());
        assertTrue(TimerService.isRunning(app));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5)); // time is up: Done is still to press
        assertEquals("00:00", timer());
        // At zero the service is paused rather than stopped, and the button still reads Done.
        assertTrue(TimerService.isPaused(app));
        assertEquals("Done", text(R.id.but_done_text));

        // Done stops the service, resets the timer to 05:00 and the button to Start, stops the
        // audio and marks the task done.
        click(R.id.but_done_center);
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        timer.destroy();
        assertFalse(TimerService.isRunning(app) || TimerService.isPaused(app));
        assertEquals("05:00", timer());
        assertEquals("Start", text(R.id.but_done_text));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, icon());
        assertTrue(Task.getTaskById(app, 101).isDone());
        waitFor("done mark synced", () -> Task.getTaskById(app, 101).isSynced());
        drainBackgroundWork();

        loadLevels(); // the server's answer replaces what the phone stored
        Task reloaded = Task.getTaskById(app, 101);
        assertTrue(reloaded.isDone());
        // Exactly one done date after the reload shows that the sync did not add a second one.
        assertEquals(1, reloaded.getDatesDone().size());
    }

    @Test
    public void thirdNewTaskShowsBuyDialogAndFifthCompletionTheRateDialog() {
        signedInUser("five@phone.example");
        showPending(102);
        complete(102);
        assertEquals("33% complete", text(R.id.completed_txt)); // the level's progress follows each Done
        showPending(103);
        complete(103);
        // After two new tasks are done, no dialog is shown yet.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        showPending(101);
        complete(101);
        // The third new task done brings up the buy dialog.
        assertEquals(3, User.getUser(app).getTasksDoneCount());
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level completed", shadowOf(buy).getTitle());
        assertEquals("You did three assignments. Unlock all levels to go on.", shadowOf(buy).getMessage());

        // the dialog's Share button opens the system share sheet
        buy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        // The chooser wraps the share intent, and the shared text is read from that inner intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("I completed the first level of my mindfulness practice.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        showPending(102); // a repeated task: counts for the rate prompt, not for the buy prompt
        complete(102);
        // The latest dialog is still the buy dialog, so the repeated task raised no new one.
        assertSame(buy, ShadowAlertDialog.getLatestAlertDialog());
        showPending(103);
        complete(103);
        // Counting repeats, this is the fifth Done (102, 103, 101, 102, 103), and it shows the
        // rate dialog.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(buy, rate);
        assertEquals("Rate this app", shadowOf(rate).getTitle());
    }

    @Test
    public void finishingALevelShowsTheLevelCompletedDialog() {
        // One bought level opens level 2, and tasks 101 to 105 are marked done on the server and
        // loaded, so finishing 106 completes the second level.
        signedInUser("level-two@phone.example").setBoughtLevels(app, 1);
        for (int task = 101; task <= 105; task++) { // level 1 and two tasks of level 2 done
            markDoneOnServer(app, task, "2024-03-01 10:00");
        }
        loadLevels();
        showPending(106);
        complete(106);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level completed", shadowOf(done).getTitle());
        assertEquals("You completed the second level! Level 3 brings 3 new assignments, 9 in all.", shadowOf(done).getMessage());
        // After the dialog, the screen moves on to the third level's name.
        assertEquals("LEVEL 3", text(R.id.level_name));
    }

    @Test
    public void notNowStepsPatternBackAndClearsPendingTask() {
        signedInUser("notnow@phone.example");
        NotificationSessionCleaner pending = NotificationSessionCleaner.getInstance(app);
        pending.onNewAssignment(app); // takes level 1's pattern slot 0
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Because the screen is built after the assignment, it shows that task as pending.
        assertEquals(pending.getPendingTask(app).getText(), text(R.id.task_txt));

        // Not now drops the pending task, hides its own button and steps level 1's pattern back by
        // one.
        click(R.id.but_not_now);
        assertFalse(pending.hasPendingTask());
        assertEquals(View.GONE, main.findViewById(R.id.but_not_now).getVisibility());
        assertEquals(0, TaskPatternStore.takeNextPosition(app, 1)); // slot 0 is offered again
    }

    @Test
    public void audioPlayPauseAndPhotoScreen() throws Exception {
        signedInUser("media@phone.example");
        showPending(101);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(61000, 0)); // 610 ms a seek bar step
        click(R.id.start_music);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, icon());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10)); // the seek bar follows playback and leaves it be
        assertTrue(player.getCurrentPosition() >= 9900);
        click(R.id.start_music);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, icon());

        // with no copy on the phone, the server's audio is prepared without holding up the screen
        SyncTest.audio("calm_330.wav").delete();
        // Each source now needs two seconds to prepare, and task 104 has no local copy of its
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(61000, 2000));
        showPending(104);
        // No time passes during the click, so preparing did not hold up the main thread, and
        // playback only starts once those two seconds idle away.
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.start_music).performClick();
        assertEquals(now, SystemClock.uptimeMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.isPlaying());

        showPending(102);
        // Task 102 has a photo; clicking it starts the photo screen with the image URL, and a tap
        // on the photo closes that screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_photo).getVisibility());
        click(R.id.task_photo);
        Intent photo = shadowOf(app).peekNextStartedActivity();
        assertEquals("http://admin.appserver.example/images/circle_green.png", photo.getStringExtra("image_url"));
        PhotoActivity screen = startNext(PhotoActivity.class);
        screen.findViewById(R.id.photo).performClick();
        assertTrue(screen.isFinishing());

        // Destroying the main screen releases its player.
        mainScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // released
    }

    /** Task 106 stored under level 1, which the server says lacks it, shown on the main screen. */
    private void showTaskTheServerRejects(String email) {
        signedInUser(email);
        Task task = Task.getTaskById(app, 106);
        // Giving 106 the level of 103 and saving it makes the phone's data disagree with the
        // server's.
        task.setLevel(Task.getTaskById(app, 103).getLevel());
        task.save(app);
        showPending(106);
    }

    @Test
    public void rejectedDoneMarkReloadsLevelsFromServer() {
        showTaskTheServerRejects("rejected@phone.example");
        startAndDone();

        // The rejection shows an error toast and reloads the levels, after which 106 is back under
        // level 2, not done, and the loading dialog is closed.
        waitFor("levels reloaded", () -> "An error occured".equals(ShadowToast.getTextOfLatestToast()));
        drainBackgroundWork();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        Task reloaded = Task.getTaskById(app, 106);
        assertEquals(2, reloaded.getLevel().get_id());
        assertFalse(reloaded.isDone());
    }

    @Test
    public void rejectedDoneMarkWhoseLevelsCannotBeReloadedClosesTheLoadingDialog() throws Exception {
        showTaskTheServerRejects("rejected-offline@phone.example");
        // With the levels request failing too, the loading dialog opened for the reload must still
        // close.
        failRequests("/api/levels");
        startAndDone();
        // Waiting for the progress dialog to appear first keeps the next wait from passing on an
        // earlier dialog that was already closed.
        waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the failed reload", () -> !loading.isShowing());
    }
}
