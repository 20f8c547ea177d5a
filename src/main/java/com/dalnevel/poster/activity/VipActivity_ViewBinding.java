/*
 * Connects VipActivity to its inflated layout. The constructor looks up each required view by id
 * under the given root, stores it in the activity's fields, and attaches click listeners that
 * forward taps to the activity's handler methods. The six clickable views are also kept in this
 * object's own fields, because unbind needs them to detach their listeners after it clears the
 * activity's references. The constructor runs once after the layout is inflated, and unbind may
 * run at most once after that.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VipActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings are already
   * cleared, so a second unbind call fails at once.
   */
  private VipActivity target;

  /**
   * Kept so unbind can remove the listener. The activity also holds this view as
   * mCommitOrderTxtView, which unbind clears separately.
   */
  private View commitOrderView;

  /**
   * The back, contact-us, more and two tab views have no activity field, so unbind reaches them
   * through these references.
   */
  private View backView;

  private View contactUsView;

  private View moreView;

  private View personalVipView;

  private View enterpriseVipView;

  @UiThread
  public VipActivity_ViewBinding(final VipActivity target, View source) {
    this.target = target;

    View view;
    target.mAvatarImgView = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'mAvatarImgView'", ImageView.class);
    target.mUsernameTxtView = Utils.findRequiredViewAsType(source, R.id.textView_username, "field 'mUsernameTxtView'", TextView.class);
    target.mVipIconImgView = Utils.findRequiredViewAsType(source, R.id.imageView_vip_icon, "field 'mVipIconImgView'", ImageView.class);
    target.mUsefulDateTxtView = Utils.findRequiredViewAsType(source, R.id.textView_useful_date, "field 'mUsefulDateTxtView'", TextView.class);
    target.mPersonalVipTxtView = Utils.findRequiredViewAsType(source, R.id.textView_personal_vip, "field 'mPersonalVipTxtView'", TextView.class);
    target.mPersonalUnderlineView = Utils.findRequiredView(source, R.id.view_personal_underline, "field 'mPersonalUnderlineView'");
    target.mEnterpriseVipTxtView = Utils.findRequiredViewAsType(source, R.id.textView_enterprise_vip, "field 'mEnterpriseVipTxtView'", TextView.class);
    target.mEnterpriseUnderlineView = Utils.findRequiredView(source, R.id.view_enterprise_underline, "field 'mEnterpriseUnderlineView'");
    target.mVipDetailVp = Utils.findRequiredViewAsType(source, R.id.viewPager_vip_detail, "field 'mVipDetailVp'", ViewPager.class);
    target.mVipDiscountContentLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout_vip_discount_content, "field 'mVipDiscountContentLayout'", LinearLayout.class);
    target.mVipDiscountDescTxtView = Utils.findRequiredViewAsType(source, R.id.textView_vip_discount_desc, "field 'mVipDiscountDescTxtView'", TextView.class);
    target.mVipDiscountCountdownTxtView = Utils.findRequiredViewAsType(source, R.id.textView_vip_discount_countdown, "field 'mVipDiscountCountdownTxtView'", TextView.class);
    target.mVipPriceTxtView = Utils.findRequiredViewAsType(source, R.id.textView_vip_price, "field 'mVipPriceTxtView'", TextView.class);
    // This view is both a field and a click target. It is looked up once as a plain View, cast for
    // the field, and the same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.textView_commit_order, "field 'mCommitOrderTxtView' and method 'onCommitOrderClick'");
    target.mCommitOrderTxtView = Utils.castView(view, R.id.textView_commit_order, "field 'mCommitOrderTxtView'", TextView.class);
    commitOrderView = view;
    // DebouncingOnClickListener filters out rapid repeat taps, so a quick double tap calls
    // onCommitOrderClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommitOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_contact_us, "method 'onContactUsClick'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageView_more, "method 'onMoreClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClick();
      }
    });
    // The personal and enterprise tabs are bound on their container layouts rather than on the
    // text views stored above. A tap anywhere in the tab area therefore reaches the handler.
    view = Utils.findRequiredView(source, R.id.layout_personal_vip, "method 'onPersonalVipClick'");
    personalVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonalVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_enterprise_vip, "method 'onEnterpriseVipClick'");
    enterpriseVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnterpriseVipClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VipActivity target = this.target;
    // A second call finds target already null and throws instead of working on views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarImgView = null;
    target.mUsernameTxtView = null;
    target.mVipIconImgView = null;
    target.mUsefulDateTxtView = null;
    target.mPersonalVipTxtView = null;
    target.mPersonalUnderlineView = null;
    target.mEnterpriseVipTxtView = null;
    target.mEnterpriseUnderlineView = null;
    target.mVipDetailVp = null;
    target.mVipDiscountContentLayout = null;
    target.mVipDiscountDescTxtView = null;
    target.mVipDiscountCountdownTxtView = null;
    target.mVipPriceTxtView = null;
    target.mCommitOrderTxtView = null;

    // Each listener holds the activity through the captured target, so it is removed before the
    // view reference is dropped.
    commitOrderView.setOnClickListener(null);
    commitOrderView = null;
    backView.setOnClickListener(null);
    backView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    personalVipView.setOnClickListener(null);
    personalVipView = null;
    enterpriseVipView.setOnClickListener(null);
    enterpriseVipView = null;
  }
}
