/*
 * Connects an EditRotateAndRatioWindow to the views of its inflated layout and routes their
 * clicks, following ButterKnife's Unbinder contract. The constructor stores the rotate-degree view
 * and nine ratio text views in the target's fields. It gives every ratio view a debounced click
 * listener that calls the same target method, onRatioClick, passing the clicked view, so that
 * method has to tell the ratios apart by the view it receives. The confirm view and the
 * rotate-by-90 view are wired to onConfirmClick and onRotate90Click but are never stored on the
 * target. unbind undoes all of this and may run once.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.RotateDegreeView;

public class EditRotateAndRatioWindow_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the window's fields; it is set to null by unbind, and a null value is
   * what makes a second unbind throw.
   */
  private EditRotateAndRatioWindow target;

  /**
   * This field and the other private View fields below keep each clickable view only so unbind can
   * remove its listener later.
   */
  private View confirmView;

  private View rotate90View;

  private View ratioOriginView;

  private View ratioBoundfreeView;

  private View ratioSquareView;

  private View ratio2x3View;

  private View ratio3x2View;

  private View ratio3x4View;

  private View ratio4x3View;

  private View ratio9x16View;

  private View ratio16x9View;

  @UiThread
  public EditRotateAndRatioWindow_ViewBinding(EditRotateAndRatioWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view has another type; the quoted text becomes part of that message.
    target.mRotateCustomView = Utils.findRequiredViewAsType(source, R.id.edit_rotate_custom_view, "field 'mRotateCustomView'", RotateDegreeView.class);
    // A ratio view is both a field and a click source, so it is looked up once, cast for the
    // field, and then kept as a plain View for unbinding.
    view = Utils.findRequiredView(source, R.id.edit_ratio_origin_textview, "field 'mRatioOriginTxtView' and method 'onRatioClick'");
    target.mRatioOriginTxtView = Utils.castView(view, R.id.edit_ratio_origin_textview, "field 'mRatioOriginTxtView'", TextView.class);
    ratioOriginView = view;
    // DebouncingOnClickListener ignores clicks on any debounced listener until a re-enable posted
    // to the main thread has run, so a fast double tap reaches onRatioClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_boundfree_textview, "field 'mRatioBoundfreeTxtView' and method 'onRatioClick'");
    target.mRatioBoundfreeTxtView = Utils.castView(view, R.id.edit_ratio_boundfree_textview, "field 'mRatioBoundfreeTxtView'", TextView.class);
    ratioBoundfreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_square_textview, "field 'mRatioSquareTxtView' and method 'onRatioClick'");
    target.mRatioSquareTxtView = Utils.castView(view, R.id.edit_ratio_square_textview, "field 'mRatioSquareTxtView'", TextView.class);
    ratioSquareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_2x3_textview, "field 'mRatio2x3TxtView' and method 'onRatioClick'");
    target.mRatio2x3TxtView = Utils.castView(view, R.id.edit_ratio_2x3_textview, "field 'mRatio2x3TxtView'", TextView.class);
    ratio2x3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_3x2_textview, "field 'mRatio3x2TxtView' and method 'onRatioClick'");
    target.mRatio3x2TxtView = Utils.castView(view, R.id.edit_ratio_3x2_textview, "field 'mRatio3x2TxtView'", TextView.class);
    ratio3x2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_3x4_textview, "field 'mRatio3x4TxtView' and method 'onRatioClick'");
    target.mRatio3x4TxtView = Utils.castView(view, R.id.edit_ratio_3x4_textview, "field 'mRatio3x4TxtView'", TextView.class);
    ratio3x4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_4x3_textview, "field 'mRatio4x3TxtView' and method 'onRatioClick'");
    target.mRatio4x3TxtView = Utils.castView(view, R.id.edit_ratio_4x3_textview, "field 'mRatio4x3TxtView'", TextView.class);
    ratio4x3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_9x16_textview, "field 'mRatio9x16TxtView' and method 'onRatioClick'");
    target.mRatio9x16TxtView = Utils.castView(view, R.id.edit_ratio_9x16_textview, "field 'mRatio9x16TxtView'", TextView.class);
    ratio9x16View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_ratio_16x9_textview, "field 'mRatio16x9TxtView' and method 'onRatioClick'");
    target.mRatio16x9TxtView = Utils.castView(view, R.id.edit_ratio_16x9_textview, "field 'mRatio16x9TxtView'", TextView.class);
    ratio16x9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClick(v);
      }
    });
    // The confirm view only has a click handler and no target field, so it is found without a cast
    // and the description names only the method.
    view = Utils.findRequiredView(source, R.id.edit_rotate_confirm_textview, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    // Like confirm, the rotate button exists here only as a click source; onRotate90Click takes no
    // arguments, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.edit_rotate_90_imagebutton, "method 'onRotate90Click'");
    rotate90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRotate90Click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, because the fields below are
    // cleared through that local.
    EditRotateAndRatioWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the window's view fields stops it from holding views after unbinding.
    target.mRotateCustomView = null;
    target.mRatioOriginTxtView = null;
    target.mRatioBoundfreeTxtView = null;
    target.mRatioSquareTxtView = null;
    target.mRatio2x3TxtView = null;
    target.mRatio3x2TxtView = null;
    target.mRatio3x4TxtView = null;
    target.mRatio4x3TxtView = null;
    target.mRatio9x16TxtView = null;
    target.mRatio16x9TxtView = null;

    // Each anonymous listener captured the constructor's target, so removing the listeners drops
    // the views' references back to the window; the saved View fields must still be non-null at
    // this point.
    ratioOriginView.setOnClickListener(null);
    ratioOriginView = null;
    ratioBoundfreeView.setOnClickListener(null);
    ratioBoundfreeView = null;
    ratioSquareView.setOnClickListener(null);
    ratioSquareView = null;
    ratio2x3View.setOnClickListener(null);
    ratio2x3View = null;
    ratio3x2View.setOnClickListener(null);
    ratio3x2View = null;
    ratio3x4View.setOnClickListener(null);
    ratio3x4View = null;
    ratio4x3View.setOnClickListener(null);
    ratio4x3View = null;
    ratio9x16View.setOnClickListener(null);
    ratio9x16View = null;
    ratio16x9View.setOnClickListener(null);
    ratio16x9View = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    rotate90View.setOnClickListener(null);
    rotate90View = null;
  }
}
