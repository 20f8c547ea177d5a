/*
 * Connects the toolbox layout to ToolboxFragment's click handlers. The constructor looks up each
 * of the fourteen tiles, keeps a reference to it and installs a listener that calls the matching
 * handler. unbind removes every listener and drops every reference. unbind may run only once, and
 * the object cannot be bound again afterwards.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class ToolboxFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the clicks; it becomes null in unbind, which is how a second unbind is
   * detected.
   */
  private ToolboxFragment target;

  private View imageEditView;

  private View imageMattingView;

  private View imageAddWmkView;

  private View imageRemoveWmkView;

  private View materialCollectView;

  private View momentMaterialView;

  private View dailySigninView;

  /**
   * Holds the view whose id is textView; the field name differs from the id, but it is bound and
   * unbound like the others.
   */
  private View textClickView;

  private View markView;

  private View picturePuzzleView;

  private View frameView;

  private View cropView;

  private View modifyDimensionView;

  private View formatConvertView;

  /**
   * Binds all fourteen tiles on the UI thread. If any id is missing from source, findRequiredView
   * throws, and its message names the handler from the description string, so a layout that loses
   * a tile fails here instead of silently.
   */
  @UiThread
  public ToolboxFragment_ViewBinding(final ToolboxFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageEditView, "method 'onImageEditClick'");
    imageEditView = view;
    // ButterKnife's debouncing listener ignores further clicks until its re-enable step posts back
    // to the main thread, which filters double taps within one frame; the fragment's one-second
    // isRapidClick check then applies on top of that.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the constructor's final target parameter, not the field, so clearing the field in
        // unbind does not stop an attached listener; that is why unbind also removes each
        // listener.
        target.onImageEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageMattingView, "method 'onImageMattingClick'");
    imageMattingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageMattingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageAddWmkView, "method 'onImageAddWmkClick'");
    imageAddWmkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageAddWmkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageRemoveWmkView, "method 'onImageRemoveWmkClick'");
    imageRemoveWmkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageRemoveWmkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.materialCollectView, "method 'onMaterialCollectClick'");
    materialCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaterialCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.momentMaterialView, "method 'onMomentMaterialClick'");
    momentMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMomentMaterialClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dailySigninView, "method 'onDailySigninClick'");
    dailySigninView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDailySigninClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView, "method 'onTextClick'");
    textClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.markView, "method 'onMarkClick'");
    markView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.picturePuzzleView, "method 'onPicturePuzzleClick'");
    picturePuzzleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPicturePuzzleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.frameView, "method 'onFrameClick'");
    frameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cropView, "method 'onCropClick'");
    cropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyDimensionView, "method 'onModifyDimensionClick'");
    modifyDimensionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyDimensionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.formatConvertView, "method 'onFormatConvertClick'");
    formatConvertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFormatConvertClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws because the first call already cleared target, so callers must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its reference is dropped, so the views stop holding
    // anonymous listeners that point at the fragment; the order across tiles does not matter.
    imageEditView.setOnClickListener(null);
    imageEditView = null;
    imageMattingView.setOnClickListener(null);
    imageMattingView = null;
    imageAddWmkView.setOnClickListener(null);
    imageAddWmkView = null;
    imageRemoveWmkView.setOnClickListener(null);
    imageRemoveWmkView = null;
    materialCollectView.setOnClickListener(null);
    materialCollectView = null;
    momentMaterialView.setOnClickListener(null);
    momentMaterialView = null;
    dailySigninView.setOnClickListener(null);
    dailySigninView = null;
    textClickView.setOnClickListener(null);
    textClickView = null;
    markView.setOnClickListener(null);
    markView = null;
    picturePuzzleView.setOnClickListener(null);
    picturePuzzleView = null;
    frameView.setOnClickListener(null);
    frameView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    modifyDimensionView.setOnClickListener(null);
    modifyDimensionView = null;
    formatConvertView.setOnClickListener(null);
    formatConvertView = null;
  }
}
