/*
 * Connects AccountManagerActivity's layout to its fields and click handlers. The constructor looks
 * up each required view by id, casts it into the activity's field and attaches a debounced
 * listener that calls the matching method; unbind reverses all of this. The four clickable views
 * are also kept here so their listeners can be detached after the activity's references are
 * cleared.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.AccountManagerItemView;

public class AccountManagerActivity_ViewBinding implements Unbinder {
  private AccountManagerActivity target;

  private View viewItemPhone;

  private View viewItemWechat;

  private View viewItemQQ;

  private View viewUnregister;

  @UiThread
  public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.account_manager_phone, "field 'mItemPhone' and method 'clickItemPhone'");
    target.mItemPhone = Utils.castView(view, R.id.account_manager_phone, "field 'mItemPhone'", AccountManagerItemView.class);
    viewItemPhone = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // released, so a fast double tap runs clickItemPhone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItemPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_manager_wechat, "field 'mItemWechat' and method 'clickItemWechat'");
    target.mItemWechat = Utils.castView(view, R.id.account_manager_wechat, "field 'mItemWechat'", AccountManagerItemView.class);
    viewItemWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItemWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_manager_qq, "field 'mItemQQ' and method 'clickItemQQ'");
    target.mItemQQ = Utils.castView(view, R.id.account_manager_qq, "field 'mItemQQ'", AccountManagerItemView.class);
    viewItemQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickItemQQ();
      }
    });
    // This view has no click handler, so it is not kept for later detaching.
    target.mTvCurrentAccount = Utils.findRequiredViewAsType(source, R.id.account_manager_account, "field 'mTvCurrentAccount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_manager_unregister_user, "field 'mTvUnregister' and method 'clickUnregisterUser'");
    target.mTvUnregister = Utils.castView(view, R.id.account_manager_unregister_user, "field 'mTvUnregister'", TextView.class);
    viewUnregister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUnregisterUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the fields are cleared, so a second unbind call throws instead of
    // clearing twice.
    AccountManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemPhone = null;
    target.mItemWechat = null;
    target.mItemQQ = null;
    target.mTvCurrentAccount = null;
    target.mTvUnregister = null;

    // Detaches the anonymous listeners, which hold the activity, before dropping the view
    // references.
    viewItemPhone.setOnClickListener(null);
    viewItemPhone = null;
    viewItemWechat.setOnClickListener(null);
    viewItemWechat = null;
    viewItemQQ.setOnClickListener(null);
    viewItemQQ = null;
    viewUnregister.setOnClickListener(null);
    viewUnregister = null;
  }
}
