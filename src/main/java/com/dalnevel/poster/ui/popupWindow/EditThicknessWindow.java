/*
 * Shows a popup with a seek bar and a label for choosing an integer thickness, and tells a
 * ThicknessChangeListener about each change. The constructor inflates and binds the layout, sets
 * size, background and animation, sets the range 0 to 100, and then registers itself as the seek
 * bar's listener. setThickness clamps a value into [min, max] and turns it into seek-bar progress.
 * onProgressChanged maps progress back to a thickness, updates the label and notifies the
 * listener. SeekBar also calls onProgressChanged when progress changes in code, so setThickness
 * can reach the listener too.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class EditThicknessWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener {

  @BindView(R.id.thickness_seekbar)
  SeekBar mThicknessSeekbar = null;
  @BindView(R.id.txt_thickness_value)
  TextView mThicknessValueTextView = null;

  private Activity activity = null;

  /**
   * Holds the value in thickness units, not seek-bar progress; setThickness keeps it within
   * [minThickness, maxThickness].
   */
  private int thickness = 0;
  private int maxThickness = 100;
  private int minThickness = 0;
  private ThicknessChangeListener thicknessListener = null;


  public EditThicknessWindow(Context context, Activity activity) {
    super(context);
    this.activity = activity;

    View view = View.inflate(context, R.layout.window_edit_thickness, null);
    ButterKnife.bind(this, view);

    setContentView(view);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // 60 dp is converted to pixels, because PopupWindow sizes are in pixels.
    setHeight(DensityUtils.dpToPx(60F));
    setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.window_background));
    setAnimationStyle(R.style.popwin_anim_style);

    // Only setMaxThickness pushes its value to the seek bar; setMinThickness only changes the
    // mapping that setThickness and onProgressChanged use.
    setMinThickness(0);
    setMaxThickness(100);

    // The listener is registered after the range setup, so those setup calls cannot call
    // onProgressChanged.
    mThicknessSeekbar.setOnSeekBarChangeListener(this);
  }

  public void setMaxThickness(int maxThickness) {
    this.maxThickness = maxThickness;

    if (mThicknessSeekbar != null) {
      mThicknessSeekbar.setMax(maxThickness);
    }
  }

  public void setMinThickness(int minThickness) {
    this.minThickness = minThickness;
  }

  public void setThickness(int thickness) {
    this.thickness = thickness;

    // Values outside the range are clamped first: with min 0 and max 100, an input of 150 becomes
    // 100 and an input of -5 becomes 0.
    if (this.thickness < this.minThickness) {
      this.thickness = minThickness;
    }
    if (this.thickness > this.maxThickness) {
      this.thickness = this.maxThickness;
    }

    if (mThicknessSeekbar != null) {
      // The seek bar runs from 0 to max, so thickness is scaled into that span. With min 20 and
      // max 100, per is 0.8, and a thickness of 60 gives round(40 / 0.8) = 50; a thickness of 100
      // gives 100, the bar's end.
      float per = 1F - (minThickness * 1F) / maxThickness;
      int progress = Math.round((this.thickness - minThickness) / per);

      mThicknessSeekbar.setProgress(progress);
    }

    if (mThicknessValueTextView != null) {
      mThicknessValueTextView.setText(String.valueOf(this.thickness));
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // This is the inverse of the mapping in setThickness. With min 20 and max 100, progress 50
    // gives round(20 + 50 × 0.8) = 60, and progress 0 gives 20.
    float per = 1F - (minThickness * 1F) / maxThickness;
    thickness = Math.round(minThickness + progress * per);

    if (mThicknessValueTextView != null) {
      mThicknessValueTextView.setText(String.valueOf(thickness));
    }
    if (thicknessListener != null) {
      thicknessListener.onThicknessChanged(thickness);
    }
  }

  /**
   * The interface requires this method and onStopTrackingTouch; only progress changes matter here.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  public void setOnEditThicknessListener(ThicknessChangeListener listener) {
    this.thicknessListener = listener;
  }

  /**
   * The listener receives the already-mapped thickness, never raw seek-bar progress.
   */
  public interface ThicknessChangeListener {

    void onThicknessChanged(int thickness);
  }
}
