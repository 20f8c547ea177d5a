/*
 * Routes taps on RateDialog's report and rate buttons to its report and rate methods. Debouncing
 * listeners are installed in the constructor, and the views are kept so unbind can remove those
 * listeners exactly once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class RateDialog_ViewBinding implements Unbinder {
  private RateDialog target;

  private View reportView;

  private View rateView;

  @UiThread
  public RateDialog_ViewBinding(final RateDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id; the string names the method for that error.
    view = Utils.findRequiredView(source, R.id.btn_report, "method 'report'");
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rate, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RateDialog target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching each listener releases the anonymous class that holds the dialog.
    reportView.setOnClickListener(null);
    reportView = null;
    rateView.setOnClickListener(null);
    rateView = null;
  }
}
