/*
 * Displays a bitmap that the user can pan and pinch-zoom, optionally masked to a clip rectangle.
 * It springs back when the fingers lift. loadImage decodes a local file or fetches a URL with
 * Glide, and setImage stores the bitmap with its saved translate, rotation and scale. Once a
 * non-empty clip rectangle is also set, a posted layoutImage pre-scales the bitmap so it covers
 * the clip, and onDraw composes it with the user transform. Touch handling changes only
 * translateX, translateY and scale; rotation is only ever set from outside.
 */
package com.dalnevel.poster.ui;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.FileUtils;

public class GestureImageView extends View {
    /**
     * 0 idle, 1 one-finger drag, 2 two-finger pinch.
     */
    private int touchMode = 0;
    private float lastX = 0f;
    private float lastY = 0f;
    /**
     * Finger distance at the previous pinch step; the scale is multiplied by the ratio of new to
     * old.
     */
    private float lastSpan = 1.0f;

    private Rect clipRect = null;
    private boolean clipEnabled = false;

    private String imagePath = null;
    private Bitmap imageBitmap = null;
    private Bitmap scaledBitmap = null;
    private Paint paint = null;
    /**
     * Scale that makes the bitmap cover clipRect; scaledBitmap is already scaled by it, so scale
     * is relative to this fit.
     */
    private float fitScale = 1.0f;
    private float baseX = 0f;
    private float baseY = 0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float rotation = 0f;
    private float scale = 1.0f;
    private ValueAnimator animator = null;

    public GestureImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    private float spacing(MotionEvent event) {
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Needs both a non-empty clip rectangle and a bitmap, so setClipRect and setImage may come in
     * either order. The layout runs later on the view's thread through post.
     */
    private void postLayout() {
        if (clipRect == null || clipRect.isEmpty() || imageBitmap == null) {
            return;
        }

        this.post(() -> layoutImage());
    }

    private void layoutImage() {
        // Cover fit: starts from the width ratio and switches to the height ratio if the height
        // would fall short. Example: a 200x100 bitmap in a 100x100 clip gives 0.5 and then 50 <
        // 100, so 1.0; baseX = left - 50 and baseY = top centre it.
        fitScale = (float) clipRect.width() / imageBitmap.getWidth();
        if (imageBitmap.getHeight() * fitScale < clipRect.height()) {
            fitScale = (float) clipRect.height() / imageBitmap.getHeight();
        }

        baseX = clipRect.left + (clipRect.width() - imageBitmap.getWidth() * fitScale) / 2;
        baseY = clipRect.top + (clipRect.height() - imageBitmap.getHeight() * fitScale) / 2;
        scaledBitmap = BitmapUtils.scaleBitmap(imageBitmap, fitScale, fitScale);
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getTranslate() {
        // Returns a new point, so changing it does not move the image.
        return new PointF(translateX, translateY);
    }

    public void setClipRect(Rect area, boolean enable) {
        clipRect = area;
        clipEnabled = enable;
        postLayout();
    }

    public void setImage(Bitmap image, float translateX, float translateY, float rotation, float scale) {
        if (image == null) {
            return;
        }

        imageBitmap = image;
        this.translateX = translateX;
        this.translateY = translateY;
        this.rotation = rotation;
        this.scale = scale;
        postLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaledBitmap == null) {
            return;
        }

        final int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        // With clipping on, the clip rectangle is drawn first and SRC_IN keeps only the bitmap
        // pixels that fall inside it.
        if (!(clipRect == null || clipRect.isEmpty()) && clipEnabled) {
            canvas.drawRect(clipRect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        Matrix matrix = new Matrix();
        // Scales about the bitmap's centre, shifts it to the centred base position plus the user
        // offset, and then rotates about the shifted centre.
        matrix.postScale(scale, scale, scaledBitmap.getWidth() / 2.0f, scaledBitmap.getHeight() / 2.0f);
        matrix.postTranslate(baseX + translateX, baseY + translateY);
        matrix.postRotate(rotation, baseX + translateX + scaledBitmap.getWidth() / 2.0f, baseY + translateY + scaledBitmap.getHeight() / 2.0f);
        canvas.drawBitmap(scaledBitmap, matrix, paint);

        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null scaledBitmap means layoutImage has run, so clipRect is non-empty for the
        // snap-back code below.
        if (scaledBitmap == null) {
            return false;
        }

        // Touches are ignored while the snap-back animation runs.
        if (animator != null && animator.isRunning()) {
            return false;
        }

        int action = event.getActionMasked();
        int pidx = event.getActionIndex();
        float x = event.getX(pidx);
        float y = event.getY(pidx);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                // A drag adds the pointer's movement since the last event and then stores the new
                // position.
                if (1 == touchMode) {
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    translateX += dx;
                    translateY += dy;
                    lastX = x;
                    lastY = y;
                } else if (2 == touchMode) {
                    // Example: a span going from 200 to 300 multiplies scale by 1.5.
                    final float span = spacing(event);
                    final float newscale = span / lastSpan;
                    scale *= newscale;
                    lastSpan = span;
                }

                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = 2;
                lastSpan = spacing(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger ends the gesture; the remaining finger moves nothing until a
                // new down starts a drag.
                touchMode = 0;

                final float sx = translateX;
                final float sy = translateY;
                final float sc = scale;
                animator = ValueAnimator.ofFloat(0f, 1.0f);
                animator.setDuration(100);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float ratio = (float) animation.getAnimatedValue();
                        // Over 100ms a scale below 1 is raised back to 1, and the offset is moved
                        // into range.
                        if (sc < 1.0f) {
                            scale = sc + (1.0f - sc) * ratio;
                        }

                        float tx = sx;
                        // Limits the offset to half the overhang of the scaled bitmap past the
                        // clip on each side, using the scale at this frame. Example: a 200-wide
                        // bitmap at scale 1 in a 100-wide clip allows ±50, so an offset of 80
                        // eases back to 50.
                        if (sx > (scaledBitmap.getWidth() * scale - clipRect.width()) / 2) {
                            tx = (scaledBitmap.getWidth() * scale - clipRect.width()) / 2;
                        } else if (sx < (clipRect.width() - scaledBitmap.getWidth() * scale) / 2) {
                            tx = (clipRect.width() - scaledBitmap.getWidth() * scale) / 2;
                        }

                        float ty = sy;
                        if (sy > (scaledBitmap.getHeight() * scale - clipRect.height()) / 2) {
                            ty = (scaledBitmap.getHeight() * scale - clipRect.height()) / 2;
                        } else if (sy < (clipRect.height() - scaledBitmap.getHeight() * scale) / 2) {
                            ty = (clipRect.height() - scaledBitmap.getHeight() * scale) / 2;
                        }

                        translateX = sx + (tx - sx) * ratio;
                        translateY = sy + (ty - sy) * ratio;
                        invalidate();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the field lets touches through again.
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                break;
            }
        }

        return true;
    }

    public void loadImage(String path, float translateX, float translateY, float rotation, float scale) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        imagePath = path;
        // The "http" prefix also covers "https" URLs. The Glide result arrives later and goes
        // through setImage.
        if (path.startsWith("http") || path.startsWith("https")) {
            Glide.with(this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        setImage(resource, translateX, translateY, rotation, scale);
                    }
            });
        } else if (FileUtils.isFileExists(path)) {
            // A local file that fails to decode is dropped silently, yet imagePath already holds
            // the new path.
            Bitmap bm = BitmapFactory.decodeFile(path);
            if (bm == null) {
                return;
            }

            // Rotates the decoded bitmap by the angle BitmapUtils.readPictureDegree returns for
            // the file.
            int degree = BitmapUtils.readPictureDegree(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }

            setImage(bm, translateX, translateY, rotation, scale);
        }
    }
}
