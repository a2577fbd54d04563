/*
 * Puts the settings screen's two labels into a SettingsActivity and routes clicks on the done
 * label to its onDoneClicked through a debouncing listener. reset clears both view fields again.
 */
package com.garvetro.zenify.app.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetro.zenify.app.R;

public class SettingsActivity$$ViewInjector {
  public static void inject(Finder finder, final SettingsActivity target, Object source) {
    View view;
    target.mSettings = (TextView) finder.findRequiredView(source, R.id.settings, "field 'mSettings'");
    view = finder.findRequiredView(source, R.id.done, "field 'mDone' and method 'onDoneClicked'");
    target.mDone = (TextView) view;
    // The same view is both stored as mDone and given the listener, so one lookup serves the field
    // and the click.
    view.setOnClickListener(new DoneClickListener(target));
  }

  public static void reset(SettingsActivity target) {
    target.mSettings = null;
    target.mDone = null;
  }

  /**
   * Holds the activity only to forward the click; the debouncing comes from the library base
   * class.
   */
  static final class DoneClickListener extends DebouncingOnClickListener {
    final SettingsActivity activity;
    DoneClickListener(SettingsActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(
      View view
    ) {
      activity.onDoneClicked();
    }
  }
}
