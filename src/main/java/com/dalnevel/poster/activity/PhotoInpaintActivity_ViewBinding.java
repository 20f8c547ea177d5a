/*
 * Connects an inpainting screen's layout to its activity by looking up each required view under a
 * root view, storing it in the activity's fields, and routing taps to the activity's handler
 * methods. The constructor must run after the layout exists, because every lookup needs its view.
 * Views that have a click handler are also kept in this object's own fields, so that unbind can
 * later detach exactly those listeners. The result is a one-shot life cycle: bind once in the
 * constructor, then call unbind at most once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.PhotoInpaintView;

public class PhotoInpaintActivity_ViewBinding implements Unbinder {
  private PhotoInpaintActivity target;

  /**
   * Only views that receive a click listener are held here, so unbind can clear those listeners;
   * views that are only assigned to the activity, such as the container layouts, need no field.
   */
  private View undoView;

  private View redoView;

  private View saveView;

  private View scribbleMarkView;

  private View rectMarkView;

  private View fetchColorView;

  private View eraserView;

  private View moveOrZoomView;

  private View inpaintView;

  private View inpaintDirectlyView;

  private View inpaintSmartlyView;

  private View editCancelView;

  private View previewCancelView;

  private View previewConfirmView;

  /**
   * Both the activity and the root view must be non-null. A required lookup that finds no view
   * with the given id throws, so a layout missing any of these ids fails here instead of leaving a
   * null field.
   */
  @UiThread
  public PhotoInpaintActivity_ViewBinding(final PhotoInpaintActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text only names the field in the error message when the lookup or the cast fails;
    // it does not affect which view is found.
    target.mEditContainerLayout = Utils.findRequiredViewAsType(source, R.id.inpaint_edit_layout, "field 'mEditContainerLayout'", ConstraintLayout.class);
    target.mPreviewContainerLayout = Utils.findRequiredViewAsType(source, R.id.inpaint_preview_layout, "field 'mPreviewContainerLayout'", ConstraintLayout.class);
    // The view is found once as a plain View. The same reference is then cast into the activity
    // field and also kept in undoView, so the listener set below is the one that unbind removes.
    view = Utils.findRequiredView(source, R.id.inpaint_edit_undo_tv, "field 'mUndoTxtView' and method 'onUndoClick'");
    target.mUndoTxtView = Utils.castView(view, R.id.inpaint_edit_undo_tv, "field 'mUndoTxtView'", TextView.class);
    undoView = view;
    // The debouncing listener drops a second click that arrives before the main thread has
    // re-enabled clicks. A quick double tap therefore calls onUndoClick only once, and a tap on
    // another debounced button in the same moment is also dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_edit_redo_tv, "field 'mRedoTxtView' and method 'onRedoClick'");
    target.mRedoTxtView = Utils.castView(view, R.id.inpaint_edit_redo_tv, "field 'mRedoTxtView'", TextView.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRedoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_edit_save_tv, "field 'mSaveTxtView' and method 'onEditSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.inpaint_edit_save_tv, "field 'mSaveTxtView'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditSaveClick();
      }
    });
    // The drawing view and the bottom bar only get fields and no listener, so they have no
    // matching field here and unbind only nulls them.
    target.mInpaintCustomView = Utils.findRequiredViewAsType(source, R.id.inpaint_custom_view, "field 'mInpaintCustomView'", PhotoInpaintView.class);
    target.mEditBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.inpaint_bottom_bar_layout, "field 'mEditBottomBarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.inpaint_scribble_mark_tv, "field 'mScribbleMarkTxtView' and method 'onScribbleMarkClick'");
    target.mScribbleMarkTxtView = Utils.castView(view, R.id.inpaint_scribble_mark_tv, "field 'mScribbleMarkTxtView'", TextView.class);
    scribbleMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScribbleMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_rect_mark_tv, "field 'mRectMarkTxtView' and method 'onRectMarkClick'");
    target.mRectMarkTxtView = Utils.castView(view, R.id.inpaint_rect_mark_tv, "field 'mRectMarkTxtView'", TextView.class);
    rectMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRectMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_fetch_color_tv, "field 'mFetchColorTxtView' and method 'onFetchColorClick'");
    target.mFetchColorTxtView = Utils.castView(view, R.id.inpaint_fetch_color_tv, "field 'mFetchColorTxtView'", TextView.class);
    fetchColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFetchColorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_eraser_tv, "field 'mEraserTxtView' and method 'onEraserClick'");
    target.mEraserTxtView = Utils.castView(view, R.id.inpaint_eraser_tv, "field 'mEraserTxtView'", TextView.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_move_or_zoom, "field 'mMoveOrZoomTxtView' and method 'onMoveOrZoomClick'");
    target.mMoveOrZoomTxtView = Utils.castView(view, R.id.inpaint_move_or_zoom, "field 'mMoveOrZoomTxtView'", TextView.class);
    moveOrZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveOrZoomClick();
      }
    });
    // The run control is an ImageView, unlike the text buttons around it. If the layout gives this
    // id a different widget type, the cast throws at bind time.
    view = Utils.findRequiredView(source, R.id.inpaint_run_img, "field 'mInpaintImgView' and method 'onInpaintClick'");
    target.mInpaintImgView = Utils.castView(view, R.id.inpaint_run_img, "field 'mInpaintImgView'", ImageView.class);
    inpaintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintClick();
      }
    });
    // The preview view is bound while the rest of the edit layout is being bound. Both container
    // layouts are looked up from the same root, so both must be inflated at this point even if
    // only one is visible.
    target.mPreviewCustomView = Utils.findRequiredViewAsType(source, R.id.inpaint_preview_custom_view, "field 'mPreviewCustomView'", GestureImageView.class);
    view = Utils.findRequiredView(source, R.id.inpaint_run_direcly_tv, "field 'mInpaintDirectlyTxtView' and method 'onInpaintDirectlyClick'");
    target.mInpaintDirectlyTxtView = Utils.castView(view, R.id.inpaint_run_direcly_tv, "field 'mInpaintDirectlyTxtView'", TextView.class);
    inpaintDirectlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintDirectlyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_run_smartly_tv, "field 'mInpaintSmartlyTxtView' and method 'onInpaintSmartlyClick'");
    target.mInpaintSmartlyTxtView = Utils.castView(view, R.id.inpaint_run_smartly_tv, "field 'mInpaintSmartlyTxtView'", TextView.class);
    inpaintSmartlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInpaintSmartlyClick();
      }
    });
    // The cancel and confirm controls have no activity field; the activity reaches them only
    // through their handlers. This binding's field is the only stored reference to each one.
    view = Utils.findRequiredView(source, R.id.inpaint_edit_cancel_tv, "method 'onEditCancelClick'");
    editCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inpaint_preview_cancel, "method 'onPreviewCancelClick'");
    previewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewCancelClick();
      }
    });
    // This view's id names a save action, but its click is routed to onPreviewConfirmClick.
    view = Utils.findRequiredView(source, R.id.inpaint_preview_save, "method 'onPreviewConfirmClick'");
    previewConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewConfirmClick();
      }
    });
  }

  /**
   * A second call finds target already null and throws IllegalStateException instead of failing
   * later on a null view field.
   */
  @Override
  @CallSuper
  public void unbind() {
    PhotoInpaintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the work below makes the guard above trip on any later call, even one
    // that happens while this call is still running.
    this.target = null;

    // Nulling the activity's fields drops its references to views of a layout that is being
    // discarded. Any handler that runs afterwards and touches these fields will see null.
    target.mEditContainerLayout = null;
    target.mPreviewContainerLayout = null;
    target.mUndoTxtView = null;
    target.mRedoTxtView = null;
    target.mSaveTxtView = null;
    target.mInpaintCustomView = null;
    target.mEditBottomBarLayout = null;
    target.mScribbleMarkTxtView = null;
    target.mRectMarkTxtView = null;
    target.mFetchColorTxtView = null;
    target.mEraserTxtView = null;
    target.mMoveOrZoomTxtView = null;
    target.mInpaintImgView = null;
    target.mPreviewCustomView = null;
    target.mInpaintDirectlyTxtView = null;
    target.mInpaintSmartlyTxtView = null;

    // Each anonymous listener captures the activity passed to the constructor. Setting the
    // listener to null breaks the link from the view back to the activity, and it also stops
    // clicks on these views from reaching handlers after unbind.
    undoView.setOnClickListener(null);
    undoView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    scribbleMarkView.setOnClickListener(null);
    scribbleMarkView = null;
    rectMarkView.setOnClickListener(null);
    rectMarkView = null;
    fetchColorView.setOnClickListener(null);
    fetchColorView = null;
    eraserView.setOnClickListener(null);
    eraserView = null;
    moveOrZoomView.setOnClickListener(null);
    moveOrZoomView = null;
    inpaintView.setOnClickListener(null);
    inpaintView = null;
    inpaintDirectlyView.setOnClickListener(null);
    inpaintDirectlyView = null;
    inpaintSmartlyView.setOnClickListener(null);
    inpaintSmartlyView = null;
    editCancelView.setOnClickListener(null);
    editCancelView = null;
    previewCancelView.setOnClickListener(null);
    previewCancelView = null;
    previewConfirmView.setOnClickListener(null);
    previewConfirmView = null;
  }
}
