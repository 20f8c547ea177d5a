/*
 * Shows a bitmap scaled to cover a display rectangle, optionally clipped to it, and lets the user
 * drag it with one finger and scale it by pinching. Once both the rectangle and a bitmap are
 * known, fitImage computes a cover scale and a centred base position and pre-scales the bitmap.
 * The user's translation, rotation and scale are kept separately and applied on top in onDraw.
 * When the fingers lift, a short animation pulls the scale back up to at least 1 and the
 * translation back so the image still covers the rectangle. Images come from a URL through Glide,
 * or from a local file with its EXIF rotation applied.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class GestureImageView extends View {
    /** 无效触控模式 */
    public final int modeNone = 0;
    /** 单点触控模式（拖拽） */
    public final int modeDrag = 1;
    /** 多点触控模式（缩放） */
    public final  int modeZoom = 2;
    /** 当前触控模式 */
    private int touchMode = 0;

    /**
     * Previous pointer position. Drags add the per-event delta rather than a total from
     * touch-down.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    /**
     * Distance between the first two pointers at the previous event. The ratio to the current
     * distance gives an incremental scale factor.
     */
    private float lastSpan = 1;

    //显示区域
    private Rect imageRect = null;
    //是否裁剪到显示区域
    private boolean clipToRect = false;

    private String imagePath = null;
    private Bitmap imageBitmap = null;
    private Bitmap scaledBitmap = null;

    private Paint paint = null;

    /**
     * Factor that makes the bitmap cover imageRect in both directions. It is baked into
     * scaledBitmap.
     */
    private float fitScale = 1f;

    /**
     * Top-left of scaledBitmap when it is centred in imageRect with no user translation.
     */
    private float baseX = 0f;
    private float baseY = 0f;

    /**
     * User offset from the centred position; 0 means centred.
     */
    private float translateX = 0f;
    private float translateY = 0f;

    /**
     * Applied when drawing only. Touches never change it; it comes from setImage.
     */
    private float rotation = 0f;

    private float scale = 1f;

    /**
     * Non-null while the snap-back runs; touches are refused until it ends.
     */
    private ValueAnimator animator = null;

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Needs at least two pointers, and always measures pointers 0 and 1, whichever went down last.
     */
    private float spanOf(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Both a rectangle and a bitmap are required, so whichever of setDisplayRect and setImage
     * arrives second triggers the fit. Posting defers the work to the view's message queue.
     */
    private void scheduleFit()
    {
        if(imageRect == null || imageRect.isEmpty() || imageBitmap == null)
        {
            return;
        }

        post(() -> fitImage());
    }

    /**
     * Example: a 1000x800 rectangle and a 2000x1000 bitmap give 0.5 first. The height 500 falls
     * short of 800, so the factor becomes 0.8, giving a 1600x800 image with baseX 300 left of the
     * rectangle and baseY at its top.
     */
    private void fitImage()
    {
        fitScale = imageRect.width() / (float)imageBitmap.getWidth();
        if(imageBitmap.getHeight() * fitScale < imageRect.height())
        {
            fitScale = imageRect.height() / (float)imageBitmap.getHeight();
        }

        baseX = imageRect.left + (imageRect.width() - imageBitmap.getWidth() * fitScale) / 2;
        baseY = imageRect.top + (imageRect.height() - imageBitmap.getHeight() * fitScale) / 2;

        scaledBitmap = ImageUtil.scaleBitmap(imageBitmap, fitScale, fitScale);

        invalidate();
    }

    /**
     * Keeps the caller's Rect object, not a copy.
     */
    public void setDisplayRect(Rect rect, boolean clipToRect)
    {
        imageRect = rect;
        this.clipToRect = clipToRect;

        scheduleFit();
    }

    /**
     * A null bitmap is ignored, keeping the previous image and transform. Otherwise all four
     * transform values are replaced.
     */
    public void setImage(Bitmap bitmap, float translateX, float translateY, float rotation, float scale)
    {
        if(bitmap == null)
        {
            return;
        }

        imageBitmap = bitmap;
        this.translateX = translateX;
        this.translateY = translateY;
        this.rotation = rotation;
        this.scale = scale;

        scheduleFit();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until fitImage has produced the scaled bitmap.
        if(scaledBitmap == null)
        {
            return;
        }

        // The layer confines the SRC_IN blend to this view's own pixels. The rectangle is drawn in
        // the paint's default opaque colour, and SRC_IN then keeps the bitmap only where that
        // rectangle was painted.
        int saveId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        if(imageRect != null && !imageRect.isEmpty() && clipToRect)
        {
            canvas.drawRect(imageRect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        // Scaling about the bitmap's centre keeps pinches from shifting its position. The
        // translation then places it, and rotation turns it about its final centre.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale,  scaledBitmap.getWidth() / 2.0f, scaledBitmap.getHeight() / 2.0f);
        matrix.postTranslate(baseX + translateX, baseY + translateY);
        matrix.postRotate(rotation,  baseX + translateX +  scaledBitmap.getWidth() / 2.0f,baseY + translateY +  scaledBitmap.getHeight() / 2.0f);

        canvas.drawBitmap(scaledBitmap, matrix, paint);

        // Resets the shared paint so the next frame's rectangle is drawn without the blend.
        paint.setXfermode(null);
        canvas.restoreToCount(saveId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scaledBitmap == null || (animator != null && animator.isRunning()))
        {
            return false;
        }

        int actionMasked = ev.getActionMasked();
        // The pointer whose action this is; for move events that is pointer 0.
        int index = ev.getActionIndex();
        float x = ev.getX(index);
        float y = ev.getY(index);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = modeDrag;
                lastTouchX = x;
                lastTouchY = y;

                break;
            }
            // A second finger switches to zooming and stops the drag until a new touch-down.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = modeZoom;
                lastSpan = spanOf(ev);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(modeDrag == touchMode)
                {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;

                    translateX += dx;
                    translateY += dy;

                    lastTouchX = x;
                    lastTouchY= y;
                }
                else if(modeZoom == touchMode)
                {
                    // Example: a span growing from 200 to 220 multiplies scale by 1.1.
                    float span = spanOf(ev);
                    float ds =  span / lastSpan;

                    scale *=  ds;

                    lastSpan = span;
                }

                invalidate();

                break;
            }
            // Lifting either of two fingers also ends the gesture. The remaining finger moves
            // nothing, since touchMode is reset and no new touch-down arrives.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touchMode = modeNone;

                // Starting values captured for the listener, which interpolates from them.
                float pointSrcX = translateX;
                float pointSrcY = translateY;
                float scaleSrc = scale;

                animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(100);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float)animation.getAnimatedValue();

                        // Scales below 1 are raised back to 1; larger scales are kept.
                        if(scaleSrc < 1.0f)
                        {
                            scale = scaleSrc + (1.0f - scaleSrc) * fraction;
                        }

                        float pointDstX = pointSrcX;
                        float pointDstY = pointSrcY;

                        // Translation is limited to half the overhang of the scaled image beyond
                        // the rectangle, recomputed with the current scale each frame. Example:
                        // 1600 wide at scale 1 in a 1000 rectangle allows plus or minus 300, so
                        // 400 animates to 300.
                        if(pointSrcX > (scaledBitmap.getWidth() * scale - imageRect.width()) / 2.0f)
                        {
                            pointDstX = (scaledBitmap.getWidth() * scale - imageRect.width()) / 2.0f;
                        }
                        else if(pointSrcX < (imageRect.width() - scaledBitmap.getWidth() * scale) / 2.0f)
                        {
                            pointDstX = (imageRect.width() - scaledBitmap.getWidth() * scale) / 2.0f;
                        }

                        if(pointSrcY > (scaledBitmap.getHeight() * scale - imageRect.height()) / 2.0f)
                        {
                            pointDstY = (scaledBitmap.getHeight() * scale - imageRect.height()) / 2.0f;
                        }
                        else if(pointSrcY < (imageRect.height() - scaledBitmap.getHeight() * scale) / 2.0f)
                        {
                            pointDstY = (imageRect.height() - scaledBitmap.getHeight() * scale) / 2.0f;
                        }

                        translateX = pointSrcX + (pointDstX - pointSrcX) * fraction;
                        translateY = pointSrcY + (pointDstY - pointSrcY) * fraction;

                        invalidate();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Also runs after a cancel, so touches are accepted again either way.
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The snap-back takes 100 ms.
                animator.start();

                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * imagePath is set before loading. A missing or undecodable local file therefore leaves the
     * new path recorded but the old bitmap shown. The "http" prefix test already covers "https".
     */
    public void setImagePath(String path, float tranlateX, float translateY, float rotation, float scale)
    {
        if(TextUtils.isEmpty(path))
        {
            return;
        }

        imagePath = path;

        if(path.startsWith("http") || path.startsWith("https")){
            // 网络
            Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Ignores a download that finishes after another path has been
                            // requested, so a slow earlier load cannot replace a newer image.
                            if (path.equals(imagePath)) {
                                setImage(resource, tranlateX, translateY, rotation, scale);
                            }
                        }
                    });
        }else {
            if (!FileUtils.exists(path)) {
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }

            // The EXIF rotation is baked into the bitmap, so the rotation argument is applied on
            // top of an upright image.
            int degree = ImageUtil.getExifRotation(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            setImage(bitmap, tranlateX, translateY, rotation, scale);
        }
    }

    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * Returns the unscaled bitmap, including any EXIF rotation, not the pre-scaled one that is
     * drawn.
     */
    public Bitmap getImageBitmap()
    {
        return imageBitmap;
    }

    /**
     * Overrides the View property to return the image rotation; it does not reflect any rotation
     * of the view itself.
     */
    @Override
    public float getRotation()
    {
        return rotation;
    }

    public float getScale()
    {
        return scale;
    }

    /**
     * Returns a new point, so changing it does not move the image.
     */
    public PointF getTranslate()
    {
        return new PointF(translateX, translateY);
    }
}
