/*
 * Binds FaqActivity's faq field to the view with id faq_text found in the given source; reset sets
 * that field back to null.
 */
package com.garvetro.zenify.app.ui.faq;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.garvetro.zenify.app.R;

public class FaqActivity$$ViewInjector {
  public static void inject(Finder finder, final com.garvetro.zenify.app.ui.faq.FaqActivity target, Object source) {
    View view;
    // The description string names the field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.faq_text, "field 'faq'");
    target.faq = (TextView) view;
  }

  public static void reset(com.garvetro.zenify.app.ui.faq.FaqActivity target) {
    target.faq = null;
  }
}
