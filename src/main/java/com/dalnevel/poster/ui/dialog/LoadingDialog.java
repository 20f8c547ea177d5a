/*
 * A modal loading dialog that sizes its window to fit an optional prompt, plays a frame animation
 * while visible and can reveal a cancel button after a delay. The constructor inflates the layout,
 * binds the views and measures the prompt. showLoading starts the animation and shows the dialog.
 * showCancelAfterDelay later grows the window and exposes the cancel row. A tap on that row runs
 * the stored callback until dismissLoading clears it.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.l.DensityUtils;

public class LoadingDialog extends Dialog {
    @BindView(R.id.ll_content)
    LinearLayout mContentLayout;
    @BindView(R.id.iv_loading)
    ImageView mLoadingImgView;
    @BindView(R.id.tv_prompt)
    TextView mPromptTxtView;
    @BindView(R.id.view_line)
    View mLineView;
    @BindView(R.id.tv_cancel)
    TextView mCancelTxtView;

    private AnimationDrawable loadingAnimation;
    private Runnable cancelCallback;

    /**
     * Window width is the measured prompt width plus 48dp, but never below 96dp; height stays
     * 96dp. For example, a prompt measured at 120 px gives max(120 + 48dp, 96dp), while an empty
     * or null prompt leaves promptWidth at 0 and yields a 96dp square.
     */
    public LoadingDialog(@NonNull Context context, String prompt) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_loading);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // layout it inflates.
        ButterKnife.bind(this);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int promptWidth = 0;
        if (!TextUtils.isEmpty(prompt)) {
            // The paint uses the same 15sp size as the prompt text so the measured width matches
            // what is drawn.
            TextPaint paint = new TextPaint();
            paint.setTextSize(DensityUtils.sp2px(15));
            promptWidth = (int) paint.measureText(prompt);
        }
        layoutParams.width = Math.max(promptWidth + DensityUtils.dp2px(48), DensityUtils.dp2px(96));
        layoutParams.height = DensityUtils.dp2px(96);
        getWindow().setAttributes(layoutParams);

        if (!TextUtils.isEmpty(prompt)) {
            mPromptTxtView.setText(prompt);
        }
        // The cast only succeeds if R.drawable.loading is an animation drawable.
        loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading);
        mLoadingImgView.setImageDrawable(loadingAnimation);
    }

    /**
     * Raises both the content layout and the window from 96dp to 120dp so the divider and cancel
     * text have room, and keeps the callback for onCancelClick.
     */
    private void showCancelButton(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(120);
        mContentLayout.setLayoutParams(layoutParams);

        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.height = DensityUtils.dp2px(120);
        getWindow().setAttributes(windowLayoutParams);

        mLineView.setVisibility(View.VISIBLE);
        mCancelTxtView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the animation and drops the callback, so a cancel tap that arrives later has no
     * effect.
     */
    public void dismissLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        cancelCallback = null;
        dismiss();
    }

    /**
     * Style 0 gives a white background with grey text, and style 1 gives a black background with
     * white text. Any other value leaves the current look unchanged. The bound views must already
     * exist, which the constructor ensures.
     */
    public void setColorStyle(int styleIndex) {
        if (styleIndex == 0) {
            mContentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_loading_white));
            mPromptTxtView.setTextColor(Color.parseColor("#ff999999"));
            mLineView.setBackgroundColor(Color.parseColor("#ff999999"));
            mCancelTxtView.setTextColor(Color.parseColor("#ff999999"));
        } else if (1 == styleIndex) {
            mContentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_loading_black));
            mPromptTxtView.setTextColor(Color.parseColor("#ffffffff"));
            mLineView.setBackgroundColor(Color.parseColor("#ff999999"));
            mCancelTxtView.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    /**
     * Negative delays are ignored. The delay is in milliseconds, and the no-argument Handler posts
     * to the calling thread's Looper, so this must be called from a thread that has one, such as
     * the UI thread.
     */
    public void showCancelAfterDelay(int delay, Runnable cancelCallback) {
        if (delay < 0) {
            return;
        }
        new Handler().postDelayed(() -> showCancelButton(cancelCallback), delay);
    }

    /**
     * The animation is started before show so the first visible frame is already animating.
     */
    public void showLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        show();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClick() {
        if (cancelCallback != null) {
            cancelCallback.run();
        }
    }
}
