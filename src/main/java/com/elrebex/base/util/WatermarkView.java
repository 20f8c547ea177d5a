/*
 * The drawable is loaded once when the view is built and drawn in onDraw. The tile count is
 * recomputed from the current size on every draw, and the clip keeps the last partial tile inside
 * the view.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 叠加在元素上方的水印视图：水印图按较短边缩放为正方形，沿较长边平铺，与导出图片时的大水印一致
 */
public class WatermarkView extends View {
    private final Drawable drawable;

    public WatermarkView(Context context, int drawableRes) {
        super(context);
        drawable = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight());
        // Before layout the side is 0, so nothing is drawn and the division below is avoided.
        if (drawable == null || side <= 0) {
            return;
        }
        boolean vertical = getHeight() > getWidth();
        // Rounding up covers the whole longer side, e.g. 250x100 needs ceil(2.5) = 3 tiles, and
        // the clip cuts the third one.
        int count = (int) Math.ceil(Math.max(getWidth(), getHeight()) * 1.0 / side);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < count; i++) {
            int left = vertical ? 0 : i * side;
            int top = vertical ? i * side : 0;
            drawable.setBounds(left, top, left + side, top + side);
            drawable.draw(canvas);
        }
        canvas.restore();
    }
}
