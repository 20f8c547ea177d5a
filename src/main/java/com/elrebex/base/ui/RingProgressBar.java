/*
 * Draws a progress indicator: a white rounded square inside a grey ring, with a white arc over the
 * ring that shows a progress value from 0 to 100. onSizeChanged derives the ring, arc and square
 * geometry from the smaller side of the view and creates progressRect, which onDraw uses.
 * setProgress stores a capped value and requests a redraw.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;

public class RingProgressBar extends View {
    private Paint squarePaint, ringTrackPaint, progressPaint;
    private int radius, squareSize, squareLeft, squareTop, center;
    /**
     * The track and progress paints share this width. It is copied into the paints in initPaints,
     * so changing it later does not restyle them.
     */
    private int strokeWidth = DisplayUtils.dpToPx(4);
    private final float cornerRadius = DisplayUtils.dpToPx(1);
    /**
     * Progress is a percentage; onDraw turns each unit into 3.6 degrees of arc.
     */
    private float progress;
    private RectF progressRect;

    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 初始化方块画笔
        squarePaint = new Paint();
        squarePaint.setAntiAlias(true);
        squarePaint.setColor(FormatUtils.toColorInt("#ffffff"));

        // 初始化轨道画笔
        ringTrackPaint = new Paint();
        ringTrackPaint.setAntiAlias(true);
        ringTrackPaint.setColor(FormatUtils.toColorInt("#666666"));
        ringTrackPaint.setStyle(Paint.Style.STROKE);
        ringTrackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(FormatUtils.toColorInt("#ffffff"));
        progressPaint.setStyle(Paint.Style.STROKE); // 只画线（仅空心圆）
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制方块
        canvas.drawRoundRect(
                squareLeft, squareTop,
                squareLeft + squareSize, squareTop + squareSize,
                cornerRadius, cornerRadius,
                squarePaint
        );

        // 绘制轨道圆环
        canvas.drawCircle(
                center, center,
                radius,
                ringTrackPaint
        );

        // 绘制进度圆环
        float sweepAngle = progress * 3.6f;
        // On Android, angle 0 is the 3 o'clock position and a positive sweep turns clockwise. For
        // example, progress 25 gives a 90° arc from the right side down to the bottom.
        canvas.drawArc(progressRect, 0, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The smaller side sets the radius. Because center is used for both x and y, a non-square
        // view places the ring at its top-left rather than in its middle.
        if (w < h) {
            radius = w / 2;
        } else {
            radius = h / 2;
        }

        center = radius;

        // 进度圆弧的外接矩形，向内收缩半个线宽
        progressRect = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 - strokeWidth / 2, radius * 2 - strokeWidth / 2);

        // Shrinking the radius by half a stroke puts the track circle on the same line as the arc.
        // In the example, 50 becomes 48.
        radius = radius - strokeWidth / 2;
        // 中心方块边长为圆环直径的0.227倍
        squareSize = (int) (radius * 2 * 0.227f);
        squareLeft = center - squareSize / 2;
        squareTop = squareLeft;
    }

    public void setProgress(float progress) {
        // Only the upper bound is clamped. A negative value passes through and gives a negative
        // sweep angle.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }
}
