/*
 * Connects DesignSizeSelectionDialog to its inflated layout. The constructor finds four views in
 * source, writes them straight into the dialog's fields, and routes close-icon clicks through a
 * debouncing listener to onCloseClick. unbind reverses this once; a second call throws.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DesignSizeSelectionDialog_ViewBinding implements Unbinder {
  private DesignSizeSelectionDialog target;

  private View viewCloseImg;

  @UiThread
  public DesignSizeSelectionDialog_ViewBinding(DesignSizeSelectionDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has a different type, so the layout and
    // the fields must stay in step.
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.title_bar_view, "field 'mTitleBarView'", TitleBar.class);
    target.mContentsRefreshLayout = Utils.findRequiredViewAsType(source, R.id.content_list_refresh_layout, "field 'mContentsRefreshLayout'", SmartRefreshLayout.class);
    target.mContentListRecyView = Utils.findRequiredViewAsType(source, R.id.content_list_recy_view, "field 'mContentListRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.close_iv, "field 'mCloseImgView' and method 'onCloseClick'");
    target.mCloseImgView = Utils.castView(view, R.id.close_iv, "field 'mCloseImgView'", ImageView.class);
    // Kept so that unbind can detach the click listener.
    viewCloseImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignSizeSelectionDialog target = this.target;
    // A null target means unbind has already run; nulling it here makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarView = null;
    target.mContentsRefreshLayout = null;
    target.mContentListRecyView = null;
    target.mCloseImgView = null;

    // Removing the listener drops its reference back to the dialog.
    viewCloseImg.setOnClickListener(null);
    viewCloseImg = null;
  }
}
