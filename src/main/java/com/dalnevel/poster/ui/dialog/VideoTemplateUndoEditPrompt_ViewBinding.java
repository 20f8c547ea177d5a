/*
 * Attaches debouncing click listeners to the close, continue and discard controls of the undo
 * prompt. Each listener forwards to the prompt method with the same role. The views are kept in
 * fields so unbind can detach them later. DebouncingOnClickListener drops a click that arrives
 * before the previous one has been processed, so rapid repeated taps on discard do not all reach
 * onDiscardClick.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VideoTemplateUndoEditPrompt_ViewBinding implements Unbinder {
  private VideoTemplateUndoEditPrompt target;

  private View closeView;

  private View continueView;

  private View discardView;

  @UiThread
  public VideoTemplateUndoEditPrompt_ViewBinding(final VideoTemplateUndoEditPrompt target,
      View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.iv_undo_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onContinueClick'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_discard, "method 'onDiscardClick'");
    discardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiscardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so any call after the first throws IllegalStateException before it
    // touches the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    continueView.setOnClickListener(null);
    continueView = null;
    discardView.setOnClickListener(null);
    discardView = null;
  }
}
