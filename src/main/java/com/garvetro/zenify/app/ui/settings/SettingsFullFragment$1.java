package com.garvetro.zenify.app.ui.settings;

import android.view.View;

import com.garvetro.zenify.app.ui.widgets.ObsScrollView;
import com.garvetro.zenify.app.ui.widgets.ScrollViewListener;

class SettingsFullFragment$1
  implements ScrollViewListener
{
  
  /**
   * Instance of the {@link SettingsFullFragment}.
   */
  final SettingsFullFragment fragment;
  
  SettingsFullFragment$1(SettingsFullFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onScrollChanged(ObsScrollView scrollView, int x, int y, int oldX, int oldY)
  {
    // The last child is taken as the content whose bottom marks the end.
    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
    // Bottom of content minus bottom of the visible area; for example 2000 - (800 + 1200) = 0
    // means the end is reached.
    int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
    // Zero or negative counts as reached, covering overscroll past the end; it counts once, on the
    // scroll that reaches it.
    if (diff <= 0 && diff + y - oldY > 0) {
      fragment.incrementScrolledTillEnd();
    }
  }
}
