/*
 * Draws a background bitmap at the view's origin and a content bitmap on top of it, scaled and
 * then offset, and lets the user drag the content with one finger. setTransform sets the scale and
 * offset from outside and redraws, without clamping. Each drag step adds the finger's movement to
 * the offset, then clamps the offset against the scaled content size and the view size. It then
 * reports the new offset to the listener and redraws. Touches are only handled once both bitmaps
 * are set.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DesignAdjustSizePreviewView extends View {
    /**
     * Receives the offset after each drag step, already clamped; scale is not reported because
     * dragging never changes it.
     */
    public interface OnAdjustTransformListener {
        void onTransformChanged(float translateX, float translateY);
    }

    // 背景图片
    private Bitmap backgroundBitmap = null;
    // 内容图
    private Bitmap contentBitmap = null;
    // 缩放效果
    private float scale = 1.0f;
    // 平移效果
    private float translateX = 0;
    private float translateY = 0;

    /**
     * Last pointer position seen, so each ACTION_MOVE can be turned into a delta; ACTION_DOWN
     * resets it.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    private Paint paint = null;

    private OnAdjustTransformListener adjustListener;

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Each axis gets its own range for the offset. If the scaled content fits in the view, the
     * range is 0 to view minus content, so the content stays fully inside. Otherwise the range is
     * view minus content to 0, so the content's edges never pull inside the view's edges. Example:
     * a view 1000 wide and a bitmap 400 wide at scale 2 give 800 ≤ 1000, so X may run from 0 to
     * 200, and 250 becomes 200. At scale 3 the content is 1200 wide, so X may run from -200 to 0.
     */
    private void clampTranslation() {
        if (contentBitmap == null || contentBitmap.getWidth() <= 0 || contentBitmap.getHeight() <= 0) {
            return;
        }

        // 获取X轴最大和最小值
        float minTranslationX = 0;
        float maxTranslationX = 0;
        if (contentBitmap.getWidth() * scale <= getWidth()) {
            minTranslationX = 0;
            maxTranslationX = getWidth() - contentBitmap.getWidth() * scale;
        } else {
            maxTranslationX = 0;
            minTranslationX = getWidth() - contentBitmap.getWidth() * scale;
        }

        // 获取Y轴最大和最小值
        float minTranslationY = 0;
        float maxTranslationY = 0;
        if (contentBitmap.getHeight() * scale <= getHeight()) {
            minTranslationY = 0;
            maxTranslationY = getHeight() - contentBitmap.getHeight() * scale;
        } else {
            maxTranslationY = 0;
            minTranslationY = getHeight() - contentBitmap.getHeight() * scale;
        }

        // Clamping uses the bitmap size multiplied by the scale applied in onDraw.
        if (!Float.isNaN(minTranslationX) && translateX < minTranslationX) {
            translateX = minTranslationX;
        } else if (!Float.isNaN(maxTranslationX) && translateX > maxTranslationX) {
            translateX = maxTranslationX;
        }

        if (!Float.isNaN(minTranslationY) && translateY < minTranslationY) {
            translateY = minTranslationY;
        } else if (!Float.isNaN(maxTranslationY) && translateY > maxTranslationY) {
            translateY = maxTranslationY;
        }
    }

    /**
     * Values are stored as given, with no clamping and no listener call, so an out-of-range offset
     * stays on screen until the next drag step clamps it.
     */
    public void setTransform(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }

        if (contentBitmap != null) {
            // Scaling is done before translating, so the offset is in view pixels and the bitmap's
            // top-left corner lands exactly at (translateX, translateY), which is what
            // clampTranslation's ranges assume.
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postTranslate(translateX, translateY);

            canvas.drawBitmap(contentBitmap, m, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while either bitmap is missing declines the gesture, so this view gets
        // no further events from it.
        if (backgroundBitmap == null || contentBitmap == null) {
            return false;
        }

        int maskedAction = event.getActionMasked();
        // ACTION_MOVE always reports action index 0, so dragging follows the first pointer;
        // actions other than down and move are consumed without effect.
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
                // 设置拖拽起始值
                lastTouchX = x;
                lastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                // The raw delta is applied before clamping, but the stored touch point follows the
                // finger, not the clamped offset. Example: at offset 190 with a maximum of 200, a
                // +30 move clamps to 200, and a following -10 move gives 190 at once.
                translateX += dx;
                translateY += dy;

                clampTranslation();
                if (adjustListener != null) {
                    adjustListener.onTransformChanged(translateX, translateY);
                }

                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Replacing either bitmap keeps the current scale and offset; they are only re-clamped on the
     * next drag step.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        invalidate();
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
        invalidate();
    }

    public void setOnAdjustTransformListener(OnAdjustTransformListener adjustListener) {
        this.adjustListener = adjustListener;
    }
}
