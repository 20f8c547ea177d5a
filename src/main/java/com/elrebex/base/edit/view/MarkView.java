/*
 * Draws a shape bitmap stretched over the content area, either as it is or as a stencil filled
 * with a blurred or mosaicked copy of a background bitmap. Setting the background or the style
 * rebuilds renderBitmap through updateRender, and every setter ends with remeasure so the view
 * resizes and redraws. In the stencil styles the background is rotated and shifted by the mark
 * rotation and offset, so the part lying under the mark shows through.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import effect.EffectBuilder;
import filter.BlurEffect;
import filter.MosaicEffect;

public class MarkView extends LayerView
{
    // 角标类型
    private int markStyle = 0;
    // 角标形状Bitmap
    private Bitmap markBitmap = null;
    // 角标背景Bitmap
    private Bitmap markBgBitmap = null;
    // 角标最终渲染Bitmap
    private Bitmap renderBitmap = null;

    private float markX = 0;
    private float markY = 0;
    private float markRotate = 0;

    private Paint paint = null;

    public MarkView(Context context)
    {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setMarkOffset(float offsetX, float offsetY)
    {
        markX = offsetX;
        markY = offsetY;
        remeasure();
    }

    /**
     * Without a background nothing changes and any earlier renderBitmap stays. Any style other
     * than 1 or 2 leaves renderBitmap as the unfiltered background.
     */
    protected void updateRender()
    {
        if (markBgBitmap == null)
        {
            return;
        }

        renderBitmap = markBgBitmap;

        if (1 == markStyle)
        {
            // 高斯模糊
            BlurEffect blurEffect = new BlurEffect(5.0f);
            EffectBuilder builder = new EffectBuilder(getContext());
            builder.addEffect(blurEffect);
            builder.setSource(markBgBitmap);
            renderBitmap = builder.build();
        }
        else if (2 == markStyle)
        {
            // 马赛克
            MosaicEffect mosaicEffect = new MosaicEffect();
            mosaicEffect.setSize(30.0f);
            EffectBuilder builder = new EffectBuilder(getContext());
            builder.addEffect(mosaicEffect);
            builder.setSource(markBgBitmap);
            renderBitmap = builder.build();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (markBitmap == null)
        {
            return;
        }

        Matrix markMatrix = new Matrix();
        // Stretches the shape to exactly the content size; a 50x50 shape in 200x100 content scales
        // by 4 and 2.
        float scaleX = contentWidth / (float) markBitmap.getWidth();
        float scaleY = contentHeight / (float) markBitmap.getHeight();
        markMatrix.postScale(scaleX, scaleY);
        // 0直接绘制角标形状
        if (0 == markStyle)
        {
            canvas.drawBitmap(markBitmap, markMatrix, paint);
        }
        // 1代表高斯模糊或2代表马赛克样式
        else if (1 == markStyle || 2 == markStyle)
        {
            // The stencil styles draw nothing until a filtered background exists.
            if (renderBitmap == null)
            {
                return;
            }
            // An offscreen layer is needed so that SRC_IN composes against the shape alone, not
            // against pixels already on the view.
            int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(markBitmap, markMatrix, paint);

            // SRC_IN keeps the filtered background only where the shape has coverage, and uses the
            // shape's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Matrix mRenderMatrix = new Matrix();
            // Rotates the background by the opposite of markRotate about the mark's centre in
            // background coordinates, then moves the point at markX, markY to the view origin.
            // With no rotation and an offset of 30, 40, the background pixel at 30, 40 lands at 0,
            // 0.
            mRenderMatrix.postRotate(-markRotate, markX + contentWidth / 2.0f, markY + contentHeight / 2.0f);
            mRenderMatrix.postTranslate(-markX, -markY);
            canvas.drawBitmap(renderBitmap, mRenderMatrix, paint);
            // The shared paint must lose its Xfermode before the layer is restored; otherwise
            // later draws, including style 0, would also use SRC_IN.
            paint.setXfermode(null);
            canvas.restoreToCount(layerId);
        }
    }

    /**
     * The render is rebuilt before remeasure so that the redraw requested there uses the new
     * background.
     */
    public void setMarkBgBitmap(Bitmap markBgBitmap)
    {
        this.markBgBitmap = markBgBitmap;
        updateRender();
        remeasure();
    }

    /**
     * Only the shape changes, and onDraw reads it directly, so no render rebuild is needed.
     */
    public void setMarkBitmap(Bitmap markBitmap)
    {
        this.markBitmap = markBitmap;
        remeasure();
    }

    public void setMarkRotate(float markRotate)
    {
        this.markRotate = markRotate;
        remeasure();
    }

    public void setMarkStyle(int markStyle)
    {
        this.markStyle = markStyle;
        updateRender();
        remeasure();
    }
}
