/*
 * Looks up the three child views of AboutItemView by id in the given root and assigns them to the
 * target's package-private fields; unbind clears those fields and the target reference.
 */
package com.elrebex.base.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.base.R;

public class AboutItemView_ViewBinding implements Unbinder {
    private AboutItemView target;

    @UiThread
    public AboutItemView_ViewBinding(AboutItemView aboutItemView, View view) {
        this.target = aboutItemView;
        // findRequiredViewAsType fails with an exception naming the field if a view is missing or
        // has the wrong type.
        aboutItemView.mIvIcon = Utils.findRequiredViewAsType(view, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        aboutItemView.mTvItemName = Utils.findRequiredViewAsType(view, R.id.tv_item_name, "field 'mTvItemName'", TextView.class);
        aboutItemView.mTvItemValue = Utils.findRequiredViewAsType(view, R.id.tv_item_value, "field 'mTvItemValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The first call clears target, so a second call finds it null and throws
        // IllegalStateException.
        AboutItemView aboutItemView = this.target;
        if (aboutItemView != null) {
            this.target = null;
            aboutItemView.mIvIcon = null;
            aboutItemView.mTvItemName = null;
            aboutItemView.mTvItemValue = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
