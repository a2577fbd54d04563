/*
 * Puts the notice label and the observable scroll view into a SettingsFullFragment, looking each
 * up as a required view in the given source. reset sets both fields back to null.
 */
package com.garvetro.zenify.app.ui.settings;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.ui.widgets.ObsScrollView;

public class SettingsFullFragment$$ViewInjector {
  public static void inject(Finder finder, SettingsFullFragment target, Object source) {
    target.settingsNotice = (TextView) finder.findRequiredView(source, R.id.settings_notice, "field 'settingsNotice'");
    target.scrollView = (ObsScrollView) finder.findRequiredView(source, R.id.settings_scroll_root, "field 'scrollView'");
  }

  public static void reset(SettingsFullFragment target) {
    target.settingsNotice = null;
    target.scrollView = null;
  }
}
