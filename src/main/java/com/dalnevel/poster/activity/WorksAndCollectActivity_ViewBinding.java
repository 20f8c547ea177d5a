/*
 * Binds WorksAndCollectActivity's two tab texts, its pager and its back button, and routes their
 * clicks to onWorksClick, onCollectsClick and onBackClick with repeat clicks debounced. The three
 * clickable views are kept privately so that unbind can detach their listeners after nulling the
 * activity's fields. unbind throws if it is called a second time.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class WorksAndCollectActivity_ViewBinding implements Unbinder {
  private WorksAndCollectActivity target;

  private View viewWorks;

  private View viewCollects;

  private View viewBack;

  @UiThread
  public WorksAndCollectActivity_ViewBinding(final WorksAndCollectActivity target, View source) {
    this.target = target;

    View view;
    // Fetched as a plain View because it serves both a field and a handler; the same reference is
    // cast for the field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.works_txt, "field 'mWorksTxtView' and method 'onWorksClick'");
    target.mWorksTxtView = Utils.castView(view, R.id.works_txt, "field 'mWorksTxtView'", TextView.class);
    viewWorks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWorksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.collects_txt, "field 'mCollectsTxtView' and method 'onCollectsClick'");
    target.mCollectsTxtView = Utils.castView(view, R.id.collects_txt, "field 'mCollectsTxtView'", TextView.class);
    viewCollects = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectsClick();
      }
    });
    // The pager is only a field, so no listener or private reference is kept for it.
    target.mContentVp = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mContentVp'", ViewPager2.class);
    // back_ibtn is bound only to a method; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.back_ibtn, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksAndCollectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails on the null check above.
    this.target = null;

    target.mWorksTxtView = null;
    target.mCollectsTxtView = null;
    target.mContentVp = null;

    viewWorks.setOnClickListener(null);
    viewWorks = null;
    viewCollects.setOnClickListener(null);
    viewCollects = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
