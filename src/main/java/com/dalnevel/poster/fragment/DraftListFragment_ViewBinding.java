/*
 * Fills and clears the three view fields of DraftListFragment. The constructor finds each view by
 * its id in the inflated layout and casts it to the field's type, with the field name in the
 * failure message. unbind clears the reference to the fragment and nulls the fields, so a second
 * call throws IllegalStateException.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DraftListFragment_ViewBinding implements Unbinder {
  private DraftListFragment fragment;

  @UiThread
  public DraftListFragment_ViewBinding(DraftListFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mDraftRefreshLayout = Utils.findRequiredViewAsType(source, R.id.draft_refresh_layout, "field 'mDraftRefreshLayout'", SmartRefreshLayout.class);
    fragment.mDraftListRecyView = Utils.findRequiredViewAsType(source, R.id.recy_draft_list, "field 'mDraftListRecyView'", RecyclerView.class);
    fragment.mEmptyPageView = Utils.findRequiredViewAsType(source, R.id.page_empty_view, "field 'mEmptyPageView'", EmptyPageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftListFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mDraftRefreshLayout = null;
    fragment.mDraftListRecyView = null;
    fragment.mEmptyPageView = null;
  }
}
