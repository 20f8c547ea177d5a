/*
 * On construction, wires VipOpenWindow's close view and its two action views to onCloseClick and
 * onFunctionClick, and unbind removes those listeners. The window has no bound fields, so only
 * listeners are set and cleared.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VipOpenWindow_ViewBinding implements Unbinder
{
    private VipOpenWindow target;

    /**
     * Kept so that unbind can detach the listener from each view it was set on.
     */
    private View view2131231296;
    private View view2131232108;
    private View view2131232109;

    @UiThread
    public VipOpenWindow_ViewBinding(VipOpenWindow target, View source)
    {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id, so a missing view fails when binding.
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onCloseClick'");
        view2131231296 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_no_pass, "method 'onFunctionClick'");
        view2131232108 = view;
        // A click that arrives right after another is dropped, so the VIP page opens once per
        // burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onFunctionClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_open_vip, "method 'onFunctionClick'");
        view2131232109 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onFunctionClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        VipOpenWindow target = this.target;
        // Calling unbind twice throws, because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Each listener captured the target, so removing them drops those references to the
        // window.
        view2131231296.setOnClickListener(null);
        view2131231296 = null;
        view2131232108.setOnClickListener(null);
        view2131232108 = null;
        view2131232109.setOnClickListener(null);
        view2131232109 = null;
    }
}
