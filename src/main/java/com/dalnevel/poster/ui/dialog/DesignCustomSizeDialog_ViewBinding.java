/*
 * Connects the custom size dialog's annotated fields and handler methods to the inflated layout.
 * The constructor looks up each view, assigns the matching field and keeps a reference to every
 * view that gets a listener. It then installs focus or click listeners that forward to the dialog.
 * unbind reverses this by nulling the dialog's view fields and detaching every listener, and it
 * can run only once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class DesignCustomSizeDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind detects this and throws.
     */
    private DesignCustomSizeDialog target;

    /**
     * Views that carry listeners, kept so that unbind can remove those listeners.
     */
    private View widthEditView;
    private View heightEditView;
    private View lockView;
    private View pxUnitView;
    private View mmUnitView;
    private View createView;
    private View inputUnitView;

    @UiThread
    public DesignCustomSizeDialog_ViewBinding(final DesignCustomSizeDialog target, View source) {
        this.target = target;

        View view;
        // The lookup throws IllegalStateException naming the field when the layout lacks the id or
        // holds a different view type. A layout change therefore fails at bind time rather than at
        // a later click.
        target.mSizeValueLayout = Utils.findRequiredViewAsType(source, R.id.layout_size_value, "field 'mSizeValueLayout'", LinearLayout.class);
        target.mSizeUnitLayout = Utils.findRequiredViewAsType(source, R.id.layout_size_unit, "field 'mSizeUnitLayout'", LinearLayout.class);
        target.mWidthLayout = Utils.findRequiredViewAsType(source, R.id.layout_et_width, "field 'mWidthLayout'", LinearLayout.class);
        target.mHeightLayout = Utils.findRequiredViewAsType(source, R.id.layout_et_height, "field 'mHeightLayout'", LinearLayout.class);
        // Both size fields forward focus changes to the same dialog method, which tells them apart
        // by view id.
        view = Utils.findRequiredView(source, R.id.et_width, "field 'mWidthEditText' and method 'onFocusChange'");
        target.mWidthEditText = Utils.castView(view, R.id.et_width, "field 'mWidthEditText'", EditText.class);
        widthEditView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_height, "field 'mHeightEditText' and method 'onFocusChange'");
        target.mHeightEditText = Utils.castView(view, R.id.et_height, "field 'mHeightEditText'", EditText.class);
        heightEditView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_lock, "field 'mLockImgView' and method 'onLockClick'");
        target.mLockImgView = Utils.castView(view, R.id.img_lock, "field 'mLockImgView'", ImageView.class);
        lockView = view;
        // Clicks pass through ButterKnife's debouncing listener, which ignores a click that
        // follows another before a step posted to the main thread re-enables clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLockClick();
            }
        });
        target.mUnitNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_unit_name, "field 'mUnitNameTxtView'", TextView.class);
        // The pixel and millimetre choices share onPxUnitClick, which picks the unit from the
        // clicked view's id.
        view = Utils.findRequiredView(source, R.id.txt_px_unit, "field 'mPxUnitTxtView' and method 'onPxUnitClick'");
        target.mPxUnitTxtView = Utils.castView(view, R.id.txt_px_unit, "field 'mPxUnitTxtView'", TextView.class);
        pxUnitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPxUnitClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_mm_unit, "field 'mMmUnitTxtView' and method 'onPxUnitClick'");
        target.mMmUnitTxtView = Utils.castView(view, R.id.txt_mm_unit, "field 'mMmUnitTxtView'", TextView.class);
        mmUnitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPxUnitClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_create, "field 'mCreateTxtView' and method 'onCreateClick'");
        target.mCreateTxtView = Utils.castView(view, R.id.txt_create, "field 'mCreateTxtView'", TextView.class);
        createView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreateClick();
            }
        });
        // This view has no field in the dialog and is bound only for its click handler.
        view = Utils.findRequiredView(source, R.id.layout_size_unit_txt, "method 'onInputUnitClick'");
        inputUnitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInputUnitClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Fails loudly on a second call instead of silently doing nothing.
        DesignCustomSizeDialog target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields drops the dialog's references to the view tree; any dialog method
        // that touches them afterwards meets null.
        target.mSizeValueLayout = null;
        target.mSizeUnitLayout = null;
        target.mWidthLayout = null;
        target.mHeightLayout = null;
        target.mWidthEditText = null;
        target.mHeightEditText = null;
        target.mLockImgView = null;
        target.mUnitNameTxtView = null;
        target.mPxUnitTxtView = null;
        target.mMmUnitTxtView = null;
        target.mCreateTxtView = null;

        // Removing the listeners drops the views' references back to the dialog, which the
        // anonymous listeners held.
        widthEditView.setOnFocusChangeListener(null);
        widthEditView = null;
        heightEditView.setOnFocusChangeListener(null);
        heightEditView = null;
        lockView.setOnClickListener(null);
        lockView = null;
        pxUnitView.setOnClickListener(null);
        pxUnitView = null;
        mmUnitView.setOnClickListener(null);
        mmUnitView = null;
        createView.setOnClickListener(null);
        createView = null;
        inputUnitView.setOnClickListener(null);
        inputUnitView = null;
    }
}
