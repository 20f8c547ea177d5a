/*
 * Binds VideoImageEditFragment's view fields to views in the inflated layout and routes taps on
 * the replace view to target.onReplaceClick, and unbind undoes both. The constructor finds each
 * view in source by id, casting it where the field has a concrete view type. It keeps the replace
 * view in its own field so unbind can remove the listener later. unbind can run only once, because
 * a second call finds target null and throws.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.InnerAlphaView;

public class VideoImageEditFragment_ViewBinding implements Unbinder {
  private VideoImageEditFragment target;

  /**
   * Needed because unbind clears the fragment's mEditReplaceImgView before it detaches the
   * listener, so this is the only remaining reference to the clicked view.
   */
  private View replaceClickView;

  @UiThread
  public VideoImageEditFragment_ViewBinding(final VideoImageEditFragment target, View source) {
    this.target = target;

    View view;
    target.mEditImageCtrl = Utils.findRequiredViewAsType(source, R.id.iv_edit_anim_image, "field 'mEditImageCtrl'", GestureImageView.class);
    target.mEditMaskCtrl = Utils.findRequiredViewAsType(source, R.id.iv_edit_anim_img_mask, "field 'mEditMaskCtrl'", InnerAlphaView.class);
    target.mEditBgImgView = Utils.findRequiredViewAsType(source, R.id.iv_edit_anim_img_bg, "field 'mEditBgImgView'", ImageView.class);
    target.mEditFrameView = Utils.findRequiredView(source, R.id.iv_edit_anim_frame, "field 'mEditFrameView'");
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.iv_edit_anim_replace, "field 'mEditReplaceImgView' and method 'onReplaceClick'");
    target.mEditReplaceImgView = Utils.castView(view, R.id.iv_edit_anim_replace, "field 'mEditReplaceImgView'", ImageView.class);
    replaceClickView = view;
    // The debouncing listener ignores repeat taps that arrive before the first one is handled, so
    // onReplaceClick is not run twice for a single quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReplaceClick();
      }
    });
    target.mAnimMaskView = Utils.findRequiredView(source, R.id.iv_edit_anim_mask, "field 'mAnimMaskView'");
    target.mEditDescTxtView = Utils.findRequiredViewAsType(source, R.id.tv_edit_anim_desc, "field 'mEditDescTxtView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoImageEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call fails at the check above and does not work
    // on a half-cleared fragment.
    this.target = null;

    target.mEditImageCtrl = null;
    target.mEditMaskCtrl = null;
    target.mEditBgImgView = null;
    target.mEditFrameView = null;
    target.mEditReplaceImgView = null;
    target.mAnimMaskView = null;
    target.mEditDescTxtView = null;

    // Detaching the listener drops the anonymous class's hold on target, so the view no longer
    // keeps the fragment reachable.
    replaceClickView.setOnClickListener(null);
    replaceClickView = null;
  }
}
