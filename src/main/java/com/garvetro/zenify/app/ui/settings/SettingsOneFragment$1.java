package com.garvetro.zenify.app.ui.settings;

import android.content.DialogInterface;

/**
 * Cancel button of the sound dialog: stops any preview and leaves the setting unchanged.
 */
class SettingsOneFragment$1
  implements DialogInterface.OnClickListener
{
  final SettingsOneFragment fragment;

  SettingsOneFragment$1(SettingsOneFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.soundPlayer.stop();
  }
}
