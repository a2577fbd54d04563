package com.garvetro.zenify.app.ui.settings;

import android.widget.CompoundButton;

/**
 * Sends Switch state changes to the fragment's onSwitchChecked.
 */
final class SettingsOneFragment$$ViewInjector$1 implements CompoundButton.OnCheckedChangeListener
{
  final SettingsOneFragment target;

  SettingsOneFragment$$ViewInjector$1(SettingsOneFragment target)
  {
    this.target = target;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    target.onSwitchChecked(isChecked);
  }
}
