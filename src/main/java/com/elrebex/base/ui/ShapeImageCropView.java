/*
 * Shows a bitmap that the user can drag and pinch behind a darkened overlay with a shaped hole,
 * then renders the part under the hole into a new bitmap. Drawing composes a chain: move to the
 * view centre, scale by mBaseScale, apply the user matrix mImageMatrix, and, while a snap
 * animation runs, an extra scale and offset; the bitmap is drawn centred on its own origin. A crop
 * shape given to setCropPath, setRealCropPath or setFrame is fitted and centred on mRectCrop by
 * updateCropPath, and fitImage then grows or shifts the image so it covers that shape.
 * cropImageInternal rebuilds the same chain to map source pixels into the output, and scratch
 * matrices, paths and rects are shared between methods, so no method may run while another is
 * part-way through.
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
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

public class ShapeImageCropView extends View
{
    /**
     * User pan, zoom and committed snap corrections in image-local units; it sits after the centre
     * translation and mBaseScale, so a translate of 1 moves the image by mBaseScale screen pixels.
     * Callers can read and replace it through getImageMatrix, getDisplayMatrix and
     * setmImageMatrix.
     */
    public final Matrix mImageMatrix = new Matrix();
    /**
     * Pending correction worked out by fitImage: a scale factor of at least 1 plus an image-local
     * shift, which are pre-multiplied into mImageMatrix at the end of the animation or at once.
     */
    public float mTargetScale;
    /**
     * Interpolated correction for the current animation frame; onDraw applies these values only
     * while isAnimating() is true, moving from 1 and 0 toward mTargetScale and the offsets.
     */
    float mAnimScale;
    public float mOffsetX;
    public float mOffsetY;
    float mAnimOffsetX;
    float mAnimOffsetY;
    /**
     * Source image, drawn centred on the local origin so it spans minus half to plus half its size
     * on each axis.
     */
    private Bitmap mBmpImage;
    /**
     * Crop shape in its own coordinates as handed in; updateCropPath derives the on-screen copies
     * from it instead of changing it.
     */
    private Path mPathCrop;
    /**
     * Scratch bounds reused by several methods; the contents only hold meaning right after the
     * computeBounds call that fills them.
     */
    private RectF mRectfBounds = new RectF();
    private Path mPathT = new Path();
    /**
     * Screen rectangle whose centre the crop shape is placed on; it comes from the visible bounds,
     * or from the frame layout in setFrame.
     */
    private Rect mRectCrop = new Rect();

    //边框
    private Bitmap mBmpFrame;
    /**
     * On-screen rectangle of the scaled frame bitmap, centred in the view; only built when
     * setFrame receives both a frame and a path.
     */
    private Path mPathFrame;

    //Matrix
    final Matrix savedMatrix = new Matrix();
    /**
     * Scratch matrices shared by fitImage, updateCropPath, the touch handlers and
     * cropImageInternal; each use overwrites them, and cropImageInternal reads mTempMatrix again
     * after its loop, so nothing may reset it in between.
     */
    final Matrix mTempMatrix = new Matrix();
    final Matrix mInverseMatrix = new Matrix();

    //Scale
    public float mBaseScale = 1;
    /**
     * Scale applied to the crop shape around mRectCrop's centre before display; 1 means the path
     * is shown at its own size, which is what setRealCropPath sets.
     */
    private float mFitScale = 1;
    /**
     * Scale that fits the frame bitmap inside mFrameMaxWidth by mFrameMaxHeight; setFrame also
     * applies it to the crop path so path and frame stay aligned.
     */
    private float mFrameScale = 1;

    //绘制资源
    private Path mPathMaskBorder = new Path();
    /**
     * Reused by onDraw every frame so drawing allocates no rects.
     */
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private Rect mFrameSrcRect = new Rect();
    private Rect mFrameDstRect = new Rect();
    /**
     * Screen-space copies of the crop shape: mPathByMask punches the hole in drawMask and
     * mPathMaskBorder is stroked by drawBorder.
     */
    private Path mPathByMask = new Path();
    /**
     * Shared by drawMask and drawBorder, which set the style before each use; drawMask needs only
     * its alpha, because DST_OUT reads source alpha.
     */
    private Paint mMaskPaint;
    /**
     * Filtering, dithering paint for the image; cropImageInternal sets a SRC_IN transfer mode on
     * it for one draw and clears it again.
     */
    private Paint mBitmapPaint;


    public ShapeImageCropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * With rgb565 false this returns the source bitmap itself; otherwise it draws the source into
     * a new RGB_565 bitmap of the same size with dithering, dropping alpha, and cropImageInternal
     * only passes true for images without alpha.
     */
    private Bitmap copyImage(boolean rgb565)
    {
        if (!rgb565)
        {
            return mBmpImage;
        }
        Bitmap bmp = Bitmap.createBitmap(mBmpImage.getWidth(), mBmpImage.getHeight(), rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        Paint p = rgb565 ? new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG) : new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas c = new Canvas();
        c.setBitmap(bmp);
        c.drawBitmap(mBmpImage, 0, 0, p);
        return bmp;
    }

    /**
     * 更新遮罩区域
     */
    private void updateCropPath()
    {
        // Needs a laid-out view and a crop path; onSizeChanged calls this again once a real size
        // exists, so an early return here is made up later.
        if (getWidth() <= 0 || getHeight() <= 0)
        {
            return;
        }

        if (mPathCrop == null)
        {
            return;
        }

        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(Color.rgb(76, 76, 76));
        // Moves the path's bounds centre onto mRectCrop's centre, then scales by mFitScale about
        // that same centre, so the shape resizes in place. Example: bounds centre (50,50),
        // mRectCrop centre (540,960), mFitScale 2: translate by (490,910), then every point
        // doubles its distance from (540,960).
        mPathCrop.computeBounds(mRectfBounds, true);
        mTempMatrix.setTranslate(mRectCrop.centerX() - mRectfBounds.centerX(),
                mRectCrop.centerY() - mRectfBounds.centerY());
        mTempMatrix.postScale(mFitScale, mFitScale, mRectCrop.centerX(), mRectCrop.centerY());

        // Three copies of the same screen-space shape: mPathT for bounds work, the other two for
        // drawing the mask hole and the outline.
        mPathCrop.transform(mTempMatrix, mPathT);
        mPathCrop.transform(mTempMatrix, mPathByMask);
        mPathCrop.transform(mTempMatrix, mPathMaskBorder);

        mPathT.computeBounds(mRectfBounds, true);
        // Leaves the mask paint white and in fill style for the next drawMask.
        mMaskPaint.setColor(Color.WHITE);
    }

    /**
     * Returns an angle in degrees between 0 and 360 between vectors a and b, its direction set by
     * the sign of ay·bx − ax·by. The arcsine of that normalised cross term gives −90 to 90; a
     * negative dot product means the angle is past 90, so it is mirrored with 180 − degree, then
     * negatives wrap by 360. Example: a=(1,0), b=(0,1): dot 0, sine −1, asin −90, result 270. The
     * ZOOM branch only calls it with both finger spacings above 10 px.
     */
    private float calcAngle(float ax, float ay, float bx, float by)
    {
        //计算两个向量之间的夹角
        float c = ax * bx + ay * by;
        double d = Math.sqrt((bx * bx + by * by) * (ax * ax + ay * ay));
        float r = (float) (c / d);
        float sin = (float) ((ay * bx - ax * by) / Math.sqrt((bx * bx + by * by) * (ax * ax + ay * ay)));
        float angle = (float) Math.asin(sin);
        float degree = (float) Math.toDegrees(angle);
        if (r < 0)
            degree = 180 - degree;
        if (degree < 0)
            degree += 360;
        return degree;
    }

    /**
     * Gesture state captured at gesture start: first touch point, pinch midpoint and finger
     * spacing.
     */
    PointF mPointTouch = new PointF();
    PointF mPointMid = new PointF();
    float mLastSpacing = 1;

    /**
     * 0 means no gesture; DRAG follows one finger down, ZOOM a second finger landing more than 10
     * px from the first.
     */
    int mTouchMode = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Rotation in degrees kept modulo 360; mStartRotation snapshots it at each gesture start.
     */
    private float mRotation = 0;
    private float mStartRotation = 0;

    /**
     * Returns a new nine-value copy of mImageMatrix in Matrix.getValues order; passing it back to
     * setmImageMatrix restores that pan and zoom.
     */
    public float[] getImageMatrix()
    {
        float[] mCurrentValuesMatrix = new float[9];
        mImageMatrix.getValues(mCurrentValuesMatrix);
        return mCurrentValuesMatrix;
    }

    /**
     * Returns the live matrix, not a copy: a caller's changes show at the next redraw and affect
     * fitImage and cropping.
     */
    public Matrix getDisplayMatrix()
    {
        return mImageMatrix;
    }

    public void setmImageMatrix(float[] matrixValues)
    {
        mImageMatrix.setValues(matrixValues);
        invalidate();
    }

    /**
     * Fills scale with the lengths of the matrix's x and y basis vectors, so rotation leaves the
     * result unchanged. Example: a 90-degree rotation at zoom 2 has values[0]=0 and values[3]=2,
     * giving scale[0]=2. The array needs at least two entries.
     */
    public void getMatrixScale(Matrix matrix, float[] scale)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        scale[0] = (float) Math.sqrt(values[0] * values[0] + values[3] * values[3]);
        scale[1] = (float) Math.sqrt(values[4] * values[4] + values[1] * values[1]);
    }

    /**
     * Averages pointers 0 and 1, so the event must carry at least two pointers.
     */
    private void calcMidPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Stores the bitmap; when it is null or its size differs from the previous one, mBaseScale is
     * recomputed and the user matrix reset, while a same-size replacement keeps the current pan
     * and zoom.
     */
    private void applyImage(Bitmap image)
    {
        boolean sameDimensions = mBmpImage != null && image != null &&
                mBmpImage.getWidth() == image.getWidth() &&
                mBmpImage.getHeight() == image.getHeight();

        mBmpImage = image;

        if (!sameDimensions)
        {
            if (mBmpImage != null)
            {
                //计算最小支持的缩放比例
                float imageWidth = mBmpImage.getWidth();
                float imageHeight = mBmpImage.getHeight();
                // Picks the scale at which the image covers the view: a wider-aspect image is
                // sized by height. Example: a 2000×1000 image in a 1000×1000 view gives 2000·1000
                // > 1000·1000, so mBaseScale = 1 and the width overflows by 1000. Before layout
                // both view sizes are 0, the test is false and mBaseScale becomes 0.
                float viewWidth = getWidth();
                float viewHeight = getHeight();

                //图片宽度小于视图宽度，则将将短边完整的缩放显示在视图上
                if (imageWidth * viewHeight > viewWidth * imageHeight)
                {
                    mBaseScale = viewHeight / imageHeight;
                } else
                {//图片高度小于视图高度，则将将短边完整的缩放显示在视图上
                    mBaseScale = viewWidth / imageWidth;
                }
            }
            mImageMatrix.reset();
        }
    }

    /**
     * Snap animation started by fitImage(true); set back to null when it ends, and read by
     * isAnimating().
     */
    ValueAnimator mAnimator;

    /**
     * Maps the crop shape into image-local space and, if it sticks out of the image, grows and
     * shifts the image until it covers the shape, at once or through a 200 ms animation. Returns
     * without changes when the image already covers it.
     */
    private void fitImage(boolean anim)
    {
        if (null == mBmpImage || null == mPathCrop || mRectCrop == null)
        {
            return;
        }

        // Ending a running snap fires onAnimationEnd, which commits its correction into
        // mImageMatrix, so the new bounds are measured against the matrix actually shown.
        if (isAnimating())
        {
            mAnimator.end();
        }

        //计算剪切区域映射到 Image 世界中的位置
        mPathCrop.computeBounds(mRectfBounds, true);
        // map the real-path to image-coord
        mTempMatrix.setTranslate(mRectCrop.centerX() - mRectfBounds.centerX(), mRectCrop.centerY() - mRectfBounds.centerY());
        mTempMatrix.postScale(mFitScale, mFitScale, mRectCrop.centerX(), mRectCrop.centerY());
        mPathCrop.transform(mTempMatrix, mPathT);

        //图片中心点
        final float cx = mBmpImage.getWidth() * .5f;
        final float cy = mBmpImage.getHeight() * .5f;

        //计算图片与剪切区域的交集
        RectF rect = new RectF(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight());
        rect.offset(-mBmpImage.getWidth() * .5f, -mBmpImage.getHeight() * .5f);
        // map the real-image-rect to screen coord
        mTempMatrix.setTranslate(getWidth() / 2, getHeight() / 2);
        mTempMatrix.preScale(mBaseScale, mBaseScale);
        mTempMatrix.preConcat(mImageMatrix);
        mTempMatrix.invert(mInverseMatrix);
        mPathT.transform(mInverseMatrix);
        mPathT.computeBounds(mRectfBounds, true);

        Rect r = new Rect();
        mRectfBounds.roundOut(r);

        //上面图片与Crop区域的交集 是图片 下面为交集的Bounds与图片的Bounds匹配 取最大的放大比例
        float mScale = Math.max(1, Math.max(r.width() / (float) mBmpImage.getWidth(), r.height() / (float) mBmpImage.getHeight()));
        // Dividing by the factor expresses the bounds in the coordinates that exist after the
        // image is pre-scaled about its centre.
        if (mScale > 1)
        {
            mRectfBounds.set(
                    mRectfBounds.left / mScale,
                    mRectfBounds.top / mScale,
                    mRectfBounds.right / mScale,
                    mRectfBounds.bottom / mScale
            );
        }

        // Per axis only the side that sticks out is corrected, and the shift puts that image edge
        // on the crop edge. Example: half-width cx = 500 and bounds left −560 give deltaX = −60,
        // moving the image's left edge to −560.
        float deltaX = 0;
        float deltaY = 0;

        if (mRectfBounds.left < -cx)
        {
            deltaX = mRectfBounds.left + cx;
        } else if (mRectfBounds.right > cx)
        {
            deltaX = mRectfBounds.right - cx;
        }

        if (mRectfBounds.top < -cy)
        {
            deltaY = mRectfBounds.top + cy;
        } else if (mRectfBounds.bottom > cy)
        {
            deltaY = mRectfBounds.bottom - cy;
        }
        //均不需要做修正 则返回
        if ((mScale > 1) || deltaX != 0 || deltaY != 0)
        {
            mTargetScale = mScale;
            mOffsetX = deltaX;
            mOffsetY = deltaY;
        } else
        {
            return;
        }

        // The animated branch leaves mImageMatrix untouched until the end and lets onDraw add the
        // interpolated scale and offset on top; onTouchEvent drops input meanwhile.
        if (anim)
        {
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    final float t = (float) animation.getAnimatedValue();
                    // Linear blend: at t = 0.5 with target 1.2 and offset −60, the frame draws at
                    // scale 1.1 and offset −30.
                    mAnimScale = 1 + (mTargetScale - 1) * t;
                    mAnimOffsetX = mOffsetX * t;
                    mAnimOffsetY = mOffsetY * t;
                    invalidate();
                }
            });
            mAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Scale then translate, the same order as onDraw's animation step, so the last
                    // frame and the committed matrix match.
                    mImageMatrix.preScale(mTargetScale, mTargetScale);
                    mImageMatrix.preTranslate(mOffsetX, mOffsetY);
                    mAnimator = null;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
            mAnimator.start();
        } else
        {
            mImageMatrix.preScale(mTargetScale, mTargetScale);
            mImageMatrix.preTranslate(mOffsetX, mOffsetY);
            mAnimator = null;
            invalidate();
        }
    }

    private void fitImageImmediately()
    {
        fitImage(false);
    }

    private boolean isAnimating()
    {
        return null != mAnimator && mAnimator.isRunning();
    }

    /**
     * Strokes the on-screen shape with a 1 px grey line; onDraw calls it only when no frame bitmap
     * is shown.
     */
    private void drawBorder(Canvas canvas)
    {
        if (mPathCrop != null)
        {
            mMaskPaint.setStyle(Paint.Style.STROKE);
            mMaskPaint.setColor(FormatUtils.toColorInt("#bfbfbf"));
            mMaskPaint.setStrokeWidth(1);
            canvas.drawPath(mPathMaskBorder, mMaskPaint);
        }
    }

    private void drawMask(Canvas canvas)
    {
        if (mPathCrop != null)
        {
            mMaskPaint.setStyle(Paint.Style.FILL);
            // Draws into an offscreen layer so the hole clears only the dark overlay, not the
            // image already on the canvas; restoring the layer composites the result back.
            int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mMaskPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.parseColor("#CC000000"));
            // DST_OUT removes the layer wherever the shape is filled, leaving the crop area
            // undarkened.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(mPathByMask, mMaskPaint);
            mMaskPaint.setXfermode(null);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Builds a rectangular crop the size of the image shrunk, never enlarged, to fit the view
     * minus 30 dp per axis, and uses it unscaled as the crop shape.
     */
    private void resetCropPath()
    {
        if (mBmpImage == null)
        {
            return;
        }

        mRectCrop.set(mVisibleBounds);

        int originWidth = mBmpImage.getWidth();
        int originHeight = mBmpImage.getHeight();

        //去除视图的内边距
        float targetViewWidth = getMeasuredWidth() - DisplayUtils.dpToPx(30);
        float targetViewHeight = getMeasuredHeight() - DisplayUtils.dpToPx(30);

        // Example: a 2000×1000 image and a 1000×800 target give rate = min(0.5, 0.8) = 0.5, a
        // 1000×500 rectangle starting at (0, 150).
        float rate = 1.0f;
        //大了就缩小
        if (originWidth > targetViewWidth || originHeight > targetViewHeight)
        {
            rate = Math.min(targetViewWidth / (originWidth * 1.0f), targetViewHeight / (originHeight * 1.0f));
        }

        int width = (int) (originWidth * rate);
        int height = (int) (originHeight * rate);

        int startX = (int) ((targetViewWidth - width) / 2.0f);
        int startY = (int) ((targetViewHeight - height) / 2.0f);

        Path path = new Path();
        path.moveTo(startX, startY);
        path.rLineTo(width, 0);
        path.rLineTo(0, height);
        path.rLineTo(-width, 0);
        path.close();

        setRealCropPath(path);//无界裁剪

        // With an identity mImageMatrix, as setOriginalMode leaves it, the image then draws at
        // exactly the rectangle's size.
        this.mBaseScale = rate;
    }


    /**
     * Makes the image fit inside the frame rectangle, or inside the raw crop bounds when there is
     * no frame and original mode is off, and removes the zoom held in mImageMatrix.
     */
    private void updateScale()
    {
        if (mBmpImage == null)
        {
            return;
        }

        float cx = mBmpImage.getWidth();
        float cy = mBmpImage.getHeight();

        RectF cxy = new RectF();

        if (mBmpFrame != null && mPathFrame != null)
        {
            mPathFrame.computeBounds(cxy, false);
        } else if (!mOriginalMode)
        {
            if (mPathCrop != null)
            {
                mPathCrop.computeBounds(cxy, false);
            }
        }

        if (cxy.width() > 0 && cxy.height() > 0)
        {
            // Example: bounds 600×400 over a 1200×1200 image give mBaseScale = min(0.5, 0.333) =
            // 0.333.
            mBaseScale = Math.min(cxy.width() / cx, cxy.height() / cy);
            //根据边框矩阵则更新BaseScale
            RectF tempxy = new RectF();
            // Measures how far mImageMatrix stretches these bounds horizontally and post-scales by
            // the inverse, so a matrix at zoom 2 drops back to zoom 1; its translation shrinks by
            // the same factor.
            mImageMatrix.mapRect(tempxy, cxy);
            double scale = cxy.width() / tempxy.width();
            mImageMatrix.postScale((float) scale, (float) scale);
        }
    }

    private boolean mOriginalMode = false;

    /**
     * Turning the mode on drops the frame, clears all transforms and replaces the crop with a
     * rectangle of the image's fitted size; turning it off only flips the flag, so the mask and
     * border draw again over whatever crop path remains.
     */
    public void setOriginalMode(boolean originalMode)
    {
        mOriginalMode = originalMode;
        if (originalMode)
        {
            mBmpFrame = null;
            mTempMatrix.reset();
            mInverseMatrix.reset();
            mImageMatrix.reset();
            mBaseScale = 1;
            resetCropPath();
        }
        invalidate();
    }

    private Rect mVisibleBounds = new Rect();

    /**
     * Null is ignored; also resets the rectangle the crop is centred on without rebuilding the
     * displayed crop paths.
     */
    public void setVisibleBounds(Rect visibleBounds)
    {
        if (visibleBounds != null)
        {
            mVisibleBounds.set(visibleBounds);
            mRectCrop.set(mVisibleBounds);
        }
    }

    public Bitmap cropImage(boolean compress)
    {
        return cropImageInternal(compress, false);
    }

    /**
     * Produces the output bitmap at source resolution under the current zoom. Returns the source
     * bitmap itself in original mode, the source or an RGB_565 copy when no crop path is set, and
     * null when there is no image or when the mask area rounds to zero size, after showing a
     * toast.
     */
    public Bitmap cropImageInternal(boolean compress, boolean noCutFrame)
    {
        if (mBmpImage == null)
        {
            return null;
        }
        compress = compress && !mBmpImage.hasAlpha();
        if (mOriginalMode)
        {
            return mBmpImage;
        }
        if (mPathCrop == null)
        {
            if (mBmpImage != null)
            {
                return copyImage(compress);
            }
            return null;
        }
        // Commits any running snap so the matrix measured below is the one on screen.
        if (isAnimating())
        {
            mAnimator.end();
        }

        // 现在需要三个逆变换: 视图逆变换 图片逆变换 剪切逆变换
        // 首选计算图片逆变换的比例
        RectF r = new RectF();
        mPathCrop.computeBounds(r, true);
        mImageMatrix.invert(mInverseMatrix);

        float[] mTempImageMatrixValue = new float[]{1, 1};
        // invScaleX and invScaleY hold the zoom of mImageMatrix itself, not of its inverse.
        getMatrixScale(mImageMatrix, mTempImageMatrixValue);


        float invScaleX = mTempImageMatrixValue[0];
        float invScaleY = mTempImageMatrixValue[1];

        mPathCrop.computeBounds(mRectfBounds, true);

        // Crop size in source pixels: on-screen width is the path width times mFitScale, then
        // mBaseScale and the matrix zoom are divided out. Example: width 200, mFitScale 1.5,
        // mBaseScale 0.5, zoom 2 give 200·1.5/0.5/2 = 300 pixels.
        float maskWidthInImageSpace = mRectfBounds.width() * mFitScale / mBaseScale / invScaleX;
        float maskHeightInImageSpace = mRectfBounds.height() * mFitScale / mBaseScale / invScaleY;

        // Offset of the crop centre from the view centre, taken into the space after mBaseScale
        // where mImageMatrix's output lives.
        float translateX = mRectCrop.centerX() - getWidth() * .5f;
        float translateY = mRectCrop.centerY() - getHeight() * .5f;
        //remove view-matrix
        float viewMatrixScale = mBaseScale;
        translateX = (translateX / viewMatrixScale);
        translateY = (translateY / viewMatrixScale);

        //现在在Image-World中
        int originX = mBmpImage.getWidth() / 2;
        int originY = mBmpImage.getHeight() / 2;

        RectF maskRect = new RectF(0, 0, maskWidthInImageSpace, maskHeightInImageSpace);
        // Centring the mask on that offset divided by the zoom puts it in mImageMatrix's output
        // space at one unit per source pixel; preTx and preTy later move its top-left to the
        // output origin.
        maskRect.offset(translateX / invScaleX - maskWidthInImageSpace * 0.5f, translateY / invScaleY - maskHeightInImageSpace * 0.5f);

        Rect outMaskRect = new Rect();
        maskRect.round(outMaskRect);

        float imageScale = 1.0f;

        float scaleX = 1 / invScaleX;
        float scaleY = 1 / invScaleY;

        // Output bounds grown by 2 px on each side; the loop makes the transformed image cover
        // this padded rectangle.
        RectF rectDst0 = new RectF(0, 0, outMaskRect.width(), outMaskRect.height());
        rectDst0.inset(-2, -2);

        RectF rectDstT = new RectF();

        float preTx = -maskRect.left;
        float preTy = -maskRect.top;

        int limitCount = 0;
        // Up to five passes: build the transform from image-local coordinates to output pixels,
        // test whether the image covers the padded output, and if not raise imageScale so the
        // short side reaches it. limitCount counts only passes that fell short.
        while (true)
        {
            //b * scale * imageScale * c * t == rectF
            mTempMatrix.reset();
            mTempMatrix.setTranslate(preTx, preTy);
            mTempMatrix.preScale(scaleX, scaleY);
            mTempMatrix.preConcat(mImageMatrix);
            mTempMatrix.preScale(imageScale, imageScale);
            rectDstT.set(-originX, -originY, originX, originY);
            mTempMatrix.mapRect(rectDstT);

            if (rectDstT.contains(rectDst0))
            {
                break;
            }
            // Each ratio compares the needed edge distance from the image centre with the current
            // one; the local origin is the image centre, so preScale grows the image about it.
            // Example: centre x 100, image left 10, needed left −2 give (100+2)/(100−10) ≈ 1.13.
            if (rectDst0.left < rectDstT.left)
            {
                float cx = rectDstT.centerX();
                float fl = rectDst0.left;
                imageScale = Math.max(imageScale, (cx - fl) / (cx - rectDstT.left));
            }
            if (rectDst0.top < rectDstT.top)
            {
                float cy = rectDstT.centerY();
                float ft = rectDst0.top;
                imageScale = Math.max(imageScale, (cy - ft) / (cy - rectDstT.top));
            }
            if (rectDst0.right > rectDstT.right)
            {
                float cx = rectDstT.centerX();
                float fr = rectDst0.right;
                imageScale = Math.max(imageScale, (cx - fr) / (cx - rectDstT.right));
            }
            if (rectDst0.bottom > rectDstT.bottom)
            {
                float cy = rectDstT.centerY();
                float fb = rectDst0.bottom;
                imageScale = Math.max(imageScale, (cy - fb) / (cy - rectDstT.bottom));
            }

            if (++limitCount >= 5)
            {
                break;
            }
        }
        Log.i("ShapeImageCropView", "tryCount=" + limitCount);

        // A zero-sized mask leaves nothing to create a bitmap from, so a toast is shown and null
        // returned.
        if (outMaskRect.width() <= 0 || outMaskRect.height() <= 0)
        {
            ToastUtils.showToastWithAppContext("图片剪切失败");
            return null;
        }

        //在mBmpImage上执行 放大裁剪 与 应用mask组合校色
        Bitmap bitmap = Bitmap.createBitmap(outMaskRect.width(), outMaskRect.height(), Bitmap.Config.ARGB_8888);

        // Default branch: the shape is filled first, then SRC_IN draws the image only where that
        // fill is, so pixels outside the shape stay transparent.
        if (!noCutFrame)
        {
            if (bitmap != null)
            {
                Canvas c = new Canvas();
                c.setBitmap(bitmap);

                RectF cxy = new RectF();
                mPathCrop.computeBounds(cxy, true);

                //将 mCropPath -> cxy
                float cScale = bitmap.getWidth() / cxy.width();

                // Scales the raw path so its bounds width equals the output width, using the same
                // factor for height, then moves its bounds to the origin.
                Path maskPath = new Path();
                Matrix maskScale = new Matrix();
                maskScale.setScale(cScale, cScale);
                mPathCrop.transform(maskScale, maskPath);
                maskPath.computeBounds(cxy, true);
                maskPath.offset(-cxy.left, -cxy.top);
                c.drawPath(maskPath, mBitmapPaint);
                mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                c.save();
                // mTempMatrix still holds the last transform from the loop, mapping image-local
                // coordinates to output pixels.
                c.concat(mTempMatrix);
                c.drawBitmap(mBmpImage, new Rect(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight()),
                        new Rect(-originX, -originY, originX, originY), mBitmapPaint);
                mBitmapPaint.setXfermode(null);
                c.restore();

                Log.v("ShapeImageCropView", "origin: " + mBmpImage.getWidth() + ", " + mBmpImage.getHeight()
                        + "   mask: " + outMaskRect.width() + ", " + outMaskRect.height() + "   result: "
                        + bitmap.getWidth() + ", " + bitmap.getHeight());

                //缩放绘制边框
                if (mBmpFrame != null)
                {
                    // Frame case: the cropped result is stretched into the crop path bounds, which
                    // setFrame already scaled into frame-output coordinates, then the frame is
                    // drawn over it at mFrameScale and this composite is returned.
                    mPathCrop.computeBounds(cxy, true);
                    Canvas canvas = new Canvas();
                    Bitmap frameBmp = Bitmap.createBitmap((int) (mBmpFrame.getWidth() * mFrameScale), (int) (mBmpFrame.getHeight() * mFrameScale), Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(frameBmp);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cxy, null);

                    Matrix matrix = new Matrix();
                    matrix.setScale(mFrameScale, mFrameScale);
                    canvas.drawBitmap(mBmpFrame, matrix, null);
                    return frameBmp;
                }
            }
        } else
        {
            // 这里是不用剪切的版本
            Canvas c = new Canvas();
            // Same transform without the shape mask, so the output keeps the full rectangle.
            c.setBitmap(bitmap);

            c.save();
            c.concat(mTempMatrix);
            c.drawBitmap(mBmpImage, new Rect(0, 0, mBmpImage.getWidth(), mBmpImage.getHeight()),
                    new Rect(-originX, -originY, originX, originY), mBitmapPaint);
            c.restore();
        }

        return bitmap;
    }

    public Bitmap getImage()
    {
        return mBmpImage;
    }

    public Path getCropPath()
    {
        return mPathCrop;
    }

    public Bitmap getFrame()
    {
        return mBmpFrame;
    }

    /**
     * Size limits in pixels converted from dp per instance: the frame fits into the first pair,
     * and updateFitScale fits the crop shape into the second.
     */
    float mFrameMaxWidth = DisplayUtils.dpToPx(231);
    float mFrameMaxHeight = DisplayUtils.dpToPx(307);

    float mCropMaxWidth = DisplayUtils.dpToPx(217);
    float mCropMaxHeight = DisplayUtils.dpToPx(289);

    /**
     * With both a frame and a path: fits the frame, centres its rectangle in the view, scales the
     * path in place by the same factor and places mRectCrop where the path sits inside the frame;
     * getWidth and getHeight are read, so the view must be laid out. With a null path only the
     * frame bitmap changes and the crop rectangle returns to the visible bounds.
     */
    public void setFrame(Bitmap frame, Path cropPath)
    {
        mBmpFrame = frame;
        if (mBmpFrame != null && cropPath != null)
        {
            updateFrameScale();
            int mOutputWidth = (int) (mBmpFrame.getWidth() * mFrameScale);
            int mOutputHeight = (int) (mBmpFrame.getHeight() * mFrameScale);

            Path outputFrame = new Path();
            // Integer halving centres the frame; an odd leftover pixel goes to the right and
            // bottom.
            outputFrame.moveTo((getWidth() - mOutputWidth) / 2, (getHeight() - mOutputHeight) / 2);
            outputFrame.rLineTo(mOutputWidth, 0);
            outputFrame.rLineTo(0, mOutputHeight);
            outputFrame.rLineTo(-mOutputWidth, 0);
            outputFrame.close();
            mPathFrame = outputFrame;

            Matrix matrix = new Matrix();
            matrix.setScale(mFrameScale, mFrameScale);
            // Mutates the caller's Path object, which then becomes mPathCrop.
            cropPath.transform(matrix);

            RectF rectF = new RectF();
            cropPath.computeBounds(rectF, false);

            RectF rectFOutput = new RectF();
            mPathFrame.computeBounds(rectFOutput, false);

            // Path bounds are relative to the frame's top-left, so adding the frame's offset gives
            // the crop's screen rectangle. Example: frame at (100,200) and path bounds left 20,
            // top 30, 300×400 give mRectCrop (120,230)–(420,630).
            int pathLeft = (int) (rectFOutput.left + rectF.left);
            int pathTop = (int) (rectFOutput.top + rectF.top);

            mRectCrop.set(pathLeft, pathTop, pathLeft + (int) rectF.width(), pathTop + (int) rectF.height());
            updateScale();
            // setRealCropPath keeps mFitScale at 1, because the path is already at frame scale.
            setRealCropPath(cropPath);
        } else
        {
            mRectCrop.set(mVisibleBounds);
            invalidate();
        }
    }

    public void setShapeMask(Bitmap frame, Path cropPath)
    {
        setFrame(frame, cropPath);
    }

    /**
     * Example: a 462×614 px frame with limits of 231×307 px gives min(0.5, 0.5) = 0.5.
     */
    private void updateFrameScale()
    {
        if (mBmpFrame != null)
        {
            float frameWidth = mBmpFrame.getWidth();
            float frameHeight = mBmpFrame.getHeight();
            mFrameScale = Math.min(mFrameMaxWidth / frameWidth, mFrameMaxHeight / frameHeight);
        }
    }

    /**
     * Fits the crop shape's bounds into mCropMaxWidth by mCropMaxHeight, enlarging or shrinking,
     * then rebuilds the screen paths. Example: a 434×289 px path with limits of 217×289 px gives
     * min(0.5, 1) = 0.5.
     */
    private void updateFitScale()
    {
        if (mPathCrop != null)
        {
            mPathCrop.computeBounds(mRectfBounds, true);
            float pathWidth = mRectfBounds.width();
            float pathHeight = mRectfBounds.height();

            //用此Scale缩放AllowRect - Float像素
            mFitScale = 1;

            mFitScale = Math.min(mCropMaxWidth / pathWidth, mCropMaxHeight / pathHeight);

            updateCropPath();
        }
    }

    /**
     * Replaces any frame with a bare shape centred on the visible bounds. Order matters:
     * updateScale reads the new path for mBaseScale, updateFitScale then builds the screen paths,
     * and fitImage needs both.
     */
    public void setCropPath(Path path)
    {
        mRectCrop.set(mVisibleBounds);
        mBmpFrame = null;
        mPathCrop = path;

        updateScale();
        updateFitScale();

        // Shrinking to a tenth usually leaves the image smaller than the shape, so fitImage
        // enlarges it to the smallest size that covers the shape.
        mImageMatrix.postScale(0.1f, 0.1f);

        fitImageImmediately();

        invalidate();
    }


    /**
     * Shows the path at its own size centred on mRectCrop and snaps the image to cover it without
     * animation; a null path clears the crop and returns before any redraw.
     */
    public void setRealCropPath(Path path)
    {
        mPathCrop = path;
        if (mPathCrop == null)
        {
            return;
        }
        //将Crop路径归位到原点位置
        mPathCrop.computeBounds(mRectfBounds, true);

        this.mFitScale = 1;
        updateCropPath();

        fitImageImmediately();

        invalidate();
    }

    /**
     * With a frame, returns the frame's screen rectangle, which needs the mPathFrame built by
     * setFrame with a path. Otherwise returns the crop path's bounds scaled by mFitScale about the
     * origin, not recentred on mRectCrop, so only the size matches the on-screen shape; this
     * branch needs a crop path.
     */
    public RectF getCropRectF()
    {
        RectF cxy = new RectF();
        if (mBmpFrame != null)
        {
            mPathFrame.computeBounds(cxy, false);
        } else
        {
            Matrix mFrameMatrix = new Matrix();
            mFrameMatrix.setScale(mFitScale, mFitScale);
            Path pathByFrame = new Path();
            mPathCrop.transform(mFrameMatrix, pathByFrame);
            pathByFrame.computeBounds(cxy, false);
        }
        return cxy;
    }

    /**
     * Uses the current view size as visible bounds, so they are empty before layout; the crop is
     * not rebuilt and the image is not fitted to it.
     */
    public void setImage(Bitmap bitmap)
    {
        int deviceWidth = this.getWidth();
        int deviceHeight = this.getHeight();

        Rect visibleBounds = new Rect(0, 0, deviceWidth, deviceHeight);

        setVisibleBounds(visibleBounds);
        applyImage(bitmap);

        invalidate();
    }

    /**
     * Draw order: the image through the transform chain, then, unless in original mode, the dark
     * overlay with its hole, and the outline when no frame is set, and finally the frame bitmap on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // 0: 绘制图片:
        // transform-chain: origin -> image-insert -> image-crop -> mask -> neg.H
        if (mBmpImage != null)
        {
            canvas.save();

            // 1. origin -> image-insert: -W/2 ~ +W/2
            canvas.translate(getWidth() / 2, getHeight() / 2);

            // 2. image-insert -> image-crop
            canvas.scale(mBaseScale, mBaseScale);

            // 3. Image View Matrix
            canvas.concat(mImageMatrix);

            // 4. Neg Animator
            if (isAnimating())
            {
                // Scale before translate, matching how onAnimationEnd commits the correction.
                canvas.scale(mAnimScale, mAnimScale);
                canvas.translate(mAnimOffsetX, mAnimOffsetY);
            }

            //绘制资源 节省成本
            mSrcRect.set(0, 0,
                    mBmpImage.getWidth(),
                    mBmpImage.getHeight());
            // Centring the bitmap on the origin makes every scale in the chain act about the image
            // centre.
            mDstRect.set(-mBmpImage.getWidth() / 2,
                    -mBmpImage.getHeight() / 2,
                    mBmpImage.getWidth() / 2,
                    mBmpImage.getHeight() / 2);
            try
            {
                canvas.drawBitmap(mBmpImage, mSrcRect, mDstRect, mBitmapPaint);
            } catch (Exception e)
            {

            }
            canvas.restore();
        }

        if (!mOriginalMode)
        {
            // draw mask
            drawMask(canvas);

            // draw border
            if (mBmpFrame == null)
            {
                drawBorder(canvas);
            }
        }

        //绘制边框
        if (mBmpFrame != null)
        {
            // Same centred rectangle as setFrame's mPathFrame, recomputed from the current size
            // every frame.
            int mOutputWidth = (int) (mBmpFrame.getWidth() * mFrameScale);
            int mOutputHeight = (int) (mBmpFrame.getHeight() * mFrameScale);
            int left = (getWidth() - mOutputWidth) / 2;
            int top = (getHeight() - mOutputHeight) / 2;

            mFrameSrcRect.set(0, 0, mBmpFrame.getWidth(), mBmpFrame.getHeight());
            mFrameDstRect.set(left, top, left + mOutputWidth, top + mOutputHeight);

            try
            {
                canvas.drawBitmap(mBmpFrame, mFrameSrcRect, mFrameDstRect, null);
            } catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the screen-space crop paths once a real size exists, since updateCropPath
        // returns early while width or height is 0.
        if (w != 0 && h != 0)
        {
            updateCropPath();
        }
    }

    /**
     * Positions of the first two pointers when the second finger went down; pinch rotation is
     * measured from the vector between them.
     */
    float mTouchX0;
    float mTouchX1;
    float mTouchY0;
    float mTouchY1;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Input is dropped while a snap animates; because ACTION_DOWN then returns false, Android
        // stops delivering that gesture to this view.
        if (isAnimating())
        {
            return false;
        }

        int action = event.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mPointTouch.set(event.getX(), event.getY());
                mTouchMode = DRAG;

                // Every move replays from this snapshot, so it applies the total offset since the
                // gesture began instead of summing small steps.
                savedMatrix.set(mImageMatrix);
                mStartRotation = mRotation;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                mTouchX0 = event.getX(0);
                mTouchX1 = event.getX(1);
                mTouchY0 = event.getY(0);
                mTouchY1 = event.getY(1);

                mLastSpacing = calcSpacing(event);
                // With fingers 10 px apart or less ZOOM is not entered, so later scale ratios
                // never divide by such a small spacing.
                if (mLastSpacing > 10)
                {
                    calcMidPoint(mPointMid, event);
                    mTouchMode = ZOOM;
                }

                savedMatrix.set(mImageMatrix);
                mStartRotation = mRotation;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Lifting any finger ends the gesture; only the last finger up triggers the
                // animated snap, and a finger left down does nothing until a new ACTION_DOWN.
                mTouchMode = 0;
                if (MotionEvent.ACTION_UP == action)
                {
                    fitImage(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (mTouchMode == DRAG)
                {
                    // 拖动操作 - 将X,Y两个维度的偏移反映到图片坐标系
                    mImageMatrix.set(savedMatrix);
                    // Inverse of mBaseScale times the saved matrix, without the centre
                    // translation, because only a vector is mapped. Example: mBaseScale 0.5 and an
                    // identity matrix turn a 30 px drag into a 60-unit pre-translation.
                    mTempMatrix.setScale(mBaseScale, mBaseScale);
                    mTempMatrix.preConcat(mImageMatrix);
                    mTempMatrix.invert(mInverseMatrix);

                    float[] xy2 = new float[]{event.getX() - mPointTouch.x, event.getY() - mPointTouch.y};
                    mInverseMatrix.mapVectors(xy2);
                    mImageMatrix.preTranslate(xy2[0], xy2[1]);

                    invalidate();
                    return true;
                } else if (mTouchMode == ZOOM)
                {
                    float mSpacing = calcSpacing(event);
                    if (mSpacing > 10)
                    {
                        mImageMatrix.set(savedMatrix);
                        // P1 - P2
                        float x0 = event.getX(0) - event.getX(1);
                        float y0 = event.getY(0) - event.getY(1);
                        float x1 = mTouchX0 - mTouchX1;
                        float y1 = mTouchY0 - mTouchY1;

                        // Pinch midpoint from ACTION_POINTER_DOWN, made relative to the view
                        // centre and mapped into image-local coordinates, so the zoom stays
                        // anchored under the fingers.
                        float[] mid = new float[]{mPointMid.x - getWidth() * .5f, mPointMid.y - getHeight() * .5f};
                        mTempMatrix.setScale(mBaseScale, mBaseScale);
                        mTempMatrix.preConcat(mImageMatrix);
                        mTempMatrix.invert(mInverseMatrix);
                        mInverseMatrix.mapPoints(mid);

                        // Ratio to the spacing at gesture start, applied to the saved matrix:
                        // spreading fingers from 100 to 150 px gives zoom 1.5 over the start
                        // state.
                        float P1P2Scale = mSpacing / mLastSpacing;
                        mImageMatrix.preScale(P1P2Scale, P1P2Scale, mid[0], mid[1]);

                        // Both finger vectors are mapped with the inverse taken before this zoom,
                        // so rotation is measured in image-local directions.
                        float[] vectors = new float[]{x0, y0, x1, y1};
                        mInverseMatrix.mapVectors(vectors);
                        float rotation = calcAngle(vectors[0], vectors[1], vectors[2], vectors[3]);

                        rotation += mStartRotation;
                        // Values above 360 wrap first; then anything within 2 degrees of a
                        // multiple of 90 snaps to it, so 89.5 becomes 90, and 358–362 becomes 360,
                        // which the final modulo turns into 0.
                        if (rotation > 360)
                            rotation %= 360;
                        if (rotation < 2 && rotation > -2)
                            rotation = 0;
                        if (rotation < 92 && rotation > 88)
                            rotation = 90;
                        if (rotation < 182 && rotation > 178)
                            rotation = 180;
                        if (rotation < 272 && rotation > 268)
                            rotation = 270;
                        if (rotation < 362 && rotation > 358)
                            rotation = 360;

                        mRotation = (mStartRotation + (rotation - mStartRotation)) % 360;
                    }
                }
            }
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Distance in pixels between pointers 0 and 1; the event must carry two pointers.
     */
    private float calcSpacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
