/*
 * Wires an EditRoundCornerStyleView to its inflated layout and undoes that wiring on request. The
 * constructor looks up each required child by resource id, stores it in the target's fields and
 * attaches debounced click listeners. The five clickable views are also kept here so that unbind
 * can detach their listeners. The constructor must run on the UI thread before the target reads
 * its fields, and unbind may be called only once.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditRoundCornerStyleView_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a null value marks the binding as released and makes a second unbind
     * call throw.
     */
    private EditRoundCornerStyleView target;
    /**
     * Kept only so unbind can remove the listener attached in the constructor; the four corner
     * fields below serve the same purpose.
     */
    private View switchTxtClickView;
    private View leftTopClickView;
    private View rightTopClickView;
    private View leftBottomClickView;
    private View rightBottomClickView;

    @UiThread
    public EditRoundCornerStyleView_ViewBinding(final EditRoundCornerStyleView target, View source) {
        this.target = target;
        // If the layout lacks this id, the lookup throws and its message uses this description, so
        // a missing view fails here rather than later as a null field.
        View view = Utils.findRequiredView(source, 2131232079, "field 'mSwitchTxtView' and method 'onSwitchClick'");
        target.mSwitchTxtView = Utils.castView(view, 2131232079, "field 'mSwitchTxtView'", TextView.class);
        this.switchTxtClickView = view;
        // The debouncing listener drops extra clicks that arrive in quick succession, so one tap
        // calls onSwitchClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSwitchClick();
            }
        });
        target.mRadiusSeekBar = Utils.findRequiredViewAsType(source, 2131231642, "field 'mRadiusSeekBar'", SeekBar.class);
        target.mRadiusTxtView = Utils.findRequiredViewAsType(source, 2131232051, "field 'mRadiusTxtView'", TextView.class);
        View view2 = Utils.findRequiredView(source, 2131231435, "field 'mLeftTopLayout' and method 'onFourCornersEnableClick'");
        target.mLeftTopLayout = Utils.castView(view2, 2131231435, "field 'mLeftTopLayout'", LinearLayout.class);
        this.leftTopClickView = view2;
        // All four corner layouts call the same onFourCornersEnableClick and pass it the clicked
        // view, which is how the target tells the corners apart.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFourCornersEnableClick(p0);
            }
        });
        View view3 = Utils.findRequiredView(source, 2131231457, "field 'mRightTopLayout' and method 'onFourCornersEnableClick'");
        target.mRightTopLayout = Utils.castView(view3, 2131231457, "field 'mRightTopLayout'", LinearLayout.class);
        this.rightTopClickView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFourCornersEnableClick(p0);
            }
        });
        View view4 = Utils.findRequiredView(source, 2131231434, "field 'mLeftBottomLayout' and method 'onFourCornersEnableClick'");
        target.mLeftBottomLayout = Utils.castView(view4, 2131231434, "field 'mLeftBottomLayout'", LinearLayout.class);
        this.leftBottomClickView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFourCornersEnableClick(p0);
            }
        });
        View view5 = Utils.findRequiredView(source, 2131231456, "field 'mRightBottomLayout' and method 'onFourCornersEnableClick'");
        target.mRightBottomLayout = Utils.castView(view5, 2131231456, "field 'mRightBottomLayout'", LinearLayout.class);
        this.rightBottomClickView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFourCornersEnableClick(p0);
            }
        });
        // Bound as a plain View with no listener, so no click view is kept for it and unbind only
        // clears the field.
        target.mDisableView = Utils.findRequiredView(source, 2131232203, "field 'mDisableView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        EditRoundCornerStyleView t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later call fails the null check above.
        this.target = null;
        t.mSwitchTxtView = null;
        t.mRadiusSeekBar = null;
        t.mRadiusTxtView = null;
        t.mLeftTopLayout = null;
        t.mRightTopLayout = null;
        t.mLeftBottomLayout = null;
        t.mRightBottomLayout = null;
        t.mDisableView = null;
        // Removing the listeners drops the anonymous classes' references to the target, so the
        // views can no longer call back into a released target.
        this.switchTxtClickView.setOnClickListener(null);
        this.switchTxtClickView = null;
        this.leftTopClickView.setOnClickListener(null);
        this.leftTopClickView = null;
        this.rightTopClickView.setOnClickListener(null);
        this.rightTopClickView = null;
        this.leftBottomClickView.setOnClickListener(null);
        this.leftBottomClickView = null;
        this.rightBottomClickView.setOnClickListener(null);
        this.rightBottomClickView = null;
    }
}
