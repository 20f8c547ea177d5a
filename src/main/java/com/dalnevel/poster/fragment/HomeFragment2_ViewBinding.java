/*
 * Binds a HomeFragment2's view fields and click handlers to views found under a given root view,
 * and later undoes that binding. The constructor looks up each required view by resource id,
 * stores it in the matching field of the target, and gives clickable views a listener that
 * forwards to a target method. The seven clickable views are also kept in this object so unbind
 * can detach their listeners, including the two that have no field on the target. unbind must be
 * called at most once after construction, since it nulls target and a second call throws.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragment2_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private HomeFragment2 target;

  /**
   * Each of these view fields holds a view that got a click listener, kept only so unbind can
   * remove that listener.
   */
  private View clearTextView;

  private View vipImageView;

  private View cancelTextView;

  private View vipDiscountView;

  private View createImageView;

  private View mineView;

  private View vipDiscountCloseView;

  @UiThread
  public HomeFragment2_ViewBinding(final HomeFragment2 target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a field and a listener, or a listener
    // alone.
    View view;
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    // Found as a plain View first and cast on the next line, because the same view instance feeds
    // both the target field and the click listener stored below.
    view = Utils.findRequiredView(source, R.id.iv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.iv_clear_text, "field 'mClearTextImgView'", ImageView.class);
    clearTextView = view;
    // The debouncing listener ignores a further click until the main thread re-enables clicks, so
    // a quick double tap does not run onClearTextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearTextClick();
      }
    });
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_search_history, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_search_history, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_vip, "field 'mVipImgView' and method 'onVipClick'");
    target.mVipImgView = Utils.castView(view, R.id.iv_vip, "field 'mVipImgView'", ImageView.class);
    vipImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelTxtView'", TextView.class);
    cancelTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip_discount, "field 'mVipDiscountLayout' and method 'onVipDiscountClick'");
    target.mVipDiscountLayout = Utils.castView(view, R.id.ll_vip_discount, "field 'mVipDiscountLayout'", LinearLayout.class);
    vipDiscountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipDiscountClick();
      }
    });
    target.mVipDiscountDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_desc, "field 'mVipDiscountDescTxtView'", TextView.class);
    target.mVipDiscountCountdownTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_discount_countdown, "field 'mVipDiscountCountdownTxtView'", TextView.class);
    target.mContentRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mContentRefreshLayout'", SmartRefreshLayout.class);
    target.mContentEntryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_content_entry, "field 'mContentEntryRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_create, "field 'mCreateImgView' and method 'onCreateClick'");
    target.mCreateImgView = Utils.castView(view, R.id.iv_create, "field 'mCreateImgView'", ImageView.class);
    createImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateClick();
      }
    });
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.ll_empty_page_custom, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // iv_mine and iv_vip_discount_close have click handlers but no target field, so this object
    // holds the only reference used to clear their listeners.
    view = Utils.findRequiredView(source, R.id.iv_mine, "method 'onMineClick'");
    mineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_vip_discount_close, "method 'onVipDiscountCloseClick'");
    vipDiscountCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipDiscountCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is nulled, so the rest of the method can still reach the
    // fragment.
    HomeFragment2 target = this.target;
    // A second unbind hits this check because the previous call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's view references means the fragment no longer holds the old view
    // hierarchy after unbind.
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mVipImgView = null;
    target.mCancelTxtView = null;
    target.mVipDiscountLayout = null;
    target.mVipDiscountDescTxtView = null;
    target.mVipDiscountCountdownTxtView = null;
    target.mContentRefreshLayout = null;
    target.mContentEntryRecyView = null;
    target.mCreateImgView = null;
    target.mEmptyPageCustomView = null;

    // Each listener captures target, so it is removed before the view reference is dropped;
    // otherwise a later click would still call into the fragment.
    clearTextView.setOnClickListener(null);
    clearTextView = null;
    vipImageView.setOnClickListener(null);
    vipImageView = null;
    cancelTextView.setOnClickListener(null);
    cancelTextView = null;
    vipDiscountView.setOnClickListener(null);
    vipDiscountView = null;
    createImageView.setOnClickListener(null);
    createImageView = null;
    mineView.setOnClickListener(null);
    mineView = null;
    vipDiscountCloseView.setOnClickListener(null);
    vipDiscountCloseView = null;
  }
}
