/*
 * Wires PhotoCropActivity2's ButterKnife fields and click handlers to the views in its layout, and
 * undoes all of that in unbind.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.PhotoTransformView;

public class PhotoCropActivity2_ViewBinding implements Unbinder {
  private PhotoCropActivity2 target;

  /**
   * The clickable views are kept here so unbind can detach their listeners.
   */
  private View viewConfirmTxt;

  private View viewBackImg;

  @UiThread
  public PhotoCropActivity2_ViewBinding(final PhotoCropActivity2 target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is missing or the view has another type, so a
    // layout change fails at bind time rather than later.
    target.mTransformCustomView = Utils.findRequiredViewAsType(source, R.id.photo_transform_custom_view, "field 'mTransformCustomView'", PhotoTransformView.class);
    view = Utils.findRequiredView(source, R.id.confirm_txt_view, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.confirm_txt_view, "field 'mConfirmTxtView'", TextView.class);
    viewConfirmTxt = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps does not run
    // onConfirmClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img_view, "method 'onBackClick'");
    viewBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoCropActivity2 target = this.target;
    // A second unbind throws instead of doing nothing; target is cleared first so that check
    // holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTransformCustomView = null;
    target.mConfirmTxtView = null;

    viewConfirmTxt.setOnClickListener(null);
    viewConfirmTxt = null;
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
