package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends clicks on the reminder count to onReminderCountClicked. Repeated rapid clicks are
 * debounced.
 */
final class SettingsOneFragment$$ViewInjector$3 extends DebouncingOnClickListener
{
  final SettingsOneFragment target;

  SettingsOneFragment$$ViewInjector$3(SettingsOneFragment target)
  {
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    target.onReminderCountClicked();
  }
}
