/*
 * Full-screen guide overlay for the matting screen that dims the screen and walks through numbered
 * steps. onLayout calls showStep with the current step. Step 1 cuts a circular hole in the dim
 * layer around the keep tab, step 2 around the discard tab, and step 3 removes the hole and shows
 * three hint views. onDraw then paints the dim layer, clears the hole and draws that step's hint
 * bitmap. Only setIndex changes the step, and either a step of 4 or more or a tap on the know
 * button reports completion to the OnGuideFinishListener.
 */
package com.elrebex.base.ui;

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

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class MattingGuideView extends ConstraintLayout implements View.OnClickListener {
    private Paint paint;
    private View rootView;
    protected RectF rect;

    private View keepTab;
    private View discardTab;
    private View keepTextView;
    private View discardTextView;
    private View undoTextView;
    private Button knowButton;

    private View keepDiscardHint;
    private View scaleHint;
    private View dragHint;
    private View hintView;

    private Path path;
    /**
     * DST_OUT erases the destination wherever the path is drawn, which turns the filled circle
     * into a transparent hole in the dim layer.
     */
    private PorterDuffXfermode clearXfermode;
    private Bitmap keepBitmap;
    private Bitmap discardBitmap;

    /**
     * Window position of the highlighted tab, shared by showStep and onDraw to place the hint
     * bitmap.
     */
    private int anchorX;
    private int anchorY;
    private int step = 1;
    /**
     * setIndex resets this, so a newly set step of 4 or more can notify again.
     */
    private boolean finishNotified;
    private OnGuideFinishListener guideFinishListener;

    public MattingGuideView(Context context) {
        super(context);

        initViews();
    }

    private void showStep(int step) {
        if (step == 1) {
            int[] location = new int[2];
            keepTextView.getLocationInWindow(location);

            anchorX = location[0];
            anchorY = location[1];
            // The hole's radius is 1.2 times half the tab's shorter side: a 100 by 40 tab gives 20
            // * 1.2 = 24 px, centred at its window position plus half its size.
            float radius = Math.min(keepTextView.getWidth(), keepTextView.getHeight()) / 2.0f * 1.2f;

            keepTab.setSelected(true);
            discardTab.setSelected(false);

            path.reset();
            path.addCircle(anchorX + keepTextView.getWidth() / 2.0f, anchorY + keepTextView.getHeight() / 2.0f, radius, Path.Direction.CW);
            invalidate();
        }

        if (step == 2) {
            keepTab.setSelected(false);
            discardTab.setSelected(true);

            int[] location = new int[2];
            discardTextView.getLocationInWindow(location);

            anchorX = location[0];
            anchorY = location[1];
            float radius = Math.min(discardTextView.getWidth(), discardTextView.getHeight()) / 2.0f * 1.2f;

            path.reset();
            path.addCircle(anchorX + discardTextView.getWidth() / 2.0f, anchorY + discardTextView.getHeight() / 2.0f, radius, Path.Direction.CW);

            // Decoded here rather than in initViews, so onDraw's step-2 branch relies on onLayout
            // having run this first.
            discardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_matting_guide_discard);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) knowButton.getLayoutParams();
            // Moves the know button for step 2 by setting new top and right margins.
            params.setMargins(0, DisplayUtils.dpToPx(77.0f), DisplayUtils.dpToPx(48.0f), 0);
            knowButton.setLayoutParams(params);
            hintView.setBackgroundResource(R.drawable.ic_matting_guide_discard);
            invalidate();
        }

        if (step == 3) {
            keepTab.setSelected(false);
            discardTab.setSelected(false);

            // With an empty path, onDraw skips the clearing pass, so step 3 dims the whole view.
            path.reset();

            keepDiscardHint.setVisibility(VISIBLE);
            dragHint.setVisibility(VISIBLE);
            scaleHint.setVisibility(VISIBLE);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) knowButton.getLayoutParams();
            // The new params keep only the width and height, dropping the earlier constraints and
            // margins. They then pin the button to the parent's start, below the keep_discard
            // hint.
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(params.width, params.height);
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToBottom = R.id.keep_discard;
            layoutParams.setMargins(DisplayUtils.dpToPx(96.0f), DisplayUtils.dpToPx(54.0f), 0, 0);
            knowButton.setLayoutParams(layoutParams);

            hintView.setVisibility(GONE);
        }

        // The finish callback runs from onLayout, but only once while step stays at 4 or above.
        if (step >= 4 && guideFinishListener != null && !finishNotified) {
            finishNotified = true;
            guideFinishListener.onGuideFinish();
        }
    }

    private void initViews() {
        // ViewGroups skip onDraw by default; this turns it on so the dim layer and the hole get
        // painted.
        setWillNotDraw(false);
        rect = new RectF();
        paint = new Paint();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The dim layer color is a semi-transparent black.
        paint.setColor(Color.parseColor("#a8000000"));
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        path = new Path();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.include_matting_guide, this, true);
        discardTextView = rootView.findViewById(R.id.txt_matting_discard);
        keepTextView = rootView.findViewById(R.id.txt_matting_keep);
        undoTextView = rootView.findViewById(R.id.txt_matting_undo);

        keepDiscardHint = rootView.findViewById(R.id.keep_discard);
        scaleHint = rootView.findViewById(R.id.scale);
        dragHint = rootView.findViewById(R.id.drag);
        hintView = rootView.findViewById(R.id.keep);

        // keepTab and keepTextView refer to the same view, and so do discardTab and
        // discardTextView.
        keepTab = rootView.findViewById(R.id.txt_matting_keep);
        discardTab = rootView.findViewById(R.id.txt_matting_discard);

        knowButton = rootView.findViewById(R.id.btnIKnow);
        knowButton.setOnClickListener(this);

        keepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_matting_guide_keep);
        keepTextView.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if(view == knowButton){
            //回收图片
            if(keepBitmap != null) {
                keepBitmap.recycle();
                keepBitmap = null;
            }
            if(discardBitmap != null) {
                discardBitmap.recycle();
                discardBitmap = null;
            }

            if(guideFinishListener != null) {
                guideFinishListener.onGuideFinish();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole view is filled with the dim paint first and the hole is cleared from it
        // afterwards. The xfermode is reset so the next fill is drawn normally.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(rect, paint);
        if (!path.isEmpty()) {
            paint.setXfermode(clearXfermode);
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
        }

        if (step == 1) {
            if (keepBitmap != null) {
                // Sits the bitmap's bottom edge on the tab's top, shifted right by 65% of the
                // tab's width.
                canvas.drawBitmap(keepBitmap, anchorX + keepTextView.getWidth() * 0.65f, anchorY - keepBitmap.getHeight(), null);
            }
        } else if (step == 2) {
            canvas.drawBitmap(discardBitmap, anchorX, anchorY - discardBitmap.getHeight(), null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Running showStep after every layout keeps the tab positions from getLocationInWindow
        // current.
        super.onLayout(changed, left, top, right, bottom);
        showStep(step);
    }

    /**
     * Only stores the step and re-arms the finish notice; the new step takes effect in showStep on
     * the next layout pass.
     */
    public void setIndex(int index) {
        step = index;
        finishNotified = false;
    }

    public void setOnGuideFinishListener(OnGuideFinishListener listener) {
        guideFinishListener = listener;
    }

    public interface OnGuideFinishListener {
        void onGuideFinish();
    }
}
