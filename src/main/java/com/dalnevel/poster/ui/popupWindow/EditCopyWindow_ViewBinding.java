/*
 * Wires the popup's two copy rows to onCopyToCurrPageClick and onCopyToOtherPageClick with
 * debouncing click listeners, keeping the rows so unbind can detach them. No field of the popup is
 * assigned, so unbind only clears this binding's own references.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class EditCopyWindow_ViewBinding implements Unbinder {
  private EditCopyWindow target;

  private View copyToCurrPageView;

  private View copyToOtherPageView;

  @UiThread
  public EditCopyWindow_ViewBinding(final EditCopyWindow target, View source) {
    this.target = target;

    View view;
    // The lookup by id throws at bind time if the layout lacks this row.
    view = Utils.findRequiredView(source, R.id.tv_copy_to_curpage, "method 'onCopyToCurrPageClick'");
    copyToCurrPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyToCurrPageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy_to_otherpage, "method 'onCopyToOtherPageClick'");
    copyToOtherPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyToOtherPageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    copyToCurrPageView.setOnClickListener(null);
    copyToCurrPageView = null;
    copyToOtherPageView.setOnClickListener(null);
    copyToOtherPageView = null;
  }
}
