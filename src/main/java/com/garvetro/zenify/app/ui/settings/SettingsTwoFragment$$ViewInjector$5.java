package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the Friday toggle; every tap stores the full week of checkboxes again.
 */
final class SettingsTwoFragment$$ViewInjector$5 extends DebouncingOnClickListener {
  SettingsTwoFragment$$ViewInjector$5(SettingsTwoFragment fragment) {
    this.fragment = fragment;
  }

  final SettingsTwoFragment fragment;

  @Override
  public void doClick(View view) {
    fragment.onDayClicked();
  }
}
