package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler bound to the Done view; the debouncing base drops rapid repeat clicks.
 */
final class SettingsActivity$$ViewInjector$1 extends DebouncingOnClickListener {
  final SettingsActivity activity;
  SettingsActivity$$ViewInjector$1(SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(
    View view
  ) {
    // Routes to the same path as Back, setting doneClicked first.
    activity.onDoneClicked();
  }
}
