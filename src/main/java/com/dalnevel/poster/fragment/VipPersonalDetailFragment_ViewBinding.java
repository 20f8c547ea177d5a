/*
 * Binds VipPersonalDetailFragment's agreement text and price list to views in source, and routes
 * agreement taps to onAgreementClick. unbind clears both fields and the listener, and a second
 * call throws.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VipPersonalDetailFragment_ViewBinding implements Unbinder {
  private VipPersonalDetailFragment target;

  /**
   * Holds the tapped view so unbind can still reach it after the fragment's field is set to null.
   */
  private View agreementClickView;

  @UiThread
  public VipPersonalDetailFragment_ViewBinding(final VipPersonalDetailFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_vip_agreement, "field 'mAgreementTxtView' and method 'onAgreementClick'");
    target.mAgreementTxtView = Utils.castView(view, R.id.tv_vip_agreement, "field 'mAgreementTxtView'", TextView.class);
    agreementClickView = view;
    // Quick repeat taps arriving before the first is handled are dropped, so the agreement page
    // opens once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    target.mPriceListRecyView = Utils.findRequiredViewAsType(source, R.id.rv_vip_price_list, "field 'mPriceListRecyView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipPersonalDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgreementTxtView = null;
    target.mPriceListRecyView = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the fragment reachable.
    agreementClickView.setOnClickListener(null);
    agreementClickView = null;
  }
}
