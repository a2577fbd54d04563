/*
 * Binds the feedback label and edit text fields to views R.id.feedback_label and R.id.feedback_et
 * in inject, and clears both in reset.
 */
package com.garvetro.zenify.app.ui;

import android.view.View;

import com.garvetro.zenify.app.R;

public class FeedbackFragment$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final com.garvetro.zenify.app.ui.FeedbackFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the text names the field in that error.
    view = finder.findRequiredView(source, R.id.feedback_label, "field 'mFeedbackLabel'");
    target.mFeedbackLabel = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.feedback_et, "field 'mFeedbackEt'");
    target.mFeedbackEt = (android.widget.EditText) view;
  }

  public static void reset(com.garvetro.zenify.app.ui.FeedbackFragment target) {
    target.mFeedbackLabel = null;
    target.mFeedbackEt = null;
  }
}
