/*
 * Connects InfoEditActivity's annotated view fields and its back and confirm handlers to the views
 * under a given root. The constructor finds the title, the text field, the fixed-phone layout and
 * its two inputs by id. It attaches debouncing click listeners to leftBtn and rightBtn and keeps
 * those two views so that unbind can detach them.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class InfoEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which also acts as the check against a second unbind.
   */
  private InfoEditActivity target;

  private View viewBack;

  private View viewConfirm;

  @UiThread
  public InfoEditActivity_ViewBinding(final InfoEditActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTitleTxtView'", TextView.class);
    target.mStringEditText = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mStringEditText'", EditText.class);
    target.mFixedPhoneLayout = Utils.findRequiredViewAsType(source, R.id.layout_fixed_phone_number, "field 'mFixedPhoneLayout'", LinearLayout.class);
    target.mAreaCodeEditText = Utils.findRequiredViewAsType(source, R.id.et_area_code, "field 'mAreaCodeEditText'", EditText.class);
    target.mPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mPhoneNumberEditText'", EditText.class);
    // leftBtn and rightBtn are looked up only as click sources; no activity field holds them.
    view = Utils.findRequiredView(source, R.id.leftBtn, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightBtn, "method 'onConfirmClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoEditActivity target = this.target;
    // A repeated call throws; after the first one the activity's view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mStringEditText = null;
    target.mFixedPhoneLayout = null;
    target.mAreaCodeEditText = null;
    target.mPhoneNumberEditText = null;

    // Detaching the listeners releases the references that the anonymous listeners hold to the
    // activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
