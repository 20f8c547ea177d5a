/*
 * Places EditThicknessWindow's seek bar and value label into its fields from the inflated layout
 * and nulls them again on unbind; it attaches no click listeners.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class EditThicknessWindow_ViewBinding implements Unbinder {
  private EditThicknessWindow target;

  @UiThread
  public EditThicknessWindow_ViewBinding(EditThicknessWindow target, View source) {
    this.target = target;

    // Both lookups throw IllegalStateException, naming the field, if the id is missing or the view
    // is of the wrong type.
    target.mThicknessSeekbar = Utils.findRequiredViewAsType(source, R.id.thickness_seekbar, "field 'mThicknessSeekbar'", SeekBar.class);
    target.mThicknessValueTextView = Utils.findRequiredViewAsType(source, R.id.txt_thickness_value, "field 'mThicknessValueTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditThicknessWindow target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThicknessSeekbar = null;
    target.mThicknessValueTextView = null;
  }
}
