/*
 * Binds BaseTipDialog's four views from the inflated layout into its fields and routes clicks on
 * the left and right buttons to clickLeftButton and clickRightButton through debouncing listeners.
 * unbind nulls those fields, removes both listeners and throws if called a second time.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.huawei.updatesdk.R;

public class BaseTipDialog_ViewBinding implements Unbinder {
    private BaseTipDialog target;

    /**
     * Both button views are retained so unbind can detach the listeners set on them.
     */
    private View giveUpView;
    private View saveView;

    @UiThread
    public BaseTipDialog_ViewBinding(final BaseTipDialog target, View source) {
        this.target = target;

        View view;
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        // Each button's single lookup serves both the field cast and the click wiring.
        view = Utils.findRequiredView(source, R.id.tv_give_up, "field 'mTvGiveUp' and method 'clickLeftButton'");
        target.mTvGiveUp = Utils.castView(view, R.id.tv_give_up, "field 'mTvGiveUp'", TextView.class);
        giveUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLeftButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'mTvSave' and method 'clickRightButton'");
        target.mTvSave = Utils.castView(view, R.id.tv_save, "field 'mTvSave'", TextView.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRightButton();
            }
        });
        // The divider is bound as a plain View because only its visibility is toggled.
        target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseTipDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvContent = null;
        target.mTvGiveUp = null;
        target.mTvSave = null;
        target.mDivider = null;

        // Clearing the listeners drops the anonymous listeners' references to the dialog.
        giveUpView.setOnClickListener(null);
        giveUpView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
