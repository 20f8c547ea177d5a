/*
 * Connects DesignAdjustSizeDialog to its inflated layout. The constructor looks up each view by
 * id, stores it in the dialog's fields, and routes clicks and the checkbox change to the dialog's
 * handler methods. It keeps the views that carry listeners so unbind can detach those listeners,
 * null the dialog's fields and drop the target. Unbind works only once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.DesignAdjustSizePreviewView;

public class DesignAdjustSizeDialog_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind.
   */
  private DesignAdjustSizeDialog target;

  private View udGuideView;
  private View lrGuideView;

  private View smartAdaptView;
  private View convertView;
  private View takebackView;

  /**
   * findRequiredView throws when an id is absent from the layout, and the quoted text names the
   * field or method in that error.
   */
  @UiThread
  public DesignAdjustSizeDialog_ViewBinding(DesignAdjustSizeDialog target, View owner) {
    this.target = target;

    target.mPreviewCustomView = Utils.findRequiredViewAsType(owner, R.id.dialog_design_adjust_preview, "field 'mPreviewCustomView'", DesignAdjustSizePreviewView.class);
    target.mHighlightAnimView = Utils.findRequiredView(owner, R.id.design_adjust_highlight_anim, "field 'mHighlightAnimView'");

    View designAdjustSizeUdGuide = Utils.findRequiredView(owner, R.id.design_adjust_size_ud_guide, "field 'mUDAdjustGuideLayout' and method 'onUDAdjustGuideClick'");
    target.mUDAdjustGuideLayout = Utils.castView(designAdjustSizeUdGuide, R.id.design_adjust_size_ud_guide, "field 'mUDAdjustGuideLayout'", LinearLayout.class);
    udGuideView = designAdjustSizeUdGuide;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap does not run the handler twice.
    designAdjustSizeUdGuide.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUDAdjustGuideClick();
      }
    });

    View designAdjustSizeLrGuide = Utils.findRequiredView(owner, R.id.design_adjust_size_lr_guide, "field 'mLRAdjustGuideLayout' and method 'onLRAdjustGuideClick'");
    target.mLRAdjustGuideLayout = Utils.castView(designAdjustSizeLrGuide, R.id.design_adjust_size_lr_guide, "field 'mLRAdjustGuideLayout'", LinearLayout.class);
    lrGuideView = designAdjustSizeLrGuide;
    designAdjustSizeLrGuide.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLRAdjustGuideClick();
      }
    });

    View smartAdaptCheckBox = Utils.findRequiredView(owner, R.id.smart_adapt_checkbox, "field 'mSmartAdaptCheckBox' and method 'onSmartAdaptCheckedChanged'");
    target.mSmartAdaptCheckBox = Utils.castView(smartAdaptCheckBox, R.id.smart_adapt_checkbox, "field 'mSmartAdaptCheckBox'", CheckBox.class);
    smartAdaptView = smartAdaptCheckBox;
    ((CompoundButton) smartAdaptCheckBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSmartAdaptCheckedChanged();
      }
    });

    // The spinner gets no listener here; the dialog registers itself in onViewCreated.
    target.mAdjustSpinner = Utils.findRequiredViewAsType(owner, R.id.adjust_options, "field 'mAdjustSpinner'", Spinner.class);

    View startConvertLayout = Utils.findRequiredView(owner, R.id.start_convert_layout, "field 'mStartConvertLayout' and method 'onConvertClick'");
    target.mStartConvertLayout = Utils.castView(startConvertLayout, R.id.start_convert_layout, "field 'mStartConvertLayout'", ConstraintLayout.class);
    convertView = startConvertLayout;
    startConvertLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConvertClick();
      }
    });

    // Bound only for its click method, so no dialog field is set.
    takebackView = Utils.findRequiredView(owner, R.id.preview_takeback, "method 'onTakebackClick'");
    takebackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakebackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignAdjustSizeDialog target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    // Nulling target before anything else makes a repeated unbind fail at the check above.
    this.target = null;

    target.mPreviewCustomView = null;
    target.mHighlightAnimView = null;
    target.mUDAdjustGuideLayout = null;
    target.mLRAdjustGuideLayout = null;
    target.mSmartAdaptCheckBox = null;
    target.mAdjustSpinner = null;
    target.mStartConvertLayout = null;

    // Detaching the listeners stops the views from keeping the anonymous listeners, and through
    // them the dialog, reachable.
    udGuideView.setOnClickListener(null);
    udGuideView= null;
    lrGuideView.setOnClickListener(null);
    lrGuideView= null;

    ((CompoundButton) smartAdaptView).setOnCheckedChangeListener(null);
    smartAdaptView=null;

    convertView.setOnClickListener(null);
    convertView= null;
    takebackView.setOnClickListener(null);
    takebackView = null;
  }
}
