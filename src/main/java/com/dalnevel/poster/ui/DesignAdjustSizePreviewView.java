/*
 * Draws a background bitmap at the view's origin and a content bitmap over it, placed by a scale
 * and an offset, and lets a finger drag move the content. setTransform sets the scale and offset
 * directly. Touch moves instead add the finger's travel to the offset, clamp it with
 * clampToBounds, report it through OnAdjustTransformListener and redraw. Touches are taken only
 * once both bitmaps are set; until then onTouchEvent returns false and the events go to other
 * views.
 */
package com.dalnevel.poster.ui;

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
     * Receives the content offset after each drag step, already clamped; setTransform never calls
     * it.
     */
    public interface OnAdjustTransformListener {
        void onTranslationChanged(float x, float y);
    }

    private Bitmap backgroundBitmap = null;

    private Bitmap contentBitmap = null;

    private float scale = 1.0f;

    /**
     * Offset in view pixels of the content's top-left corner, applied after scaling.
     */
    private float translateX = 0;

    private float translateY = 0;

    /**
     * Finger position at the previous event, so each move adds only the distance since then.
     */
    private float lastTouchX = 0;

    private float lastTouchY = 0;

    private Paint paint = null;

    private OnAdjustTransformListener transformListener;

    public DesignAdjustSizePreviewView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DesignAdjustSizePreviewView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Per axis, content smaller than the view is kept fully inside it, and content larger than the
     * view is kept covering it. Example: view width 1000 and content width 600 give the range
     * 0..400, so translateX 450 becomes 400; content width 1500 gives -500..0, so 20 becomes 0.
     * The range uses the bitmap's own pixel size, without the scale factor.
     */
    private void clampToBounds() {

        // With no content or an empty bitmap the offset is left as it is.
        if (contentBitmap == null || contentBitmap.getWidth() <= 0 || contentBitmap.getHeight() <= 0) {
            return;
        }

        float minX = 0.0f;
        float maxX = 0.0f;

        if (contentBitmap.getWidth() <= getWidth()) {
            minX = 0;
            maxX = getWidth() - contentBitmap.getWidth();
        } else {
            minX = getWidth() - contentBitmap.getWidth();
            maxX = 0;
        }


        float minY = 0.0f;
        float maxY = 0.0f;

        if (contentBitmap.getHeight() <= getHeight()) {
            minY = 0;
            maxY = getHeight() - contentBitmap.getHeight();
        } else {
            minY = getHeight() - contentBitmap.getHeight();
            maxY = 0;
        }

        if (!Float.isNaN(minX) && translateX < minX) {
            translateX = minX;
        } else if (!Float.isNaN(maxX) && translateX > maxX) {
            translateX = maxX;
        }

        if (!Float.isNaN(minY) && translateY < minY) {
            translateY = minY;
        } else if (!Float.isNaN(maxY) && translateY > maxY) {
            translateY = maxY;
        }
    }

    /**
     * Replaces scale and offset as given, without clamping and without notifying the listener.
     */
    public void setTransform(float scale, float x, float y) {
        this.scale = scale;
        this.translateX = x;
        this.translateY = y;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }

        if (contentBitmap != null) {
            // Scale first, then translate, so the offset is not multiplied by the scale: with
            // scale 2 and offset (10,20), bitmap pixel (5,5) lands at (20,30).
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postTranslate(translateX, translateY);
            canvas.drawBitmap(contentBitmap, m, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (backgroundBitmap == null || contentBitmap == null) {
            return false;
        }

        int action = event.getActionMasked();
        int index = event.getActionIndex();

        float x = event.getX(index);
        float y = event.getY(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                translateX += dx;
                translateY += dy;

                // Clamping comes before the callback, so the listener and the next draw both see
                // the bounded offset.
                clampToBounds();

                if (transformListener != null) {
                    transformListener.onTranslationChanged(translateX, translateY);
                }

                // Stores the raw finger position, not the clamped offset, so reversing after
                // hitting an edge moves the content at once.
                lastTouchX = x;
                lastTouchY = y;

                invalidate();
                break;
            }
        }
        // Returns true for every action once both bitmaps exist, so the view keeps receiving the
        // gesture's later events.
        return true;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * Does not re-clamp the current offset against the new bitmap's size.
     */
    public void setContentBitmap(Bitmap bitmap) {
        this.contentBitmap = bitmap;
        invalidate();
    }

    public void setOnAdjustTransformListener(OnAdjustTransformListener listener) {
        transformListener = listener;
    }
}
