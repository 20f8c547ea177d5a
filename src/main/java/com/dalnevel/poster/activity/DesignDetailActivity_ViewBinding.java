/*
 * Binds DesignDetailActivity's five text views and its back button for ButterKnife. The
 * constructor fills the activity's fields and wires a debounced listener to onCancelClick().
 * unbind() must be called once, after which the fields and listener are cleared.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class DesignDetailActivity_ViewBinding implements Unbinder {
  private DesignDetailActivity target;

  private View cancelView;

  /**
   * Every id must exist in the source view with the expected type, or the lookup throws and
   * binding stops.
   */
  @UiThread
  public DesignDetailActivity_ViewBinding(final DesignDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.titleTxt, "field 'mTitleTxtView'", TextView.class);
    target.mNameTxtView = Utils.findRequiredViewAsType(source, R.id.nameTxt, "field 'mNameTxtView'", TextView.class);
    target.mCreateTimeTxtView = Utils.findRequiredViewAsType(source, R.id.createTimeTxt, "field 'mCreateTimeTxtView'", TextView.class);
    target.mFileSizeTxtView = Utils.findRequiredViewAsType(source, R.id.fileSizeTxt, "field 'mFileSizeTxtView'", TextView.class);
    target.mDimensionTxtView = Utils.findRequiredViewAsType(source, R.id.dimensionTxt, "field 'mDimensionTxtView'", TextView.class);
    // The back button is held only here, so unbind() can later remove its listener.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  /**
   * A second call throws, because target was nulled by the first.
   */
  @Override
  @CallSuper
  public void unbind() {
    DesignDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTxtView = null;
    target.mNameTxtView = null;
    target.mCreateTimeTxtView = null;
    target.mFileSizeTxtView = null;
    target.mDimensionTxtView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
