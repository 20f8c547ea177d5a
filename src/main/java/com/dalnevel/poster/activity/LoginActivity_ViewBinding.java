/*
 * Connects a LoginActivity to the views of its login layout: the constructor looks up each view in
 * the source view, fills the activity's view fields, and gives ten clickable views debounced
 * listeners that forward to the matching activity method. Every clickable view is also kept in its
 * own field so unbind can detach its listener later. unbind clears the activity fields and those
 * listeners, and may run only once per binding.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.CheckBox;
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
import com.dalnevel.poster.ui.widget.ThirdAccountLayout;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private LoginActivity target;

  /**
   * Each of these view fields holds one clickable view from the constructor so unbind can remove
   * its listener.
   */
  private View view2131231893;

  private View view2131231380;

  private View view2131231923;

  private View view2131231374;

  private View view2131231916;

  private View view2131231907;

  private View view2131231902;

  private View view2131231450;

  private View view2131232089;

  private View view2131232047;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type, so the layout and the field types must agree.
    target.mContentWrapperLayout = Utils.findRequiredViewAsType(source, R.id.ll_content_wrapper, "field 'mContentWrapperLayout'", LinearLayout.class);
    // A view that is both a field and a click target is looked up once and then cast, so the same
    // instance gets the field and the listener; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.tv_checkout_login_type, "field 'mTvCheckoutLoginType' and method 'clickLoginType'");
    target.mTvCheckoutLoginType = Utils.castView(view, R.id.tv_checkout_login_type, "field 'mTvCheckoutLoginType'", TextView.class);
    view2131231893 = view;
    // The debouncing listener keeps a quick double tap from calling clickLoginType twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_password_visibility, "field 'mIvPasswordVisibility' and method 'clickPasswordVisibility'");
    target.mIvPasswordVisibility = Utils.castView(view, R.id.iv_password_visibility, "field 'mIvPasswordVisibility'", ImageView.class);
    view2131231380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPasswordVisibility();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification_code, "field 'mTvVerificationCode' and method 'clickValidateCode'");
    target.mTvVerificationCode = Utils.castView(view, R.id.tv_verification_code, "field 'mTvVerificationCode'", TextView.class);
    view2131231923 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickValidateCode();
      }
    });
    // These four views are fields only; they get no listener and therefore no view field of their
    // own.
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mThirdAccountLayout = Utils.findRequiredViewAsType(source, R.id.third_account_layout, "field 'mThirdAccountLayout'", ThirdAccountLayout.class);
    target.mProtocolCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'mProtocolCheckBox'", CheckBox.class);
    // From here on the views are click targets only: no activity field is set, and the view is
    // kept just for unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    view2131231374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'clickRegister'");
    view2131231916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'clickConfirm'");
    view2131231907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'clickForgetPassword'");
    view2131231902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.protocol_layout, "method 'onProtocolLayoutClick'");
    view2131231450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProtocolLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onUserAgreementClick'");
    view2131232089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onPrivacyPolicyClick'");
    view2131232047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before the field is cleared, so the fields below are still nulled on the
    // right activity.
    LoginActivity target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the layout's views.
    target.mContentWrapperLayout = null;
    target.mTvCheckoutLoginType = null;
    target.mIvPasswordVisibility = null;
    target.mTvVerificationCode = null;
    target.mEtPassword = null;
    target.mEtPhoneNumber = null;
    target.mThirdAccountLayout = null;
    target.mProtocolCheckBox = null;

    // Listeners are removed before the references are dropped; otherwise the views would keep
    // calling into the unbound activity.
    view2131231893.setOnClickListener(null);
    view2131231893 = null;
    view2131231380.setOnClickListener(null);
    view2131231380 = null;
    view2131231923.setOnClickListener(null);
    view2131231923 = null;
    view2131231374.setOnClickListener(null);
    view2131231374 = null;
    view2131231916.setOnClickListener(null);
    view2131231916 = null;
    view2131231907.setOnClickListener(null);
    view2131231907 = null;
    view2131231902.setOnClickListener(null);
    view2131231902 = null;
    view2131231450.setOnClickListener(null);
    view2131231450 = null;
    view2131232089.setOnClickListener(null);
    view2131232089 = null;
    view2131232047.setOnClickListener(null);
    view2131232047 = null;
  }
}
