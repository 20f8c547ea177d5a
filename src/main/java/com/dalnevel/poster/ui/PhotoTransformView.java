/*
 * Shows a bitmap under a user-controlled transform behind a movable crop rectangle, dims
 * everything outside the rectangle, and draws drag handles on its edges and corners. Layout
 * computes the crop rectangle from areaRatio, plus a base scale that lets the bitmap cover it.
 * Touch input then pans or pinches the image by editing matrix, or resizes the crop rectangle
 * through a handle. On release, a resized rectangle is refitted to the view and matrix is adjusted
 * to keep the content, and correctBounds then scales or shifts the image, optionally animated, so
 * it covers the rectangle again. Drawing, touch and correction all use one coordinate chain: view
 * centre, then scale, then matrix, then bitmap pixels centred on the origin.
 */
package com.dalnevel.poster.ui;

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
import android.widget.ScrollView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.MatrixUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoTransformView extends View {

    private Bitmap sourceBitmap = null;
    /**
     * Lower-resolution copy of sourceBitmap at the current scale; onDraw stretches it back over a
     * source-sized rectangle, so only its pixel density matters, not its size.
     */
    private Bitmap scaledBitmap = null;
    /**
     * Base factor from bitmap pixels to view pixels, chosen so the untransformed bitmap covers
     * cropRect; matrix works in unscaled bitmap units on top of it.
     */
    private float scale = 1.0f;
    /**
     * Angle in degrees kept in step with matrix, so setRotate can apply only the difference.
     */
    private float rotation = 0.0f;

    /**
     * User transform in bitmap units with the bitmap centre at the origin; pans, pinches,
     * rotations and corrections all edit it.
     */
    private Matrix matrix = null;
    /**
     * Width over height of the crop rectangle; values at or below zero make onLayout skip all
     * setup.
     */
    private float areaRatio = 1.0f;
    /**
     * Crop rectangle in view pixels; the handles, the clear hole in the shade and correctBounds
     * all read it.
     */
    private RectF cropRect = null;

    /**
     * Extra space reserved on each side when fitting the crop rectangle; these are separate from
     * the View's own padding.
     */
    private float paddingTop = 0.0f;
    private float paddingBottom = 0.0f;
    private float paddingLeft = 0.0f;
    private float paddingRight = 0.0f;

    private int areaMode = MODE_KEEP_RATIO;

    // corner handles only, the crop area keeps its ratio
    private static final int MODE_KEEP_RATIO = 0;
    // all handles, the crop area is resized freely
    private static final int MODE_FREE = 1;
    // no handles
    private static final int MODE_FIXED = 2;

    /**
     * When false, layouts and releases only redraw, so the image may leave gaps inside the crop
     * rectangle.
     */
    private boolean needCorrect = true;

    /**
     * Correction applied on top of matrix only while animator runs; the end listener folds the
     * final values into matrix.
     */
    private float animScale = 1.0f;
    private float animTranslateX = 1.0f;
    private float animTranslateY = 1.0f;
    private ValueAnimator animator = null;

    /**
     * Handle id hit at touch-down, or 0 when the touch began on the image and should pan it.
     */
    private int activeHandle = -1;
    private int touchState = 0;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_TRANSLATE = 1;
    private static final int TOUCH_SCALE = 2;

    private float touchDownX = 0f;
    private float touchDownY = 0f;

    /**
     * Finger spacing at the second pointer-down; the pinch factor is the current spacing divided
     * by this.
     */
    private float zoomStartDistance = 1f;
    /**
     * Snapshots taken at touch-down; every move restarts from them, so deltas are measured from
     * the down point instead of accumulating per event.
     */
    private Matrix matrixBackup = null;
    private RectF cropRectBackup = null;

    /**
     * Ancestor told not to intercept touches during a gesture, so drags inside this view don't
     * scroll it.
     */
    private ScrollView scrollParent = null;

    private static final int HANDLE_LEFT = 1001;
    private static final int HANDLE_TOP = 1002;
    private static final int HANDLE_RIGHT = 1003;
    private static final int HANDLE_BOTTOM = 1004;
    private static final int HANDLE_TOP_LEFT = 1005;
    private static final int HANDLE_TOP_RIGHT = 1006;
    private static final int HANDLE_BOTTOM_LEFT = 1007;
    private static final int HANDLE_BOTTOM_RIGHT = 1008;

    /**
     * Order matters: hitTestHandle returns the first match, and the constructor adds the corners
     * before the edges.
     */
    private List<ControlHandle> handles;

    private Paint paint;

    /**
     * Drag handle anchored by gravity to a side or corner of the crop rectangle; its bounds are
     * recomputed whenever the rectangle changes.
     */
    public class ControlHandle {

        public int width;
        public int height;
        public Drawable drawable;
        public Rect bounds;

        public int gravity;

        /**
         * Pixel shift subtracted from the anchored centre, so negative values move the handle
         * right or down.
         */
        public int[] offset;

        public int id;

        public boolean visible;

        public ControlHandle(int width, int height, Drawable drawable,  int gravity, int id) {
            this.width = width;
            this.height = height;
            this.drawable = drawable;
            this.gravity = gravity;
            this.offset = new int[] {
                    0, 0
            };
            this.id = id;
            this.visible = true;
        }

        public void setOffset (int x, int y) {
            this.offset[0] = x;
            this.offset[1] = y;
        }

        /**
         * Centres a width by height box on the anchor point picked by gravity, then subtracts
         * offset. Example: a top-left anchor at (100,100), size 102 and offset (-38,-38) give left
         * 100-51+38 = 87 and right 100+51+38 = 189, so the handle sits mostly inside the
         * rectangle. Odd sizes lose a pixel to integer halving, so 99 becomes 98 wide.
         */
        public Rect computeBounds (Rect parentRect) {
            int cx = 0;
            int cy = 0;

            // Any horizontal gravity other than left or right, such as CENTER_HORIZONTAL, falls to
            // the centre.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    cx = parentRect.left;
                    break;
                case Gravity.RIGHT:
                    cx = parentRect.right;
                    break;
                default:
                    cx = parentRect.centerX();
                    break;
            }

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    cy = parentRect.top;
                    break;
                case Gravity.BOTTOM:
                    cy = parentRect.bottom;
                    break;
                default:
                    cy = parentRect.centerY();
                    break;
            }

            return new Rect(cx - width / 2 - offset[0], cy - height / 2 - offset[1], cx + width / 2 - offset[0], cy + height / 2 - offset[1]);
        }
    }

    public PhotoTransformView (Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PhotoTransformView (Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        matrix = new Matrix();
        matrixBackup = new Matrix();
        cropRect = new RectF();
        cropRectBackup = new RectF();

        // Corner offsets push each corner handle diagonally toward the inside of the rectangle;
        // edge handles stay centred on their side.
        addHandle(102, 102, R.drawable.ic_transform_lt, Gravity.TOP | Gravity.LEFT, new int[] {
                -38, -38
        }, HANDLE_TOP_LEFT);

        addHandle(102, 102, R.drawable.ic_transform_lb, Gravity.BOTTOM | Gravity.LEFT, new int[] {
                -38, 38
        }, HANDLE_BOTTOM_LEFT);

        addHandle(102, 102, R.drawable.ic_transform_rt, Gravity.TOP | Gravity.RIGHT, new int[] {
                38, -38
        }, HANDLE_TOP_RIGHT);

        addHandle(102, 102, R.drawable.ic_transform_rb, Gravity.BOTTOM | Gravity.RIGHT, new int[] {
                38, 38
        }, HANDLE_BOTTOM_RIGHT);

        addHandle(99, 24, R.drawable.ic_transform_tb, Gravity.TOP | Gravity.CENTER_HORIZONTAL, null, HANDLE_TOP);

        addHandle(24, 99, R.drawable.ic_transform_lr, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, HANDLE_LEFT);

        addHandle(99, 24, R.drawable.ic_transform_tb, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null, HANDLE_BOTTOM);

        addHandle(24, 99, R.drawable.ic_transform_lr, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, HANDLE_RIGHT);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Every handle is created visible; this call hides the edge handles for the initial mode.
        setAreaMode(MODE_KEEP_RATIO);

    }


    /**
     * The list has no initializer, so the first call creates it.
     */
    private void addHandle (int width, int height, int drawableRes, int gravity, int[] offset, int id) {
        if (handles == null) {
            this.handles = new ArrayList<>();
        }

        PhotoTransformView.ControlHandle handle = new PhotoTransformView.ControlHandle(width, height, getContext().getResources().getDrawable(drawableRes), gravity, id);
        if (offset != null) {
            handle.setOffset(offset[0], offset[1]);
        }

        handles.add(handle);
    }

    /**
     * Only computeDisplayRect reads these values; the relayout recomputes the crop rectangle with
     * the new space.
     */
    public void setInsets (float top, float bottom, float left, float right) {
        paddingTop = top;
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;

        requestLayout();
    }

    public void setNeedCorrect (boolean need) {
        needCorrect = need;
    }

    /**
     * Called after layout and after a gesture is released; routes to correctBounds unless
     * corrections are switched off.
     */
    public void applyCorrection (boolean animate) {
        if (needCorrect) {
            correctBounds(animate);
        } else {
            invalidate();
        }
    }

    /**
     * Null is ignored. The matrix is reset and a layout requested so onLayout rebuilds cropRect,
     * scale and scaledBitmap for the new image.
     */
    public void setBitmap (Bitmap bitmap) {
        if (bitmap == null){
            return;
        }
        sourceBitmap = bitmap;
        matrix.reset();
        requestLayout();
    }

    public Bitmap getBitmap () {
        return sourceBitmap;
    }

    /**
     * Keeps the passed object itself, so later gestures mutate the caller's matrix. Rotation is
     * reread through MatrixUtil.decompose so later setRotate deltas start from this matrix.
     */
    public void setMatrix(Matrix value) {
        if (value == null) {
            return;
        }

        matrix = value;
        rotation = MatrixUtil.decompose(value)[4];

        requestLayout();
    }

    /**
     * Overrides View.getMatrix to return the live crop transform instead of the view's own
     * transform.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void setDisallowTouchScrollView (ScrollView parent) {
        scrollParent = parent;
    }

    public void setAreaRatio (float value) {
        areaRatio = value;
        requestLayout();
    }

    public float getAreaRatio () {
        return areaRatio;
    }

    public float getRotate() {
        return rotation;
    }

    /**
     * Rotates about the bitmap centre by the difference from the stored angle, then stores the
     * angle normalised to 0..360 for inputs above -360. Example: from rotation 0, setRotate(-90)
     * pre-rotates by -90 and stores 270; a later setRotate(0) pre-rotates by -270, which is the
     * same turn back.
     */
    public void setRotate(float value) {
        matrix.preRotate(value - rotation);
        rotation = (value + 360) % 360;
        invalidate();
    }

    /**
     * Unknown modes are ignored. Edge handles show only in free mode; corner handles show in every
     * mode except fixed.
     */
    public void setAreaMode (int mode) {
        if (MODE_KEEP_RATIO != mode && MODE_FREE != mode && MODE_FIXED != mode) {
            return;
        }
        areaMode = mode;

        setHandleVisible(HANDLE_LEFT, MODE_FREE == mode);
        setHandleVisible(HANDLE_TOP, MODE_FREE == mode);
        setHandleVisible(HANDLE_RIGHT, MODE_FREE == mode);
        setHandleVisible(HANDLE_BOTTOM, MODE_FREE == mode);
        setHandleVisible(HANDLE_TOP_LEFT, MODE_FIXED != mode);
        setHandleVisible(HANDLE_TOP_RIGHT, MODE_FIXED != mode);
        setHandleVisible(HANDLE_BOTTOM_LEFT, MODE_FIXED != mode);
        setHandleVisible(HANDLE_BOTTOM_RIGHT, MODE_FIXED != mode);

        invalidate();
    }

    public int getAreaMode () {
        return areaMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onLayout has produced scaledBitmap and a non-empty crop
        // rectangle.
        if (sourceBitmap == null || scaledBitmap == null) {
            return;
        }

        if (cropRect == null || cropRect.isEmpty()) {
            return;
        }

        canvas.save();

        // 1. apply user-defined matrix
        canvas.translate(getWidth() / 2.0f, getHeight() / 2.0f);
        // correctBounds builds and inverts this same chain, and panning inverts its scale and
        // matrix part, so changing the order breaks both.
        canvas.scale(scale, scale);
        canvas.concat(matrix);

        // 2. apply the running correction animation
        if (animator != null && animator.isRunning()) {
            // Same order as matrix.preScale then preTranslate in correctBounds, so the final
            // animated frame matches the committed matrix.
            canvas.scale(animScale, animScale);
            canvas.translate(animTranslateX, animTranslateY);
        }

        // 3. draw the bitmap
        Rect src  = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        // The destination keeps the source dimensions centred on the origin, so matrix works in
        // source pixels whatever the resolution of scaledBitmap.
        Rect dest = new Rect(-sourceBitmap.getWidth() / 2, -sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        canvas.drawBitmap(scaledBitmap, src, dest, paint);

        canvas.restore();

        // 4. draw the shades
        int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        // The shade sits in its own layer, so the XOR rectangle below clears only the shade and
        // leaves the image under it intact.
        canvas.drawColor(Color.parseColor("#CC000000"));

        // XOR of the opaque paint over the opaque shade gives transparent pixels, cutting a hole
        // where cropRect is. The mode is removed right after because paint is reused for the
        // bitmap and for the next layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(cropRect, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(saved);

        if (handles != null) {
            for (ControlHandle handle : handles) {
                // Handles with no bounds yet, an empty box, or hidden by the area mode are
                // skipped.
                if (handle.drawable != null && handle.bounds != null && !handle.bounds.isEmpty() && handle.visible) {
                    handle.drawable.setBounds(handle.bounds);
                    handle.drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass and rebuilds cropRect from areaRatio, so a user-resized
        // rectangle is replaced by the fitted one.
        if (areaRatio <= 0 || sourceBitmap == null) {
            return;
        }

        cropRect = computeDisplayRect(areaRatio);

        // The larger of the two ratios lets the untransformed bitmap cover the rectangle in both
        // directions. Example: an 800 by 800 rectangle over a 1600 by 1200 bitmap gives max(0.5,
        // 0.667) = 0.667, so the bitmap shows at about 1067 by 800.
        float fixScale = Math.max(cropRect.width() / sourceBitmap.getWidth(), cropRect.height() / sourceBitmap.getHeight());
        scale = fixScale;
        scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, scale, scale);

        updateHandleRects();

        applyCorrection(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are refused while a correction animates, so matrix isn't edited under it;
        // returning false on a down event also drops the rest of that gesture.
        if (animator != null && animator.isRunning()) {
            return false;
        }

        int action = event.getActionMasked();
        // Coordinates of the pointer that caused this action; for moves the index is 0, the first
        // pointer.
        int index = event.getActionIndex();

        float x = event.getX(index);
        float y = event.getY(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (scrollParent != null) {
                    scrollParent.requestDisallowInterceptTouchEvent(true);
                }
                touchState = TOUCH_TRANSLATE;
                touchDownX = x;
                touchDownY = y;
                matrixBackup.set(matrix);
                cropRectBackup.set(cropRect);

                // Returns 0 when no visible handle is hit, which selects panning.
                activeHandle = hitTestHandle(x, y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinching, measured from the matrix as it is at this
                // moment.
                touchState = TOUCH_SCALE;
                zoomStartDistance = pointerDistance(event);
                matrixBackup.set(matrix);
                break;

            case MotionEvent.ACTION_MOVE:
                if (TOUCH_TRANSLATE == touchState) {
                    if (activeHandle == 0) {
                        // To pan, restore the down-time matrix, then convert the total finger
                        // movement from view pixels into bitmap units through the inverse of scale
                        // times matrix. mapVectors ignores translation, so only rotation and zoom
                        // change the delta, and the image follows the finger at any angle or zoom.
                        matrix.set(matrixBackup);

                        Matrix temp = new Matrix();
                        temp.setScale(scale, scale);
                        temp.preConcat(matrix);

                        Matrix invert = new Matrix();
                        temp.invert(invert);

                        float[] points = new float[] { x - touchDownX, y - touchDownY};
                        invert.mapVectors(points);
                        matrix.preTranslate(points[0], points[1]);
                    } else if (activeHandle >= HANDLE_LEFT && activeHandle <= HANDLE_BOTTOM_RIGHT) {
                        // Minimum crop size in view pixels. In keep-ratio mode the shorter side
                        // gets 40 and the other side follows the ratio, so a 300 by 200 rectangle
                        // gives minWidth 60 and minHeight 40.
                        float minWidth = 40;
                        float minHeight = 40;
                        if (areaMode == MODE_KEEP_RATIO){
                            float minRatio = cropRectBackup.width() / cropRectBackup.height();
                            if (minRatio < 1){
                                minHeight = minWidth / cropRectBackup.width() * cropRectBackup.height();
                            } else {
                                minWidth = minHeight * cropRectBackup.width() / cropRectBackup.height();
                            }
                        }

                        // Every move is recomputed from the touch-down rectangle using the total
                        // delta.
                        cropRect.set(cropRectBackup);

                        if (HANDLE_LEFT == activeHandle || HANDLE_RIGHT == activeHandle) {
                            if (HANDLE_LEFT == activeHandle) {
                                cropRect.left += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.left = cropRect.right - minWidth;
                                }
                            } else if (HANDLE_RIGHT == activeHandle) {
                                cropRect.right += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.right = cropRect.left + minWidth;
                                }
                            }

                            // In a keep-ratio edge drag the height change is split evenly between
                            // top and bottom, so the rectangle stays centred vertically on its old
                            // centre.
                            if (areaMode == MODE_KEEP_RATIO){
                                float height = cropRect.width() / cropRectBackup.width() * cropRectBackup.height();
                                cropRect.top += (cropRectBackup.height() - height) / 2;
                                cropRect.bottom -= (cropRectBackup.height() - height) / 2;
                            }
                        } else if (HANDLE_TOP == activeHandle || HANDLE_BOTTOM == activeHandle) {
                            if (HANDLE_TOP == activeHandle) {
                                cropRect.top += y - touchDownY;
                                if (cropRect.height() < minHeight) {
                                    cropRect.top = cropRect.bottom - minHeight;
                                }
                            } else if (HANDLE_BOTTOM == activeHandle) {
                                cropRect.bottom += y - touchDownY;
                                if (cropRect.height() < minHeight) {
                                    cropRect.bottom = cropRect.top + minHeight;
                                }
                            }

                            if (areaMode == MODE_KEEP_RATIO){
                                float width = cropRect.height() / cropRectBackup.height() * cropRectBackup.width();
                                cropRect.left += (cropRectBackup.width() - width) / 2;
                                cropRect.right -= (cropRectBackup.width() - width) / 2;
                            }
                        } else if (HANDLE_TOP_LEFT == activeHandle || HANDLE_TOP_RIGHT == activeHandle) {
                            if (HANDLE_TOP_LEFT == activeHandle) {
                                cropRect.left += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.left = cropRect.right - minWidth;
                                }
                            } else if (HANDLE_TOP_RIGHT == activeHandle) {
                                cropRect.right += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.right = cropRect.left + minWidth;
                                }
                            }

                            // In keep-ratio mode the top moves by the full height change, which
                            // keeps the bottom edge and so the opposite corner fixed; free mode
                            // moves the top by the finger's vertical delta.
                            if (areaMode == MODE_KEEP_RATIO){
                                float height = cropRect.width() / cropRectBackup.width() * cropRectBackup.height();
                                cropRect.top += cropRectBackup.height() - height;
                            }else{
                                cropRect.top += y - touchDownY;
                                if (cropRect.height() < minHeight) {
                                    cropRect.top = cropRect.bottom - minHeight;
                                }
                            }
                        } else if (HANDLE_BOTTOM_LEFT == activeHandle || HANDLE_BOTTOM_RIGHT == activeHandle) {
                            if (HANDLE_BOTTOM_LEFT == activeHandle) {
                                cropRect.left += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.left = cropRect.right - minWidth;
                                }
                            } else if (HANDLE_BOTTOM_RIGHT == activeHandle) {
                                cropRect.right += x - touchDownX;
                                if (cropRect.width() < minWidth) {
                                    cropRect.right = cropRect.left + minWidth;
                                }
                            }

                            // Mirrors the top-corner case: the bottom edge moves and the top stays
                            // put.
                            if (areaMode == MODE_KEEP_RATIO){
                                float height = cropRect.width() / cropRectBackup.width() * cropRectBackup.height();
                                cropRect.bottom += height - cropRectBackup.height();
                            }else{
                                cropRect.bottom += y - touchDownY;
                                if (cropRect.height() < minHeight) {
                                    cropRect.bottom = cropRect.top + minHeight;
                                }
                            }
                        }

                        // Handles follow the rectangle on every move, so hit tests and drawing use
                        // the new positions.
                        updateHandleRects();
                    }
                } else if (TOUCH_SCALE == touchState) {
                    matrix.set(matrixBackup);

                    // Scales about the bitmap centre, the origin of matrix's input space. Example:
                    // fingers 200 px apart at pointer-down and 300 px now give s = 1.5.
                    float s = pointerDistance(event) / zoomStartDistance;
                    matrix.preScale(s, s);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so after a pinch the remaining finger no longer
            // pans.
            case MotionEvent.ACTION_POINTER_UP:
                if (scrollParent != null) {
                    scrollParent.requestDisallowInterceptTouchEvent(false);
                }

                touchState = TOUCH_NONE;
                matrixBackup.reset();

                // Only the final up or a cancel triggers correction; a pointer-up alone does not.
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    if (activeHandle == 0) {
                        applyCorrection(true);
                    } else if (activeHandle >= HANDLE_LEFT && activeHandle <= HANDLE_BOTTOM_RIGHT) {
                        // Adopts the dragged rectangle's ratio as areaRatio and fits a rectangle
                        // of that ratio to the view; zoomRatio is how much the dragged rectangle
                        // must grow to fill it.
                        RectF newRect = computeDisplayRect(areaRatio = cropRect.width() / cropRect.height());
                        float zoomRatio = Math.min(newRect.width() / cropRect.width(), newRect.height() / cropRect.height());

                        if (areaMode == MODE_KEEP_RATIO){
                            // scale around the side opposite to the dragged handle
                            if (HANDLE_LEFT == activeHandle) {
                                // Pivots are in matrix output units, that is, offsets from the
                                // view centre divided by scale, so width / 2 / scale is the right
                                // edge of the touch-down rectangle.
                                matrix.postScale(zoomRatio, zoomRatio, cropRectBackup.width() / 2 / scale, 0);
                            } else if (HANDLE_TOP == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, 0, cropRectBackup.height() / 2 / scale);
                            } else if (HANDLE_RIGHT == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, -cropRectBackup.width() / 2 / scale, 0);
                            } else if (HANDLE_BOTTOM == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, 0, -cropRectBackup.height() / 2 / scale);
                            } else if (HANDLE_TOP_LEFT == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, cropRectBackup.width() / 2 / scale, cropRectBackup.height() / 2 / scale);
                            } else if (HANDLE_TOP_RIGHT == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, -cropRectBackup.width() / 2 / scale, cropRectBackup.height() / 2 / scale);
                            } else if (HANDLE_BOTTOM_LEFT == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, cropRectBackup.width() / 2 / scale, -cropRectBackup.height() / 2 / scale);
                            } else if (HANDLE_BOTTOM_RIGHT == activeHandle) {
                                matrix.postScale(zoomRatio, zoomRatio, -cropRectBackup.width() / 2 / scale, -cropRectBackup.height() / 2 / scale );
                            }
                        }else{
                            // Free mode shifts the image by half the size change, so the content
                            // at the dragged rectangle's centre moves to the view centre, where
                            // newRect is centred. Example: dragging the left edge 100 px inward
                            // moves the centre 50 px right, so the image moves 50 / scale units
                            // left.
                            if (HANDLE_LEFT == activeHandle) {
                                matrix.postTranslate(-(cropRectBackup.width() - cropRect.width()) / 2 / scale, 0);
                            } else if (HANDLE_TOP == activeHandle) {
                                matrix.postTranslate(0,-(cropRectBackup.height() - cropRect.height())/2/scale);
                            } else if (HANDLE_RIGHT == activeHandle) {
                                matrix.postTranslate((cropRectBackup.width() - cropRect.width()) / 2 / scale, 0);
                            } else if (HANDLE_BOTTOM == activeHandle) {
                                matrix.postTranslate(0, (cropRectBackup.height() - cropRect.height()) / 2 / scale);
                            } else if (HANDLE_TOP_LEFT == activeHandle) {
                                matrix.postTranslate(-(cropRectBackup.width() - cropRect.width()) / 2 / scale, -(cropRectBackup.height() - cropRect.height()) / 2 / scale);
                            } else if (HANDLE_TOP_RIGHT == activeHandle) {
                                matrix.postTranslate((cropRectBackup.width() - cropRect.width()) / 2 / scale, -(cropRectBackup.height() - cropRect.height()) / 2 / scale);
                            } else if (HANDLE_BOTTOM_LEFT == activeHandle) {
                                matrix.postTranslate(-(cropRectBackup.width() - cropRect.width()) / 2 / scale, (cropRectBackup.height() - cropRect.height()) / 2 / scale);
                            } else if (HANDLE_BOTTOM_RIGHT == activeHandle) {
                                matrix.postTranslate((cropRectBackup.width() - cropRect.width()) / 2 / scale, (cropRectBackup.height() - cropRect.height()) / 2 / scale );
                            }

                            // Zooms about the view centre, so the content fills newRect the way it
                            // filled the dragged rectangle.
                            matrix.postScale(zoomRatio, zoomRatio);

                            // Base scale for the new rectangle, computed as in onLayout; the
                            // bitmap copy is rebuilt only when it changes.
                            float newscale = Math.max(newRect.width() / sourceBitmap.getWidth(), newRect.height() / sourceBitmap.getHeight());
                            if (newscale != scale){
                                scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, newscale, newscale);
                            }

                            // Compensates for replacing scale with newscale: newscale times
                            // scale/newscale times matrix equals the old on-screen transform, so
                            // the picture doesn't jump.
                            matrix.postScale(scale / newscale, scale / newscale);
                            scale = newscale;
                        }


                        // The crop rectangle snaps to the fitted one; correction then fills any
                        // gap the resize left.
                        cropRect.set(newRect);
                        updateHandleRects();

                        applyCorrection(true);
                    }
                }
                break;
        }

        // Every event is consumed except those refused during an animation.
        return true;
    }

    /**
     * Makes the image cover cropRect by adding a zoom of at least 1 and a shift to matrix, both in
     * bitmap units.
     */
    private void correctBounds (boolean animate) {
        if (sourceBitmap == null) {
            return;
        }

        if (cropRect == null || cropRect.isEmpty()) {
            return;
        }

        // Same chain as onDraw, inverted to express cropRect in bitmap units centred on the
        // bitmap; mapRect returns the bounding box of the mapped rectangle, which is what gets
        // checked under rotation.
        Matrix m = new Matrix();
        m.setTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
        m.preScale(scale, scale);
        m.preConcat(matrix);

        Matrix invert = new Matrix();
        m.invert(invert);

        RectF rect = new RectF(cropRect);
        invert.mapRect(rect);

        // Zoom needed when the mapped rectangle is larger than the bitmap on either axis; 1 means
        // no zoom. Example: a 2000 by 900 mapped rectangle over a 1600 by 1200 bitmap gives 1.25.
        final float fitScale = Math.max(1, Math.max(rect.width() / sourceBitmap.getWidth(), rect.height() / sourceBitmap.getHeight()));
        if (fitScale > 1) {
            // Dividing by fitScale gives the rectangle as it will map after
            // matrix.preScale(fitScale).
            rect.set( rect.left / fitScale, rect.top / fitScale, rect.right / fitScale, rect.bottom / fitScale );
        }

        float cx = 0.0f;
        float cy = 0.0f;

        // Overshoot past the bitmap's half extent on each axis. Example: with width 1600, a left
        // of -900 gives cx = -100, and preTranslate(-100) then maps that left to -800, the bitmap
        // edge. One side per axis is enough because after fitScale the rectangle is no larger than
        // the bitmap.
        if (rect.left < -sourceBitmap.getWidth()/2.0f) {
            cx = rect.left + sourceBitmap.getWidth()/2.0f;
        } else if (rect.right > sourceBitmap.getWidth()/2.0f) {
            cx = rect.right - sourceBitmap.getWidth()/2.0f;
        }

        if (rect.top < -sourceBitmap.getHeight()/2.0f) {
            cy = rect.top + sourceBitmap.getHeight()/2.0f;
        } else if (rect.bottom > sourceBitmap.getHeight()/2.0f) {
            cy = rect.bottom - sourceBitmap.getHeight() / 2.0f;
        }

        // Already covered, so only a redraw is needed.
        if (!(fitScale > 1.0f) && cx == 0.0f && cy == 0.0f) {
            invalidate();
            return;
        }

        final float shiftX = cx;
        final float shiftY = cy;

        if (animate) {
            // A 100 ms ramp; onDraw applies animScale and the fraction of the shift until the end
            // listener commits them to matrix.
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(100L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float step = (float) animation.getAnimatedValue();

                    animScale = 1.0f + (fitScale - 1.0f) * step;
                    animTranslateX = shiftX * step;
                    animTranslateY = shiftY * step;

                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared so onTouchEvent accepts gestures again and onDraw draws from matrix
                    // alone.
                    animator = null;

                    matrix.preScale(fitScale, fitScale);
                    matrix.preTranslate(shiftX, shiftY);

                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            // Immediate path: commits the same scale and shift without animating.
            animator = null;

            matrix.preScale(fitScale, fitScale);
            matrix.preTranslate(shiftX, shiftY);

            invalidate();
        }
    }

    /**
     * Each visible handle's box is grown by 5 dp per side for an easier grab. The first box in
     * list order that holds the point wins, so corners beat edges where they overlap. Returns 0
     * when none matches.
     */
    private int hitTestHandle (float x, float y) {
        int offset = DensityUtils.dp2px(5);

        if (handles != null) {
            Rect rect;
            for (ControlHandle handle : handles) {
                if (!handle.visible) {
                    continue;
                }

                rect = new Rect(handle.bounds);
                if (rect.isEmpty()) {
                    continue;
                }

                rect.inset(-offset, -offset);
                if (rect.contains((int)x, (int)y)) {
                    return handle.id;
                }
            }
        }

        return 0;
    }

    /**
     * Largest rectangle of the given ratio inside the view, less a 40 dp margin and the insets,
     * centred on the whole view. Example: with 1000 by 1400 available and ratio 1.5, 1.5 × 1400
     * exceeds 1000, so the height becomes 1000 / 1.5 ≈ 667.
     */
    private RectF computeDisplayRect (float ratio) {
        float targetWidth = getWidth() - DensityUtils.dp2px(40) - paddingLeft - paddingRight;
        float targetHeight = getHeight() - DensityUtils.dp2px(40) - paddingTop - paddingBottom;

        if (ratio * targetHeight > targetWidth) {
            targetHeight = targetWidth / ratio;
        } else {
            targetWidth = targetHeight * ratio;
        }

        return new RectF((getWidth() - targetWidth) / 2.0f, (getHeight() - targetHeight) / 2.0f,
                (getWidth() + targetWidth) / 2.0f, (getHeight() + targetHeight) / 2.0f);
    }

    /**
     * Positions every handle against the rounded crop rectangle; with an empty rectangle the old
     * bounds stay.
     */
    private void updateHandleRects () {
        if (handles == null) {
            return;
        }

        if (cropRect == null || cropRect.isEmpty()) {
            return;
        }

        Rect rect = new Rect();
        cropRect.round(rect);
        for (ControlHandle handle : handles) {
            handle.bounds = handle.computeBounds(rect);
        }
    }

    /**
     * Updates the first handle with that id; the constructor gives each handle a distinct id.
     */
    private void setHandleVisible (int id, boolean visible) {
        if (handles == null) {
            return;
        }

        for (ControlHandle handle : handles) {
            if (handle.id == id) {
                handle.visible = visible;
                break;
            }
        }
    }

    /**
     * Distance between the first two pointers; it is only called at a pointer-down or during a
     * pinch, when at least two pointers are down.
     */
    private float pointerDistance(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);

        return (float)Math.sqrt(x * x + y * y);
    }
}
