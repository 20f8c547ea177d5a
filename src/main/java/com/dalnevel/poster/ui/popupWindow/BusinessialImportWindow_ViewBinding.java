/*
 * Assigns the popup's checkbox field from the inflated layout and routes the close and import
 * views to onCloseClick and onGoImportClick through debouncing listeners. unbind reverses this: it
 * nulls the checkbox field, detaches both click listeners and drops the view references. A second
 * call throws.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class BusinessialImportWindow_ViewBinding implements Unbinder {
  private BusinessialImportWindow target;

  private View closeView;

  private View goImportView;

  @UiThread
  public BusinessialImportWindow_ViewBinding(final BusinessialImportWindow target, View source) {
    this.target = target;

    View view;
    // Throws during binding if cb_no_more is absent or is not a CheckBox, so the popup never runs
    // with a null checkbox.
    target.mNotAskingCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_no_more, "field 'mNotAskingCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_import, "method 'onGoImportClick'");
    goImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoImportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local variable keeps the popup reachable so its field can be cleared after this.target
    // is reset.
    BusinessialImportWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotAskingCheckBox = null;

    closeView.setOnClickListener(null);
    closeView = null;
    goImportView.setOnClickListener(null);
    goImportView = null;
  }
}
