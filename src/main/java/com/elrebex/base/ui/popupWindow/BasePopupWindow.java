/*
 * Gives popup windows a shared setup and dims the host Activity while they show. The constructor
 * calls the subclass's initContent() first, then picks the bottom animation and makes the content
 * view clickable. showAtBottom() and showAtCenter() show the window and then lower the Activity
 * window's alpha and dim amount to dimAmount. dismiss() sets both back to 1.0 before closing.
 * Dimming only takes effect when the Context is an Activity.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elrebex.base.R;

public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;

    /**
     * Window alpha used while the popup shows; setDimAmount() has to be called before showing to
     * affect the next applyDim().
     */
    private float dimAmount = 0.6f;
    /**
     * Set once a show succeeds, so dismiss() only restores the window when it was actually dimmed.
     */
    private boolean dimApplied = false;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        // This runs before any subclass constructor body, so subclass fields are not assigned yet.
        // It must set the content view, because getContentView() is used right after.
        initContent();

        if (usesBottomAnimation()) {
            setAnimationStyle(R.style.BottomDialogStyle);
        }

        getContentView().setClickable(true);
    }

    protected abstract void initContent();

    protected boolean usesBottomAnimation() {
        return true;
    }

    protected void applyDim() {
        dimApplied = true;
        setWindowAlpha(dimAmount);
    }

    protected void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
            wl.alpha = alpha;
            // The same value drives both the window alpha and the dim amount, so 0.6 makes the
            // Activity window 60% opaque and dims behind it by 0.6.
            wl.dimAmount = alpha;
            ((Activity) context).getWindow().setAttributes(wl);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showAtBottom(View anchor) {
        try {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            // Runs only if showAtLocation() did not throw, so a failed show leaves the Activity
            // undimmed.
            applyDim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAtCenter(View anchor) {
        try {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
            applyDim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The window alpha is restored before the Activity check below, so dimming is undone even
        // when super.dismiss() fails.
        if (dimApplied) {
            restoreWindowAlpha();
        }

        // Activity已经不存在了，仍执行dismiss方法并忽略异常
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                try {
                    super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // Normal path for a live Activity or a non-Activity context; any exception here propagates
        // to the caller.
        super.dismiss();
    }

    protected void restoreWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }
}
