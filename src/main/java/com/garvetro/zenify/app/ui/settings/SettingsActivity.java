/*
 * Runs the first-run settings screen. It loads the last user's settings, asks for levels and
 * reminders with callbacks, and shows the full settings fragment. Leaving always goes through
 * done(), which acts only when levelsLoaded, remindersLoaded and doneClicked are all true. The two
 * load listeners set their flag and call done() again, so whichever of the three events comes last
 * opens the gate. Until then a click shows a loading dialog. The exit marks settings as set,
 * schedules the first alarm and restarts the task at MainActivity.
 */
package com.garvetro.zenify.app.ui.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.notifications.LevelsListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.main.MainActivity;

import java.util.ArrayList;

public class SettingsActivity extends FragmentActivity implements TextRefreshable {
    /**
     * Set by LevelsLoadListener on success and on error. It is package-visible so the listener can
     * write it.
     */
    boolean levelsLoaded = false;
    boolean remindersLoaded = false;
    @InjectView(R.id.settings)
    TextView mSettings;
    @InjectView(R.id.done)
    TextView mDone;
    /**
     * Set by the done click, by back, or by onCreate when settings were set before. done() never
     * exits without it.
     */
    private boolean doneClicked = false;
    /**
     * Non-null only while the loading dialog is up. done() checks it to avoid a second dialog, and
     * done() and onStop() both dismiss and clear it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the fragment, so the scroll hint toast is asked for only when settings are not
        // yet set.
        boolean shouldShowToastOnScroll = false;

        UserSettings.loadSettingsForLastUser(this);


        // load levels
        TaskManager.getInstance().loadLevels(false, getApplicationContext(), new LevelsLoadListener(this));

        // load and cache reminders
        Reminder.loadAndCacheAll(getApplicationContext(), new RemindersLoadListener(this));

        // With settings already set, the screen behaves as if done was clicked. It exits as soon
        // as both loads report, and shows the loading dialog while they are pending.
        if (UserSettings.areSettingsSet(this)) {
            doneClicked = true;
            done();
        } else {
            shouldShowToastOnScroll = true;
        }

        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);

        applyLabels();

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.settings_container, SettingsFullFragment.newInstance(shouldShowToastOnScroll))
                    .commit();
        }

    }

    @OnClick(R.id.done)
    void onDoneClicked() {
        doneClicked = true;
        done();
    }

    private void applyLabels() {
        mSettings.setText(TextResources.getText(this, "Settings"));
        mDone.setText(TextResources.getText(this, "Done"));
    }

    /**
     * Block user till all data is loaded.
     */
    final void done() {
        // For example, a click comes first and the dialog shows; then levels arrive and the gate
        // stays shut, and then reminders arrive and pass it.
        if (levelsLoaded && remindersLoaded && doneClicked) {
            UserSettings.markSettingsSet(getApplicationContext());
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            AlarmHelper.scheduleInitialAlarm(getApplicationContext());
            finish();
            startMainActivity();
        } else if (doneClicked && !isFinishing() && progressDialog == null) {
            progressDialog = AppUtils.showLoadingDialog(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // The dialog is cleared on stop. A later done() that still waits can then show a fresh
        // one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It takes the same gate as the done label, so it waits for
        // both loads.
        onDoneClicked();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so MainActivity starts as its root
        // and back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    @Override
    public void refreshTexts() {
        applyLabels();
    }

    /**
     * Marks levels as loaded, or failed to load, and retries the exit gate.
     */
    static class LevelsLoadListener
        implements LevelsListener
    {

        /**
         * Instance of the {@link SettingsActivity}.
         */
        final SettingsActivity activity;

        LevelsLoadListener(SettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onLevelsReceived(ArrayList<Level> levels)
        {
            activity.levelsLoaded = true;
            activity.done();
        }

        @Override
        public void onLevelsError(Exception ex)
        {
            // A failed load ends the wait too; the levels stored before are used.
            activity.levelsLoaded = true;
            activity.done();
        }
    }

    /**
     * Marks reminders as loaded and retries the exit gate. This interface gives it no error
     * callback to handle.
     */
    static class RemindersLoadListener
        implements Reminder.OnRemindersReceivedListener
    {

        /**
         * Instance of the {@link SettingsActivity}.
         */
        final SettingsActivity activity;

        RemindersLoadListener(SettingsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceived(ArrayList<Reminder> reminders)
        {
            activity.remindersLoaded = true;
            activity.done();
        }
    }
}
