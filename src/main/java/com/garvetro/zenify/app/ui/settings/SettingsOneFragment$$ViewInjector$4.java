package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends clicks on the language value to onLanguageClicked. Repeated rapid clicks are debounced.
 */
final class SettingsOneFragment$$ViewInjector$4 extends DebouncingOnClickListener
{
  final SettingsOneFragment target;

  SettingsOneFragment$$ViewInjector$4(SettingsOneFragment target)
  {
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    target.onLanguageClicked();
  }
}
