/*
 * Draws a gray track, a colored segment between two thumb circles, and maps touches to tick
 * indices 0..24. A down event picks which thumb to drag, moves shift it, and up or cancel apply
 * the last position and then report the settled range. During a drag onValuesChanging fires only
 * when an index actually changes, while setRange always sends both callbacks.
 */
package com.garvetro.zenify.app.ui.widgets.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the hours 0..24 with two thumbs; a drag moves the nearer thumb from tick to tick, and
 * the left thumb never passes the right one.
 */
public class RangeBar extends View {

    private static final int LAST_INDEX = 24;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int leftIndex = 0;
    private int rightIndex = LAST_INDEX;
    private boolean movingLeft;
    private RangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        rangePaint.setColor(Color.parseColor("#f07e79"));
        rangePaint.setStrokeWidth(barPaint.getStrokeWidth());
        thumbPaint.setColor(Color.parseColor("#d9534f"));
    }

    public void setOnRangeBarChangeListener(RangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both thumbs and reports the new range as a finished change.
     */
    public void setRange(int left, int right) {
        leftIndex = Math.max(0, Math.min(left, LAST_INDEX));
        // Right is clamped to at least left, so left <= right always holds: setRange(30, 5) gives
        // 24 and 24.
        rightIndex = Math.max(leftIndex, Math.min(right, LAST_INDEX));
        invalidate();
        if (listener != null) {
            listener.onValuesChanging(this, leftIndex, rightIndex);
            listener.onValuesChanged(this, leftIndex, rightIndex);
        }
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float xOf(int index) {
        // Insets by a thumb radius so the end thumbs are drawn whole: width 500, height 40 and no
        // padding give radius 10, and index 12 lands at 10 + 480 * 12 / 24 = 250.
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        return start + (end - start) * index / LAST_INDEX;
    }

    private int indexAt(float x) {
        float start = xOf(0);
        float end = xOf(LAST_INDEX);
        // Before layout, or when the view is too narrow, every touch maps to 0 rather than
        // dividing by a zero or negative span.
        if (end <= start) {
            return 0;
        }
        // Rounds to the nearest tick and clamps touches past the ends; with start 10 and end 490,
        // x 255 gives round(12.25) = 12.
        return Math.max(0, Math.min(LAST_INDEX, Math.round((x - start) / (end - start) * LAST_INDEX)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(LAST_INDEX), y, barPaint);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius(), thumbPaint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb moves and a tie goes to the right one; a tie with the touch
                // left of the left thumb only happens when both thumbs share an index, and then
                // the left thumb moves.
                movingLeft = Math.abs(index - leftIndex) < Math.abs(index - rightIndex)
                        || (index < leftIndex);
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(index);
                if (listener != null) {
                    listener.onValuesChanged(this, leftIndex, rightIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(int index) {
        // The dragged thumb stops at the other one: with left 5 and right 10, dragging the left
        // thumb to 12 gives left 10.
        int left = movingLeft ? Math.min(index, rightIndex) : leftIndex;
        int right = movingLeft ? rightIndex : Math.max(index, leftIndex);
        // Unchanged indices cause no redraw and no report, so repeated move events within one tick
        // stay silent.
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left;
            rightIndex = right;
            invalidate();
            if (listener != null) {
                listener.onValuesChanging(this, leftIndex, rightIndex);
            }
        }
    }
}
