package com.garvetro.zenify.app.ui.widgets.rangebar;

/**
 * Told of the thumbs of a {@link RangeBar}: while one moves, and when it is let go.
 */
public interface RangeBarChangeListener {
    /**
     * Called on each tick change during a drag, and by setRange.
     */
    void onValuesChanging(RangeBar rangeBar, int leftIndex, int rightIndex);

    /**
     * Called when a drag ends, and by setRange.
     */
    void onValuesChanged(RangeBar rangeBar, int leftIndex, int rightIndex);
}
