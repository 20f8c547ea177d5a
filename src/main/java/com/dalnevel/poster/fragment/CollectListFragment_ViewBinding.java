/*
 * Fills and clears the three view fields of CollectListFragment. The constructor looks up each
 * view by its id in the inflated layout and casts it to the field's type, naming the field in the
 * failure message if it is missing. unbind sets the fields back to null, which is what the
 * fragment's null checks guard against.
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

public class CollectListFragment_ViewBinding implements Unbinder {
  private CollectListFragment fragment;

  @UiThread
  public CollectListFragment_ViewBinding(CollectListFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mCollectsRefreshLayout = Utils.findRequiredViewAsType(source, R.id.collects_refresh_layout, "field 'mCollectsRefreshLayout'", SmartRefreshLayout.class);
    fragment.mCollectListRecyView = Utils.findRequiredViewAsType(source, R.id.recy_collect_list, "field 'mCollectListRecyView'", RecyclerView.class);
    fragment.mEmptyPageView = Utils.findRequiredViewAsType(source, R.id.page_empty_view, "field 'mEmptyPageView'", EmptyPageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectListFragment fragment = this.fragment;
    // Clearing this.fragment makes unbind single-use: a second call reaches this check and throws.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mCollectsRefreshLayout = null;
    fragment.mCollectListRecyView = null;
    fragment.mEmptyPageView = null;
  }
}
