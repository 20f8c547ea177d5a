/*
 * Connects a VideoPhotoReplaceActivity to its inflated layout. The constructor looks up the media
 * selection view by id and stores it in the activity's field, then sends clicks on a second view
 * to onBackClick through a debouncing listener. unbind undoes both steps and may run only once per
 * binding.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.MediaSelectionView;

public class VideoPhotoReplaceActivity_ViewBinding implements Unbinder {
  private VideoPhotoReplaceActivity target;

  private View backView;

  @UiThread
  public VideoPhotoReplaceActivity_ViewBinding(final VideoPhotoReplaceActivity target, View source) {
    this.target = target;

    View view;
    target.mMediaSelectionCtrl = Utils.findRequiredViewAsType(source, 2131230975, "field 'mMediaSelectionCtrl'", MediaSelectionView.class);
    view = Utils.findRequiredView(source, 2131231260, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPhotoReplaceActivity target = this.target;
    // A second unbind finds target already null and throws here instead of touching the released
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaSelectionCtrl = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
