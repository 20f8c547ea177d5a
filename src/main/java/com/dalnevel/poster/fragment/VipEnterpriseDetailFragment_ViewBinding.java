/*
 * Binds VipEnterpriseDetailFragment's agreement text, price list and rights image to views in
 * source, and routes taps on the agreement text to onAgreementClick. unbind clears these fields
 * and the listener, and it can run only once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VipEnterpriseDetailFragment_ViewBinding implements Unbinder {
  private VipEnterpriseDetailFragment target;

  /**
   * Kept so unbind can remove the listener after the fragment's own field has been cleared.
   */
  private View agreementClickView;

  @UiThread
  public VipEnterpriseDetailFragment_ViewBinding(final VipEnterpriseDetailFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_vip_agreement, "field 'mAgreementTxtView' and method 'onAgreementClick'");
    target.mAgreementTxtView = Utils.castView(view, R.id.tv_vip_agreement, "field 'mAgreementTxtView'", TextView.class);
    agreementClickView = view;
    // Repeat taps that arrive before the first is handled are ignored, so one quick double tap
    // opens the agreement page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    target.mPriceListRecyView = Utils.findRequiredViewAsType(source, R.id.rv_vip_price_list, "field 'mPriceListRecyView'", RecyclerView.class);
    target.mVipRightDetailImgView = Utils.findRequiredViewAsType(source, R.id.iv_vip_enterprise_right_detail, "field 'mVipRightDetailImgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipEnterpriseDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a second unbind call throws at the check above.
    this.target = null;

    target.mAgreementTxtView = null;
    target.mPriceListRecyView = null;
    target.mVipRightDetailImgView = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the fragment reachable.
    agreementClickView.setOnClickListener(null);
    agreementClickView = null;
  }
}
