package com.garvetro.zenify.app.ui.settings;

import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBar;
import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBarChangeListener;

/**
 * Keeps the range labels current while the thumbs are dragged and saves the range once they are
 * released.
 */
class SettingsTwoFragment$1 implements RangeBarChangeListener{
  SettingsTwoFragment$1(SettingsTwoFragment fragment) {
    this.fragment = fragment;
  }

  final SettingsTwoFragment fragment;

  public void onValuesChanging(RangeBar r, int left, int right) {
    fragment.updateMinLabel(left);
    fragment.updateMaxLabel(right);
  }

  public void onValuesChanged(RangeBar r, int left, int right) {
    // A zero-length range is widened by one hour, for example 24-24 becomes 23-24 and 5-5 becomes
    // 5-6.
    if(left == right){
      if(left==24){
        fragment.mRangeBar.setRange(left-1, left);
      }else{
        fragment.mRangeBar.setRange(left, left+1);
      }
    }
    // Reads the bar's indexes again, so whatever widened range was just set is what gets stored.
    fragment.saveTimeRange();
  }
}
