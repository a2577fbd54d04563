package com.garvetro.zenify.app.ui.settings;

import android.app.ProgressDialog;

import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.texts.TextResources;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for the language update. It may run after the fragment has been detached.
 */
class SettingsOneFragment$5$1
  implements Callback<HashMap<String, String>>
{
  final SettingsOneFragment$5 languageClickListener;
  final ProgressDialog progressDialog;

  SettingsOneFragment$5$1(SettingsOneFragment$5 languageClickListener, ProgressDialog progressDialog)
  {
    this.languageClickListener = languageClickListener;
    this.progressDialog = progressDialog;
  }

  @Override
  public void failure(RetrofitError error)
  {
    // If the fragment is no longer added, the dialog is left alone.
    if (this.languageClickListener.fragment.isAdded())
      this.progressDialog.dismiss();
  }

  @Override
  public void success(HashMap<String, String> texts, Response response)
  {
    // getActivity would be null for a detached fragment, so everything below is skipped in that
    // case.
    if (this.languageClickListener.fragment.isAdded())
    {
      // Texts must be saved first because refreshViews and the listeners read them from
      // TextResources.
      TextResources.setTexts(this.languageClickListener.fragment.getActivity(), texts);
      this.languageClickListener.fragment.refreshViews();
      this.languageClickListener.fragment.notifyListeners();
      // Reminders are reloaded for the new language. The loading dialog stays up until levels load
      // as well.
      Reminder.loadAndCacheAll(this.languageClickListener.fragment.getActivity().getApplicationContext(), new SettingsOneFragment$5$1$1(this));
    }
  }
}
