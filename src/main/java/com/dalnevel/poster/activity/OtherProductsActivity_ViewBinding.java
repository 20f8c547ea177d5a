/*
 * Wires OtherProductsActivity to its layout. It looks up three text views into the activity's
 * fields and attaches debounced click listeners on four views that call the matching handler
 * methods. unbind undoes all of this. Every lookup is required, so a missing id or a wrong type
 * throws while the binding is being constructed.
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

public class OtherProductsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private OtherProductsActivity target;

  private View backView;

  private View pcWebView;

  private View miniProgramView;

  private View officialAccountView;

  @UiThread
  public OtherProductsActivity_ViewBinding(final OtherProductsActivity target, View source) {
    this.target = target;

    View view;
    // The description string only names the field in the exception thrown when the view is absent
    // or has the wrong type.
    target.mPCWebTxtView = Utils.findRequiredViewAsType(source, R.id.web_page, "field 'mPCWebTxtView'", TextView.class);
    target.mMiniProgramTxtView = Utils.findRequiredViewAsType(source, R.id.mini_program, "field 'mMiniProgramTxtView'", TextView.class);
    target.mOfficialAccountTxtView = Utils.findRequiredViewAsType(source, R.id.official_account, "field 'mOfficialAccountTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before doClick reaches the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_page_container, "method 'onPCWebClick'");
    pcWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPCWebClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mini_program_container, "method 'onMiniProgramClick'");
    miniProgramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMiniProgramClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.official_account_container, "method 'onOfficialAccountClick'");
    officialAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfficialAccountClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherProductsActivity target = this.target;
    // The target is cleared first, so a second unbind fails with IllegalStateException instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPCWebTxtView = null;
    target.mMiniProgramTxtView = null;
    target.mOfficialAccountTxtView = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    backView.setOnClickListener(null);
    backView = null;
    pcWebView.setOnClickListener(null);
    pcWebView = null;
    miniProgramView.setOnClickListener(null);
    miniProgramView = null;
    officialAccountView.setOnClickListener(null);
    officialAccountView = null;
  }
}
