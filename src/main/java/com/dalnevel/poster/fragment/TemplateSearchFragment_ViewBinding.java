/*
 * Connects TemplateSearchFragment's annotated fields and click handlers to views in its inflated
 * layout, and undoes those links on unbind. The constructor finds each view id, casts it to the
 * field's type and assigns it to the fragment. Five of the views also get a debouncing click
 * listener that calls the matching handler. Those clickable views are kept in private fields so
 * unbind can remove their listeners. unbind clears everything and can run only once per instance.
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

public class TemplateSearchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private TemplateSearchFragment target;

  private View viewBack;

  private View viewClearText;

  private View viewSearchHistory;

  private View viewClassify;

  private View viewCancel;

  /**
   * Each lookup throws an exception naming the quoted field and method when the id is missing from
   * source or the view has the wrong type, so the layout and the field declarations must agree.
   */
  @UiThread
  public TemplateSearchFragment_ViewBinding(final TemplateSearchFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_view_back, "field 'mBackImgView' and method 'onBackClick'");
    target.mBackImgView = Utils.castView(view, R.id.img_view_back, "field 'mBackImgView'", ImageView.class);
    viewBack = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so one tap does
    // not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'mSearchEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_view_delete_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.img_view_delete_text, "field 'mClearTextImgView'", ImageView.class);
    viewClearText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
    target.mSearchHistoryLayout = Utils.castView(view, R.id.lay_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    viewSearchHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchHistoryLayoutClick();
      }
    });
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_view_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_view_classify, "field 'mClassifyImgView' and method 'onClassifyClick'");
    target.mClassifyImgView = Utils.castView(view, R.id.img_view_classify, "field 'mClassifyImgView'", ImageView.class);
    viewClassify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClassifyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_view_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.txt_view_cancel, "field 'mCancelTxtView'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view_history_list, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    target.mTemplateEntryLayout = Utils.findRequiredViewAsType(source, R.id.lay_template_entry, "field 'mTemplateEntryLayout'", LinearLayout.class);
    target.mTemplateCategoryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view_template_category_list, "field 'mTemplateCategoryRecyView'", RecyclerView.class);
    target.mTemplateContentRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view_template_content_list, "field 'mTemplateContentRecyView'", RecyclerView.class);
    target.mTemplateRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout_template, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.empty_page_custom_view, "field 'mEmptyPageCustomView'", EmptyPageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackImgView = null;
    target.mSearchEditText = null;
    target.mClearTextImgView = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHistoryTitleTxtView = null;
    target.mClassifyImgView = null;
    target.mCancelTxtView = null;
    target.mSearchHistoryRecyView = null;
    target.mTemplateEntryLayout = null;
    target.mTemplateCategoryRecyView = null;
    target.mTemplateContentRecyView = null;
    target.mTemplateRefreshLayout = null;
    target.mEmptyPageCustomView = null;

    // Each listener is removed before its saved view is dropped, because that saved field is the
    // only reference kept to the view.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewClearText.setOnClickListener(null);
    viewClearText = null;
    viewSearchHistory.setOnClickListener(null);
    viewSearchHistory = null;
    viewClassify.setOnClickListener(null);
    viewClassify = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
