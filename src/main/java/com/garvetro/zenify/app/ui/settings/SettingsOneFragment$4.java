package com.garvetro.zenify.app.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garvetro.zenify.app.data.UserSettings;

/**
 * OK button of the reminder dialog. It adds 1 to the zero-based checked position, so position 0
 * stores a count of 1.
 */
class SettingsOneFragment$4
  implements DialogInterface.OnClickListener
{
  final SettingsOneFragment fragment;

  SettingsOneFragment$4(SettingsOneFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UserSettings.setMinimumLevel(this.fragment.getActivity(), ((AlertDialog)dialog).getListView().getCheckedItemPosition() + 1);
    this.fragment.updateReminderCount();
  }
}
