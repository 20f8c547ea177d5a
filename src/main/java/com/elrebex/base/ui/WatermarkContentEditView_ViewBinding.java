/*
 * Looks up the RecyclerView and the add-content view in source, stores the first in the target's
 * field and sends clicks on the second to target.onAddMoreClick. unbind undoes both.
 */
package com.elrebex.base.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.base.R;

/**
 * ButterKnife binding: fills mContentRecyView and wires the add-content click, with a debounce
 * against repeated fast taps.
 */
public class WatermarkContentEditView_ViewBinding implements Unbinder {
  private WatermarkContentEditView target;

  private View addMoreView;

  @UiThread
  public WatermarkContentEditView_ViewBinding(final WatermarkContentEditView target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent, naming the field in its message, instead of
    // leaving the field null.
    target.mContentRecyView = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'mContentRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_add_content, "method 'onAddMoreClick'");
    addMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarkContentEditView target = this.target;
    // Unbinding twice fails fast, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentRecyView = null;

    // Clearing the listener drops the anonymous class's reference to target held by the view.
    addMoreView.setOnClickListener(null);
    addMoreView = null;
  }
}
