package com.garvetro.zenify.app.ui.settings;

import com.garvetro.zenify.app.data.models.Reminder;

import java.util.ArrayList;

/**
 * Marks reminders as loaded and retries the exit gate; there is no error path here.
 */
class SettingsActivity$2
  implements Reminder.OnRemindersReceivedListener
{
  
  /**
   * Instance of the {@link SettingsActivity}.
   */
  final SettingsActivity activity;
  
  SettingsActivity$2(SettingsActivity activity)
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
