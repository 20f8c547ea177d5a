/*
 * A guided overlay for the matting screen. It paints a translucent dark layer over the whole view,
 * cuts a circular hole over a target view from its layout, and draws an arrow bitmap beside the
 * hole. The current step lives in index, which only setIndex changes. Every layout pass calls
 * showStep(index), which recomputes the hole from the target's window position and moves the next
 * button and hint views. showStep reports completion at most once for step 4 or higher. The next
 * button reports it directly and recycles both arrow bitmaps.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.dalnevel.poster.R;
import com.dalnevel.poster.l.DensityUtils;

/**
 * 抠图的引导View
 */
public class MattingGuideView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Reused on every draw rather than allocated in onDraw.
     */
    protected RectF overlayRect;
    private Paint paint;
    private PorterDuffXfermode clearMode;
    private Path clipPath;
    private Button nextButton;
    /**
     * Starts at step 1. A new value takes effect only on the next layout pass, since setIndex
     * neither invalidates nor requests layout.
     */
    private int index = 1;
    private Bitmap hintBitmap1, hintBitmap2;
    private View guideRoot;
    private View step2Marker;
    private View step1Marker;
    private View step2Target;
    private View step1Target;
    /**
     * The target's top-left in window coordinates. It positions both the hole and the arrow in
     * this view's canvas, so they line up only when this view's origin matches the window's.
     */
    private int highlightX, highlightY;
    private OnGuideFinishListener finishListener;
    /**
     * Guards the step-4 path in showStep so layout passes repeated after the last step do not
     * report completion again.
     */
    private boolean finishNotified;
    private View tipView, step3Hint, hintView, scaleHint, hintIcon;

    public MattingGuideView(Context context) {
        super(context);
        initViews();
    }

    private void showStep(int index) {
        if (index == 1) {
            int step2Location[] = new int[2];
            step1Target.getLocationInWindow(step2Location);
            highlightX = step2Location[0];
            highlightY = step2Location[1];
            // The hole is 1.2 times half the target's shorter side. A 100x60 target gives min 60,
            // then 30, then a 36 px radius centered on the target.
            float radius = Math.min(step1Target.getWidth(), step1Target.getHeight()) / 2.0F * 1.2F;
            step1Marker.setSelected(true);
            step2Marker.setSelected(false);
            clipPath.reset();
            clipPath.addCircle(highlightX + step1Target.getWidth() / 2f, highlightY + step1Target.getHeight() / 2f,
                    radius, Path.Direction.CW);
            invalidate();

        }
        if (index == 2) {
            step1Marker.setSelected(false);
            step2Marker.setSelected(true);
            int step2Location[] = new int[2];
            step2Target.getLocationInWindow(step2Location);
            highlightX = step2Location[0];
            highlightY = step2Location[1];
            float radius = Math.min(step2Target.getWidth(), step2Target.getHeight()) / 2.0F * 1.2F;
            clipPath.reset();
            clipPath.addCircle(highlightX + step2Target.getWidth() / 2f, highlightY + step2Target.getHeight() / 2f,
                    radius, Path.Direction.CW);
            // The right-pointing arrow is decoded only when step 2 is laid out; onDraw uses it for
            // that step.
            hintBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_draw_arrow_right);
            ConstraintLayout.LayoutParams nextButtonLayoutParams =
                    (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
            // Moves the next button to 77dp from the top and 48dp from the right, keeping its
            // existing constraints.
            nextButtonLayoutParams.setMargins(0, DensityUtils.dp2px(77.0F), DensityUtils.dp2px(48.0F), 0);
            nextButton.setLayoutParams(nextButtonLayoutParams);
            hintView.setBackgroundResource(R.drawable.shape_photo_draw_guide_hint3);
            invalidate();

        }
        if (index == 3) {
            step1Marker.setSelected(false);
            step2Marker.setSelected(false);
            // An empty path makes onDraw skip the hole, so step 3 shows the full overlay with no
            // cut-out.
            clipPath.reset();
            step3Hint.setVisibility(View.VISIBLE);
            hintIcon.setVisibility(View.VISIBLE);
            scaleHint.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams nextButtonLayoutParams =
                    (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
            // Fresh params replace all previous constraints. The button is pinned to the parent's
            // start and placed below the step-3 hint, with 96dp start and 54dp top margins.
            Constraints.LayoutParams newLayoutParams =
                    new Constraints.LayoutParams(nextButtonLayoutParams.width, nextButtonLayoutParams.height);
            newLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            newLayoutParams.topToBottom = R.id.guide_step_3_hint;
            newLayoutParams.setMargins(DensityUtils.dp2px(96.0F), DensityUtils.dp2px(54.0F), 0, 0);
            nextButton.setLayoutParams(newLayoutParams);
            hintView.setVisibility(View.GONE);
        }
        if (index >= 4 && finishListener != null && !finishNotified) {
            finishNotified = true;
            finishListener.onFinish();
        }
    }

    private void initViews() {
        // ViewGroups skip onDraw by default; without this the overlay and hole would never be
        // painted.
        setWillNotDraw(false);
        overlayRect = new RectF();
        paint = new Paint();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The a8 alpha byte is 168 of 255, about 66% opaque black.
        paint.setColor(Color.parseColor("#a8000000"));
        // DST_OUT removes the already-drawn overlay wherever the path is painted, which creates
        // the see-through hole.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        clipPath = new Path();

        guideRoot = LayoutInflater.from(getContext()).inflate(R.layout.view_matting_guide, this, true);
        step2Target = guideRoot.findViewById(R.id.step_2_target);
        step1Target = guideRoot.findViewById(R.id.step_1_target);
        tipView = guideRoot.findViewById(R.id.guide_tip);
        step3Hint = guideRoot.findViewById(R.id.guide_step_3_hint);
        scaleHint = guideRoot.findViewById(com.google.android.material.R.id.scale);
        hintIcon = guideRoot.findViewById(R.id.guide_hint_icon);
        hintView = guideRoot.findViewById(R.id.guide_hint_view);
        step1Marker = guideRoot.findViewById(R.id.step_1_target);
        step2Marker = guideRoot.findViewById(R.id.step_2_target);

        nextButton = guideRoot.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        hintBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_draw_arrow_left);

        step1Target.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Recycles both arrows before reporting completion, so the view is expected not to draw
        // again afterwards.
        if (v == nextButton) {
            if (hintBitmap1 != null) {
                hintBitmap1.recycle();
                hintBitmap1 = null;
            }
            if (hintBitmap2 != null) {
                hintBitmap2.recycle();
                hintBitmap2 = null;
            }
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn first and the hole second. The transfer mode is cleared afterwards
        // so the next frame's overlay paints normally with the shared paint.
        overlayRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(overlayRect, paint);

        if (!clipPath.isEmpty()) {
            paint.setXfermode(clearMode);
            canvas.drawPath(clipPath, paint);
            paint.setXfermode(null);
        }
        // The step-1 arrow starts 65% across the target and sits with its bottom edge on the
        // target's top. For a 100 px target, it starts 65 px right of highlightX.
        if (index == 1 && hintBitmap1 != null) {
            canvas.drawBitmap(hintBitmap1, highlightX + step1Target.getWidth() * 0.65f,
                    highlightY - hintBitmap1.getHeight(), null);
        } else if (index == 2) {
            canvas.drawBitmap(hintBitmap2, highlightX, highlightY - hintBitmap2.getHeight(), null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Target positions are known only after layout, so step geometry is rebuilt here on every
        // pass.
        super.onLayout(changed, left, top, right, bottom);
        showStep(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnGuideFinishListener(OnGuideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnGuideFinishListener {
        void onFinish();
    }
}
