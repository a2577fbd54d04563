/*
 * Runs the main task screen. It picks which task to show, runs a countdown through TimerService
 * and its tick broadcasts, plays the task's audio with a seek bar, and records completion and
 * level progress. onResume registers two receivers and calls refreshTask. refreshTask shows a
 * pending task through showCurrentTask, or falls back to showTask, which shows the last done task
 * or a welcome text. The Start button launches the timer service and maybe audio; a second press
 * goes to onDone, whose callback updates level progress and may open purchase or level-completed
 * dialogs. Audio state is shared by mediaPlayer, the paused flag and the seek bar progress, which
 * startAudio, pauseAudio and resetAudio keep in step.
 */
package com.garvetro.zenify.app.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.DataLoader;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.notifications.AwarenessReminderPrefs;
import com.garvetro.zenify.app.data.notifications.BuyReminderReceiver;
import com.garvetro.zenify.app.data.notifications.NotificationPrefs;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.SyncedListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.notifications.TaskPatternStore;
import com.garvetro.zenify.app.data.notifications.TimerService;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.PhotoActivity;
import com.garvetro.zenify.app.ui.faq.FaqActivity;
import com.garvetro.zenify.app.ui.levels.BuyClickHandler;
import com.garvetro.zenify.app.ui.levels.LevelsActivity;
import com.garvetro.zenify.app.ui.progress.ProgressActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Expects its host activity to be a MainActivity, cast in onAttach, and a BuyClickHandler, cast by
 * the unlock paths.
 */
public class MainFragment extends Fragment {

    /**
     * Singleton set in onViewCreated. It supplies the next task to ask for and the last task
     * marked done.
     */
    TaskManager taskSource;
    /**
     * Holds the task the user is currently asked to do. refreshTask reads it, and "Not now" clears
     * it.
     */
    NotificationSessionCleaner pendingTaskStore;

    /**
     * A single player reused across tasks. startAudio resets it before each new data source.
     */
    MediaPlayer mediaPlayer;

    /**
     * All views below are bound by ButterKnife.inject in onCreateView and stay null until then, so
     * no method touching them may run earlier.
     */
    @InjectView(R.id.task_txt)
    TextView mTaskTxt;

    @InjectView(R.id.encouragement_text)
    TextView mEncouragementText;

    @InjectView(R.id.level_name)
    TextView mLevelName;

    @InjectView(R.id.repeat_txt)
    TextView mRepeatTxt;

    @InjectView(R.id.completed_txt)
    TextView mCompletedTxt;

    @InjectView(R.id.completed_pb)
    ProgressBar mCompletedPb;

    @InjectView(R.id.task_photo)
    ImageView mTaskPhoto;

    @InjectView(R.id.start_music)
    ImageView mStartMusic;

    @InjectView(R.id.timer_icon_wrapper)
    View mTimerIconWrapper;

    @InjectView(R.id.timer_wrapper)
    View mTimerWrapper;

    @InjectView(R.id.text_and_timer_wrapper)
    View mTextAndTimerWrapper;

    @InjectView(R.id.timer_minutes)
    TextView mTimerMinutes;

    @InjectView(R.id.timer_seconds)
    TextView mTimerSeconds;

    @InjectView(R.id.but_done)
    FrameLayout mButDone;

    @InjectView(R.id.but_not_now)
    FrameLayout mButNotNow;

    @InjectView(R.id.but_done_text)
    TextView mButDoneText;

    @InjectView(R.id.but_not_now_text)
    TextView mButNotNowText;

    @InjectView(R.id.seek_bar)
    SeekBar mSeekBar;

    @InjectView(R.id.my_progress)
    TextView mMyProgress;

    /**
     * Created with the fragment on the thread that builds it. It reposts seekBarUpdater every 100
     * ms while audio plays.
     */
    Handler handler = new Handler();
    /**
     * Built in setupSeekBar. It copies the player position into the seek bar until paused becomes
     * true.
     */
    Runnable seekBarUpdater;
    /**
     * True stops the seekBarUpdater loop. pauseAudio sets it and startAudio clears it.
     */
    boolean paused = false;

    /**
     * The task now shown. The click handlers, onDone and startAudio dereference it, so they assume
     * refreshTask has set it.
     */
    Task currentTask;

    /**
     * Chosen at random in refreshTask and read by showAwarenessReminder. It stays null until an
     * awareness reminder is due.
     */
    private Reminder reminder;

    /**
     * Registered only between onResume and onPause. A new notification means the task may change,
     * so the refresh also resets audio.
     */
    private BroadcastReceiver newNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTask(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the FAQ item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.faq, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the FAQ but still returns the superclass result, so the item is not reported as
        // consumed here.
        if(item.getItemId() == R.id.action_faq) {
            startActivity(FaqActivity.createIntent(getActivity()));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each timer tick carries the seconds value under TIME_COUNTED_KEY. A tick without that extra
     * shows 00:00.
     */
    private BroadcastReceiver timerTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRemainingTime(intent.getIntExtra(TimerService.TIME_COUNTED_KEY, 0));
        }
    };

    /**
     * Splits a second count into two zero-padded fields. For 125 seconds: 125 / 60 gives 2 minutes
     * and 125 − 120 gives 5, shown as "02" and "05". Counts of 100 minutes or more print three
     * minute digits.
     */
    final void showRemainingTime(int secondsLeft) {
        long min = TimeUnit.SECONDS.toMinutes(secondsLeft);
        // The seconds field is the total minus the whole minutes converted back to seconds, which
        // is the remainder after division by 60.
        long sec = TimeUnit.SECONDS.toSeconds(secondsLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secondsLeft));
        mTimerMinutes.setText(String.format("%02d", min));
        mTimerSeconds.setText(String.format("%02d", sec));
        Log.e("MainFragment", "received a tick, elapsed " + secondsLeft + " seconds");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // Binds every @InjectView field and @OnClick handler. It must run before onViewCreated
        // uses any view.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Timed analytics event. It stays open until onDestroy ends it.
        FlurryAgent.logEvent("Main Screen", true);

        taskSource = TaskManager.getInstance();

        pendingTaskStore = NotificationSessionCleaner.getInstance(getActivity());

        // Runs every time the view is created, not only on first launch.
        AlarmHelper.scheduleInitialAlarm(getActivity());

        // A fresh player is created for each view. onDestroy resets and releases it.
        mediaPlayer = new MediaPlayer();
        // Needs both mediaPlayer and mSeekBar, so it must come after the player is created and the
        // views are bound.
        setupSeekBar();

        // Sets the fixed labels and picks Start or Done from the timer service state.
        updateTexts();

        // Asynchronous, so the screen is already filled before the user data returns.
        fetchUserData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FlurryAgent.endTimedEvent("Main Screen");
        // The reset runs first, and resetAudio swallows any player-state exception, so release is
        // still reached.
        resetAudio();
        mediaPlayer.release();
    }

    private void fetchUserData() {
        // Sends the stored user id and the secret key. The callback ignores the success flag and
        // reacts only to the get_user_data action.
        Api.getUserData(User.getUser(getActivity()).get_id(), ApiAuthProvider.getSecretKey(getApplicationContext()), new Api.Callback() {
            @Override
            public void onFinish(Api.Action action, boolean success) {

                switch (action) {
                    case get_user_data:
                        onDataChanged();
                        break;
                }
            }
        });
    }

    final void onDataChanged() {
    }

    /**
     * Cancels the notification with id 1, shows at most one pending reminder dialog, then decides
     * which task to display. resetAudio is passed through so resumes keep playback and new
     * notifications stop it.
     */
    final void refreshTask(boolean resetAudio) {

        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(1);

        // The buy reminder takes precedence. Its flag is cleared right after showing, so it
        // appears once per schedule.
        if (BuyReminderReceiver.shouldShow(getActivity())) {
            showBuyReminderDialog(true, BuyReminderReceiver.getReminderText(getActivity()));
            BuyReminderReceiver.setShouldShow(getActivity(), false);
        } else if (AwarenessReminderPrefs.shouldShow(getActivity())) {
            // The awareness flag is not cleared here. showAwarenessReminder clears it only if the
            // dialog actually opened.
            reminder = Reminder.getRandomReminder(getActivity());
            showAwarenessReminder();
        }

        // When the pending-task store reports a task but reading it returns null, a new task is
        // picked, stored as pending and shown; with none to pick, the last done task is shown.
        if (pendingTaskStore.hasPendingTask()) {
            // First attempt: show the stored pending task with its Done and Not now buttons.
            currentTask = pendingTaskStore.getPendingTask(getApplicationContext());
            if (currentTask != null) {
                showCurrentTask(resetAudio);
                return;
            }

            // Stores a freshly picked task and reads it back, so the store and currentTask agree
            // on the shown task.
            pendingTaskStore.setPendingTask(getApplicationContext(), taskSource.pickNextTask(getApplicationContext()));
            currentTask = pendingTaskStore.getPendingTask(getApplicationContext());
            if (currentTask != null) {
                showCurrentTask(resetAudio);
                return;
            }
            showTask(resetAudio);
            return;
        } else {
            // With no pending task, the screen shows the last finished task in read-only form, or
            // the welcome text.
            showTask(resetAudio);
        }
    }

    /**
     * Shows the last done task without the Done and Not now buttons, since it needs no action.
     * With no done task it shows the welcome state.
     */
    final void showTask(boolean resetAudio) {
        showNewAssignmentState();
        if (resetAudio) {
            resetAudio();
        }
        // Replaces currentTask, so the photo and audio handlers then act on this done task. A null
        // result leads to the welcome text.
        currentTask = taskSource.findLastDoneTask(getActivity());
        if (currentTask != null) {
            mButDone.setVisibility(View.GONE);
            mButNotNow.setVisibility(View.GONE);
            mTaskTxt.setText(currentTask.getText());

            if (currentTask.hasImage()) {
                mTaskPhoto.setVisibility(View.VISIBLE);
                AppUtils.getImageLoader(getActivity()).displayImage(currentTask.getImage(), mTaskPhoto, AppUtils.createDefaultDisplayOptions());
            } else {
                mTaskPhoto.setVisibility(View.GONE);
            }

            if (currentTask.hasAudio()) {
                mStartMusic.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.VISIBLE);
            } else {
                mStartMusic.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.GONE);
            }
        } else {
            showWelcome();
        }
        // The repeat label is hidden in both branches, because it belongs only to the actionable
        // view in showCurrentTask.
        mRepeatTxt.setVisibility(View.GONE);
    }

    /**
     * Clears everything task-specific so only the welcome message is left beside the mascot.
     */
    private void showWelcome() {
        layoutTimerHidden();

        hideButtons();
        mStartMusic.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mTaskPhoto.setVisibility(View.GONE);

        mTaskTxt.setText(TextResources.getText(getActivity(), "WelcomeToZenifyMessage"));
    }

    /**
     * With no reminder picked, nothing is shown and the show flag stays set.
     */
    private void showAwarenessReminder() {
        if (reminder != null) {
            // show() throws BadTokenException when the activity window is gone. The flag is then
            // left set, so the reminder is tried on a later refresh.
            try {
                new AlertDialog.Builder(getActivity())
                        .setTitle(TextResources.getText(getActivity(), "AwarenessReminder"))
                        .setMessage(reminder.getText())
                        .setPositiveButton(TextResources.getText(getActivity(), "OK"), null).show();
                // Cleared only after show() returned, so a failed show is retried.
                AwarenessReminderPrefs.setShouldShow(getActivity(), false);
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * "No thanks" and "Rate now" both disable future prompts. "Later" changes nothing, so
     * shouldShowRateDialog can trigger it again after a later completion.
     */
    final void showRateDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(TextResources.getText(getActivity(), "RateThisAppDialogTitle"))
                .setMessage(TextResources.getText(getActivity(), "WouldYouLikeToRate"))
                .setNegativeButton(TextResources.getText(getActivity(), "NoThanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationPrefs.disableRateDialog(getActivity());
                    }
                })
                .setNeutralButton(TextResources.getText(getActivity(), "Later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(TextResources.getText(getActivity(), "RateNow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationPrefs.disableRateDialog(getActivity());
                        // A market: URI with this app's package name. It opens the store listing
                        // through ACTION_VIEW.
                        final Uri uri = Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName());
                        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(rateAppIntent);
                    }
                }).show();
    }

    /**
     * Called once from onViewCreated. It sets the fixed labels, then matches the button text and
     * timer layout to whatever state TimerService is already in.
     */
    private void updateTexts() {
        showNewAssignmentState();
        mRepeatTxt.setText(TextResources.getText(getActivity(), "ReapeatingAssignment"));
        mButNotNowText.setText(TextResources.getText(getActivity(), "NotNow"));

        // Start shows only when the timer is neither running nor paused. Either state means a
        // countdown is under way, so Done shows and the timer stays visible.
        if (!TimerService.isRunning(getActivity()) && !TimerService.isPaused(getActivity())) {
            mButDoneText.setText(TextResources.getText(getActivity(), "Start"));
            showNewAssignmentPrompt();
        } else {
            mButDoneText.setText(TextResources.getText(getActivity(), "Done"));
            showSpendTimeState();
        }

        mMyProgress.setText(TextResources.getText(getActivity(), "MyProgress"));

        updateLevelProgress();
    }

    /**
     * Returns the current level's completion percentage, or 0 when the user has no current level;
     * in that case the level views are left untouched.
     */
    final int updateLevelProgress() {
        final User user = User.getUser(getActivity());
        int result = 0;

        final Level currentLevel = user.getCurrentLevel(getApplicationContext());
        if (currentLevel != null) {
            // The level title is concatenated after the "LEVEL" text, for example "LEVEL 2".
            mLevelName.setText(TextResources.getText(getActivity(), "LEVEL") + " " + currentLevel.getTitle());
            result = currentLevel.getProgress();
            mCompletedTxt.setText(result + "% " + TextResources.getText(getActivity(), "Complete"));

            mCompletedPb.setProgress(0);
            mCompletedPb.setProgress(result);
        }
        return result;
    }

    /**
     * Shows the actionable pending task. It re-enables Done, which onDone disables, and picks the
     * prompt or the timer layout from the service state.
     */
    final void showCurrentTask(boolean resetAudio) {
        mButDone.setEnabled(true);

        // With no task, only the encouragement text and the hidden timer are set, and the previous
        // buttons and text stay as they were.
        if (currentTask == null) {
            showNewAssignmentState();
            return;
        }

        if (!TimerService.isRunning(getActivity()) && !TimerService.isPaused(getActivity())) {
            showNewAssignmentPrompt();
        } else {
            showSpendTimeState();
        }

        if (resetAudio) {
            resetAudio();
        }

        // A task already marked done is being repeated, so the repeat label, which can lead to
        // purchase, is shown.
        if (currentTask.isDone()) {
            mRepeatTxt.setVisibility(View.VISIBLE);
        } else {
            mRepeatTxt.setVisibility(View.GONE);
        }

        if (currentTask.hasImage()) {
            mTaskPhoto.setVisibility(View.VISIBLE);
            AppUtils.getImageLoader(getActivity()).displayImage(currentTask.getImage(), mTaskPhoto, AppUtils.createDefaultDisplayOptions());
        } else {
            mTaskPhoto.setVisibility(View.GONE);
        }

        if (currentTask.hasAudio()) {
            mStartMusic.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
        } else {
            mStartMusic.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
        }

        mButDone.setVisibility(View.VISIBLE);
        mButNotNow.setVisibility(View.VISIBLE);
        mTaskTxt.setText(currentTask.getText());
    }

    /**
     * Pauses, rewinds and stops the player, then zeroes the seek bar. Progress 0 tells startAudio
     * to load the source again. Any exception, for example from seeking a player that was never
     * prepared, skips the remaining steps, including the progress reset.
     */
    private void resetAudio() {
        try {
            pauseAudio();
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mSeekBar.setProgress(0);
        } catch (Exception e) {
        }
    }

    /**
     * The same button starts the countdown or finishes the task, depending on the timer service
     * state.
     */
    @OnClick(R.id.but_done_center)
    void onStartClicked() {
        if (!TimerService.isRunning(getActivity()) && !TimerService.isPaused(getActivity())) {
            showSpendTimeState();
            // Audio starts with the timer only for tasks that have a sound and when it is not
            // already playing.
            if (currentTask.hasAudio() && !mediaPlayer.isPlaying()) {
                startAudio();
            }
            // TimerService then broadcasts ticks that timerTickReceiver shows while the fragment
            // is resumed.
            getActivity().startService(new Intent(getActivity(), TimerService.class));
            mButDoneText.setText(TextResources.getText(getActivity(), "Done"));
        } else {
            // A press while the timer is running or paused counts as completing the task.
            onDone();
        }
    }

    @OnClick(R.id.repeat_txt)
    void onRepeatingTaskLabelClicked() {
        FlurryAgent.logEvent("User clicked \"Repeating task\" label");
        // A resource flag controls this. When off, the click is only logged. The cast assumes the
        // host is a BuyClickHandler.
        if (getResources().getBoolean(R.bool.handle_repeating_assignment_click)) {
            User u = User.getUser(getActivity());
            // Users who already bought levels are only logged. The purchase flow opens only for
            // the rest.
            if (u.boughtLevels()) {
                FlurryAgent.logEvent("User clicked \"Repeating task\" label,even though he already bought levels");
            } else {
                ((BuyClickHandler) getActivity()).onBuyClicked();
            }
        }
    }

    /**
     * Stops audio and the timer, counts the completion, resets the timer display and marks
     * currentTask done. The level progress update and any follow-up dialogs happen only in the
     * setDone callback.
     */
    void onDone() {
        resetAudio();

        // The count is increased before the rate check, so the check sees the count including this
        // task.
        NotificationPrefs.incrementDoneCount(getApplicationContext());
        if (NotificationPrefs.shouldShowRateDialog(getApplicationContext())) {
            showRateDialog();
        }

        // The running flag is cleared before the service is stopped, so later isRunning checks
        // already report the idle state.
        TimerService.setRunning(getApplicationContext(), false);
        showNewAssignmentPrompt();
        mButDoneText.setText(TextResources.getText(getActivity(), "Start"));
        getActivity().stopService(new Intent(getActivity(), TimerService.class));
        // 301000 ms is 301 seconds; minus 1 gives 300, shown as 05:00 for the next start.
        long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(301000L) - 1;
        showRemainingTime((int) secondsLeft);

        // Stays disabled until showCurrentTask re-enables it, which blocks a second completion
        // while setDone is in progress.
        mButDone.setEnabled(false);

        FlurryAgent.logEvent("User clicked \"Done\"");
        // Read before setDone changes it, so the paywall and level-completed checks run only the
        // first time a task is finished.
        final boolean wasDoneBefore = currentTask.isDone();
        currentTask.setDone(getActivity(), getApplicationContext(), new Task.OnDoneCallback() {
            @Override
            public void onDone() {
                // Levels are reloaded from the database first, so the progress and level-done
                // checks see this completion.
                final User user = User.getUser(getActivity());
                user.retrieveLevelsFromDb(getApplicationContext());
                updateLevelProgress();
                if (!wasDoneBefore) {
                    final int tasksCount = user.getTasksDoneCount();
                    // Exactly the third completed task schedules the buy reminder and shows the
                    // paywall dialog instead of any level-completed dialog.
                    if (tasksCount == 3) {
                        FlurryAgent.logEvent("User completed three tasks, displaying reminder buy dialog");
                        BuyReminderReceiver.scheduleFirstReminder(getActivity());
                        showBuyReminderDialog(false, TextResources.getText(getActivity(), "PaywallAfterThreeActionsMessage"));
                    } else {
                        // Finds the level that matches the task's level by id and shows the
                        // completion dialog if that level is now done.
                        for (Level level : user.getLevels()) {
                            if (level.get_id() == currentTask.getLevel().get_id() && level.isDone()) {
                                showLevelCompleted(getActivity());
                            }
                        }
                    }
                }
            }
        }, new SyncedListener() {
            @Override
            public void onSynced() {
                Toast.makeText(getActivity(), "An error occured", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only for a level whose title equals 3 and that has exactly one task done.
     */
    final boolean isThirdLevelFirstTaskDone(Level level) {
        return level.getTitle() == 3 && level.tasksDoneCount() == 1;
    }

    /**
     * Goes through getActivity(), so it can only be used while the fragment is attached.
     */
    final Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Countdown layout: the encouragement text changes and the timer views appear.
     */
    private void showSpendTimeState() {
        mEncouragementText.setText(TextResources.getText(getActivity(), "SpendTime"));
        layoutTimerVisible();
    }

    /**
     * Differs from showNewAssignmentPrompt only in its text. Both hide the timer.
     */
    final void showNewAssignmentState() {
        mEncouragementText.setText(TextResources.getText(getActivity(), "NewAssignmentsAreHeaded"));
        layoutTimerHidden();
    }

    final void showNewAssignmentPrompt() {
        mEncouragementText.setText(TextResources.getText(getActivity(), "YouHaveANewAssignment"));
        layoutTimerHidden();
    }

    /**
     * True when the user has a last-done level and that level reports itself done. False when
     * there is none.
     */
    final boolean hasLastLevelDone() {
        final User user = User.getUser(getActivity());
        final Level lastDoneLevel = user.getLastLevelDone(getApplicationContext());
        return lastDoneLevel != null && lastDoneLevel.isDone();
    }

    /**
     * A reminder gets the buy-reminder title with Cancel and Unlock. Otherwise the title becomes
     * the level-completion one and a Share button is added. Unlock hands off to the host's
     * purchase flow.
     */
    final void showBuyReminderDialog(boolean isReminder, String text) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(TextResources.getText(getActivity(), "BuyReminderDialogTitle"))
                .setMessage(text)
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), null)
                .setPositiveButton(TextResources.getText(getActivity(), "Unlock"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BuyClickHandler) getActivity()).onBuyClicked();
                    }
                });
        // The later setTitle call replaces the title set by the builder chain.
        if (!isReminder) {
            adb.setTitle(TextResources.getText(getActivity(), "LevelCompletitonTitle"));
            adb.setNeutralButton(TextResources.getText(getApplicationContext(), "Share"), createShareListener(1));
        }
        adb.show();
    }

    /**
     * Fills "<level>" with an ordinal word for levels 1 to 10. For example, 3 becomes "Third". Any
     * other number replaces the whole text with the "Your_level" label plus the number, so 12
     * gives that label followed by " 12".
     */
    private DialogInterface.OnClickListener createShareListener(final int lastLevelDone) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String shareString = TextResources.getText(getApplicationContext(),
                        "ShareLevelCompletedText");
                switch (lastLevelDone) {
                    case 1:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "First"));
                        break;
                    case 2:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Second"));
                        break;
                    case 3:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Third"));
                        break;
                    case 4:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Fourth"));
                        break;
                    case 5:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Fifth"));
                        break;
                    case 6:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Sixth"));
                        break;
                    case 7:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Seventh"));
                        break;
                    case 8:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Eighth"));
                        break;
                    case 9:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Ninth"));
                        break;
                    case 10:
                        shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Tenth"));
                        break;
                    default:
                        shareString = TextResources.getText(getActivity(), "Your_level") + " " + lastLevelDone;
                        break;
                }
                // Plain-text ACTION_SEND through a chooser, so the user picks the app to share
                // with.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, TextResources.getText(getActivity(), "ShareWithFriends")));
            }
        };
    }


    /**
     * Declines the current task. It stops the countdown, moves the task pattern position back for
     * the task's level and clears the pending task, so the same task can be offered again later.
     */
    @OnClick(R.id.but_not_now)
    void onNotNowClicked() {
        FlurryAgent.logEvent("User clicked \"Not now\"");
        TimerService.setRunning(getApplicationContext(), false);
        mButDoneText.setText(TextResources.getText(getActivity(), "Start"));
        getActivity().stopService(new Intent(getActivity(), TimerService.class));

        // Patterns are loaded lazily, because retreatPosition needs them in memory.
        if (!TaskPatternStore.isLoaded()) {
            TaskPatternStore.loadPatterns(getActivity());
        }
        // The position is keyed by the title of the task's level.
        TaskPatternStore.retreatPosition(getActivity(), currentTask.getLevel().getTitle());

        // The pending task is cleared before hasPendingTask is checked. The other branch only runs
        // if the pending-task store still reports a pending task after clearing.
        pendingTaskStore.clearPendingTask(getApplicationContext());
        // The buttons are hidden first; showCurrentTask shows them again if a task is still
        // pending.
        hideButtons();
        if (pendingTaskStore.hasPendingTask()) {
            currentTask = pendingTaskStore.getPendingTask(getActivity());
            showCurrentTask(true);
        } else {
            showNewAssignmentPrompt();
        }
    }

    /**
     * Opens the image full screen. The URL is passed under the "image_url" extra.
     */
    @OnClick(R.id.task_photo)
    void onTaskPhotoClicked() {
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        intent.putExtra("image_url", currentTask.getImage());
        startActivity(intent);
    }

    /**
     * Toggles playback. startAudio decides between loading the source fresh and resuming.
     */
    @OnClick(R.id.start_music)
    void onPlayClicked() {
        if (mediaPlayer.isPlaying()) {
            pauseAudio();
        } else {
            startAudio();
        }
    }

    /**
     * Removes every control that acts on a pending task.
     */
    final void hideButtons() {
        mButNotNow.setVisibility(View.GONE);
        mButDone.setVisibility(View.GONE);
        mRepeatTxt.setVisibility(View.GONE);
    }

    /**
     * The seek bar stays disabled until audio plays. The updater and the change listener map
     * between player milliseconds and bar progress in opposite directions.
     */
    private void setupSeekBar() {
        mSeekBar.setEnabled(false);

        seekBarUpdater = new Runnable() {
            @Override
            public void run() {
                // Once paused is true the runnable stops reposting itself, and the loop ends until
                // startAudio posts it again.
                if (!paused) {
                    // For a position of 30000 ms on a 120000 ms track with max 100: 30000 × (1 /
                    // 120000) × 100 = 25.
                    int pos = (int) (mediaPlayer.getCurrentPosition() * (1.0 / mediaPlayer.getDuration()) * mSeekBar.getMax());
                    mSeekBar.setProgress(pos);
                    // About ten updates per second while audio plays.
                    handler.postDelayed(this, 100);
                }
            }
        };

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer.isPlaying()) {
                    // This is the inverse of the updater's mapping. Progress 25 of max 100 on a
                    // 120000 ms track seeks to 30000 ms. It only seeks on the user's own moves while
                    // playing, so the updater's setProgress calls never move playback.
                    int pos = (int) (mediaPlayer.getDuration() * (1.0 / mSeekBar.getMax()) * progress);
                    mediaPlayer.seekTo(pos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Seek bar progress 0 means a fresh load of the task's sound. Any other progress resumes the
     * prepared player from where it paused.
     */
    private void startAudio() {
        mSeekBar.setEnabled(true);
        paused = false;
        if (mSeekBar.getProgress() == 0) {

            String audioSource;
            // A downloaded copy is preferred. Otherwise the remote path is built from the sound
            // name.
            if (DataLoader.audioFileExists(currentTask.getSound())) {
                audioSource = DataLoader.getAudioPath(currentTask.getSound());
            } else {
                audioSource = "http://admin.audio-host.example/images/sounds/" + currentTask.getSound();
            }
            try {
                // The player is reused, so it must be reset before it accepts a new data source.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioSource);
                // A remote source is prepared in the background, so the network never blocks the
                // screen.
                if (audioSource.startsWith("http")) {
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.prepare();
                }
                mSeekBar.setProgress(0);
            } catch (IOException e) {
                // A failed local or remote setup falls back to the remote path, prepared
                // asynchronously.
                Log.w("zenify", "The audio file you're trying to play isn't available.");
                e.printStackTrace();
                audioSource = "http://admin.audio-host.example/images/sounds/" + currentTask.getSound();
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(audioSource);
                    mediaPlayer.prepareAsync();
                    mSeekBar.setProgress(0);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // The local copy is deleted after any failure, so later plays use the remote path.
                DataLoader.deleteAudioFile(currentTask.getSound());
            }
            // The loading animation shows until onPrepared swaps in the pause icon.
            mStartMusic.setImageResource(R.drawable.progress_bar_animation);
            // The listener is attached after prepare() or prepareAsync() was called. Playback and
            // the seek bar updater only start once it fires.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mStartMusic.setImageResource(R.drawable.pause);
                    mediaPlayer.start();
                    handler.post(seekBarUpdater);
                }
            });

        } else {
            // Resuming: running the updater once restarts its 100 ms loop, because paused is
            // already false.
            seekBarUpdater.run();
            mediaPlayer.start();
            mStartMusic.setImageResource(R.drawable.pause);
        }
    }

    /**
     * Setting paused stops the updater loop. An IllegalStateException from pausing an unprepared
     * player is ignored, and the play icon is still restored.
     */
    private void pauseAudio() {
        mSeekBar.setEnabled(false);
        paused = true;
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
        }
        mStartMusic.setImageResource(R.drawable.play);
    }

    /**
     * Maps seek bar progress back to milliseconds. Progress 25 of 100 on a 120000 ms track gives
     * 30000.
     */
    final int getAudioPosition() {
        return (int) (mSeekBar.getProgress() * (1.0 / mSeekBar.getMax()) * mediaPlayer.getDuration());
    }

    /**
     * Without top and bottom alignment to the mascot, the text wrapper can grow in height to hold
     * the timer below the text. An 8 dp right margin is kept.
     */
    private void layoutTimerVisible() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_mascot);
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(getResources(), 8), 0);

        mTextAndTimerWrapper.setLayoutParams(layoutParams);

        mTimerIconWrapper.setVisibility(View.VISIBLE);
        mTimerWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Aligns the text wrapper to the mascot's top and bottom, so the text lines up beside it while
     * the timer is hidden.
     */
    private void layoutTimerHidden() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_mascot);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.img_mascot);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_mascot);
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(getResources(), 8), 0);

        mTextAndTimerWrapper.setLayoutParams(layoutParams);
        mTimerIconWrapper.setVisibility(View.GONE);
        mTimerWrapper.setVisibility(View.GONE);
    }

    @OnClick(R.id.my_progress)
    void onMyProgressClicked() {
        startActivity(new Intent(getActivity(), ProgressActivity.class));
    }

    @OnClick(R.id.level_name)
    void onLevelClicked() {
        startActivity(new Intent(getActivity(), LevelsActivity.class));
    }

    /**
     * Sets the action bar title through the host, which must be a MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setActionBarTitle("Zenify");
    }

    /**
     * Builds the level-completed message from placeholders. When the last level is done it
     * switches to showLastLevelCompleted. Otherwise it fills in the next level's rank, its task
     * count and the total task count through that level.
     */
    final void showLevelCompleted(Context context) {
        final User user = User.getUser(getActivity());

        int lastDone = user.getLastLevelDoneInt(context);
        String shareString = TextResources.getText(getActivity(), "YouHaveCompletedLevelMessage");

        // Levels 1 to 10 get an ordinal word. Any other number leaves "<level>" unreplaced.
        switch (lastDone) {
            case 1:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "First"));
                break;
            case 2:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Second"));
                break;
            case 3:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Third"));
                break;
            case 4:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Fourth"));
                break;
            case 5:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Fifth"));
                break;
            case 6:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Sixth"));
                break;
            case 7:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Seventh"));
                break;
            case 8:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Eighth"));
                break;
            case 9:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Ninth"));
                break;
            case 10:
                shareString = shareString.replace("<level>", TextResources.getText(getActivity(), "Tenth"));
                break;
            default:
                break;
        }

        // No next level to describe once the last one is done
        if (lastDone >= user.getLevels().size()) {
            showLastLevelCompleted();
        } else {
            // The levels list is zero-based, so index lastDone is the next level. With lastDone 2,
            // levels.get(2) is the third level, shown as rank 3.
            shareString = shareString
                    .replace("<levelRank>", "" + (lastDone + 1))
                    .replace("<assignmentsNumber>", "" + user.getLevels().get(lastDone).getTasks().size());

            int tasks = 0;
            // This branch guarantees lastDone is below the level count, so loops is lastDone + 1.
            // For lastDone 2 and levels of 5, 6 and 7 tasks, the total is 18.
            final int loops = lastDone + 1 <= user.getLevels().size() ? lastDone + 1 : user.getLevels().size();
            for (int i = 0; i < loops; i++) {
                tasks += user.getLevels().get(i).getTasks().size();
            }
            shareString = shareString.replace("<totalAsignmentsNumber>", "" + tasks);
            new AlertDialog.Builder(getActivity())
                    .setTitle(TextResources.getText(getActivity(), "LevelCompletitonTitle"))
                    .setMessage(shareString)
                    .setNeutralButton(TextResources.getText(getApplicationContext(), "Share"), createShareListener(lastDone))
                    .setPositiveButton(TextResources.getText(getActivity(), "OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the dialog refreshes the screen and stops audio, so the next
                            // task appears.
                            refreshTask(true);
                        }
                    })
                    .show();
        }
    }

    /**
     * Shown when no next level exists. Share uses the text for level 10, and OK refreshes the task
     * with audio reset.
     */
    final void showLastLevelCompleted() {
        new AlertDialog.Builder(getActivity())
                .setTitle(TextResources.getText(getActivity(), "LastLevelCompletitonTitle"))
                .setMessage(TextResources.getText(getActivity(), "LastLevelCompletitonMessage"))
                .setTitle(TextResources.getText(getActivity(), "Notification"))
                .setNeutralButton("Share", createShareListener(10))
                .setPositiveButton(TextResources.getText(getActivity(), "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshTask(true);
                    }
                })
                .show();
    }

    /**
     * Restores the timer display from the service, registers both receivers, announces the resume
     * and refreshes the task without stopping playback.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (TimerService.isRunning(getActivity())) {
            showRemainingTime(TimerService.getSecondsLeft());
        } else if (TimerService.isPaused(getActivity())) {
            // A paused timer is shown as 00:00 here.
            showRemainingTime(0);
        }

        getActivity().registerReceiver(newNotificationReceiver, new IntentFilter("com.garvetro.zenify.new_notification"));
        getActivity().registerReceiver(timerTickReceiver, new IntentFilter("com.garvetro.zenify.timer_tick"));

        // Broadcasts the action with true on resume. onPause sends the same action with false.
        Intent intent = new Intent("com.garvetro.zenify.main_fragment_action");
        intent.putExtra("com.garvetro.zenify.main_fragment_action", true);
        getActivity().sendBroadcast(intent);

        // false keeps any playing audio running across the resume.
        refreshTask(false);
    }

    /**
     * Unregisters exactly the two receivers that onResume registered. Unregistering a receiver
     * that is not registered throws, so these calls must stay paired with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(newNotificationReceiver);
        getActivity().unregisterReceiver(timerTickReceiver);

        Intent intent = new Intent("com.garvetro.zenify.main_fragment_action");
        intent.putExtra("com.garvetro.zenify.main_fragment_action", false);
        getActivity().sendBroadcast(intent);
    }
}
