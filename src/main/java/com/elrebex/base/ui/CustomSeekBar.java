/*
 * Custom-drawn slider: a thin white track from the left inset to the thumb, a grey track from the
 * thumb to the right inset, and a white circular thumb. The range comes from the maxValue and
 * miniValue XML attributes or from the setters, 0 to 100 by default. Touches turn the x position
 * into an int progress, redraw, and report start, change and stop to an optional listener;
 * setProgress clamps values set in code into the range and notifies no one.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

public class CustomSeekBar extends View
{
    /**
     * Serves as both the thumb radius and the horizontal inset of the track ends, so the thumb
     * never goes past the view edges.
     */
    private int radius = DisplayUtils.dpToPx(6);
    private Paint paint;
    private RectF rectF;
    private Path path;
    private int progress;
    private float maxProgress = 100.f;
    private float miniProgress = 0.f;
    private OnSeekBarChangeListener listener;

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
            maxProgress = ta.getInt(R.styleable.CustomSeekBar_maxValue, 100);
            miniProgress = ta.getInt(R.styleable.CustomSeekBar_miniValue, 0);
            ta.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        paint.setColor(FormatUtils.toColorInt("#ffffff"));
        // Maps progress onto the inset track: with width 212, radius 6 and range 0 to 100,
        // progress 25 gives 6 + 200 * 0.25 = 56; the float range makes the ratio a float division.
        int circleX = (int) (radius + (measuredWidth - 2 * radius) * ((progress - miniProgress) / (maxProgress - miniProgress)));
        int circleY = measuredHeight / 2;
        // The track is 2dp tall, centred vertically on the thumb.
        rectF.set(radius, circleY - DisplayUtils.dpToPx(1), circleX, circleY + DisplayUtils.dpToPx(1));
        path.addRoundRect(rectF, DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(1), Path.Direction.CW);
        canvas.drawPath(path, paint);

        paint.setColor(FormatUtils.toColorInt("#666666"));
        rectF.set(circleX, circleY - DisplayUtils.dpToPx(1), measuredWidth - radius, circleY + DisplayUtils.dpToPx(1));
        path.reset();
        path.addRoundRect(rectF, DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(1), Path.Direction.CW);
        canvas.drawPath(path, paint);

        paint.setColor(FormatUtils.toColorInt("#ffffff"));
        canvas.drawCircle(circleX, circleY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int measuredWidth = getMeasuredWidth();
        // x is clamped to 0 through the width, so drags outside the view pin progress to the range
        // ends.
        float x = Math.min(measuredWidth, Math.max(0, event.getX()));
        // The cast truncates: with width 212 and range 0 to 100, x 107 gives 50.47, stored as 50.
        progress = (int) ((x / measuredWidth) * (maxProgress - miniProgress) + miniProgress);
        invalidate();
        // Progress and drawing update even without a listener, and returning true consumes every
        // touch, so parent views do not receive it.
        if (listener == null)
        {
            return true;
        }

        switch (event.getAction())
        {
            // A press reports start and then a change for the touched position.
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                listener.onProgressChanged(this, progress);
                break;

            case MotionEvent.ACTION_UP:
                listener.onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_MOVE:
                // Fires on every move event, even when the truncated progress did not change.
                listener.onProgressChanged(this, progress);
                break;

            // ACTION_CANCEL also lands here, so a cancelled gesture sends no stop callback.
            default:
                break;
        }

        return true;
    }

    /**
     * Clamps into the range: with 0 to 100, 150 becomes 100 and -5 becomes 0; no listener is
     * called.
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        if (this.progress > maxProgress)
        {
            this.progress = (int) maxProgress;
        }
        if (this.progress < miniProgress)
        {
            this.progress = (int) miniProgress;
        }
        invalidate();
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
        invalidate();
    }

    public int getProgress()
    {
        return progress;
    }

    /**
     * Neither range setter clamps the current progress or redraws; the new range shows on the next
     * draw.
     */
    public void setMaxProgress(float maxProgress)
    {
        this.maxProgress = maxProgress;
    }

    public void setMiniProgress(float miniProgress)
    {
        this.miniProgress = miniProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
    {
        this.listener = listener;
    }

    public interface OnSeekBarChangeListener
    {
        void onProgressChanged(CustomSeekBar customSeekBar, int progress);

        void onStartTrackingTouch(CustomSeekBar customSeekBar);

        void onStopTrackingTouch(CustomSeekBar customSeekBar);
    }
}
