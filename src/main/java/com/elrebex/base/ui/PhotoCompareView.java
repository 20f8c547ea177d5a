/*
 * Draws a before/after comparison: the source image is scaled to fit and centred, and the compare
 * image covers its right side up to a white divider with a drag handle. comparePercent, kept
 * between 0 and 1, is the fraction of the width given to the compare image, so 0 shows only the
 * source. The setters call requestLayout, and onLayout then rebuilds the scaled copies that onDraw
 * and the touch handling work from. Dragging the handle sets the percent directly;
 * setComparePercent can also animate it, and touches are ignored while that animation runs.
 */
package com.elrebex.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ImageUtil;

public class PhotoCompareView extends View
{
    /**
     * Originals as passed in; the scaled copies below are rebuilt from them on every layout.
     */
    private Bitmap sourceBitmap = null;
    private Bitmap compareBitmap = null;
    private Bitmap scaledSourceBitmap = null;
    private Bitmap scaledCompareBitmap = null;

    /**
     * Decoded once here; it is used both for drawing the handle and for the touch hit area.
     */
    private Bitmap cursorBitmap = null;

    private Bitmap leftLabelBitmap = null;
    private Bitmap rightLabelBitmap = null;

    /**
     * Share of the image width, counted from the right edge, that shows the compare image.
     */
    private float comparePercent = 0;
    private ValueAnimator percentAnimator = null;

    /**
     * Set only when ACTION_DOWN lands on the handle, and cleared on up or cancel.
     */
    private boolean dragging = false;
    private Paint paint = null;

    public PhotoCompareView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compare_cursor);
    }

    public PhotoCompareView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public Bitmap getBitmap()
    {
        return sourceBitmap;
    }

    /**
     * A null bitmap is ignored; requestLayout leads to onLayout, which rescales it.
     */
    public void setBitmap(Bitmap sourceBitmap)
    {
        if(sourceBitmap == null)
        {
            return;
        }

        this.sourceBitmap = sourceBitmap;

        requestLayout();
    }

    public Bitmap getCompareBitmap()
    {
        return compareBitmap;
    }

    public void setCompareBitmap(Bitmap compareBitmap)
    {
        if(compareBitmap == null)
        {
            return;
        }

        this.compareBitmap = compareBitmap;

        requestLayout();
    }

    private float[] mapToSource(float x, float y)
    {
        // Undoes the centring offset, turning view coordinates into coordinates on the scaled
        // image. E.g. view width 1080 and image width 1000 give an offset of 40, so x 540 becomes
        // 500. Without a scaled image the point is returned as is.
        float[] position = new float[]{x, y};
        if(scaledSourceBitmap != null)
        {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postTranslate((getWidth() - scaledSourceBitmap.getWidth()) / 2f, (getHeight() - scaledSourceBitmap.getHeight()) / 2f);
            Matrix invertScaleMatrix = new Matrix();
            scaleMatrix.invert(invertScaleMatrix);
            invertScaleMatrix.mapPoints(position);
        }

        return position;
    }

    private void updateScaledBitmaps()
    {
        if(sourceBitmap == null)
        {
            return;
        }

        scaledSourceBitmap = sourceBitmap;
        // Fit scale is the smaller of the two ratios: a 1080x1920 view and a 2000x1500 source give
        // 0.54 and 1.28, so 0.54 and a 1080x810 image.
        float scaleWidth = (float) getWidth() / sourceBitmap.getWidth();
        float scaleHeight = (float) getHeight() / sourceBitmap.getHeight();
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        // At a scale of exactly 1 the original is used without making a copy.
        if(scale != 1)
        {
            scaledSourceBitmap = ImageUtil.scaleBitmap(sourceBitmap, scale, scale);
        }

        if(compareBitmap != null)
        {
            // The compare image is stretched to exactly the scaled source size so both sides line
            // up pixel for pixel, even when their aspect ratios differ.
            scaledCompareBitmap = Bitmap.createScaledBitmap(compareBitmap, scaledSourceBitmap.getWidth(), scaledSourceBitmap.getHeight(), true);
        }

        invalidate();
    }

    /**
     * Either label may be null, and a null label is not drawn.
     */
    public void setLabelBitmaps(Bitmap leftLabel, Bitmap rightLabel)
    {
        leftLabelBitmap = leftLabel;
        rightLabelBitmap = rightLabel;
        invalidate();
    }

    public float getComparePercent()
    {
        return comparePercent;
    }

    public void setCompareRatio(float percent, boolean smooth)
    {
        setComparePercent(percent, smooth);
    }

    public void setComparePercent(float percent, boolean smooth)
    {
        // Clamps the value into 0 to 1.
        if(percent < 0)
        {
            percent = 0;
        }
        else if(percent > 1)
        {
            percent = 1;
        }

        if(smooth)
        {
            if(percentAnimator != null)
            {
                percentAnimator.cancel();
            }
            // Starts from the current value, cancelling any earlier animator first. Duration grows
            // with distance: 0.2 to 0.7 takes 500 ms, a full sweep 1 s.
            percentAnimator = ValueAnimator.ofFloat(comparePercent, percent);
            percentAnimator.setDuration((int)(Math.abs(comparePercent - percent) * 1000));
            percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    comparePercent = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            percentAnimator.start();
        }
        else
        {
            comparePercent = percent;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(sourceBitmap == null || scaledSourceBitmap == null)
        {
            return;
        }

        // The source keeps its left part: a width of 1000 with percent 0.3 draws the first 700
        // pixels. A cropped bitmap is created on every draw.
        int sourceWidth = (int) (scaledSourceBitmap.getWidth() * (1 - comparePercent));
        if(sourceWidth > 0)
        {
            Bitmap partBitmap = Bitmap.createBitmap(scaledSourceBitmap, 0, 0, sourceWidth, scaledSourceBitmap.getHeight());

            canvas.drawBitmap(partBitmap, (getWidth() - scaledSourceBitmap.getWidth()) / 2f, (getHeight() - scaledSourceBitmap.getHeight()) / 2f, paint);
        }

        // Without a compare image only the source is drawn, with no divider, handle or labels.
        if(scaledCompareBitmap == null)
        {
            return;
        }

        // The divider sits at the image's left edge plus the source width; cursorY is the image's
        // top edge.
        float cursorX = (getWidth() - scaledSourceBitmap.getWidth()) / 2f + sourceWidth;
        float cursorY = (getHeight() - scaledSourceBitmap.getHeight()) / 2f;
        // The compare image gives its rightmost width times percent pixels, drawn from the
        // divider: with 1000 and 0.3, 300 pixels taken from x 700.
        int compareWidth = (int) (scaledCompareBitmap.getWidth() * comparePercent);
        if(compareWidth > 0)
        {
            Bitmap partBitmap = Bitmap.createBitmap(scaledCompareBitmap, scaledCompareBitmap.getWidth() - compareWidth, 0, compareWidth, scaledCompareBitmap.getHeight());

            canvas.drawBitmap(partBitmap, cursorX , cursorY, paint);
        }

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtils.dp2px(2));
        // 2dp white divider spanning the full image height.
        canvas.drawLine(cursorX, cursorY, cursorX, cursorY + scaledSourceBitmap.getHeight(), linePaint);

        if(cursorBitmap != null)
        {
            // The handle is centred on the divider, at the image's vertical middle.
            canvas.drawBitmap(cursorBitmap, cursorX - cursorBitmap.getWidth() / 2f, cursorY + scaledSourceBitmap.getHeight() / 2f - cursorBitmap.getHeight() / 2f, paint);
        }

        if(leftLabelBitmap != null)
        {
            // Labels sit 11dp above the image's bottom edge, the left one 13dp in from its left
            // edge and the right one 13dp in from its right edge.
            canvas.drawBitmap(leftLabelBitmap, (getWidth() - scaledSourceBitmap.getWidth()) / 2f + DisplayUtils.dp2px(13),
                    (getHeight() + scaledSourceBitmap.getHeight()) / 2f - leftLabelBitmap.getHeight() - DisplayUtils.dp2px(11), paint);
        }

        if(rightLabelBitmap != null)
        {
            canvas.drawBitmap(rightLabelBitmap, (getWidth() + scaledSourceBitmap.getWidth()) / 2f - rightLabelBitmap.getWidth() - DisplayUtils.dp2px(13),
                    (getHeight() + scaledSourceBitmap.getHeight()) / 2f - rightLabelBitmap.getHeight() - DisplayUtils.dp2px(11), paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Rescales on every layout pass, which picks up both new bitmaps and size changes.
        updateScaledBitmaps();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Nothing is draggable until both images and the handle exist, yet the event is still
        // consumed.
        if(scaledSourceBitmap == null || scaledCompareBitmap == null || cursorBitmap == null)
        {
            return true;
        }

        // 如果滑块位置参数正在做动画 在执行完之前忽略触摸事件
        if(percentAnimator != null && percentAnimator.isRunning())
        {
            return true;
        }

        int actionMask = event.getActionMasked();
        int pointIndex = event.getActionIndex();
        // Converted to image coordinates so it can be compared directly with the scaled image
        // width.
        float[] positions = mapToSource(event.getX(pointIndex), event.getY(pointIndex));
        switch (actionMask)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Hit area is a band as wide as the handle, centred on the divider, over the full
                // image height; width 1000, percent 0.3 and a 60px handle give x 670 to 730.
                RectF cursorRect = new RectF(scaledSourceBitmap.getWidth() * (1 - comparePercent) - cursorBitmap.getWidth() / 2f,
                        0,
                        scaledSourceBitmap.getWidth() * (1 - comparePercent) + cursorBitmap.getWidth() / 2f,
                        scaledSourceBitmap.getHeight());

                if(cursorRect.contains(positions[0], positions[1]))
                {
                    dragging = true;
                }
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                if(dragging)
                {
                    // Finger position becomes the percent: x 250 in a 1000-wide image gives 0.75,
                    // and positions past either edge are clamped by setComparePercent.
                    setComparePercent(1 - (positions[0] / scaledSourceBitmap.getWidth()), false);
                }
            }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // Up or cancel ends the drag, so later moves do nothing until a new down lands on
                // the handle.
                dragging = false;
            }
                break;
        }

        // Always consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
