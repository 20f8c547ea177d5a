/*
 * Fills EmptyPageView's three @BindView fields by id from the inflated source view. Each lookup
 * fails if the view is missing or of another type. unbind clears the fields, and a second unbind
 * call throws IllegalStateException.
 */
package com.dalnevel.poster.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class EmptyPageView_ViewBinding implements Unbinder {
    private EmptyPageView target;

    @UiThread
    public EmptyPageView_ViewBinding(EmptyPageView target, View source) {
        this.target = target;

        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.btnAction = Utils.findRequiredViewAsType(source, R.id.btnAction, "field 'btnAction'", Button.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmptyPageView target = this.target;
        // Clearing target first makes a repeated unbind fail here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvContent = null;
        target.btnAction = null;
        target.ivImage = null;
    }
}
