/*
 * Binds SettingsOneFragment's views and handlers to a layout. inject looks up each of seven views
 * by id in the given source, stores it in the matching fragment field and, for four of them,
 * attaches a listener that forwards the event to a fragment method. reset nulls the same seven
 * fields. inject must run before any of these fields is read, and each listener keeps a reference
 * to the fragment for as long as its view holds it.
 */
package com.garvetro.zenify.app.ui.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetro.zenify.app.R;

public class SettingsOneFragment$$ViewInjector {
  public static void inject(Finder finder, final SettingsOneFragment target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field and method when the id is
    // absent from the source, so a layout without this view stops injection here instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.show_notifications_when_sign_out, "field 'mShowNotificationSwitch' and method 'onSwitchChecked'");
    target.mShowNotificationSwitch = (Switch) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new NotificationSwitchListener(target));
    view = finder.findRequiredView(source, R.id.choose_reminder, "field 'mChooseReminder'");
    target.mChooseReminder = (TextView) view;
    view = finder.findRequiredView(source, R.id.sound, "field 'mSound' and method 'onSoundClicked'");
    target.mSound = (TextView) view;
    // The click listeners for the sound, reminder count and language rows extend
    // DebouncingOnClickListener, which ignores a click arriving before the previous one has been
    // handled, so a double tap opens one dialog.
    view.setOnClickListener(new SoundClickListener(target));
    view = finder.findRequiredView(source, R.id.num_of_notification, "field 'mNumOfNotification'");
    target.mNumOfNotification = (TextView) view;
    view = finder.findRequiredView(source, R.id.reminder_count, "field 'mReminderCount' and method 'onReminderCountClicked'");
    target.mReminderCount = (TextView) view;
    view.setOnClickListener(new ReminderCountClickListener(target));
    view = finder.findRequiredView(source, R.id.language_label, "field 'mLanguageLabel'");
    target.mLanguageLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.language, "field 'mLanguage' and method 'onLanguageClicked'");
    target.mLanguage = (TextView) view;
    view.setOnClickListener(new LanguageClickListener(target));
  }

  /**
   * Only the fields are cleared; the listeners set in inject stay attached to the views
   * themselves.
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

  static final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener
  {
    final SettingsOneFragment target;

    NotificationSwitchListener(SettingsOneFragment target)
    {
      this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      target.onSwitchChecked(isChecked);
    }
  }

  static final class SoundClickListener extends DebouncingOnClickListener
  {
    final SettingsOneFragment target;

    SoundClickListener(SettingsOneFragment target)
    {
      this.target = target;
    }

    @Override
    public void doClick(View view)
    {
      target.onSoundClicked();
    }
  }

  static final class ReminderCountClickListener extends DebouncingOnClickListener
  {
    final SettingsOneFragment target;

    ReminderCountClickListener(SettingsOneFragment target)
    {
      this.target = target;
    }

    @Override
    public void doClick(View view)
    {
      target.onReminderCountClicked();
    }
  }

  static final class LanguageClickListener extends DebouncingOnClickListener
  {
    final SettingsOneFragment target;

    LanguageClickListener(SettingsOneFragment target)
    {
      this.target = target;
    }

    @Override
    public void doClick(View view)
    {
      target.onLanguageClicked();
    }
  }
}
