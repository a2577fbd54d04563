package com.garvetro.zenify.app.ui.widgets;

/**
 * Told of every scroll of an {@link ObsScrollView}.
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets; oldX and oldY are the previous ones.
     */
    void onScrollChanged(ObsScrollView scrollView, int x, int y, int oldX, int oldY);
}
