/*
 * Connects the layout's views to VideoMultiPhotoEditActivity's fields and routes their clicks and
 * focus changes to its handler methods; unbind undoes all of it. The constructor looks up each
 * view by id and fails on a missing or wrongly typed view, with a message naming the field or
 * method. Every view that gets a listener is also kept in its own field. unbind clears the
 * activity's view fields and those listeners, and can run only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VideoMultiPhotoEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  private VideoMultiPhotoEditActivity target;

  /**
   * Views that received a listener, one field per view, kept so unbind can remove each listener.
   */
  private View view2131231109;

  private View view2131232016;

  private View view2131232017;

  private View view2131231248;

  private View view2131230840;

  private View view2131231249;

  @UiThread
  public VideoMultiPhotoEditActivity_ViewBinding(final VideoMultiPhotoEditActivity target,
      View source) {
    this.target = target;

    // Reused for each view that is both stored in an activity field and given a listener.
    View view;
    target.mImageContainerLayout = Utils.findRequiredViewAsType(source, R.id.image_container_layout, "field 'mImageContainerLayout'", FrameLayout.class);
    target.mTextContentLayout = Utils.findRequiredViewAsType(source, R.id.text_content_layout, "field 'mTextContentLayout'", LinearLayout.class);
    target.mTextPreviewImgView = Utils.findRequiredViewAsType(source, R.id.text_preview_img_view, "field 'mTextPreviewImgView'", ImageView.class);
    // The edit box is the only view wired for focus changes. Every gain or loss of focus is passed
    // on with the view and the new state.
    view = Utils.findRequiredView(source, R.id.text_modify_edit_text, "field 'mTextModifyEditText' and method 'onEditTextFocusChange'");
    target.mTextModifyEditText = Utils.castView(view, R.id.text_modify_edit_text, "field 'mTextModifyEditText'", EditText.class);
    view2131231109 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEditTextFocusChange(p0, p1);
      }
    });
    target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_select_recycler_view, "field 'mImageRecyclerView'", RecyclerView.class);
    target.mTextRecyclerView = Utils.findRequiredViewAsType(source, R.id.text_select_recycler_view, "field 'mTextRecyclerView'", RecyclerView.class);
    target.mEditSelectorLayout = Utils.findRequiredViewAsType(source, R.id.edit_selector_layout, "field 'mEditSelectorLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.image_txt_view, "field 'mImageTxtView' and method 'onImageEditClick'");
    target.mImageTxtView = Utils.castView(view, R.id.image_txt_view, "field 'mImageTxtView'", TextView.class);
    view2131232016 = view;
    // Debouncing listeners ignore a rapid second click, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_txt_view, "field 'mTextTxtView' and method 'onTextEditClick'");
    target.mTextTxtView = Utils.castView(view, R.id.text_txt_view, "field 'mTextTxtView'", TextView.class);
    view2131232017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextEditClick();
      }
    });
    // The mask view has no handler, so it is only looked up.
    target.mAnimMaskView = Utils.findRequiredView(source, R.id.anim_mask_view, "field 'mAnimMaskView'");
    // The close, make and edit-text buttons are bound only for their click handlers; the activity
    // keeps no field for them.
    view = Utils.findRequiredView(source, R.id.close_view, "method 'onCloseClick'");
    view2131231248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.make_btn, "method 'onMakeClick'");
    view2131230840 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMakeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_text_btn, "method 'onEditTextClick'");
    view2131231249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMultiPhotoEditActivity target = this.target;
    // A second call throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageContainerLayout = null;
    target.mTextContentLayout = null;
    target.mTextPreviewImgView = null;
    target.mTextModifyEditText = null;
    target.mImageRecyclerView = null;
    target.mTextRecyclerView = null;
    target.mEditSelectorLayout = null;
    target.mImageTxtView = null;
    target.mTextTxtView = null;
    target.mAnimMaskView = null;

    // Removing the listeners drops their references to the activity, so the released views can no
    // longer call into it.
    view2131231109.setOnFocusChangeListener(null);
    view2131231109 = null;
    view2131232016.setOnClickListener(null);
    view2131232016 = null;
    view2131232017.setOnClickListener(null);
    view2131232017 = null;
    view2131231248.setOnClickListener(null);
    view2131231248 = null;
    view2131230840.setOnClickListener(null);
    view2131230840 = null;
    view2131231249.setOnClickListener(null);
    view2131231249 = null;
  }
}
