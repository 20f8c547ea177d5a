/*
 * Connects WorksListFragment to its layout: the constructor fills the fragment's four view fields
 * from the source view and sends taps on the delete, copy and rename buttons to the batch handlers
 * through debounced listeners. unbind reverses this, clearing the fields and listeners, and can
 * run only once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WorksListFragment_ViewBinding implements Unbinder {
  private WorksListFragment target;

  private View viewBatchDelete;

  private View viewBatchCopy;

  private View viewBatchRename;

  @UiThread
  public WorksListFragment_ViewBinding(final WorksListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType needs each id to be in the layout, so a missing view fails here
    // instead of leaving a null field.
    target.mWorkRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mWorkRefreshLayout, "field 'mWorkRefreshLayout'", SmartRefreshLayout.class);
    target.mWorksListRecyView = Utils.findRequiredViewAsType(source, R.id.mWorksListRecyView, "field 'mWorksListRecyView'", RecyclerView.class);
    target.mEmptyPageView = Utils.findRequiredViewAsType(source, R.id.mEmptyPageView, "field 'mEmptyPageView'", EmptyPageView.class);
    target.mBatchEditbarLayout = Utils.findRequiredViewAsType(source, R.id.mBatchEditbarLayout, "field 'mBatchEditbarLayout'", LinearLayout.class);
    viewBatchDelete = Utils.findRequiredView(source, R.id.mBatchDeleteButton, "method 'onBatchDeleteClick'");
    // The debounced listener keeps quick repeat taps from starting the batch action twice.
    viewBatchDelete.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBatchDeleteClick();
      }
    });
    viewBatchCopy = Utils.findRequiredView(source, R.id.mBatchCopyButton, "method 'onBatchCopyClick'");
    viewBatchCopy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBatchCopyClick();
      }
    });
    viewBatchRename = Utils.findRequiredView(source, R.id.mBatchRenameButton, "method 'onBatchRenameClick'");
    viewBatchRename.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBatchRenameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksListFragment target = this.target;
    // target is nulled below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWorkRefreshLayout = null;
    target.mWorksListRecyView = null;
    target.mEmptyPageView = null;
    target.mBatchEditbarLayout = null;

    // Listeners are removed before the fields are dropped so the buttons no longer reach the
    // fragment.
    viewBatchDelete.setOnClickListener(null);
    viewBatchDelete = null;
    viewBatchCopy.setOnClickListener(null);
    viewBatchCopy = null;
    viewBatchRename.setOnClickListener(null);
    viewBatchRename = null;
  }
}
