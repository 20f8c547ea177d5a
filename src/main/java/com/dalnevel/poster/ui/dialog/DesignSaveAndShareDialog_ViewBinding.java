/*
 * Binds DesignSaveAndShareDialog's single DesignSaveAndShareView field from the given root view
 * and fails if the id is missing or the view has another type. unbind clears the field once, and a
 * second call throws IllegalStateException.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.DesignSaveAndShareView;

public class DesignSaveAndShareDialog_ViewBinding implements Unbinder {
    private DesignSaveAndShareDialog target;

    @UiThread
    public DesignSaveAndShareDialog_ViewBinding(DesignSaveAndShareDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType does the lookup and the type check in one call.
        target.mSaveAndShareView = Utils.findRequiredViewAsType(source, R.id.save_and_share_view, "field 'mSaveAndShareView'", DesignSaveAndShareView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DesignSaveAndShareDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSaveAndShareView = null;
    }
}
