package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the Sunday toggle; every tap stores the full week of checkboxes again.
 */
final class SettingsTwoFragment$$ViewInjector$7 extends DebouncingOnClickListener {
  SettingsTwoFragment$$ViewInjector$7(SettingsTwoFragment fragment) {
    this.fragment = fragment;
  }

  final SettingsTwoFragment fragment;

  @Override
  public void doClick(View view) {
    fragment.onDayClicked();
  }
}
