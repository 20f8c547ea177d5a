/*
 * Binds EditActivity's editor views and tool buttons to its fields and click handlers for
 * ButterKnife. The constructor fills the activity's fields for the title and bottom bars, canvas,
 * snapshot, page scroller and the tool bars. It then wires debounced listeners for the image-edit
 * and background-edit buttons, remembering each clicked view here. unbind() is allowed once: it
 * nulls the activity's fields, removes those listeners and drops the views.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.view.CanvasEditLayout;
import com.dalnevel.poster.ui.EditBarView;
import com.dalnevel.poster.ui.EditBottomBar;
import com.dalnevel.poster.ui.EditTitleBar;
import com.dalnevel.poster.ui.MarkToolView;
import com.dalnevel.poster.ui.TextEditView;
import com.dalnevel.poster.ui.WatermarkEditBar;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Holds the activity until unbind(). It also keeps one view per click listener, so the listeners
 * can be removed after the activity's fields are nulled.
 */
public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  private View replaceView;

  private View frameView;

  private View filterView;

  private View transparencyView;

  private View cropImageView;

  private View mattingView;

  private View bgColorView;

  private View bgGalleryView;

  private View bgPhotoView;

  private View bgBarCloseView;

  private View imageBarCloseView;

  /**
   * Must run on the UI thread with a source view containing every id used below. Any missing id or
   * wrong type makes the lookup throw at that point.
   */
  @UiThread
  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    target.mEditTitleBar = Utils.findRequiredViewAsType(source, R.id.editTitleBar, "field 'mEditTitleBar'", EditTitleBar.class);
    target.mEditBottomBar = Utils.findRequiredViewAsType(source, R.id.editBottomBar, "field 'mEditBottomBar'", EditBottomBar.class);
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.editLayout, "field 'mEditLayout'", CanvasEditLayout.class);
    target.mEditSnapshotImgView = Utils.findRequiredViewAsType(source, R.id.editSnapshotImgView, "field 'mEditSnapshotImgView'", ImageView.class);
    target.mEditMultiPageView = Utils.findRequiredViewAsType(source, R.id.editMultiPageView, "field 'mEditMultiPageView'", DiscreteScrollView.class);
    // The image and background bars are bound as plain View, with no type check. The text,
    // watermark and mark bars are cast to their own classes.
    target.mEditImageBar = Utils.findRequiredView(source, R.id.editImageBar, "field 'mEditImageBar'");
    target.mEditBgBar = Utils.findRequiredView(source, R.id.editBgBar, "field 'mEditBgBar'");
    target.mEditTextBar = Utils.findRequiredViewAsType(source, R.id.editTextBar, "field 'mEditTextBar'", TextEditView.class);
    target.mEditWatermarkBar = Utils.findRequiredViewAsType(source, R.id.editWatermarkBar, "field 'mEditWatermarkBar'", WatermarkEditBar.class);
    target.mEditMarkBar = Utils.findRequiredViewAsType(source, R.id.editMarkBar, "field 'mEditMarkBar'", MarkToolView.class);
    target.mFrameContainer = Utils.findRequiredViewAsType(source, R.id.frameContainer, "field 'mFrameContainer'", FrameLayout.class);
    // Image tool buttons that have both a field and a handler are looked up once, cast to
    // EditBarView, stored in the activity and then given a listener. The captured activity stays
    // reachable through the listener until unbind().
    view = Utils.findRequiredView(source, R.id.imageEditReplace, "field 'mReplaceEb' and method 'onImageReplaceClick'");
    target.mReplaceEb = Utils.castView(view, R.id.imageEditReplace, "field 'mReplaceEb'", EditBarView.class);
    replaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageReplaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageEditFrame, "field 'mFrameEb' and method 'onImageFrameClick'");
    target.mFrameEb = Utils.castView(view, R.id.imageEditFrame, "field 'mFrameEb'", EditBarView.class);
    frameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageFrameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageEditFilter, "field 'mFilterEb' and method 'onImageFilterClick'");
    target.mFilterEb = Utils.castView(view, R.id.imageEditFilter, "field 'mFilterEb'", EditBarView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageFilterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageEditTransparency, "field 'mTransparencyEb' and method 'onTransparencyClick'");
    target.mTransparencyEb = Utils.castView(view, R.id.imageEditTransparency, "field 'mTransparencyEb'", EditBarView.class);
    transparencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTransparencyClick();
      }
    });
    // The colour button is bound as a field only. No click listener is set here, so taps on it
    // reach the activity only through code elsewhere.
    target.mColorEb = Utils.findRequiredViewAsType(source, R.id.imageEditColor, "field 'mColorEb'", EditBarView.class);
    view = Utils.findRequiredView(source, R.id.imageEditCrop, "field 'mCropImageEb' and method 'onImageCropClick'");
    target.mCropImageEb = Utils.castView(view, R.id.imageEditCrop, "field 'mCropImageEb'", EditBarView.class);
    cropImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageCropClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageEditMatting, "field 'mMattingEb' and method 'onImageMattingClick'");
    target.mMattingEb = Utils.castView(view, R.id.imageEditMatting, "field 'mMattingEb'", EditBarView.class);
    mattingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageMattingClick();
      }
    });
    // The background buttons have no activity field, only handlers. Their views are held solely in
    // this object.
    view = Utils.findRequiredView(source, R.id.bgEditColor, "method 'onBgColorClick'");
    bgColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgEditGallery, "method 'onBgGalleryClick'");
    bgGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgGalleryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bgEditPhoto, "method 'onBgPhotoClick'");
    bgPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgPhotoClick();
      }
    });
    // The two close buttons use snake_case ids, unlike the camelCase ids above. The ids must match
    // the layout exactly.
    view = Utils.findRequiredView(source, R.id.bg_edit_bar_close, "method 'onBgBarCloseClick'");
    bgBarCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBgBarCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_edit_bar_close, "method 'onImageBarCloseClick'");
    imageBarCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageBarCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    // Fails on a repeated call, because the first call cleared target before doing any other work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The list covers every activity field assigned in the constructor, including the colour
    // button, which has no listener.
    target.mEditTitleBar = null;
    target.mEditBottomBar = null;
    target.mEditLayout = null;
    target.mEditSnapshotImgView = null;
    target.mEditMultiPageView = null;
    target.mEditImageBar = null;
    target.mEditBgBar = null;
    target.mEditTextBar = null;
    target.mEditWatermarkBar = null;
    target.mEditMarkBar = null;
    target.mFrameContainer = null;
    target.mReplaceEb = null;
    target.mFrameEb = null;
    target.mFilterEb = null;
    target.mTransparencyEb = null;
    target.mColorEb = null;
    target.mCropImageEb = null;
    target.mMattingEb = null;

    // Only the eleven views that received listeners are cleared here. This breaks each listener's
    // reference to the activity.
    replaceView.setOnClickListener(null);
    replaceView = null;
    frameView.setOnClickListener(null);
    frameView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    transparencyView.setOnClickListener(null);
    transparencyView = null;
    cropImageView.setOnClickListener(null);
    cropImageView = null;
    mattingView.setOnClickListener(null);
    mattingView = null;
    bgColorView.setOnClickListener(null);
    bgColorView = null;
    bgGalleryView.setOnClickListener(null);
    bgGalleryView = null;
    bgPhotoView.setOnClickListener(null);
    bgPhotoView = null;
    bgBarCloseView.setOnClickListener(null);
    bgBarCloseView = null;
    imageBarCloseView.setOnClickListener(null);
    imageBarCloseView = null;
  }
}
