/*
 * Attaches debouncing click listeners to the back and OK views of the single-photo edit layout,
 * calling onBackClick and onOKClick. The activity has no bound view fields, so unbind only
 * detaches these two listeners.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideoSinglePhotoEditActivity_ViewBinding implements Unbinder {
  private VideoSinglePhotoEditActivity target;

  private View backView;

  private View okView;

  @UiThread
  public VideoSinglePhotoEditActivity_ViewBinding(final VideoSinglePhotoEditActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131231278, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, 2131230847, "method 'onOKClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOKClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A repeat unbind finds target already null and throws before touching the listeners.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both listeners are removed so clicks after unbinding no longer reach the released activity.
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
