/*
 * Connects a WorksRenameActivity to its title bar and name field: the constructor finds both views
 * in the source view and assigns them to the activity's fields, and unbind clears those fields
 * again. Each instance can be unbound only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.TitleBar;

public class WorksRenameActivity_ViewBinding implements Unbinder {
    private WorksRenameActivity target;

    @UiThread
    public WorksRenameActivity_ViewBinding(WorksRenameActivity target, View source) {
        this.target = target;

        target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitlebar'", TitleBar.class);
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEditText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WorksRenameActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitlebar = null;
        target.mNameEditText = null;
    }
}
