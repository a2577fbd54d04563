/*
 * Binds LevelsFragment's three views from the given source by id, and routes clicks on the buy
 * view to the fragment's onBuyClicked; reset clears the three fields.
 */
package com.garvetro.zenify.app.ui.levels;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetro.zenify.app.R;

public class LevelsFragment$$ViewInjector {
  public static void inject(Finder finder, final com.garvetro.zenify.app.ui.levels.LevelsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.levels, "field 'mLevelsWrapper'");
    target.mLevelsWrapper = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.levels_txt, "field 'mLevelsTxt'");
    target.mLevelsTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.buy, "field 'mBuy' and method 'onBuyClicked'");
    target.mBuy = (TextView) view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // quick double tap calls onBuyClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onBuyClicked();
        }
      });
  }

  public static void reset(com.garvetro.zenify.app.ui.levels.LevelsFragment target) {
    // Only the fields are cleared; the click listener stays on the view.
    target.mLevelsWrapper = null;
    target.mLevelsTxt = null;
    target.mBuy = null;
  }
}
