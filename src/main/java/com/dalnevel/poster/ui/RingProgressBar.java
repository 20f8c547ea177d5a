/*
 * Draws a round progress indicator: a grey ring, a white arc whose sweep grows with progress, and
 * a small white rounded square in the middle. onSizeChanged derives all geometry from the smaller
 * side and caches it, and onDraw paints from those cached values, so setProgress only stores the
 * value and redraws.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;

public class RingProgressBar extends View {
    private int strokeWidth;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint fillPaint;
    private float progress;
    private int radius;
    private int center;

    private final float  cornerRadius = DensityUtils.dp2px(1);
    private int innerSide;
    private int innerLeft;
    private int innerTop;
    private RectF arcBounds;

    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtils.dp2px(4);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ColorUtils.parseColor("#ffffff"));

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ColorUtils.parseColor("#666666"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ColorUtils.parseColor("#ffffff"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(innerLeft, innerTop, innerLeft + innerSide, innerTop + innerSide, cornerRadius, cornerRadius, fillPaint);
        canvas.drawCircle(center, center, radius, trackPaint);
        // The sweep starts at 3 o'clock and runs clockwise at 3.6 degrees per unit, so 100 is a
        // full circle.
        canvas.drawArc(arcBounds, 0, progress*3.6f, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry uses the smaller side and is anchored at the top-left, with center equal to the
        // radius on both axes.
        if (w < h){
            radius = w / 2;
        }else{
            radius = h / 2;
        }

        center = radius;

        // Inset by half the stroke so the arc's stroke stays inside the view. Example: a 100 px
        // square with a 12 px stroke gives bounds 6..94, then radius 44, innerSide (int)(88 ×
        // 0.227) = 19 and innerLeft 41.
        arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, 2 * radius - strokeWidth / 2, 2 * radius - strokeWidth / 2);

        // Moves the circle's radius to the middle of the stroke, matching the arc.
        radius -= strokeWidth / 2;

        innerSide = (int)(2 * radius * 0.227f);
        innerLeft = innerTop = center - innerSide / 2;
    }

    public void setProgress(float progress){
        // Only the upper bound is clamped.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }
}
