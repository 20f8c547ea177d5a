/*
 * Connects the views of PhotoFormatConvertActivity's layout to its fields and click handlers. The
 * constructor looks up each required view in the source view and assigns it to the matching field
 * on the target. For four clickable views it also installs a debouncing listener that forwards the
 * click to the target's handler method, and it keeps those views in private fields. unbind undoes
 * all of this: it clears the target's fields, detaches the four listeners and drops every
 * reference. It may be called only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class PhotoFormatConvertActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only until unbind runs; a null value here means the bindings have already
   * been cleared.
   */
  private PhotoFormatConvertActivity target;

  /**
   * The four view fields keep the clickable views only so that unbind can detach their listeners
   * later.
   */
  private View view2131231195;

  private View view2131231997;

  private View view2131232043;

  private View view2131232065;

  @UiThread
  public PhotoFormatConvertActivity_ViewBinding(final PhotoFormatConvertActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.save_text_view, "field 'mSaveTxtView' and method 'onSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.save_text_view, "field 'mSaveTxtView'", TextView.class);
    view2131232065 = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // handled, so a quick double tap reaches onSaveClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    // Views without a click handler are looked up and cast in one step, with nothing cached here.
    target.mPhotoImgView = Utils.findRequiredViewAsType(source, R.id.format_convert_img_view, "field 'mPhotoImgView'", ImageView.class);
    target.mPhotoSizeTxtView = Utils.findRequiredViewAsType(source, R.id.photo_size_txt_view, "field 'mPhotoSizeTxtView'", TextView.class);
    target.mPhotoResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.photo_resolution_txt_view, "field 'mPhotoResolutionTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.png_txt_view, "field 'mPngTxtView' and method 'onPngClick'");
    target.mPngTxtView = Utils.castView(view, R.id.png_txt_view, "field 'mPngTxtView'", TextView.class);
    view2131232043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPngClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.jpeg_txt_view, "field 'mJpegTxtView' and method 'onJpegClick'");
    target.mJpegTxtView = Utils.castView(view, R.id.jpeg_txt_view, "field 'mJpegTxtView'", TextView.class);
    view2131231997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJpegClick();
      }
    });
    target.mFormatQualityLayout = Utils.findRequiredViewAsType(source, R.id.format_quality_layout, "field 'mFormatQualityLayout'", LinearLayout.class);
    target.mQualitySpinner = Utils.findRequiredViewAsType(source, R.id.quality_spinner, "field 'mQualitySpinner'", Spinner.class);
    target.mConvertedPredictSizeTxtView = Utils.findRequiredViewAsType(source, R.id.converted_predict_size_txt_view, "field 'mConvertedPredictSizeTxtView'", TextView.class);
    target.mConvertedResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.converted_resolution_txt_view, "field 'mConvertedResolutionTxtView'", TextView.class);
    // The cancel view is bound only for its click handler and is never written to a field on the
    // target.
    view = Utils.findRequiredView(source, R.id.cancel_img_view, "method 'onCancelClick'");
    view2131231195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFormatConvertActivity target = this.target;
    // A second call to unbind throws instead of clearing an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveTxtView = null;
    target.mPhotoImgView = null;
    target.mPhotoSizeTxtView = null;
    target.mPhotoResolutionTxtView = null;
    target.mPngTxtView = null;
    target.mJpegTxtView = null;
    target.mFormatQualityLayout = null;
    target.mQualitySpinner = null;
    target.mConvertedPredictSizeTxtView = null;
    target.mConvertedResolutionTxtView = null;

    // Removing the listeners leaves the views without anonymous listeners that still refer to the
    // activity.
    view2131232065.setOnClickListener(null);
    view2131232065 = null;
    view2131232043.setOnClickListener(null);
    view2131232043 = null;
    view2131231997.setOnClickListener(null);
    view2131231997 = null;
    view2131231195.setOnClickListener(null);
    view2131231195 = null;
  }
}
