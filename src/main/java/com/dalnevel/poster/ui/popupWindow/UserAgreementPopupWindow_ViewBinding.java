/*
 * Binds a user agreement popup. It assigns the popup's title and body TextView fields from the
 * layout and routes the agree and disagree views to clickAgreeTxtView and clickDisAgreeTxtView,
 * and unbind reverses all of it.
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

public class UserAgreementPopupWindow_ViewBinding implements Unbinder {
  private UserAgreementPopupWindow target;

  private View agreeView;

  private View disagreeView;

  @UiThread
  public UserAgreementPopupWindow_ViewBinding(final UserAgreementPopupWindow target, View source) {
    this.target = target;

    View view;
    // Each view must exist and be a TextView, or findRequiredViewAsType throws. The popup's code
    // can only use these fields after this constructor has run.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.title_txt_view, "field 'mTitleTxtView'", TextView.class);
    target.mTxtView = Utils.findRequiredViewAsType(source, R.id.txt_view, "field 'mTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.agree_txt_view, "method 'clickAgreeTxtView'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAgreeTxtView();
      }
    });
    view = Utils.findRequiredView(source, R.id.disagree_txt_view, "method 'clickDisAgreeTxtView'");
    disagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDisAgreeTxtView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so its view fields can still be
    // cleared below; calling unbind twice throws.
    UserAgreementPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mTxtView = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
