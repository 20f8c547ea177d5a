/*
 * Assigns the window's two RecyclerView fields from the layout and routes the cancel and OK
 * buttons to onCancelClick and onConfirmClick through debouncing listeners. It runs inside
 * ButterKnife.bind in the window's constructor, so both fields are set before initSelectedColors
 * and initTotalColors use them.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class ColorSelectorWindow_ViewBinding implements Unbinder {
  private ColorSelectorWindow target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public ColorSelectorWindow_ViewBinding(final ColorSelectorWindow target, View source) {
    this.target = target;

    View view;
    // Both lookups throw during binding if an id is missing or the view found is not a
    // RecyclerView.
    target.mSelectedColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_selected_color, "field 'mSelectedColorRecyclerView'", RecyclerView.class);
    target.mTotalColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_color, "field 'mTotalColorRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind clears the two fields and detaches both buttons. target is reset first, so a repeat
    // call throws instead of running again.
    ColorSelectorWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectedColorRecyclerView = null;
    target.mTotalColorRecyclerView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
