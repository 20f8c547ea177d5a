package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar that moves only when its thumb is dragged: a press that does not start on the thumb is
 * ignored, so tapping the track does not jump the slider.
 */
public class OnlyDragSeekBar extends SeekBar {
    public OnlyDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            Rect bounds = new Rect(getThumb().getBounds());
            bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
