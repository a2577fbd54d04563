package com.garvetro.zenify.app.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.texts.Language;

import java.util.ArrayList;

/**
 * OK button of the language dialog: stores the chosen language and asks the server for texts in
 * it.
 */
class SettingsOneFragment$5
  implements DialogInterface.OnClickListener
{
  final SettingsOneFragment fragment;
  final ArrayList languages;

  SettingsOneFragment$5(SettingsOneFragment fragment, ArrayList languages)
  {
    this.fragment = fragment;
    this.languages = languages;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
    // Positions follow the order of the languages list, which also produced the dialog's names.
    int selectedCode = ((Language)this.languages.get(selectedPosition)).get_id();
    // The id is stored before the request, so Api.updateLanguage can send it.
    UserSettings.setTextStyle(this.fragment.getActivity(), selectedCode);
    ProgressDialog progressDialog = AppUtils.showLoadingDialog(this.fragment.getActivity());
    Api.updateLanguage(this.fragment.getActivity(), new SettingsOneFragment$5$1(this, progressDialog));
  }
}
