package com.garvetro.zenify.app.ui.settings;

import android.content.DialogInterface;

/**
 * Fires on every row tap in the sound dialog to preview that sound, without saving it.
 */
class SettingsOneFragment$3
  implements DialogInterface.OnClickListener
{
  final SettingsOneFragment fragment;

  SettingsOneFragment$3(SettingsOneFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int position)
  {
    this.fragment.soundPlayer.playSound(this.fragment.getActivity(), position);
  }
}
