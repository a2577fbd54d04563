/*
 * Binds PhotoActivity's ImageView from R.id.photo and sends its clicks to onPhotoClicked through
 * ButterKnife's debouncing listener, which drops a click that comes right after another. reset
 * clears only the field, and the click listener stays on the view.
 */
package com.garvetro.zenify.app.ui;

import android.view.View;

import com.garvetro.zenify.app.R;

public class PhotoActivity$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final com.garvetro.zenify.app.ui.PhotoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto' and method 'onPhotoClicked'");
    target.mPhoto = (android.widget.ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onPhotoClicked();
        }
      });
  }

  public static void reset(com.garvetro.zenify.app.ui.PhotoActivity target) {
    target.mPhoto = null;
  }
}
