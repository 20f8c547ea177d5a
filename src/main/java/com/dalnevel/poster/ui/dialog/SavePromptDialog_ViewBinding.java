/*
 * Connects three clickable views in a dialog's inflated layout to the dialog's handlers, and later
 * removes that wiring. The constructor looks up each view by id, keeps it in a field, and gives it
 * a debouncing listener that forwards to the matching handler. unbind may be called at most once;
 * after it, the dialog gets no more callbacks.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class SavePromptDialog_ViewBinding implements Unbinder {
  private SavePromptDialog target;

  private View hdVipView;

  private View sdView;

  private View cancelView;

  @UiThread
  public SavePromptDialog_ViewBinding(final SavePromptDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws at bind time if the layout lacks this id, so a missing view shows up
    // here rather than as a click that does nothing.
    view = Utils.findRequiredView(source, R.id.tv_hd_vip, "method 'onHDVipClick'");
    hdVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHDVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_SD, "method 'onSDClick'");
    sdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSDClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Because target is cleared first, a second unbind throws here instead of calling methods on
    // the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    hdVipView.setOnClickListener(null);
    hdVipView = null;
    sdView.setOnClickListener(null);
    sdView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
