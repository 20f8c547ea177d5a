/*
 * Connects a PopupTipWindow to its inflated layout. The constructor looks up the four views,
 * stores them in the window's fields and routes the two button taps to clickLeftButton and
 * clickRightButton, while unbind reverses all of it. ButterKnife.bind in PopupTipWindow builds
 * this object from the window and its content view.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.android.agoo.huawei.R;

public class PopupTipWindow_ViewBinding implements Unbinder {
    private PopupTipWindow target;

    private View giveUpView;
    private View saveView;

    @UiThread
    public PopupTipWindow_ViewBinding(PopupTipWindow target, View source) {

        this.target = target;

        // The required lookups throw when a view is missing, and the description string names the
        // field or method in that error.
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        View giveUp = Utils.findRequiredView(source, R.id.tv_give_up, "field 'mTvGiveUp' and method 'clickLeftButton'");
        target.mTvGiveUp = Utils.castView(giveUp, R.id.tv_give_up, "field 'mTvGiveUp'", TextView.class);
        // The button views are kept so unbind can detach their listeners later.
        giveUpView = giveUp;
        // The debouncing listener drops taps that arrive before the previous one has been handled,
        // so a quick double tap calls the target once.
        giveUp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLeftButton();
            }
        });
        View save = Utils.findRequiredView(source, R.id.tv_save, "field 'mTvSave' and method 'clickRightButton'");
        target.mTvSave = Utils.castView(save, R.id.tv_save, "field 'mTvSave'", TextView.class);
        saveView = save;
        save.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.clickRightButton();
            }
        });
        target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PopupTipWindow target = this.target;
        // A second unbind fails, because the first one already cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvContent = null;
        target.mTvGiveUp = null;
        target.mTvSave = null;
        target.mDivider = null;

        // Detaching the listeners stops the buttons from keeping the window reachable through
        // their click callbacks.
        giveUpView.setOnClickListener(null);
        giveUpView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
