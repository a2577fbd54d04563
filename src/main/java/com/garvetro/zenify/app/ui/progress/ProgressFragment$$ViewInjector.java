/*
 * Binds ProgressFragment's title text and the layout that holds its level rows, failing with the
 * field's name when either view is missing.
 */
package com.garvetro.zenify.app.ui.progress;

import android.view.View;

import com.garvetro.zenify.app.R;

public class ProgressFragment$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final com.garvetro.zenify.app.ui.progress.ProgressFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_title, "field 'mProgressTitle'");
    target.mProgressTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.progress_levels, "field 'mProgressLevels'");
    target.mProgressLevels = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls both fields so the fragment keeps no views once its view is gone.
   */
  public static void reset(com.garvetro.zenify.app.ui.progress.ProgressFragment target) {
    target.mProgressTitle = null;
    target.mProgressLevels = null;
  }
}
