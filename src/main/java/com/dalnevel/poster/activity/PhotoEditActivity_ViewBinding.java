/*
 * Binds the views and click handlers of PhotoEditActivity. It looks up the canvas, the alpha-area
 * view, the bottom bar, the snapshot image and ten text buttons, stores them in the activity's
 * fields, and routes each button's click to its handler. unbind reverses this in two passes: it
 * clears the activity's fields, then removes every listener. All twelve clickable views are also
 * kept here, because the cancel and manual-matting views have no field on the activity and could
 * not otherwise be reached when unbinding.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.view.CanvasEditLayout;
import com.dalnevel.poster.ui.GestureAlphaAreaView;

public class PhotoEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null marks the binding as already
   * released.
   */
  private PhotoEditActivity target;

  /**
   * One reference per clickable view; each is detached and nulled in unbind.
   */
  private View viewConfirmTxt;

  private View viewPreviewTxt;

  private View viewMoveOrZoomTxt;

  private View viewEraseTxt;

  private View viewRepairTxt;

  private View viewBackgroundTxt;

  private View viewStrokeTxt;

  private View viewCropTxt;

  private View viewUndoTxt;

  private View viewRedoTxt;

  private View viewCancelImg;

  private View viewManualMattingTxt;

  @UiThread
  public PhotoEditActivity_ViewBinding(final PhotoEditActivity target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are looked up with a type check only; a missing id or a
    // different view class throws at bind time.
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.canvas_edit_layout, "field 'mEditLayout'", CanvasEditLayout.class);
    target.mAlphaAreaCustomView = Utils.findRequiredViewAsType(source, R.id.alpha_area_custom_view, "field 'mAlphaAreaCustomView'", GestureAlphaAreaView.class);
    target.mBottomEditBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_edit_bar_layout, "field 'mBottomEditBarLayout'", LinearLayout.class);
    target.mEditSnapshotImgView = Utils.findRequiredViewAsType(source, R.id.edit_snapshot_img_view, "field 'mEditSnapshotImgView'", ImageView.class);
    // A view that is both a field and a click target is found once and cast for the field, and the
    // same instance is stored for unbind.
    view = Utils.findRequiredView(source, R.id.confirm_txt_view, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.confirm_txt_view, "field 'mConfirmTxtView'", TextView.class);
    viewConfirmTxt = view;
    // Every button uses DebouncingOnClickListener, so rapid taps across buttons are dropped rather
    // than firing several handlers at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_txt_view, "field 'mPreviewTxtView' and method 'onPreviewClick'");
    target.mPreviewTxtView = Utils.castView(view, R.id.preview_txt_view, "field 'mPreviewTxtView'", TextView.class);
    viewPreviewTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.move_or_zoom_txt_view, "field 'mMoveOrZoomTxtView' and method 'onMoveOrZoomClick'");
    target.mMoveOrZoomTxtView = Utils.castView(view, R.id.move_or_zoom_txt_view, "field 'mMoveOrZoomTxtView'", TextView.class);
    viewMoveOrZoomTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoveOrZoomClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.erase_txt_view, "field 'mEraseTxtView' and method 'onEraseClick'");
    target.mEraseTxtView = Utils.castView(view, R.id.erase_txt_view, "field 'mEraseTxtView'", TextView.class);
    viewEraseTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.repair_txt_view, "field 'mRepairTxtView' and method 'onRepairClick'");
    target.mRepairTxtView = Utils.castView(view, R.id.repair_txt_view, "field 'mRepairTxtView'", TextView.class);
    viewRepairTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepairClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.background_txt_view, "field 'mBackgroundTxtView' and method 'onBackgroundClick'");
    target.mBackgroundTxtView = Utils.castView(view, R.id.background_txt_view, "field 'mBackgroundTxtView'", TextView.class);
    viewBackgroundTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.stroke_txt_view, "field 'mStrokeTxtView' and method 'onStrokeClick'");
    target.mStrokeTxtView = Utils.castView(view, R.id.stroke_txt_view, "field 'mStrokeTxtView'", TextView.class);
    viewStrokeTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrokeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.crop_txt_view, "field 'mCropTxtView' and method 'onCropClick'");
    target.mCropTxtView = Utils.castView(view, R.id.crop_txt_view, "field 'mCropTxtView'", TextView.class);
    viewCropTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropClick();
      }
    });
    // Undo and redo get both a field and a handler, so the activity can reach these views as well
    // as react to their taps.
    view = Utils.findRequiredView(source, R.id.undo_txt_view, "field 'mUndoTxtView' and method 'onUndoClick'");
    target.mUndoTxtView = Utils.castView(view, R.id.undo_txt_view, "field 'mUndoTxtView'", TextView.class);
    viewUndoTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.redo_txt_view, "field 'mRedoTxtView' and method 'onRedoClick'");
    target.mRedoTxtView = Utils.castView(view, R.id.redo_txt_view, "field 'mRedoTxtView'", TextView.class);
    viewRedoTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedoClick();
      }
    });
    // The cancel and manual-matting views only get click handlers. The activity has no field for
    // them, so unbind reaches them solely through viewCancelImg and viewManualMattingTxt.
    view = Utils.findRequiredView(source, R.id.cancel_img_view, "method 'onCancelClick'");
    viewCancelImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.manual_matting_txt_view, "method 'onManualMattingClick'");
    viewManualMattingTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualMattingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoEditActivity target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared before listeners are removed; after this the activity must not touch
    // these views.
    target.mEditLayout = null;
    target.mAlphaAreaCustomView = null;
    target.mBottomEditBarLayout = null;
    target.mEditSnapshotImgView = null;
    target.mConfirmTxtView = null;
    target.mPreviewTxtView = null;
    target.mMoveOrZoomTxtView = null;
    target.mEraseTxtView = null;
    target.mRepairTxtView = null;
    target.mBackgroundTxtView = null;
    target.mStrokeTxtView = null;
    target.mCropTxtView = null;
    target.mUndoTxtView = null;
    target.mRedoTxtView = null;

    // Listeners are removed so the views no longer hold callbacks into the released activity.
    viewConfirmTxt.setOnClickListener(null);
    viewConfirmTxt = null;
    viewPreviewTxt.setOnClickListener(null);
    viewPreviewTxt = null;
    viewMoveOrZoomTxt.setOnClickListener(null);
    viewMoveOrZoomTxt = null;
    viewEraseTxt.setOnClickListener(null);
    viewEraseTxt = null;
    viewRepairTxt.setOnClickListener(null);
    viewRepairTxt = null;
    viewBackgroundTxt.setOnClickListener(null);
    viewBackgroundTxt = null;
    viewStrokeTxt.setOnClickListener(null);
    viewStrokeTxt = null;
    viewCropTxt.setOnClickListener(null);
    viewCropTxt = null;
    viewUndoTxt.setOnClickListener(null);
    viewUndoTxt = null;
    viewRedoTxt.setOnClickListener(null);
    viewRedoTxt = null;
    viewCancelImg.setOnClickListener(null);
    viewCancelImg = null;
    viewManualMattingTxt.setOnClickListener(null);
    viewManualMattingTxt = null;
  }
}
