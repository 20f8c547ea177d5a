/*
 * Connects an EditBottomBar to the views inside its inflated layout. The constructor looks up each
 * required id, casts it to the field's type and stores it in the target's field; for clickable ids
 * it also installs a debouncing click listener that forwards to the matching handler. It keeps its
 * own reference to each clickable view so that unbind can detach those listeners later. unbind
 * works only once: it nulls the target's fields and the listeners, and a second call throws.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class EditBottomBar_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null means the bindings have already been
   * released.
   */
  private EditBottomBar target;

  /**
   * These views hold click listeners and are kept here so unbind can remove the listeners after
   * the target's fields have been nulled.
   */
  private View multiPageView;

  private View removeWatermarkView;

  private View expandView;

  private View cropView;

  private View templateView;

  private View backgroundView;

  private View textView;

  private View photoView;

  private View stickyView;

  private View bgFrameView;

  private View watermarkView;

  private View markView;

  /**
   * Must run on the UI thread. Each findRequired call throws IllegalStateException if the id is
   * missing from source, using the quoted description to name the field and method, so an
   * incomplete layout fails here rather than later with a null field.
   */
  @UiThread
  public EditBottomBar_ViewBinding(final EditBottomBar target, View source) {
    this.target = target;

    View view;
    // Layout containers only get a field assignment, since they have no click handler.
    target.mFuncPartScrollView = Utils.findRequiredViewAsType(source, R.id.ll_func_part, "field 'mFuncPartScrollView'", HorizontalScrollView.class);
    target.mIntroPartLayout = Utils.findRequiredViewAsType(source, R.id.ll_intro_part, "field 'mIntroPartLayout'", LinearLayout.class);
    // Clickable views are found as a plain View first, so the same reference can be cast into the
    // field and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_multi_page, "field 'mMultiPageImgView' and method 'onMultiPageClick'");
    target.mMultiPageImgView = Utils.castView(view, R.id.iv_multi_page, "field 'mMultiPageImgView'", ImageView.class);
    multiPageView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap reaches onMultiPageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiPageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_view_no_watermark, "field 'mRemoveWatermarkImgView' and method 'onRemoveWatermarkClick'");
    target.mRemoveWatermarkImgView = Utils.castView(view, R.id.iv_view_no_watermark, "field 'mRemoveWatermarkImgView'", ImageView.class);
    removeWatermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveWatermarkClick();
      }
    });
    target.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.fl_expand, "field 'mExpandLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_expand, "field 'mExpandImgView' and method 'onExpandClick'");
    target.mExpandImgView = Utils.castView(view, R.id.iv_expand, "field 'mExpandImgView'", ImageView.class);
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandClick();
      }
    });
    // All nine function labels forward the clicked view to onFunctionClick, which tells them apart
    // by id.
    view = Utils.findRequiredView(source, R.id.tv_crop, "field 'mCropTxtView' and method 'onFunctionClick'");
    target.mCropTxtView = Utils.castView(view, R.id.tv_crop, "field 'mCropTxtView'", TextView.class);
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_template, "field 'mTemplateTxtView' and method 'onFunctionClick'");
    target.mTemplateTxtView = Utils.castView(view, R.id.tv_template, "field 'mTemplateTxtView'", TextView.class);
    templateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_background, "field 'mBackgroundTxtView' and method 'onFunctionClick'");
    target.mBackgroundTxtView = Utils.castView(view, R.id.tv_background, "field 'mBackgroundTxtView'", TextView.class);
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_text, "field 'mTextTxtView' and method 'onFunctionClick'");
    target.mTextTxtView = Utils.castView(view, R.id.tv_text, "field 'mTextTxtView'", TextView.class);
    textView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_photo, "field 'mPhotoTxtView' and method 'onFunctionClick'");
    target.mPhotoTxtView = Utils.castView(view, R.id.tv_photo, "field 'mPhotoTxtView'", TextView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sticky, "field 'mStickyTxtView' and method 'onFunctionClick'");
    target.mStickyTxtView = Utils.castView(view, R.id.tv_sticky, "field 'mStickyTxtView'", TextView.class);
    stickyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bg_frame, "field 'mBgFrameTxtView' and method 'onFunctionClick'");
    target.mBgFrameTxtView = Utils.castView(view, R.id.tv_bg_frame, "field 'mBgFrameTxtView'", TextView.class);
    bgFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_watermark, "field 'mWatermarkTxtView' and method 'onFunctionClick'");
    target.mWatermarkTxtView = Utils.castView(view, R.id.tv_watermark, "field 'mWatermarkTxtView'", TextView.class);
    watermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mark, "field 'mMarkTxtView' and method 'onFunctionClick'");
    target.mMarkTxtView = Utils.castView(view, R.id.tv_mark, "field 'mMarkTxtView'", TextView.class);
    markView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditBottomBar target = this.target;
    // A second call fails immediately instead of touching references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the check above rejects any later call.
    this.target = null;

    // After this, no method of the target that touches these views may be called, because every
    // bound field is null.
    target.mFuncPartScrollView = null;
    target.mIntroPartLayout = null;
    target.mMultiPageImgView = null;
    target.mRemoveWatermarkImgView = null;
    target.mExpandLayout = null;
    target.mExpandImgView = null;
    target.mCropTxtView = null;
    target.mTemplateTxtView = null;
    target.mBackgroundTxtView = null;
    target.mTextTxtView = null;
    target.mPhotoTxtView = null;
    target.mStickyTxtView = null;
    target.mBgFrameTxtView = null;
    target.mWatermarkTxtView = null;
    target.mMarkTxtView = null;

    // Listeners are removed through the locally held views because the target's fields were
    // already nulled above.
    multiPageView.setOnClickListener(null);
    multiPageView = null;
    removeWatermarkView.setOnClickListener(null);
    removeWatermarkView = null;
    expandView.setOnClickListener(null);
    expandView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    templateView.setOnClickListener(null);
    templateView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    textView.setOnClickListener(null);
    textView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    stickyView.setOnClickListener(null);
    stickyView = null;
    bgFrameView.setOnClickListener(null);
    bgFrameView = null;
    watermarkView.setOnClickListener(null);
    watermarkView = null;
    markView.setOnClickListener(null);
    markView = null;
  }
}
