/*
 * Binds MainActivity3's annotated view fields to views found in a source view and routes clicks on
 * the three tab views to their click handlers. The constructor looks up each view and fails if one
 * is missing or has the wrong type. It keeps the tab views so unbind can detach their listeners,
 * and unbind clears everything once and throws if called a second time.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class MainActivity3_ViewBinding implements Unbinder {
  /**
   * Set until unbind; null afterwards marks the binding as cleared.
   */
  private MainActivity3 target;

  private View designView;

  private View templateView;

  private View mineView;

  @UiThread
  public MainActivity3_ViewBinding(final MainActivity3 target, View source) {
    this.target = target;

    View view;
    target.mPlaceholderView = Utils.findRequiredView(source, R.id.iv_status_view, "field 'mPlaceholderView'");
    target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentVp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.txv_design, "field 'mDesignTxtView' and method 'onDesignClick'");
    target.mDesignTxtView = Utils.castView(view, R.id.txv_design, "field 'mDesignTxtView'", TextView.class);
    designView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDesignClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txv_template, "field 'mTemplateTxtView' and method 'onTemplateClick'");
    target.mTemplateTxtView = Utils.castView(view, R.id.txv_template, "field 'mTemplateTxtView'", TextView.class);
    templateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTemplateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txv_mine, "field 'mMineTxtView' and method 'onMineClick'");
    target.mMineTxtView = Utils.castView(view, R.id.txv_mine, "field 'mMineTxtView'", TextView.class);
    mineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceholderView = null;
    target.mContentVp = null;
    target.mDesignTxtView = null;
    target.mTemplateTxtView = null;
    target.mMineTxtView = null;

    // Removing the listeners drops the click callbacks that call into the activity.
    designView.setOnClickListener(null);
    designView = null;
    templateView.setOnClickListener(null);
    templateView = null;
    mineView.setOnClickListener(null);
    mineView = null;
  }
}
