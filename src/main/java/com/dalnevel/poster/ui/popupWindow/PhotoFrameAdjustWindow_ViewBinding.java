/*
 * Places PhotoFrameAdjustWindow's two seek bars and two value labels into its fields and routes
 * the confirm and close buttons to onConfirmClick and onCloseClick, passing the clicked view. Both
 * button listeners are debounced, so fast repeated taps are ignored until a re-enable posted to
 * the main thread has run. unbind clears the four fields, removes both listeners, and throws if it
 * is called a second time.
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
import com.dalnevel.poster.ui.CustomSeekBar;

public class PhotoFrameAdjustWindow_ViewBinding implements Unbinder {
  private PhotoFrameAdjustWindow target;

  /**
   * The two buttons are kept only so unbind can detach their listeners; the window gets no fields
   * for them.
   */
  private View confirmView;

  private View closeView;

  @UiThread
  public PhotoFrameAdjustWindow_ViewBinding(PhotoFrameAdjustWindow target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, naming the field, when the id is absent or the
    // view has another type.
    target.mWidthSeekbarCtrl = Utils.findRequiredViewAsType(source, R.id.frame_width_seekbar_ctrl, "field 'mWidthSeekbarCtrl'", CustomSeekBar.class);
    target.mWidthValueTextView = Utils.findRequiredViewAsType(source, R.id.frame_width_value_txt_view, "field 'mWidthValueTextView'", TextView.class);
    target.mOpacitySeekbarCtrl = Utils.findRequiredViewAsType(source, R.id.frame_opacity_seekbar_ctrl, "field 'mOpacitySeekbarCtrl'", CustomSeekBar.class);
    target.mOpacityValueTextView = Utils.findRequiredViewAsType(source, R.id.frame_opacity_value_txt_view, "field 'mOpacityValueTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_btn_confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick(v);
      }
    });
    // Close uses its own listener so that it reaches onCloseClick, which restores the saved values
    // before dismissing.
    view = Utils.findRequiredView(source, R.id.action_btn_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFrameAdjustWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field first is what makes any later unbind call fail the check above.
    this.target = null;

    target.mWidthSeekbarCtrl = null;
    target.mWidthValueTextView = null;
    target.mOpacitySeekbarCtrl = null;
    target.mOpacityValueTextView = null;

    // The listeners captured the constructor's target, so they are removed in order to drop the
    // views' references to the window.
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
