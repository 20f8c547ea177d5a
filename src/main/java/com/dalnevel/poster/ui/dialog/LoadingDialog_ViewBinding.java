/*
 * Connects LoadingDialog's annotated fields to the views in its layout and routes taps on the
 * cancel text to onCancelClick. The constructor assigns every field and installs a debouncing
 * click listener. unbind nulls those fields and removes the listener, and it can run only once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class LoadingDialog_ViewBinding implements Unbinder {
  private LoadingDialog target;

  private View cancelView;

  @UiThread
  public LoadingDialog_ViewBinding(final LoadingDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted string
    // names the field in that error.
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContentLayout'", LinearLayout.class);
    target.mLoadingImgView = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mLoadingImgView'", ImageView.class);
    target.mPromptTxtView = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'mPromptTxtView'", TextView.class);
    target.mLineView = Utils.findRequiredView(source, R.id.view_line, "field 'mLineView'");
    // A single lookup serves both the field and the click method, so its description names both.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelTxtView'", TextView.class);
    cancelView = view;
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
    LoadingDialog target = this.target;
    // A second call finds target already null and throws instead of silently repeating the
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mLoadingImgView = null;
    target.mPromptTxtView = null;
    target.mLineView = null;
    target.mCancelTxtView = null;

    // Removing the listener stops the view from keeping the dialog reachable through the anonymous
    // class.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
