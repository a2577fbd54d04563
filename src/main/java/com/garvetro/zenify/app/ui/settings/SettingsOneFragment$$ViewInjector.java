package com.garvetro.zenify.app.ui.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.garvetro.zenify.app.R;

public class SettingsOneFragment$$ViewInjector {
  /**
   * Binds every annotated view of the fragment and attaches its listeners. findRequiredView fails
   * when an id is missing from the layout, and its description string names the field or method in
   * that error.
   */
  public static void inject(Finder finder, final SettingsOneFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.show_notifications_when_sign_out, "field 'mShowNotificationSwitch' and method 'onSwitchChecked'");
    // The cast requires the layout view to be a Switch, while the listener only needs a
    // CompoundButton.
    target.mShowNotificationSwitch = (Switch) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new SettingsOneFragment$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.choose_reminder, "field 'mChooseReminder'");
    target.mChooseReminder = (TextView) view;
    view = finder.findRequiredView(source, R.id.sound, "field 'mSound' and method 'onSoundClicked'");
    target.mSound = (TextView) view;
    view.setOnClickListener(new SettingsOneFragment$$ViewInjector$2(target));
    view = finder.findRequiredView(source, R.id.num_of_notification, "field 'mNumOfNotification'");
    target.mNumOfNotification = (TextView) view;
    view = finder.findRequiredView(source, R.id.reminder_count, "field 'mReminderCount' and method 'onReminderCountClicked'");
    target.mReminderCount = (TextView) view;
    view.setOnClickListener(new SettingsOneFragment$$ViewInjector$3(target));
    view = finder.findRequiredView(source, R.id.language_label, "field 'mLanguageLabel'");
    target.mLanguageLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.language, "field 'mLanguage' and method 'onLanguageClicked'");
    target.mLanguage = (TextView) view;
    view.setOnClickListener(new SettingsOneFragment$$ViewInjector$4(target));
  }

  /**
   * Drops all view references so the fragment does not keep a destroyed view hierarchy alive.
   * Listeners stay on the views themselves.
   */
  public static void reset(SettingsOneFragment target) {
    target.mShowNotificationSwitch = null;
    target.mChooseReminder = null;
    target.mSound = null;
    target.mNumOfNotification = null;
    target.mReminderCount = null;
    target.mLanguageLabel = null;
    target.mLanguage = null;
  }
}
