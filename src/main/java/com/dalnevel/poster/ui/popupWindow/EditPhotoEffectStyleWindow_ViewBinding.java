/*
 * Connects EditPhotoEffectStyleWindow to its inflated layout: the constructor looks up four views
 * by id into the window's fields and wires the close button to onCloseClick, and unbind undoes
 * both. The required lookups fail when a view is missing or has another type, naming the field in
 * the message.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class EditPhotoEffectStyleWindow_ViewBinding implements Unbinder {
  private EditPhotoEffectStyleWindow target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View closeView;

  @UiThread
  public EditPhotoEffectStyleWindow_ViewBinding(final EditPhotoEffectStyleWindow target,
      View source) {
    this.target = target;

    View view;
    target.mStyleContentListRecyView = Utils.findRequiredViewAsType(source, R.id.photos_effect_style_list_recyclerview, "field 'mStyleContentListRecyView'", RecyclerView.class);
    target.mStyleColorListRecyView = Utils.findRequiredViewAsType(source, R.id.photos_effect_style_color_list_recyclerview, "field 'mStyleColorListRecyView'", RecyclerView.class);
    target.mStyleThicknessContentLayout = Utils.findRequiredViewAsType(source, R.id.photos_effect_style_add_thickness_seekbar_layout, "field 'mStyleThicknessContentLayout'", LinearLayout.class);
    target.mStyleThicknessSeekbar = Utils.findRequiredViewAsType(source, R.id.photos_effect_style_thickness_sb, "field 'mStyleThicknessSeekbar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.photos_effect_style_close_ibtn, "method 'onCloseClick'");
    closeView = view;
    // The debouncing listener ignores clicks that arrive right after another, so one quick double
    // tap closes the window once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoEffectStyleWindow target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStyleContentListRecyView = null;
    target.mStyleColorListRecyView = null;
    target.mStyleThicknessContentLayout = null;
    target.mStyleThicknessSeekbar = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
