/*
 * Connects TemplateCreateActivity's annotated view fields and its close handler to the views under
 * a given root. The constructor looks up each required view by id and stores it on the activity,
 * and unbind reverses every assignment. The binding holds the activity reference between the two
 * calls, and unbind may run only once.
 */
package com.dalnevel.poster.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TemplateCreateActivity_ViewBinding implements Unbinder {
  private TemplateCreateActivity activity;

  private View closeButton;

  @UiThread
  public TemplateCreateActivity_ViewBinding(TemplateCreateActivity activity, View source) {
    this.activity = activity;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field, so a layout mismatch fails at bind time.
    activity.mTemplateRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
    activity.mTemplateContentRecyView = Utils.findRequiredViewAsType(source, R.id.templateContentRecyView, "field 'mTemplateContentRecyView'", RecyclerView.class);
    activity.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.emptyPageCustomView, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // The close button is kept here only so unbind can detach its listener; the activity has no
    // field for it.
    closeButton = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseClick'");
    closeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateCreateActivity activity = this.activity;
    // The activity reference doubles as the bound flag, so a second unbind is rejected.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mTemplateRefreshLayout = null;
    activity.mTemplateContentRecyView = null;
    activity.mEmptyPageCustomView = null;

    // Clearing the listener drops the view's reference to the anonymous listener, which holds the
    // activity.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
