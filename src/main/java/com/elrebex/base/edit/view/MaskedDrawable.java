/*
 * Wraps another drawable and cuts holes in it with a mask bitmap. draw renders the content into an
 * offscreen layer, then draws the mask with DST_OUT, which erases the content wherever the mask is
 * opaque. An optional matrix positions the mask; without one it is drawn at the canvas origin.
 * Alpha, color filter and opacity are all taken from or passed to the content.
 */
package com.elrebex.base.edit.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MaskedDrawable extends Drawable
{
    // 混合模式的画笔
    private Paint mPaint = null;
    // 混合层
    private Bitmap mMask = null;
    // 内容层
    private Drawable mContent;
    // 图片矩阵
    private Matrix mMaskMatrix = null;

    public MaskedDrawable(Drawable content)
    {
        super();
        mContent = content;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        // With no mask set, nothing is drawn, not even the content.
        if(null != mMask)
        {
            // The layer confines DST_OUT to the content just drawn, so pixels already on the
            // canvas are not erased.
            int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                    mPaint, Canvas.ALL_SAVE_FLAG);
            // Bounds are copied on every draw, so the content always matches this drawable's
            // current bounds.
            mContent.setBounds(getBounds());
            mContent.draw(canvas);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if(mMaskMatrix != null)
            {
                canvas.drawBitmap(mMask, mMaskMatrix, mPaint);
            }
            else
            {
                canvas.drawBitmap(mMask, 0, 0, mPaint);
            }
            // Cleared because the next draw opens its layer with this paint, where a leftover
            // DST_OUT would apply to compositing the whole layer.
            mPaint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public int getOpacity()
    {
        return mContent.getOpacity();
    }

    @Override
    public void setAlpha(int i)
    {
        mContent.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
        mContent.setColorFilter(colorFilter);
    }

    public void setMask(Bitmap bitmap)
    {
        mMask = bitmap;
    }

    /**
     * A null matrix goes back to drawing the mask at the origin.
     */
    public void setMaskMatrix(Matrix maskMatrix)
    {
        this.mMaskMatrix = maskMatrix;
    }
}
