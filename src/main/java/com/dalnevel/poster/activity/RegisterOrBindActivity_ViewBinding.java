/*
 * Connects the views of a RegisterOrBindActivity layout to the activity's fields and wires six
 * clickable views to the activity's handler methods, then undoes all of that on unbind. The
 * constructor looks up each view in source by id and casts it where the field needs a type. It
 * also keeps each clickable view in a private field so unbind can detach its listener later.
 * unbind must run once, after the constructor; a second call throws.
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
import com.dalnevel.poster.ui.TitleBar;

/**
 * 注册绑定
 */
public class RegisterOrBindActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is also how a repeated unbind is detected.
   */
  private RegisterOrBindActivity target;

  /**
   * Clickable views are held only so unbind can clear their listeners; none of them is exposed.
   */
  private View viewPasswordVisibility;

  private View viewConfirm;

  private View viewProtocol;

  private View viewPrivacyPolicy;

  private View viewUserAgreement;

  private View viewGetValidateCode;

  @UiThread
  public RegisterOrBindActivity_ViewBinding(final RegisterOrBindActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails the whole bind when the id is missing or the view has another type;
    // the quoted text names the field in that error.
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.et_validate_code, "field 'mEtValidateCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_validate_code, "field 'mTvGetValidateCode' and method 'clickGetValidateCode'");
    target.mTvGetValidateCode = Utils.castView(view, R.id.tv_get_validate_code, "field 'mTvGetValidateCode'", TextView.class);
    viewGetValidateCode = view;
    // The debouncing listener filters rapid repeated taps, so one double tap does not fire
    // clickGetValidateCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGetValidateCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_password_visibility, "field 'mIvPasswordVisibility' and method 'clickPasswordVisibility'");
    target.mIvPasswordVisibility = Utils.castView(view, R.id.iv_password_visibility, "field 'mIvPasswordVisibility'", ImageView.class);
    viewPasswordVisibility = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPasswordVisibility();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'clickConfirm'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirm();
      }
    });
    target.mTipContainer = Utils.findRequiredView(source, R.id.fl_tip_container, "field 'mTipContainer'");
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.protocol, "field 'mProtocolLayout' and method 'onProtocolLayoutClick'");
    target.mProtocolLayout = Utils.castView(view, R.id.protocol, "field 'mProtocolLayout'", LinearLayout.class);
    viewProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProtocolLayoutClick();
      }
    });
    target.mProtocolCheckBox = Utils.findRequiredViewAsType(source, R.id.iv_checkbox, "field 'mProtocolCheckBox'", CheckBox.class);
    // user_agreement and privacy_policy get click handlers only; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'onUserAgreementClick'");
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'onPrivacyPolicyClick'");
    viewPrivacyPolicy = view;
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
    RegisterOrBindActivity target = this.target;
    // Guards against a double unbind: target is cleared before the fields, so a second call
    // reaches this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field set in the constructor, so the activity must not touch these views
    // after unbind.
    target.mEtPassword = null;
    target.mEtPhoneNumber = null;
    target.mEtValidateCode = null;
    target.mTvGetValidateCode = null;
    target.mIvPasswordVisibility = null;
    target.mTvConfirm = null;
    target.mTipContainer = null;
    target.titleBar = null;
    target.mProtocolLayout = null;
    target.mProtocolCheckBox = null;

    // Listeners are removed so the views no longer hold the anonymous listeners, which capture the
    // activity.
    viewGetValidateCode.setOnClickListener(null);
    viewGetValidateCode = null;
    viewPasswordVisibility.setOnClickListener(null);
    viewPasswordVisibility = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewProtocol.setOnClickListener(null);
    viewProtocol = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
