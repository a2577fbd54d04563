package com.garvetro.zenify.app.ui.settings;

import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.notifications.LevelsListener;

import java.util.ArrayList;

/**
 * Final step of the language change: the loading dialog is dismissed once levels arrive or fail.
 */
class SettingsOneFragment$5$1$1$1
  implements LevelsListener
{
  final SettingsOneFragment$5$1$1 remindersListener;

  SettingsOneFragment$5$1$1$1(SettingsOneFragment$5$1$1 remindersListener)
  {
    this.remindersListener = remindersListener;
  }

  @Override
  public void onLevelsError(Exception exception)
  {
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
