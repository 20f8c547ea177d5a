/*
 * Connects a VipDiscountWindow to its inflated layout. The constructor looks up the price text and
 * the three countdown text views, and routes clicks on three views to onCloseClick or
 * onFunctionClick. unbind reverses this by clearing the window's view fields and detaching each
 * listener. It may run only once per binding.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VipDiscountWindow_ViewBinding implements Unbinder
{
    private VipDiscountWindow target;

    /**
     * Each clickable view is kept so that unbind can remove its listener later.
     */
    private View view2131231292;
    private View view2131232106;
    private View view2131232102;

    @UiThread
    public VipDiscountWindow_ViewBinding(VipDiscountWindow target, View source)
    {
        this.target = target;

        View view;
        // Each lookup throws if the layout lacks the id or the view is not a TextView, so a layout
        // change fails when binding rather than on first use.
        target.mDiscountValueTxtView = Utils.findRequiredViewAsType(source, R.id.txt_discount_value, "field 'mDiscountValueTxtView'", TextView.class);
        target.mRemainingHourTxtView = Utils.findRequiredViewAsType(source, R.id.txt_hour, "field 'mRemainingHourTxtView'", TextView.class);
        target.mRemainingMinuteTxtView = Utils.findRequiredViewAsType(source, R.id.txt_minute, "field 'mRemainingMinuteTxtView'", TextView.class);
        target.mRemainingSecondTxtView = Utils.findRequiredViewAsType(source, R.id.txt_second, "field 'mRemainingSecondTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_discount_close, "method 'onCloseClick'");
        view2131231292 = view;
        // The debouncing listener ignores a click that follows another too quickly, so a double
        // tap does not dismiss the popup or open the VIP page twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_pay_vip, "method 'onFunctionClick'");
        view2131232106 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onFunctionClick(v);
            }
        });
        // The price text shares the pay handler, so tapping either one opens the same page.
        view = Utils.findRequiredView(source, R.id.txt_vip_price, "method 'onFunctionClick'");
        view2131232102 = view;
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
        VipDiscountWindow target = this.target;
        // A second call throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are null, the null checks in updateRemainingTime skip any late countdown
        // tick.
        target.mDiscountValueTxtView = null;
        target.mRemainingHourTxtView = null;
        target.mRemainingMinuteTxtView = null;
        target.mRemainingSecondTxtView = null;

        view2131231292.setOnClickListener(null);
        view2131231292 = null;
        view2131232106.setOnClickListener(null);
        view2131232106 = null;
        view2131232102.setOnClickListener(null);
        view2131232102 = null;
    }
}
