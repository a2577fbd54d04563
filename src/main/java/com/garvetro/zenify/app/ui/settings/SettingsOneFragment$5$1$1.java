package com.garvetro.zenify.app.ui.settings;

import android.content.Context;

import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.notifications.TaskManager;

import java.util.ArrayList;

/**
 * After reminders are cached, this loads the levels in the new language.
 */
class SettingsOneFragment$5$1$1
  implements Reminder.OnRemindersReceivedListener
{
  final SettingsOneFragment$5$1 callback;

  SettingsOneFragment$5$1$1(SettingsOneFragment$5$1 callback)
  {
    this.callback = callback;
  }

  @Override
  public void onReceived(ArrayList<Reminder> reminders)
  {
    // The network flag is read again at this point, since it may have changed since the language
    // was picked. The dialog's context stays valid when the fragment has been detached meanwhile.
    Context context = this.callback.progressDialog.getContext().getApplicationContext();
    TaskManager.getInstance().loadLevels(AppUtils.isNetworkAvailable(context), context, new SettingsOneFragment$5$1$1$1(this));
  }
}
