/*
 * Lets the user drag a selection rectangle over the canvas and reports it in content coordinates.
 * A down touch records the anchor point and notifies the listener. Each move rebuilds the
 * rectangle from the anchor and the current point and redraws it. Up or cancel reports the
 * rectangle divided by the parent's zoom factor, then clears it. onTouchEvent returns true for
 * every event, so this view consumes the whole gesture.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

public class CanvasBoxSelectView extends View {
    // 父容器元素
    private CanvasEditLayout parentEditLayout = null;

    private BoxSelectListener listener = null;

    /**
     * Held in view pixels and normalised so that left <= right and top <= bottom; it is empty
     * between gestures.
     */
    private RectF boxRect = null;
    private float startX = 0;
    private float startY = 0;

    private Paint strokePaint = null;
    private Paint dashPaint = null;

    public CanvasBoxSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBoxSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boxRect = new RectF();

        // Both paints have the same width; the gray dash (5dp on, 4dp off) drawn over the white
        // line gives a two-tone border.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
        strokePaint.setColor(FormatUtils.toColorInt("#FFFFFF"));

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.f));
        PathEffect effects = new DashPathEffect(new float[]{DisplayUtils.dpToPx(context, 5.f), DisplayUtils.dpToPx(context, 4.f)}, 0);
        dashPaint.setPathEffect(effects);
        dashPaint.setColor(FormatUtils.toColorInt("#4D4D4D"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A tap without movement leaves the rectangle empty, so nothing is drawn.
        if (boxRect != null && !boxRect.isEmpty()) {
            canvas.drawRect(this.boxRect, strokePaint);
            canvas.drawRect(this.boxRect, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // For ACTION_MOVE the action index is 0, so the first pointer drives the box.
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                if (listener != null) {
                    listener.onBoxSelectStart();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                boxRect.left = Math.min(startX, x);
                boxRect.right = Math.max(startX, x);
                boxRect.top = Math.min(startY, y);
                boxRect.bottom = Math.max(startY, y);
                invalidate();
                break;

            // Lifting a second finger leaves the box unchanged while the first finger keeps
            // dragging.
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Converts view pixels to content units; for example, right 300 at zoom 1.5
                    // reports 200. A tap with no move reports all zeros.
                    float zoomFactor = (parentEditLayout != null ? parentEditLayout.getZoomFactor() : 1.f);
                    listener.onBoxSelectEnd(boxRect.left / zoomFactor, boxRect.top / zoomFactor, boxRect.right / zoomFactor, boxRect.bottom / zoomFactor);
                }
                // 恢复初始值
                boxRect.setEmpty();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public interface BoxSelectListener {
        void onBoxSelectStart();

        void onBoxSelectEnd(float x1, float y1, float x2, float y2);
    }

    public void setOnBoxSelectListener(BoxSelectListener listener) {
        this.listener = listener;
    }

    public void setParentEditLayout(CanvasEditLayout editLayout) {
        this.parentEditLayout = editLayout;
    }
}
