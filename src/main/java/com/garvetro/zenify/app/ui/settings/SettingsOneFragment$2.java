package com.garvetro.zenify.app.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garvetro.zenify.app.data.UserSettings;

/**
 * OK button of the sound dialog. It stops the preview, stores the checked position as the sound
 * index and refreshes the label.
 */
class SettingsOneFragment$2
  implements DialogInterface.OnClickListener
{
  final SettingsOneFragment fragment;

  SettingsOneFragment$2(SettingsOneFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.soundPlayer.stop();
    UserSettings.setMaxDailyLevels(this.fragment.getActivity(), ((AlertDialog)dialog).getListView().getCheckedItemPosition());
    this.fragment.updateSoundLabel();
  }
}
