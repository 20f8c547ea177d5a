/*
 * Displays a bitmap under a user-editable transform and overlays a rectangular crop area with up
 * to eight drag handles, for previewing and choosing a crop. Each layout pass sizes a centered
 * crop rect from the aspect ratio and padding, picks a base scale so the bitmap covers it, and
 * builds a downsampled copy for drawing. Drawing maps bitmap coordinates (origin at the bitmap
 * center) through the view center, the base scale and the image matrix, then dims everything
 * outside the crop rect. Touches either drag the image, pinch-zoom it or drag a handle, each
 * working from a snapshot taken on touch-down. On release, the image is scaled or shifted,
 * optionally with a short animation, so the crop area stays covered by the bitmap.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览与裁剪控件
 */
public class PhotoTransformView extends View
{

    /**
     * A drawable touch target placed on the crop rect by gravity; its id is what onTouchEvent
     * switches on, and its bounds are recomputed by updateHandleBounds whenever the crop rect
     * changes.
     */
    public class CropHandle
    {

        /**
         * Stays null until updateHandleBounds runs with a non-empty crop rect; onDraw skips a
         * handle while this is null or empty.
         */
        public Rect bounds;
        public Drawable drawable;
        public boolean enabled;
        public int gravity;
        public int height;
        public int id;
        /**
         * Subtracted from the anchor point, so a negative value moves the handle right or down;
         * (-38, -38) on the top-left corner pulls it inward by 38 px on each axis.
         */
        public int[] offset;
        public int width;

        public CropHandle(int width, int height, Drawable drawable, int gravity, int id)
        {
            this.width = width;
            this.height = height;
            this.drawable = drawable;
            this.gravity = gravity;
            offset = (new int[] {
                0, 0
            });
            this.id = id;
            enabled = true;
        }

        /**
         * Anchors on the rect's left, right or center horizontally and top, bottom or center
         * vertically, then centers a width-by-height box on that point, shifted by the offset.
         */
        public Rect layoutInRect(Rect rect)
        {
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int anchorX;
            if(Gravity.LEFT == horizontal)
                anchorX = rect.left;
            else
            if(Gravity.RIGHT == horizontal)
                anchorX = rect.right;
            else
                anchorX = rect.centerX();
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int anchorY;
            if(Gravity.TOP == vertical)
                anchorY = rect.top;
            else
            if(Gravity.BOTTOM == vertical)
                anchorY = rect.bottom;
            else
                anchorY = rect.centerY();
            // Example: rect left 100, top 200, width 102, height 102, TOP|LEFT, offset (-38, -38)
            // gives (87, 149) to (189, 251); integer halving makes a 99-wide handle only 98 px
            // wide.
            return new Rect(anchorX - width / 2 - offset[0], anchorY - height / 2 - offset[1], anchorX + width / 2 - offset[0], anchorY + height / 2 - offset[1]);
        }

        public void setOffset(int x, int y)
        {
            offset[0] = x;
            offset[1] = y;
        }
    }


    public PhotoTransformView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Handles are registered corners first, then edges; findHandleAt returns the first match, so
     * where a corner and an edge overlap the corner wins, while onDraw paints edges over corners.
     * Ids: 1001 left, 1002 top, 1003 right, 1004 bottom, 1005 top-left, 1006 top-right, 1007
     * bottom-left, 1008 bottom-right edge or corner.
     */
    public PhotoTransformView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        sourceBitmap = null;
        scaledBitmap = null;
        scale = 1.0F;
        rotation = 0.0F;
        matrix = null;
        areaRatio = 1.0F;
        cropRect = null;
        paddingTop = 0.0F;
        paddingBottom = 0.0F;
        paddingLeft = 0.0F;
        paddingRight = 0.0F;
        areaMode = 0;
        needCorrect = true;
        animScale = 1.0F;
        animTranslateX = 1.0F;
        animTranslateY = 1.0F;
        animator = null;
        activeHandleId = -1;
        touchMode = 0;
        touchDownX = 0.0F;
        touchDownY = 0.0F;
        pinchDistance = 1.0F;
        savedMatrix = null;
        savedRect = null;
        scrollParent = null;
        matrix = new Matrix();
        savedMatrix = new Matrix();
        cropRect = new RectF();
        savedRect = new RectF();
        // Sizes and offsets here are raw pixels, not dp, so handle size does not follow screen
        // density.
        addHandle(102, 102, R.drawable.transform_lt_corner, Gravity.TOP | Gravity.LEFT, (new int[] {
            -38, -38
        }), 1005);
        addHandle(102, 102, R.drawable.transform_lb_corner, Gravity.BOTTOM | Gravity.LEFT, (new int[] {
            -38, 38
        }), 1007);
        addHandle(102, 102, R.drawable.transform_rt_corner, Gravity.TOP | Gravity.RIGHT, (new int[] {
            38, -38
        }), 1006);
        addHandle(102, 102, R.drawable.transform_rb_corner, Gravity.BOTTOM | Gravity.RIGHT, (new int[] {
            38, 38
        }), 1008);
        addHandle(99, 24, R.drawable.transform_horizontal_edge, Gravity.TOP | Gravity.CENTER_HORIZONTAL, null, 1002);
        addHandle(24, 99, R.drawable.transform_vertical_edge, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 1001);
        addHandle(99, 24, R.drawable.transform_horizontal_edge, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null, 1004);
        addHandle(24, 99, R.drawable.transform_vertical_edge, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 1003);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Must follow the addHandle calls, because setHandleEnabled only changes handles already
        // in the list; mode 0 leaves only the four corners enabled.
        setAreaMode(0);
    }

    /**
     * Creates the handle list on first use; a null offset leaves the handle centered on its anchor
     * point.
     */
    private void addHandle(int width, int height, int drawableId, int gravity, int[] offset, int id)
    {
        if(handles == null)
            handles = new ArrayList<>();
        CropHandle handle = new CropHandle(width, height, getContext().getResources().getDrawable(drawableId), gravity, id);
        if(offset != null)
            handle.setOffset(offset[0], offset[1]);
        handles.add(handle);
    }

    // Keeps the crop area inside the bitmap by scaling up and/or shifting the image matrix.
    private void correctMatrix(boolean animated)
    {
        if(sourceBitmap == null || cropRect == null || cropRect.isEmpty())
            return;
        // Ending a running correction first makes its onAnimationEnd commit its scale and shift
        // into matrix, so the measurement below starts from the matrix that is actually shown.
        if(animator != null)
            animator.end();
        // Rebuilds the onDraw transform without the animation terms; its inverse takes the crop
        // rect into bitmap coordinates, where the bitmap spans -w/2..w/2 by -h/2..h/2. With
        // rotation, mapRect yields the bounding box of the mapped area.
        Matrix viewMatrix = new Matrix();
        viewMatrix.setTranslate((float)getWidth() / 2.0F, (float)getHeight() / 2.0F);
        viewMatrix.preScale(scale, scale);
        viewMatrix.preConcat(matrix);
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        RectF area = new RectF(cropRect);
        inverse.mapRect(area);
        float scaleX = area.width() / (float)sourceBitmap.getWidth();
        float scaleY = area.height() / (float)sourceBitmap.getHeight();
        // A factor above 1 means the crop area is wider or taller than the bitmap; pre-scaling the
        // matrix by it shrinks the area in bitmap units by the same factor, which the next line
        // does ahead of time.
        final float scaleFactor = Math.max(1.0F, Math.max(scaleX, scaleY));
        if(scaleFactor > 1.0F)
            area.set(area.left / scaleFactor, area.top / scaleFactor, area.right / scaleFactor, area.bottom / scaleFactor);
        float left;
        float top;
        // After scaling, the area is no wider than the bitmap, so at most one side can stick out.
        // Example: width 1000, area.left -600 gives left -100; preTranslate(-100, 0) shifts the
        // area by +100 to start at -500.
        if(area.left < (float)(-sourceBitmap.getWidth()) / 2.0F)
            left = area.left + (float)sourceBitmap.getWidth() / 2.0F;
        else
        if(area.right > (float)sourceBitmap.getWidth() / 2.0F)
            left = area.right - (float)sourceBitmap.getWidth() / 2.0F;
        else
            left = 0.0F;
        if(area.top < (float)(-sourceBitmap.getHeight()) / 2.0F)
            top = area.top + (float)sourceBitmap.getHeight() / 2.0F;
        else
        if(area.bottom > (float)sourceBitmap.getHeight() / 2.0F)
            top = area.bottom - (float)sourceBitmap.getHeight() / 2.0F;
        else
            top = 0.0F;
        final float translateX = left;
        final float translateY = top;
        // Pre-scale then pre-translate means both act in bitmap units before the existing matrix,
        // matching how the area was measured above.
        if(scaleFactor > 1.0F || left != 0.0F || top != 0.0F)
        {
            if(!animated)
            {
                animator = null;
                matrix.preScale(scaleFactor, scaleFactor);
                matrix.preTranslate(left, top);
                invalidate();
                return;
            }
            // While this runs, onDraw applies animScale and the animated shift after matrix, the
            // same order as the final preScale and preTranslate, so frame 1.0 matches the
            // committed result and nothing jumps at the end.
            animator = ValueAnimator.ofFloat(new float[] {
                0.0F, 1.0F
            });
            animator.setDuration(100L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float fraction = ((Float)animation.getAnimatedValue()).floatValue();
                    animScale = (scaleFactor - 1.0F) * fraction + 1.0F;
                    animTranslateX = translateX * fraction;
                    animTranslateY = translateY * fraction;
                    invalidate();
                }
            }
);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The correction reaches matrix only here; until then onTouchEvent ignores
                    // touches so no gesture starts from the uncommitted matrix.
                    animator = null;
                    matrix.preScale(scaleFactor, scaleFactor);
                    matrix.preTranslate(translateX, translateY);
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                }
            }
);
            animator.start();
            return;
        } else
        {
            invalidate();
            return;
        }
    }

    /**
     * Fits the largest rect with width / height equal to ratio inside the view less 40 dp and the
     * paddings, then centers it in the whole view; padding shrinks it but does not shift it.
     */
    private RectF computeCropRect(float ratio)
    {
        float availableWidth = (float)getWidth() - (float)DisplayUtils.dpToPx(40.0F) - paddingLeft - paddingRight;
        float availableHeight = (float)getHeight() - (float)DisplayUtils.dpToPx(40.0F) - paddingTop - paddingBottom;
        // Example: 1080x1920 view, 40 dp = 120 px, no padding, ratio 1: available 960x1800,
        // fitWidth 1800 exceeds 960, so height becomes 960 and the rect is (60, 480, 1020, 1440).
        float fitWidth = availableHeight * ratio;
        if(fitWidth > availableWidth)
            availableHeight = availableWidth / ratio;
        else
            availableWidth = fitWidth;
        return new RectF(((float)getWidth() - availableWidth) / 2.0F, ((float)getHeight() - availableHeight) / 2.0F, ((float)getWidth() + availableWidth) / 2.0F, ((float)getHeight() + availableHeight) / 2.0F);
    }

    /**
     * Returns the id of the first enabled handle whose bounds, widened by 5 dp on every side,
     * contain the point, or 0 when none does; 0 makes the gesture drag the image.
     */
    private int findHandleAt(float x, float y)
    {
        int slop = DisplayUtils.dpToPx(5F);
        if(handles != null)
        {
            for(CropHandle handle : handles)
            {
                if(!handle.enabled)
                    continue;
                Rect rect = new Rect(handle.bounds);
                if(rect.isEmpty())
                    continue;
                rect.inset(-slop, -slop);
                if(rect.contains((int)x, (int)y))
                    return handle.id;
            }
        }
        return 0;
    }

    /**
     * Distance between the first two pointers; needs at least two pointers in the event.
     */
    private float getPointerSpacing(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Ids are unique, so it stops at the first match; an unknown id changes nothing.
     */
    private void setHandleEnabled(int id, boolean enabled)
    {
        if(handles == null)
            return;
        for(CropHandle handle : handles)
        {
            if(handle.id == id)
            {
                handle.enabled = enabled;
                break;
            }
        }
    }

    /**
     * Disabled handles are laid out too, so enabling one later needs no relayout; with an empty
     * crop rect the old bounds are kept.
     */
    private void updateHandleBounds()
    {
        if(handles != null && cropRect != null && !cropRect.isEmpty())
        {
            Rect rect = new Rect();
            cropRect.round(rect);
            for(CropHandle handle : handles)
            {
                handle.bounds = handle.layoutInRect(rect);
            }

        }
    }

    public int getAreaMode()
    {
        return areaMode;
    }

    public float getAreaRatio()
    {
        return areaRatio;
    }

    public Bitmap getBitmap()
    {
        return sourceBitmap;
    }

    /**
     * Returns the image matrix field itself, not the view's transform and not a copy, so changes a
     * caller makes to it change what is drawn.
     */
    @Override
    public Matrix getMatrix()
    {
        return matrix;
    }

    /**
     * Only tracks setRotate and setMatrix; drags and pinches do not update it.
     */
    public float getRotate()
    {
        return rotation;
    }

    /**
     * Also redraws the parent view on each call, including every animation frame.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();
        ViewParent parent = getParent();
        if(parent instanceof View)
            ((View)parent).invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until layout has produced a crop rect and the scaled bitmap.
        if(sourceBitmap == null || scaledBitmap == null || cropRect == null || cropRect.isEmpty())
            return;
        canvas.save();
        canvas.translate((float)getWidth() / 2.0F, (float)getHeight() / 2.0F);
        canvas.scale(scale, scale);
        canvas.concat(matrix);
        if(animator != null && animator.isRunning())
        {
            canvas.scale(animScale, animScale);
            canvas.translate(animTranslateX, animTranslateY);
        }
        // The downsampled copy is stretched over a rect of the source bitmap's size centered on
        // the origin, so the matrix works in source-pixel units while canvas.scale(scale) brings
        // it back to on-screen size. Odd sizes lose a pixel: a 1001-wide bitmap spans -500..500.
        Rect srcRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        Rect rect = new Rect(-sourceBitmap.getWidth() / 2, -sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        canvas.drawBitmap(scaledBitmap, srcRect, rect, paint);
        canvas.restore();
        // Dim everything outside the crop area.
        int saveCount = canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#CC000000"));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(cropRect, paint);
        // The same paint draws the bitmap, so the xfermode must be cleared before the next frame.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        if(handles != null)
        {
            for(CropHandle handle : handles)
            {
                if(handle.drawable != null)
                {
                    Rect bounds = handle.bounds;
                    if(bounds != null && !bounds.isEmpty() && handle.enabled)
                    {
                        handle.drawable.setBounds(handle.bounds);
                        handle.drawable.draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Runs on every layout pass, so it replaces any crop rect the user resized and resets the
        // base scale and scaled copy from areaRatio.
        if(areaRatio <= 0.0F || sourceBitmap == null)
        {
            return;
        } else
        {
            cropRect = computeCropRect(areaRatio);
            // Cover-fit: the larger ratio makes the bitmap fill the crop rect at an identity
            // matrix. Example: 960x960 crop, 4000x3000 bitmap gives max(0.24, 0.32) = 0.32, shown
            // 1280x960.
            scale = Math.max(cropRect.width() / (float)sourceBitmap.getWidth(), cropRect.height() / (float)sourceBitmap.getHeight());
            scaledBitmap = ImageUtil.resizeBitmap(sourceBitmap, scale, scale);
            updateHandleBounds();
            requestCorrect(true);
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this
        // view.
        if(animator != null && animator.isRunning())
            return false;
        int action = event.getActionMasked();
        // For ACTION_POINTER_DOWN this reads the pointer that just went down; for moves the index
        // is 0.
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);
        if(MotionEvent.ACTION_DOWN == action)
        {
            // Each move is computed from these snapshots plus the total distance since touch-down,
            // not stepwise, so small errors do not build up.
            if(scrollParent != null)
                scrollParent.requestDisallowInterceptTouchEvent(true);
            touchMode = 1;
            touchDownX = x;
            touchDownY = y;
            savedMatrix.set(matrix);
            savedRect.set(cropRect);
            activeHandleId = findHandleAt(x, y);
            return true;
        }
        if(MotionEvent.ACTION_POINTER_DOWN == action)
        {
            // Re-snapshots the matrix so the pinch starts from any drag already applied;
            // activeHandleId and savedRect are left as set on touch-down.
            touchMode = 2;
            pinchDistance = getPointerSpacing(event);
            savedMatrix.set(matrix);
            return true;
        }
        if(MotionEvent.ACTION_MOVE == action)
        {
            if(1 == touchMode)
            {
                if(activeHandleId == 0)
                {
                    // Drag the image
                    matrix.set(savedMatrix);
                    // Only scale and matrix are needed here because a movement vector is
                    // unaffected by the center translation. The inverse turns the screen delta
                    // into bitmap units, as preTranslate works before scale and rotation. Example:
                    // scale 0.32, identity matrix, 64 px right gives preTranslate(200, 0).
                    Matrix viewMatrix = new Matrix();
                    viewMatrix.setScale(scale, scale);
                    viewMatrix.preConcat(matrix);
                    Matrix inverse = new Matrix();
                    viewMatrix.invert(inverse);
                    float delta[] = new float[2];
                    delta[0] = x - touchDownX;
                    delta[1] = y - touchDownY;
                    inverse.mapVectors(delta);
                    matrix.preTranslate(delta[0], delta[1]);
                } else
                if(activeHandleId >= 1001 && activeHandleId <= 1008)
                {
                    // Drag an edge or corner of the crop area
                    float minHeight = 40F;
                    // The minimum is 40 px on the shorter side; in mode 0 the other minimum
                    // follows the saved ratio. Example: saved 960x480 gives minWidth 960*40/480 =
                    // 80 and minHeight 40.
                    float minWidth = 40F;
                    if(areaMode == 0)
                        if(savedRect.width() / savedRect.height() < 1.0F)
                            minHeight = (40F / savedRect.width()) * savedRect.height();
                        else
                            minWidth = (savedRect.width() * 40F) / savedRect.height();
                    // Each move restarts from the touch-down rect, then applies the whole finger
                    // delta to the dragged side.
                    cropRect.set(savedRect);
                    if(activeHandleId == 1001 || activeHandleId == 1003)
                    {
                        if(activeHandleId == 1001)
                        {
                            cropRect.left = cropRect.left + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.left = cropRect.right - minWidth;
                        } else
                        if(activeHandleId == 1003)
                        {
                            cropRect.right = cropRect.right + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.right = cropRect.left + minWidth;
                        }
                        // With a locked ratio the height follows the new width and the change is
                        // split between top and bottom, keeping the vertical center. Example:
                        // 960x960 with left dragged +96 gives width 864, so top moves down 48 and
                        // bottom up 48.
                        if(areaMode == 0)
                        {
                            float newHeight = (cropRect.width() / savedRect.width()) * savedRect.height();
                            cropRect.top = cropRect.top + (savedRect.height() - newHeight) / 2.0F;
                            cropRect.bottom = cropRect.bottom - (savedRect.height() - newHeight) / 2.0F;
                        }
                    } else
                    if(activeHandleId == 1002 || activeHandleId == 1004)
                    {
                        if(activeHandleId == 1002)
                        {
                            cropRect.top = cropRect.top + (y - touchDownY);
                            if(cropRect.height() < minHeight)
                                cropRect.top = cropRect.bottom - minHeight;
                        } else
                        if(activeHandleId == 1004)
                        {
                            cropRect.bottom = cropRect.bottom + (y - touchDownY);
                            if(cropRect.height() < minHeight)
                                cropRect.bottom = cropRect.top + minHeight;
                        }
                        // Same as the edge case above with the axes swapped: the width follows the
                        // height around the horizontal center.
                        if(areaMode == 0)
                        {
                            float newWidth = (cropRect.height() / savedRect.height()) * savedRect.width();
                            cropRect.left = cropRect.left + (savedRect.width() - newWidth) / 2.0F;
                            cropRect.right = cropRect.right - (savedRect.width() - newWidth) / 2.0F;
                        }
                    } else
                    if(activeHandleId == 1005 || activeHandleId == 1006)
                    {
                        if(activeHandleId == 1005)
                        {
                            cropRect.left = cropRect.left + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.left = cropRect.right - minWidth;
                        } else
                        if(activeHandleId == 1006)
                        {
                            cropRect.right = cropRect.right + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.right = cropRect.left + minWidth;
                        }
                        // With a locked ratio the bottom stays put and only the top follows the
                        // width; otherwise the top tracks the finger's vertical movement on its
                        // own.
                        if(areaMode == 0)
                        {
                            float newHeight = cropRect.width() / savedRect.width() * savedRect.height();
                            cropRect.top = cropRect.top + (savedRect.height() - newHeight);
                        } else
                        {
                            cropRect.top = cropRect.top + (y - touchDownY);
                            if(cropRect.height() < minHeight)
                                cropRect.top = cropRect.bottom - minHeight;
                        }
                    } else
                    if(activeHandleId == 1007 || activeHandleId == 1008)
                    {
                        if(activeHandleId == 1007)
                        {
                            cropRect.left = cropRect.left + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.left = cropRect.right - minWidth;
                        } else
                        if(activeHandleId == 1008)
                        {
                            cropRect.right = cropRect.right + (x - touchDownX);
                            if(cropRect.width() < minWidth)
                                cropRect.right = cropRect.left + minWidth;
                        }
                        // Bottom corners mirror the top ones: the top stays put and the bottom
                        // moves.
                        if(areaMode == 0)
                        {
                            float newHeight = cropRect.width() / savedRect.width() * savedRect.height();
                            cropRect.bottom = cropRect.bottom + (newHeight - savedRect.height());
                        } else
                        {
                            cropRect.bottom = cropRect.bottom + (y - touchDownY);
                            if(cropRect.height() < minHeight)
                                cropRect.bottom = cropRect.top + minHeight;
                        }
                    }
                    // Keeps handles attached to the resized rect while dragging.
                    updateHandleBounds();
                }
            } else
            if(2 == touchMode)
            {
                // Pinch zoom
                matrix.set(savedMatrix);
                // The ratio is taken against the distance at ACTION_POINTER_DOWN; pre-scaling
                // zooms about the bitmap's center, not about the fingers.
                float pinchScale = getPointerSpacing(event) / pinchDistance;
                matrix.preScale(pinchScale, pinchScale);
            }
            invalidate();
            return true;
        }
        // Any other action is consumed without changing state.
        if(MotionEvent.ACTION_UP != action && MotionEvent.ACTION_CANCEL != action && MotionEvent.ACTION_POINTER_UP != action)
            return true;
        if(scrollParent != null)
            scrollParent.requestDisallowInterceptTouchEvent(false);
        // ACTION_POINTER_UP ends a pinch here but runs no correction; later moves of the remaining
        // finger do nothing until the final up.
        touchMode = 0;
        savedMatrix.reset();
        if(MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
        {
            if(activeHandleId == 0)
            {
                requestCorrect(true);
            } else
            if(activeHandleId >= 1001 && activeHandleId <= 1008)
            {
                // Fit the resized crop area back into the view and move the image along with it
                areaRatio = cropRect.width() / cropRect.height();
                RectF fitRect = computeCropRect(areaRatio);
                // Scale that grows the resized crop rect back to the fitted size. Example: 864x864
                // refitted to 960x960 gives 1.111.
                float factor = Math.min(fitRect.width() / cropRect.width(), fitRect.height() / cropRect.height());
                // In mode 0 the ratio is unchanged, so fitRect equals savedRect when that was a
                // centered fitted rect. Scaling about the side or corner opposite the dragged
                // handle keeps that side fixed while the content under the shrunken area grows to
                // the full rect. Pivots are screen offsets from the view center divided by scale,
                // since postScale acts after matrix but before canvas.scale(scale).
                if(areaMode == 0)
                {
                    int handleId = activeHandleId;
                    if(1001 == handleId)
                        matrix.postScale(factor, factor, savedRect.width() / 2.0F / scale, 0.0F);
                    else
                    if(1002 == handleId)
                        matrix.postScale(factor, factor, 0.0F, savedRect.height() / 2.0F / scale);
                    else
                    if(1003 == handleId)
                        matrix.postScale(factor, factor, -savedRect.width() / 2.0F / scale, 0.0F);
                    else
                    if(1004 == handleId)
                        matrix.postScale(factor, factor, 0.0F, -savedRect.height() / 2.0F / scale);
                    else
                    if(1005 == handleId)
                        matrix.postScale(factor, factor, savedRect.width() / 2.0F / scale, savedRect.height() / 2.0F / scale);
                    else
                    if(1006 == handleId)
                        matrix.postScale(factor, factor, -savedRect.width() / 2.0F / scale, savedRect.height() / 2.0F / scale);
                    else
                    if(1007 == handleId)
                        matrix.postScale(factor, factor, savedRect.width() / 2.0F / scale, -savedRect.height() / 2.0F / scale);
                    else
                    if(1008 == handleId)
                        matrix.postScale(factor, factor, -savedRect.width() / 2.0F / scale, -savedRect.height() / 2.0F / scale);
                } else
                {
                    // Resizing from one side moved the crop center by half the size change;
                    // shifting the image back by that much centers its content in the view.
                    // Example: left edge +96 moves the center 48 px right, so the image moves
                    // 48/scale units left.
                    int handleId = activeHandleId;
                    if(1001 == handleId)
                        matrix.postTranslate(-(savedRect.width() - cropRect.width()) / 2.0F / scale, 0.0F);
                    else
                    if(1002 == handleId)
                        matrix.postTranslate(0.0F, -(savedRect.height() - cropRect.height()) / 2.0F / scale);
                    else
                    if(1003 == handleId)
                        matrix.postTranslate((savedRect.width() - cropRect.width()) / 2.0F / scale, 0.0F);
                    else
                    if(1004 == handleId)
                        matrix.postTranslate(0.0F, (savedRect.height() - cropRect.height()) / 2.0F / scale);
                    else
                    if(1005 == handleId)
                        matrix.postTranslate(-(savedRect.width() - cropRect.width()) / 2.0F / scale, -(savedRect.height() - cropRect.height()) / 2.0F / scale);
                    else
                    if(1006 == handleId)
                        matrix.postTranslate((savedRect.width() - cropRect.width()) / 2.0F / scale, -(savedRect.height() - cropRect.height()) / 2.0F / scale);
                    else
                    if(1007 == handleId)
                        matrix.postTranslate(-(savedRect.width() - cropRect.width()) / 2.0F / scale, (savedRect.height() - cropRect.height()) / 2.0F / scale);
                    else
                    if(1008 == handleId)
                        matrix.postTranslate((savedRect.width() - cropRect.width()) / 2.0F / scale, (savedRect.height() - cropRect.height()) / 2.0F / scale);
                    // Enlarges about the view center so the content fills fitRect.
                    matrix.postScale(factor, factor);
                    float newScale = Math.max(fitRect.width() / (float)sourceBitmap.getWidth(), fitRect.height() / (float)sourceBitmap.getHeight());
                    if(newScale != scale)
                        scaledBitmap = ImageUtil.resizeBitmap(sourceBitmap, newScale, newScale);
                    // Folding scale / newScale into the matrix keeps newScale times matrix equal
                    // to the old product, so the image stays in place while the base scale and
                    // scaled copy change.
                    matrix.postScale(scale / newScale, scale / newScale);
                    scale = newScale;
                }
                cropRect.set(fitRect);
                updateHandleBounds();
                requestCorrect(true);
            }
        }
        return true;
    }

    /**
     * With correction off, the image can be left not covering the crop area; only a redraw
     * happens.
     */
    public void requestCorrect(boolean animated)
    {
        if(needCorrect)
        {
            correctMatrix(animated);
            return;
        } else
        {
            invalidate();
            return;
        }
    }

    /**
     * Mode 0 enables only the corners, mode 1 enables corners and edges with free resizing, mode 2
     * disables every handle; any other value is ignored. onTouchEvent also locks the ratio only in
     * mode 0.
     */
    public void setAreaMode(int mode)
    {
        if(mode != 0 && mode != 1 && mode != 2)
            return;
        areaMode = mode;
        setHandleEnabled(1001, 1 == mode);
        setHandleEnabled(1002, 1 == mode);
        setHandleEnabled(1003, 1 == mode);
        setHandleEnabled(1004, 1 == mode);
        boolean cornersEnabled;
        if(mode != 2)
            cornersEnabled = true;
        else
            cornersEnabled = false;
        setHandleEnabled(1005, cornersEnabled);
        if(mode != 2)
            cornersEnabled = true;
        else
            cornersEnabled = false;
        setHandleEnabled(1006, cornersEnabled);
        if(mode != 2)
            cornersEnabled = true;
        else
            cornersEnabled = false;
        setHandleEnabled(1007, cornersEnabled);
        if(mode != 2)
            cornersEnabled = true;
        else
            cornersEnabled = false;
        setHandleEnabled(1008, cornersEnabled);
        invalidate();
    }

    public void setAreaRatio(float ratio)
    {
        if(ratio <= 0.0F)
        {
            return;
        } else
        {
            areaRatio = ratio;
            // The new ratio takes effect in onLayout, which rebuilds the crop rect, base scale and
            // scaled copy.
            requestLayout();
            return;
        }
    }

    public void setBitmap(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            return;
        } else
        {
            sourceBitmap = bitmap;
            // Clears any zoom, pan and rotation from the previous image; the crop rect and scaled
            // copy are rebuilt on the next layout.
            matrix.reset();
            requestLayout();
            return;
        }
    }

    public void setAreaPadding(float top, float bottom, float left, float right)
    {
        paddingTop = top;
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;
        // Padding only shrinks the crop rect computed by computeCropRect; it is still centered in
        // the view.
        requestLayout();
    }

    /**
     * This ScrollView is told not to intercept touches from touch-down until the gesture ends, so
     * drags and pinches are not taken as scrolling.
     */
    public void setDisallowTouchScrollView(ScrollView scrollView)
    {
        scrollParent = scrollView;
    }

    public void setMatrix(Matrix newMatrix)
    {
        if(newMatrix == null)
        {
            return;
        } else
        {
            // Keeps the caller's object rather than a copy, so later changes on either side affect
            // the other; rotation comes from index 4 of the array MatrixUtils.decompose returns.
            matrix = newMatrix;
            rotation = MatrixUtils.decompose(matrix)[4];
            requestLayout();
            return;
        }
    }

    public void setNeedCorrect(boolean enabled)
    {
        // Only affects later requestCorrect calls, not a correction already running.
        needCorrect = enabled;
    }

    public void setRotate(float degrees)
    {
        // Rotating by the difference makes degrees an absolute angle about the bitmap's center.
        // The stored value is normalized for inputs from -360 up: -90 becomes 270, 450 becomes 90.
        matrix.preRotate(degrees - rotation);
        rotation = (degrees + 360F) % 360F;
        invalidate();
    }

    /**
     * Extra scale and shift for the running correction; onDraw reads them only while animator is
     * running.
     */
    private float animScale;
    private float animTranslateX;
    private float animTranslateY;
    private ValueAnimator animator;
    private int areaMode;
    private float areaRatio;
    /**
     * 0 drags the image, 1001-1008 is a handle id from findHandleAt, -1 only before the first
     * touch.
     */
    private int activeHandleId;
    private RectF cropRect;
    private List<CropHandle> handles;
    private Paint paint;
    private float paddingBottom;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float pinchDistance;
    private float rotation;
    /**
     * Base cover-fit scale from the last layout or crop refit; the matrix works in bitmap pixels
     * at this scale.
     */
    private float scale;
    private Bitmap scaledBitmap;
    private ScrollView scrollParent;
    /**
     * Image transform in bitmap-pixel units about the bitmap's center; shared by drawing, touch
     * and correction.
     */
    private Matrix matrix;
    /**
     * Crop rect and matrix as they were at touch-down; moves rebuild the live values from these.
     */
    private RectF savedRect;
    private Matrix savedMatrix;
    private Bitmap sourceBitmap;
    private float touchDownX;
    private float touchDownY;
    /**
     * 0 idle, 1 one-finger drag, 2 pinch.
     */
    private int touchMode;
    private boolean needCorrect;
}
