package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends clicks on the sound label to onSoundClicked. Repeated rapid clicks are debounced.
 */
final class SettingsOneFragment$$ViewInjector$2 extends DebouncingOnClickListener
{
  final SettingsOneFragment target;

  SettingsOneFragment$$ViewInjector$2(SettingsOneFragment target)
  {
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    target.onSoundClicked();
  }
}
