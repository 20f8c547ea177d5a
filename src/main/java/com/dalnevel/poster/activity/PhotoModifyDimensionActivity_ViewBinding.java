/*
 * Connects the activity's annotated fields and handlers to the inflated layout. The constructor
 * looks up each view by id in source, checks its type and assigns it to the target's field, then
 * attaches click or focus listeners that forward to the activity's handler methods. Views that
 * received a listener are kept in fields so unbind can detach them again. unbind clears every
 * bound field on the target and may run only once per binding.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.PhotoTransformView;

public class PhotoModifyDimensionActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private PhotoModifyDimensionActivity target;

  /**
   * Each view with a listener is kept here only so unbind can remove that listener; views without
   * listeners are not stored.
   */
  private View viewSave;

  private View viewWidthEdit;

  private View viewHeightEdit;

  private View viewLock;

  private View viewDpi300;

  private View viewDpi150;

  private View viewDpi72;

  private View viewCancel;

  /**
   * Runs on the UI thread; each lookup fails at once if a view is missing or of the wrong type,
   * and the description string names the field or method in the error message.
   */
  @UiThread
  public PhotoModifyDimensionActivity_ViewBinding(final PhotoModifyDimensionActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txtView_photo_modify_dimension_save, "field 'mSaveTxtView' and method 'onSaveClick'");
    target.mSaveTxtView = Utils.castView(view, R.id.txtView_photo_modify_dimension_save, "field 'mSaveTxtView'", TextView.class);
    viewSave = view;
    // Debounced so a quick double tap does not call onSaveClick twice; the activity also disables
    // the button while a save runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    // Views with no handler are found and cast in a single step, with no reference kept here.
    target.mMainContentScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView_photo_modify_dimension_main_content, "field 'mMainContentScrollView'", ScrollView.class);
    target.mPhotoImgView = Utils.findRequiredViewAsType(source, R.id.imgView_photo_modify_dimension_photo, "field 'mPhotoImgView'", ImageView.class);
    target.mPhotoSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txtView_photo_modify_dimension_photo_size, "field 'mPhotoSizeTxtView'", TextView.class);
    target.mPhotoResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txtView_photo_modify_dimension_photo_resolution, "field 'mPhotoResolutionTxtView'", TextView.class);
    target.mWidthLayout = Utils.findRequiredViewAsType(source, R.id.layout_photo_modify_dimension_width, "field 'mWidthLayout'", LinearLayout.class);
    target.mHeightLayout = Utils.findRequiredViewAsType(source, R.id.layout_photo_modify_dimension_height, "field 'mHeightLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edtTxt_photo_modify_dimension_width, "field 'mWidthEditText' and method 'onFocusChange'");
    target.mWidthEditText = Utils.castView(view, R.id.edtTxt_photo_modify_dimension_width, "field 'mWidthEditText'", EditText.class);
    viewWidthEdit = view;
    // Focus changes are forwarded directly, not debounced, so every gain and loss reaches
    // onFocusChange.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtTxt_photo_modify_dimension_height, "field 'mHeightEditText' and method 'onFocusChange'");
    target.mHeightEditText = Utils.castView(view, R.id.edtTxt_photo_modify_dimension_height, "field 'mHeightEditText'", EditText.class);
    viewHeightEdit = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgView_photo_modify_dimension_lock, "field 'mLockImgView' and method 'onLockClick'");
    target.mLockImgView = Utils.castView(view, R.id.imgView_photo_modify_dimension_lock, "field 'mLockImgView'", ImageView.class);
    viewLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLockClick();
      }
    });
    target.mDimUnitSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_photo_modify_dimension_unit, "field 'mDimUnitSpinner'", Spinner.class);
    target.mDimDpiLayout = Utils.findRequiredViewAsType(source, R.id.layout_photo_modify_dimension_dpi, "field 'mDimDpiLayout'", LinearLayout.class);
    // All three dpi views forward to the same onPxUnitClick, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.txtView_photo_modify_dimension_dpi_300, "field 'm300dpiTxtView' and method 'onPxUnitClick'");
    target.m300dpiTxtView = Utils.castView(view, R.id.txtView_photo_modify_dimension_dpi_300, "field 'm300dpiTxtView'", TextView.class);
    viewDpi300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtView_photo_modify_dimension_dpi_150, "field 'm150dpiTxtView' and method 'onPxUnitClick'");
    target.m150dpiTxtView = Utils.castView(view, R.id.txtView_photo_modify_dimension_dpi_150, "field 'm150dpiTxtView'", TextView.class);
    viewDpi150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtView_photo_modify_dimension_dpi_72, "field 'm72dpiTxtView' and method 'onPxUnitClick'");
    target.m72dpiTxtView = Utils.castView(view, R.id.txtView_photo_modify_dimension_dpi_72, "field 'm72dpiTxtView'", TextView.class);
    viewDpi72 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPxUnitClick(v);
      }
    });
    target.mMaxDimPromptTxtView = Utils.findRequiredViewAsType(source, R.id.txtView_photo_modify_dimension_max_prompt, "field 'mMaxDimPromptTxtView'", TextView.class);
    target.mPhotoTransformCustomView = Utils.findRequiredViewAsType(source, R.id.customView_photo_modify_dimension_transform, "field 'mPhotoTransformCustomView'", PhotoTransformView.class);
    target.mConvertedPredictSizeTxtView = Utils.findRequiredViewAsType(source, R.id.txtView_photo_modify_dimension_converted_predict_size, "field 'mConvertedPredictSizeTxtView'", TextView.class);
    target.mConvertedResolutionTxtView = Utils.findRequiredViewAsType(source, R.id.txtView_photo_modify_dimension_converted_resolution, "field 'mConvertedResolutionTxtView'", TextView.class);
    // The cancel view has a handler but no field, so only its listener reference is stored.
    view = Utils.findRequiredView(source, R.id.txtView_photo_modify_dimension_cancel, "method 'onCancelClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoModifyDimensionActivity target = this.target;
    // A second unbind fails here instead of clearing an already cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above catches any later call.
    this.target = null;

    // Dropping the view references lets the activity let go of its views after unbinding.
    target.mSaveTxtView = null;
    target.mMainContentScrollView = null;
    target.mPhotoImgView = null;
    target.mPhotoSizeTxtView = null;
    target.mPhotoResolutionTxtView = null;
    target.mWidthLayout = null;
    target.mHeightLayout = null;
    target.mWidthEditText = null;
    target.mHeightEditText = null;
    target.mLockImgView = null;
    target.mDimUnitSpinner = null;
    target.mDimDpiLayout = null;
    target.m300dpiTxtView = null;
    target.m150dpiTxtView = null;
    target.m72dpiTxtView = null;
    target.mMaxDimPromptTxtView = null;
    target.mPhotoTransformCustomView = null;
    target.mConvertedPredictSizeTxtView = null;
    target.mConvertedResolutionTxtView = null;

    // Listeners are removed before each stored view is dropped, because the anonymous listeners
    // hold a reference to target.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewWidthEdit.setOnFocusChangeListener(null);
    viewWidthEdit = null;
    viewHeightEdit.setOnFocusChangeListener(null);
    viewHeightEdit = null;
    viewLock.setOnClickListener(null);
    viewLock = null;
    viewDpi300.setOnClickListener(null);
    viewDpi300 = null;
    viewDpi150.setOnClickListener(null);
    viewDpi150 = null;
    viewDpi72.setOnClickListener(null);
    viewDpi72 = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
