/*
 * Connects VideoPhotoSelectionActivity to its layout. The constructor fills the activity's four
 * view fields by id and attaches debouncing click listeners that call onNextClick and onBackClick.
 * unbind clears those fields and listeners and throws if it is called a second time.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.ui.MediaSelectionView;

public class VideoPhotoSelectionActivity_ViewBinding implements Unbinder {
  private VideoPhotoSelectionActivity target;

  private View nextView;

  private View backView;

  @UiThread
  public VideoPhotoSelectionActivity_ViewBinding(final VideoPhotoSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mMediaSelectionCtrl = Utils.findRequiredViewAsType(source, 2131230977, "field 'mMediaSelectionCtrl'", MediaSelectionView.class);
    target.mUploadDescTxtView = Utils.findRequiredViewAsType(source, 2131232039, "field 'mUploadDescTxtView'", TextView.class);
    target.mHandleRecyclerView = Utils.findRequiredViewAsType(source, 2131231593, "field 'mHandleRecyclerView'", RecyclerView.class);
    // One lookup serves both the mNextBtn field and its click handler. The description names both,
    // so a missing view is reported against each.
    view = Utils.findRequiredView(source, 2131230843, "field 'mNextBtn' and method 'onNextClick'");
    // castView checks that the view found is a Button before it is assigned to the field.
    target.mNextBtn = Utils.castView(view, 2131230843, "field 'mNextBtn'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, 2131231262, "method 'onBackClick'");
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
    VideoPhotoSelectionActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails here before any view is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaSelectionCtrl = null;
    target.mUploadDescTxtView = null;
    target.mHandleRecyclerView = null;
    target.mNextBtn = null;

    // Removing the listeners stops later clicks from reaching the activity after the target is
    // released.
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
