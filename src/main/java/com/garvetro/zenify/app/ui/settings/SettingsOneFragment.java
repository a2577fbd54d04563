/*
 * Shows the settings screen for reminders, notification sound and language, reading and writing
 * each value through UserSettings. Views are bound when the view is created, then filled from
 * stored settings and TextResources. Each row opens a single-choice dialog whose OK listener saves
 * the checked position and refreshes the matching label. Changing language is a callback chain:
 * the choice is saved, Api.updateLanguage fetches new texts, the screen and any TextRefreshable
 * host are refreshed, reminders and then levels are reloaded, and only then is the loading dialog
 * dismissed. The nested listener classes hold the fragment so they can reach its fields and
 * soundPlayer.
 */
package com.garvetro.zenify.app.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.SoundPlayer;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.notifications.LevelsListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.data.texts.TextResources;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsOneFragment extends Fragment {

    @InjectView(R.id.show_notifications_when_sign_out)
    Switch mShowNotificationSwitch;
    @InjectView(R.id.choose_reminder)
    TextView mChooseReminder;
    @InjectView(R.id.sound)
    TextView mSound;
    @InjectView(R.id.num_of_notification)
    TextView mNumOfNotification;
    @InjectView(R.id.reminder_count)
    TextView mReminderCount;
    @InjectView(R.id.language_label)
    TextView mLanguageLabel;
    @InjectView(R.id.language)
    TextView mLanguage;
    SoundPlayer soundPlayer;
    /**
     * Hosts to notify when texts change. The list is filled in onViewCreated and emptied in
     * onDetach. It can hold null when there is no parent fragment, and notifyListeners skips that
     * entry.
     */
    private ArrayList<TextRefreshable> listeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_one, container, false);
        // Binding has to happen here, before onViewCreated calls refreshViews, which writes to
        // every injected view.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Settings are loaded first because refreshViews reads them through the UserSettings
        // getters.
        UserSettings.loadSettingsForLastUser(getActivity());
        try {
            // If the activity is not a TextRefreshable, the first cast throws and neither host is
            // added. If only the parent fragment fails the cast, the activity stays in the list.
            listeners.add((TextRefreshable) getActivity());
            listeners.add((TextRefreshable) getParentFragment());
        } catch (ClassCastException ignore) {
            // the host does not listen for text changes
        }
        // The player is created before any dialog can open, because the sound dialog and its
        // listeners use it.
        soundPlayer = new SoundPlayer();
        refreshViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host references so that a later language change refreshes no detached activity
        // or parent.
        listeners.clear();
    }

    @OnCheckedChanged(R.id.show_notifications_when_sign_out)
    void onSwitchChecked(boolean isChecked) {
        UserSettings.setRemindersEnabled(getActivity(), isChecked);
    }

    @OnClick(R.id.sound)
    void onSoundClicked() {
        // The checked index comes from getSoundIndex, so the stored value must fall within
        // 0..9 of getSoundNames.
        soundPlayer.createPlayer();
        String[] items = getSoundNames();
        // The preview listener plays each item as it is tapped. OK and Cancel both stop playback,
        // and only OK saves the checked position.
        new AlertDialog.Builder(getActivity())
                .setTitle((TextResources.getText(getActivity(), "Sounds")))
                .setSingleChoiceItems(items, UserSettings.getSoundIndex(), new SoundPreviewListener(this))
                .setPositiveButton((TextResources.getText(getActivity(), "OK")), new SoundOkListener(this))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), new SoundCancelListener(this))
                .show();
    }

    @OnClick(R.id.reminder_count)
    void onReminderCountClicked() {
        // Positions 0..32 map to counts 1..33. A stored count of 5 preselects position 4, and OK
        // saves position + 1.
        CharSequence[] items = new CharSequence[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33"};
        new AlertDialog.Builder(getActivity())
                .setTitle((TextResources.getText(getActivity(), "Reminders")))
                .setSingleChoiceItems(items, UserSettings.getRemindersPerDay() - 1, null)
                .setPositiveButton((TextResources.getText(getActivity(), "OK")), new ReminderCountOkListener(this))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), null)
                .show();
    }

    @OnClick(R.id.language)
    void onLanguageClicked() {
        // Without a network the change is refused with a toast, because the new texts come from
        // Api.updateLanguage.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), (TextResources.getText(getActivity(), "ImpossibleToChangeLanguage")),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The same languages list fills the dialog and goes to the OK listener, so a checked
        // position indexes the language that was shown.
        final ArrayList<Language> languages = LanguageHelper.getLanguages(getActivity());
        ArrayList<String> languageNames = new ArrayList<>();
        for (Language lang : languages) languageNames.add(lang.getName());
        String[] nameArray = languageNames.toArray(new String[languageNames.size()]);
        new AlertDialog.Builder(getActivity())
                .setTitle(TextResources.getText(getActivity(), "Language"))
                .setSingleChoiceItems(nameArray, LanguageHelper.getCurrentLanguageIndex(getActivity()), null
                )
                .setPositiveButton(TextResources.getText(getActivity(), "OK"), new LanguageOkListener(this, languages))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), null)
                .show();
    }

    /**
     * The null check covers a host that was added as null in onViewCreated.
     */
    final void notifyListeners() {
        if (listeners != null)
            for (TextRefreshable listener : listeners) {
                if (listener != null) listener.refreshTexts();
            }
    }

    /**
     * Rewrites every label from TextResources so it can run again after a language change. mSound
     * first gets the "Sounds" text, which updateSoundLabel then replaces with the chosen sound's
     * name.
     */
    final void refreshViews() {
        mShowNotificationSwitch.setText(TextResources.getText(getActivity(), "ShowNotifications"));
        mShowNotificationSwitch.setChecked(UserSettings.areRemindersEnabled());
        mChooseReminder.setText(TextResources.getText(getActivity(), "ChooseYourNotificationSound"));
        mSound.setText(TextResources.getText(getActivity(), "Sounds"));
        mNumOfNotification.setText(TextResources.getText(getActivity(), "NumberOfNotificationPerDay"));
        updateReminderCount();
        mLanguageLabel.setText(TextResources.getText(getActivity(), "Language"));
        updateSoundLabel();
        updateLanguage();
    }

    final void updateSoundLabel() {
        int index = UserSettings.getSoundIndex();
        // For example, a stored index of 2 shows "Water Drop".
        mSound.setText(getSoundNames()[index]);
    }

    private String[] getSoundNames() {
        return new String[]{"Zenify Default", "Playful Chimes", "Water Drop",
                "Awareness Bell", "Moment of Curiosity", "Enlightenment", "Falling Star",
                "Chimes of Glory", "Melancholy", "Mysterious Echo"};
    }

    final void updateReminderCount() {
        // Appending "" turns the int count into the label text.
        mReminderCount.setText((UserSettings.getRemindersPerDay()) + "");
    }

    private void updateLanguage() {
        mLanguage.setText(LanguageHelper.getCurrentLanguageName(getActivity()));
    }

    static class SoundCancelListener
        implements DialogInterface.OnClickListener
    {
        final SettingsOneFragment fragment;

        SoundCancelListener(SettingsOneFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Stops any preview started by SoundPreviewListener without saving a choice.
            this.fragment.soundPlayer.stop();
        }
    }

    static class SoundOkListener
        implements DialogInterface.OnClickListener
    {
        final SettingsOneFragment fragment;

        SoundOkListener(SettingsOneFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            this.fragment.soundPlayer.stop();
            // The checked position is also the index into getSoundNames, so it is saved as the
            // sound index unchanged.
            UserSettings.setSoundIndex(this.fragment.getActivity(), ((AlertDialog)dialog).getListView().getCheckedItemPosition());
            this.fragment.updateSoundLabel();
        }
    }

    static class SoundPreviewListener
        implements DialogInterface.OnClickListener
    {
        final SettingsOneFragment fragment;

        SoundPreviewListener(SettingsOneFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int position)
        {
            // The tapped position is passed to the player as the sound index, so each sound plays
            // before OK is pressed.
            this.fragment.soundPlayer.playSound(this.fragment.getActivity(), position);
        }
    }

    static class ReminderCountOkListener
        implements DialogInterface.OnClickListener
    {
        final SettingsOneFragment fragment;

        ReminderCountOkListener(SettingsOneFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // For example, checked position 9 saves 10 reminders per day.
            UserSettings.setRemindersPerDay(this.fragment.getActivity(), ((AlertDialog)dialog).getListView().getCheckedItemPosition() + 1);
            this.fragment.updateReminderCount();
        }
    }

    static class LanguageOkListener
        implements DialogInterface.OnClickListener
    {
        final SettingsOneFragment fragment;
        final ArrayList<Language> languages;

        LanguageOkListener(SettingsOneFragment fragment, ArrayList<Language> languages)
        {
            this.fragment = fragment;
            this.languages = languages;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The checked position is mapped to a language through the list captured when the
            // dialog was built.
            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            int selectedLanguageId = this.languages.get(selectedPosition).get_id();
            // The id is stored before the request, so Api.updateLanguage can send it.
            UserSettings.setLanguageId(this.fragment.getActivity(), selectedLanguageId);
            ProgressDialog progressDialog = AppUtils.showLoadingDialog(this.fragment.getActivity());
            // The loading dialog is handed along the callback chain. It is dismissed either on
            // request failure or at the end of the level reload.
            Api.updateLanguage(this.fragment.getActivity(), new LanguageTextsCallback(this, progressDialog));
        }
    }

    static class LanguageTextsCallback
        implements Callback<HashMap<String, String>>
    {
        final LanguageOkListener languageClickListener;
        final ProgressDialog progressDialog;

        LanguageTextsCallback(LanguageOkListener languageClickListener, ProgressDialog progressDialog)
        {
            this.languageClickListener = languageClickListener;
            this.progressDialog = progressDialog;
        }

        @Override
        public void failure(RetrofitError error)
        {
            // If the fragment is no longer added, the dialog is left as is and the chain stops
            // here.
            if (this.languageClickListener.fragment.isAdded())
                this.progressDialog.dismiss();
        }

        @Override
        public void success(HashMap<String, String> texts, Response response)
        {
            // Texts are stored first so that refreshViews and the hosts' refreshTexts read the new
            // language. The reminder reload then starts with the application context.
            if (this.languageClickListener.fragment.isAdded())
            {
                TextResources.setTexts(this.languageClickListener.fragment.getActivity(), texts);
                this.languageClickListener.fragment.refreshViews();
                this.languageClickListener.fragment.notifyListeners();
                Reminder.loadAndCacheAll(this.languageClickListener.fragment.getActivity().getApplicationContext(), new LanguageRemindersListener(this));
            }
        }
    }

    static class LanguageRemindersListener
        implements Reminder.OnRemindersReceivedListener
    {
        final LanguageTextsCallback callback;

        LanguageRemindersListener(LanguageTextsCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onReceived(ArrayList<Reminder> reminders)
        {
            // The network flag is read again at this point, since it may have changed since the language
            // was picked. The dialog's context stays valid when the fragment has been detached meanwhile.
            Context context = this.callback.progressDialog.getContext().getApplicationContext();
            // The received reminders are not used here; this step only starts the level reload
            // that ends the chain.
            TaskManager.getInstance().loadLevels(AppUtils.isNetworkAvailable(context), context, new LanguageLevelsListener(this));
        }
    }

    /**
     * Final step of the language change: the loading dialog is dismissed once levels arrive or fail.
     */
    static class LanguageLevelsListener
        implements LevelsListener
    {
        final LanguageRemindersListener remindersListener;

        LanguageLevelsListener(LanguageRemindersListener remindersListener)
        {
            this.remindersListener = remindersListener;
        }

        @Override
        public void onLevelsError(Exception exception)
        {
            // An error also ends the chain, so the dialog is dismissed here just as on success.
            if (this.remindersListener.callback.languageClickListener.fragment.isAdded())
                this.remindersListener.callback.progressDialog.dismiss();
        }

        @Override
        public void onLevelsReceived(ArrayList<Level> levels)
        {
            // Reaches the progress dialog through the two enclosing callbacks. If the fragment is no
            // longer added, its window is gone and the dialog is left alone.
            if (this.remindersListener.callback.languageClickListener.fragment.isAdded())
                this.remindersListener.callback.progressDialog.dismiss();
        }
    }
}
