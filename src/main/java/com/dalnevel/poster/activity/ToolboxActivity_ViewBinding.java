/*
 * Connects each of ToolboxActivity's fourteen tool buttons to its onToolViewClick method. The
 * constructor finds every button by id in the given root, keeps it in a field, and installs a
 * listener that forwards the tapped view, so the activity tells tools apart by view id. unbind
 * detaches all fourteen listeners and drops the references, and it may run only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class ToolboxActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; unbind nulls it and checks it there to reject a
   * second call.
   */
  private ToolboxActivity activity;

  /**
   * There is one field per button so that unbind can reach each view again; the activity itself
   * keeps no references to these buttons.
   */
  private View extractMaterialButton;

  private View momentMaterialButton;

  private View dailySigninButton;

  private View psPhotoButton;

  private View aiMattingButton;

  private View watermarkButton;

  private View eliminateButton;

  private View textButton;

  private View markButton;

  private View picturePuzzleButton;

  private View frameButton;

  private View cropButton;

  private View modifyDimensionButton;

  private View formatConvertButton;

  @UiThread
  public ToolboxActivity_ViewBinding(ToolboxActivity activity, View source) {
    this.activity = activity;

    // A single local is reused for each lookup before being copied into the matching field.
    View view;
    // findRequiredView throws if the id is absent from the layout, and its message names
    // onToolViewClick as the method that needed the view.
    view = Utils.findRequiredView(source, R.id.extractMaterialButton, "method 'onToolViewClick'");
    extractMaterialButton = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a task posted
    // to the main thread re-enables them, so a double tap fires once. ToolboxActivity adds its own
    // one-second interval on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The view passed along is the tapped button, whose id selects the tool in the activity.
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.momentMaterialButton, "method 'onToolViewClick'");
    momentMaterialButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dailySigninButton, "method 'onToolViewClick'");
    dailySigninButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    // The remaining buttons repeat the same find, store and forward pattern; their order here has
    // no effect on behaviour.
    view = Utils.findRequiredView(source, R.id.psPhotoButton, "method 'onToolViewClick'");
    psPhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.aiMattingButton, "method 'onToolViewClick'");
    aiMattingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.watermarkButton, "method 'onToolViewClick'");
    watermarkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.eliminateButton, "method 'onToolViewClick'");
    eliminateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textButton, "method 'onToolViewClick'");
    textButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.markButton, "method 'onToolViewClick'");
    markButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.picturePuzzleButton, "method 'onToolViewClick'");
    picturePuzzleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.frameButton, "method 'onToolViewClick'");
    frameButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    // cropButton, modifyDimensionButton and formatConvertButton are bound the same way. Each of
    // these ids must also have a branch in the activity's chain for a tap to pick a tool.
    view = Utils.findRequiredView(source, R.id.cropButton, "method 'onToolViewClick'");
    cropButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyDimensionButton, "method 'onToolViewClick'");
    modifyDimensionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.formatConvertButton, "method 'onToolViewClick'");
    formatConvertButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onToolViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolboxActivity activity = this.activity;
    // Throws on a second call, because the first call already nulled the activity.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Removing each listener breaks the view's link to this binding, and through it to the
    // activity, so the views can outlive the activity without holding it.
    extractMaterialButton.setOnClickListener(null);
    extractMaterialButton = null;
    momentMaterialButton.setOnClickListener(null);
    momentMaterialButton = null;
    dailySigninButton.setOnClickListener(null);
    dailySigninButton = null;
    psPhotoButton.setOnClickListener(null);
    psPhotoButton = null;
    aiMattingButton.setOnClickListener(null);
    aiMattingButton = null;
    watermarkButton.setOnClickListener(null);
    watermarkButton = null;
    eliminateButton.setOnClickListener(null);
    eliminateButton = null;
    textButton.setOnClickListener(null);
    textButton = null;
    markButton.setOnClickListener(null);
    markButton = null;
    picturePuzzleButton.setOnClickListener(null);
    picturePuzzleButton = null;
    frameButton.setOnClickListener(null);
    frameButton = null;
    cropButton.setOnClickListener(null);
    cropButton = null;
    modifyDimensionButton.setOnClickListener(null);
    modifyDimensionButton = null;
    // The last button is cleared like the rest; any field skipped here would keep its listener,
    // and with it the activity, attached to the view.
    formatConvertButton.setOnClickListener(null);
    formatConvertButton = null;
  }
}
