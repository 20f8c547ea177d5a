/*
 * Wires the popup's close and experience views to onCloseClick and onExperienceClick, and unbind
 * detaches both again.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class UnlockPromptWindow_ViewBinding implements Unbinder {
  private UnlockPromptWindow target;

  private View closeView;

  private View experienceView;

  @UiThread
  public UnlockPromptWindow_ViewBinding(final UnlockPromptWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id. DebouncingOnClickListener drops rapid
    // repeat clicks, so a double tap reaches the handler once.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.experience_btn, "method 'onExperienceClick'");
    experienceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExperienceClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws; otherwise the target reference and both listeners are cleared, so
    // the views stop calling into the popup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    experienceView.setOnClickListener(null);
    experienceView = null;
  }
}
