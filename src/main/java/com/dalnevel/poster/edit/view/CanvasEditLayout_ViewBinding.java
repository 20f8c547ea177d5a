/*
 * Binds a CanvasEditLayout's fields to child views found by id in a source view, and wires two
 * click handlers through butterknife's Utils and DebouncingOnClickListener. The constructor fills
 * the fields and keeps the two clickable views. unbind clears every field and detaches both
 * listeners, and because it nulls target, a second unbind throws IllegalStateException.
 */
package com.dalnevel.poster.edit.view;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class CanvasEditLayout_ViewBinding implements Unbinder {
  private CanvasEditLayout target;

  private View resumeSizeBtnView;

  private View emptyClickView;

  @UiThread
  public CanvasEditLayout_ViewBinding(final CanvasEditLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type; the
    // quoted text names the field in that error.
    target.mBGViewCtrl = Utils.findRequiredViewAsType(source, R.id.bg_canvas_view, "field 'mBGViewCtrl'", CanvasBgView.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'mContainerLayout'", ConstraintLayout.class);
    target.mCropMaskViewCtrl = Utils.findRequiredViewAsType(source, R.id.crop_mask_view, "field 'mCropMaskViewCtrl'", CanvasCropMaskView.class);
    target.mMarkDrawViewCtrl = Utils.findRequiredViewAsType(source, R.id.canvas_mark_draw_view, "field 'mMarkDrawViewCtrl'", CanvasMarkDrawView.class);
    target.mRepeatGroupContainer = Utils.findRequiredViewAsType(source, R.id.group_repeat_imgs_container, "field 'mRepeatGroupContainer'", CanvasRepeatGroupContainer.class);
    target.mCustomContainerLayout = Utils.findRequiredViewAsType(source, R.id.custom_layout, "field 'mCustomContainerLayout'", ConstraintLayout.class);
    // The resume button is looked up once, then cast into the field and given the click listener.
    view = Utils.findRequiredView(source, R.id.resume_size_btn, "field 'mResumeSizeBtn' and method 'onResumeSizeClick'");
    target.mResumeSizeBtn = Utils.castView(view, R.id.resume_size_btn, "field 'mResumeSizeBtn'", Button.class);
    resumeSizeBtnView = view;
    // The debouncing listener drops repeated clicks that arrive too quickly before forwarding to
    // the layout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onResumeSizeClick();
      }
    });
    // The empty holder view gets only a listener and no field.
    view = Utils.findRequiredView(source, R.id.empty_holder_view, "method 'onEmptyClick'");
    emptyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEmptyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CanvasEditLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBGViewCtrl = null;
    target.mContainerLayout = null;
    target.mCropMaskViewCtrl = null;
    target.mMarkDrawViewCtrl = null;
    target.mRepeatGroupContainer = null;
    target.mCustomContainerLayout = null;
    target.mResumeSizeBtn = null;

    // The views are held separately so their listeners can still be removed after the target's
    // fields are cleared.
    resumeSizeBtnView.setOnClickListener(null);
    resumeSizeBtnView = null;
    emptyClickView.setOnClickListener(null);
    emptyClickView = null;
  }
}
