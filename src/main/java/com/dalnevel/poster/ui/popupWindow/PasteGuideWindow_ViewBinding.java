/*
 * Wires PasteGuideWindow's btn_known view to onKnownClick through a debounced listener, and
 * removes that listener on unbind.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class PasteGuideWindow_ViewBinding implements Unbinder {
  private PasteGuideWindow target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View knownView;

  @UiThread
  public PasteGuideWindow_ViewBinding(PasteGuideWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_known, "method 'onKnownClick'");
    knownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onKnownClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is checked directly, with no local copy, because unbind clears no fields on the
    // target; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // The listener captured the constructor's target parameter, so it still refers to the window
    // until it is removed here.
    knownView.setOnClickListener(null);
    knownView = null;
  }
}
