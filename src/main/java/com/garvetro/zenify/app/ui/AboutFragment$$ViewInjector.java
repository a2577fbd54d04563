/*
 * Binds the about_text view from the given source into AboutFragment's field; reset clears that
 * field again.
 */
package com.garvetro.zenify.app.ui;

import android.view.View;

import com.garvetro.zenify.app.R;

public class AboutFragment$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final com.garvetro.zenify.app.ui.AboutFragment target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout has no such view.
    view = finder.findRequiredView(source, R.id.about_text, "field 'mAboutText'");
    target.mAboutText = (android.widget.TextView) view;
  }

  public static void reset(com.garvetro.zenify.app.ui.AboutFragment target) {
    target.mAboutText = null;
  }
}
