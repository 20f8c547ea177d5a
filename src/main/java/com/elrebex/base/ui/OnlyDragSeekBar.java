package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar that moves only when its thumb is dragged: a press that does not start over the thumb's
 * horizontal span is ignored, so tapping the track does not jump the slider.
 */
public class OnlyDragSeekBar extends SeekBar {
    public OnlyDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getThumb() != null) {
            Rect bounds = getThumb().getBounds();
            float left = getPaddingLeft() - getThumbOffset() + bounds.left;
            if (event.getX() < left || event.getX() > left + bounds.width()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
