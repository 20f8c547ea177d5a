/*
 * Binds EditStrokeStyleView's five fields to views in its layout by resource id and routes two
 * debounced clicks to it. The switch text calls onStrokeSwitchClick, and a separate color view
 * calls onStrokeColorClick. Both clickable views are held here so that unbind can detach their
 * listeners. unbind clears every field and throws if it is called a second time.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditStrokeStyleView_ViewBinding implements Unbinder {
    private EditStrokeStyleView target;
    private View switchTxtClickView;
    private View colorClickView;

    @UiThread
    public EditStrokeStyleView_ViewBinding(final EditStrokeStyleView target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, 2131232077, "field 'mStrokeSwitchTxtView' and method 'onStrokeSwitchClick'");
        target.mStrokeSwitchTxtView = Utils.castView(view, 2131232077, "field 'mStrokeSwitchTxtView'", TextView.class);
        this.switchTxtClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStrokeSwitchClick();
            }
        });
        target.mStrokeWidthSeekBar = Utils.findRequiredViewAsType(source, 2131231643, "field 'mStrokeWidthSeekBar'", SeekBar.class);
        target.mStrokeWidthTxtView = Utils.findRequiredViewAsType(source, 2131232078, "field 'mStrokeWidthTxtView'", TextView.class);
        // Bound as plain Views, because the target only sets their background and visibility, not
        // their clicks.
        target.mStrokeColorView = Utils.findRequiredView(source, 2131232202, "field 'mStrokeColorView'");
        target.mStrokeDisableView = Utils.findRequiredView(source, 2131232224, "field 'mStrokeDisableView'");
        // This view is looked up only to attach its click listener and is not stored on the
        // target.
        View view2 = Utils.findRequiredView(source, 2131230920, "method 'onStrokeColorClick'");
        this.colorClickView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStrokeColorClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditStrokeStyleView t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first means any repeat call fails the null check above.
        this.target = null;
        t.mStrokeSwitchTxtView = null;
        t.mStrokeWidthSeekBar = null;
        t.mStrokeWidthTxtView = null;
        t.mStrokeColorView = null;
        t.mStrokeDisableView = null;
        this.switchTxtClickView.setOnClickListener(null);
        this.switchTxtClickView = null;
        this.colorClickView.setOnClickListener(null);
        this.colorClickView = null;
    }
}
