package com.garvetro.zenify.app.ui.settings;

import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.notifications.LevelsListener;

import java.util.ArrayList;

/**
 * Marks levels as loaded, or failed to load, and retries the exit gate.
 */
class SettingsActivity$1
  implements LevelsListener
{
  
  /**
   * Instance of the {@link SettingsActivity}.
   */
  final SettingsActivity activity;
  
  SettingsActivity$1(SettingsActivity activity)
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
