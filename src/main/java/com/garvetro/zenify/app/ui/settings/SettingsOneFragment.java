package com.garvetro.zenify.app.ui.settings;

import android.app.AlertDialog;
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
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.data.texts.TextResources;

import java.util.ArrayList;

public class SettingsOneFragment extends Fragment {

    /**
     * Switch bound by ButterKnife; its checked-change listener writes the value straight to
     * UserSettings.
     */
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
     * Hosts told to reload their texts after a language change. Filled in onViewCreated and
     * emptied in onDetach, so the fragment holds no references to a detached host.
     */
    private ArrayList<TextRefreshable> listeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_one, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Settings must be loaded before refreshViews below reads them.
        UserSettings.loadSettingsForLastUser(getActivity());
        // The activity is added first. If its cast fails, the parent fragment is never checked or
        // added.
        try {
            listeners.add((TextRefreshable) getActivity());
            listeners.add((TextRefreshable) getParentFragment());
        } catch (ClassCastException ignore) {
            // the host does not listen for text changes
        }
        // Created here because the sound dialog's listeners use this player to preview and stop
        // sounds.
        soundPlayer = new SoundPlayer();
        refreshViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listeners.clear();
    }

    @OnCheckedChanged(R.id.show_notifications_when_sign_out)
    void onSwitchChecked(boolean isChecked) {
        UserSettings.setRemindersEnabled(getActivity(), isChecked);
    }

    @OnClick(R.id.sound)
    void onSoundClicked() {
        // The checked index comes from getMaxDailyLevels, so the stored value must fall within
        // 0..9 of getSoundNames.
        soundPlayer.createPlayer();
        String[] items = getSoundNames();
        new AlertDialog.Builder(getActivity())
                .setTitle((TextResources.getText(getActivity(), "Sounds")))
                .setSingleChoiceItems(items, UserSettings.getMaxDailyLevels(), new SettingsOneFragment$3(this))
                .setPositiveButton((TextResources.getText(getActivity(), "OK")), new SettingsOneFragment$2(this))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), new SettingsOneFragment$1(this))
                .show();
    }

    @OnClick(R.id.reminder_count)
    void onReminderCountClicked() {
        // Labels run from 1 to 33 while list positions run from 0 to 32. A stored count of 5
        // therefore preselects position 4.
        CharSequence[] items = new CharSequence[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33"};
        new AlertDialog.Builder(getActivity())
                .setTitle((TextResources.getText(getActivity(), "Reminders")))
                .setSingleChoiceItems(items, UserSettings.getMinimumLevel() - 1, null)
                .setPositiveButton((TextResources.getText(getActivity(), "OK")), new SettingsOneFragment$4(this))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), null)
                .show();
    }

    @OnClick(R.id.language)
    void onLanguageClicked() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), (TextResources.getText(getActivity(), "ImpossibleToChangeLanguage")),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<Language> languages = LanguageHelper.getLanguages(getActivity());
        ArrayList<String> languageNames = new ArrayList<>();
        for (Language lang : languages) languageNames.add(lang.getName());
        String[] nameArray = languageNames.toArray(new String[languageNames.size()]);
        new AlertDialog.Builder(getActivity())
                .setTitle(TextResources.getText(getActivity(), "Language"))
                .setSingleChoiceItems(nameArray, LanguageHelper.getCurrentLanguageIndex(getActivity()), null
                )
                .setPositiveButton(TextResources.getText(getActivity(), "OK"), new SettingsOneFragment$5(this, languages))
                .setNegativeButton(TextResources.getText(getActivity(), "Cancel"), null)
                .show();
    }

    /**
     * Both null checks are needed because a cast host may add a null parent fragment.
     */
    final void notifyListeners() {
        if (listeners != null)
            for (TextRefreshable listener : listeners) {
                if (listener != null) listener.refreshTexts();
            }
    }

    final void refreshViews() {
        mShowNotificationSwitch.setText(TextResources.getText(getActivity(), "ShowNotifications"));
        // setChecked fires onSwitchChecked, so refreshing writes the loaded value back through
        // setRemindersEnabled.
        mShowNotificationSwitch.setChecked(UserSettings.isFeatureAvailable());
        mChooseReminder.setText(TextResources.getText(getActivity(), "ChooseYourNotificationSound"));
        mSound.setText(TextResources.getText(getActivity(), "Sounds"));
        mNumOfNotification.setText(TextResources.getText(getActivity(), "NumberOfNotificationPerDay"));
        updateReminderCount();
        mLanguageLabel.setText(TextResources.getText(getActivity(), "Language"));
        updateSoundLabel();
        updateLanguage();
    }

    final void updateSoundLabel() {
        int index = UserSettings.getMaxDailyLevels();
        // Throws ArrayIndexOutOfBoundsException if the stored index is outside 0..9.
        mSound.setText(getSoundNames()[index]);
    }

    private String[] getSoundNames() {
        return new String[]{"Zenify Default", "Playful Chimes", "Water Drop",
                "Awareness Bell", "Moment of Curiosity", "Enlightenment", "Falling Star",
                "Chimes of Glory", "Melancholy", "Mysterious Echo"};
    }

    final void updateReminderCount() {
        mReminderCount.setText((UserSettings.getMinimumLevel()) + "");
    }

    private void updateLanguage() {
        mLanguage.setText(LanguageHelper.getCurrentLanguageName(getActivity()));
    }
}
