/*
 * Abstract dialog whose show fades the host activity's window alpha and dim from 1 down to
 * dimAlpha over 250 ms; dismiss fades them back. Subclasses supply the layout id, view lookup,
 * data binding and optional window params. onCreate calls getLayoutResId, initViews and bindData
 * in that order, so bindData can rely on the views that initViews found. showWithoutAnimation
 * skips the fade-in, and animateOnDismiss stays false until a first animated show.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public abstract class BaseAnimDialog extends Dialog {

    private float dimAlpha = 0.6f;
    private boolean animateOnDismiss = false;
    public BaseAnimDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        applyWindowSettings();
    }

    /**
     * Runs from the constructor, so a subclass's createLayoutParams executes before that
     * subclass's own field initializers and constructor body. A null result gives wrap-content
     * size, centered.
     */
    private void applyWindowSettings() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = createLayoutParams();
        if (params != null) {
            window.setAttributes(params);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    private void onAlphaAnimated(ValueAnimator a) {
        setBackgroundAlpha((float)a.getAnimatedValue());
    }

    /**
     * Once set, the flag is never cleared here, so every later dismiss fades back even after a
     * showWithoutAnimation.
     */
    protected void animateIn() {
        animateOnDismiss = true;
        ValueAnimator animator = ValueAnimator.ofFloat(1f , dimAlpha);
        animator.setDuration(250);
        animator.addUpdateListener(a -> onAlphaAnimated(a));
        animator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (animateOnDismiss){
            animateOut();
        }
    }
    /**
     * Runs after super.dismiss and restores the activity window, for example from 0.6 back to 1.0
     * over 250 ms.
     */
    protected void animateOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(dimAlpha , 1f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dimAmount = (float) animation.getAnimatedValue();
                setBackgroundAlpha(dimAmount);
            }
        });
        animator.start();
    }

    /**
     * Writes the same value into both the activity window's alpha and its dimAmount. It does
     * nothing when the context is not an Activity.
     */
    protected void setBackgroundAlpha(float bgAlpha) {
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            lp.dimAmount = bgAlpha;
            ((Activity) getContext()).getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected abstract WindowManager.LayoutParams createLayoutParams();

    protected abstract void bindData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initViews();
        bindData();
    }

    @Override
    public void show() {
        super.show();
       // The fade starts only after super.show has attached the window.
       animateIn();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    public void showWithoutAnimation(){
        super.show();
    }
}
