/*
 * Binds HomeFragment3's view fields to the views found under a root view, and wires six click
 * handlers that each call a no-argument method on the fragment. The constructor looks up each
 * required view by id and casts it when the fragment has a typed field for it. For each clickable
 * view it also keeps the view in a private field, so that unbind can later remove its listener.
 * unbind clears the fragment's fields and those listeners, and it works only once; a second call
 * throws IllegalStateException because target is already null.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragment3_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it stays set until unbind, and null afterwards marks the
   * bindings as cleared.
   */
  private HomeFragment3 target;

  /**
   * This field and the five below hold the clickable views only so that unbind can detach their
   * listeners.
   */
  private View view2131231274;

  private View view2131231201;

  private View view2131231290;

  private View view2131231459;

  private View view2131231940;

  /**
   * Holds iv_create, which has no field on the fragment; this private reference is the only one
   * kept for it.
   */
  private View view2131231212;

  @UiThread
  public HomeFragment3_ViewBinding(final HomeFragment3 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string is
    // used in that error to name the field and method involved.
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'mSearchImgView' and method 'onSearchClick'");
    target.mSearchImgView = Utils.castView(view, R.id.iv_search, "field 'mSearchImgView'", ImageView.class);
    view2131231274 = view;
    // The debouncing listener ignores a repeated click that arrives before the previous click has
    // been handled, so onSearchClick does not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    // Views without a click handler are found and cast in one call, and only the fragment field
    // keeps them.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    target.mSearchWraperLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_wraper, "field 'mSearchWraperLayout'", ConstraintLayout.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mSearchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.iv_clear, "field 'mClearTextImgView'", ImageView.class);
    view2131231201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_vip, "field 'mVipImgView' and method 'onVipClick'");
    target.mVipImgView = Utils.castView(view, R.id.iv_vip, "field 'mVipImgView'", ImageView.class);
    view2131231290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
    target.mSearchHistoryLayout = Utils.castView(view, R.id.layout_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    view2131231459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchHistoryLayoutClick();
      }
    });
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_search_history, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
    view2131231940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    target.mContentRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_content, "field 'mContentRefreshLayout'", SmartRefreshLayout.class);
    target.mContentEntryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_content_entry, "field 'mContentEntryRecyView'", RecyclerView.class);
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.pv_empty, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // This view binds a method only, so there is no castView step and no fragment field to fill.
    view = Utils.findRequiredView(source, R.id.iv_create, "method 'onCreateClick'");
    view2131231212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment3 target = this.target;
    // Guards against a second unbind, since the fields and listeners below were already cleared on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the guard above fires on any later call, even
    // one made while this method is still running.
    this.target = null;

    target.mSearchImgView = null;
    target.mTitleTxtView = null;
    target.mSearchWraperLayout = null;
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mVipImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mCancelTxtView = null;
    target.mContentRefreshLayout = null;
    target.mContentEntryRecyView = null;
    target.mEmptyPageCustomView = null;

    // Removing each listener drops the anonymous listener, which holds the fragment, from a view
    // that may outlive the fragment.
    view2131231274.setOnClickListener(null);
    view2131231274 = null;
    view2131231201.setOnClickListener(null);
    view2131231201 = null;
    view2131231290.setOnClickListener(null);
    view2131231290 = null;
    view2131231459.setOnClickListener(null);
    view2131231459 = null;
    view2131231940.setOnClickListener(null);
    view2131231940 = null;
    view2131231212.setOnClickListener(null);
    view2131231212 = null;
  }
}
