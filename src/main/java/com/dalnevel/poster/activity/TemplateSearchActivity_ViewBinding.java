/*
 * Connects the views of a TemplateSearchActivity layout to its fields and routes clicks to its
 * handler methods. The constructor looks up each id under the given root view, casts the view to
 * the field's type and stores it on the target. It also keeps a private reference to every view
 * that received a click listener. unbind reverses this: it nulls the target's fields, detaches the
 * five listeners and drops its own references, and it may be called only once per instance.
 */
package com.dalnevel.poster.activity;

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

public class TemplateSearchActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; it is null afterwards, which is how unbind detects
   * a second call.
   */
  private TemplateSearchActivity target;

  /**
   * This and the next four view fields are kept only so that unbind can detach their click
   * listeners later.
   */
  private View viewClearText;

  private View viewSearchHistoryLayout;

  private View viewClassify;

  private View viewCancel;

  private View viewBack;

  @UiThread
  public TemplateSearchActivity_ViewBinding(final TemplateSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'mSearchEditText'", EditText.class);
    // Looked up as a plain View first because this id serves both a field and a click handler: the
    // same reference is cast for the field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.clear_img, "field 'mClearTextImgView' and method 'onClearTextClick'");
    target.mClearTextImgView = Utils.castView(view, R.id.clear_img, "field 'mClearTextImgView'", ImageView.class);
    viewClearText = view;
    // Each listener captures the final target parameter, so it keeps the activity reachable until
    // unbind removes it; DebouncingOnClickListener drops a repeat click that arrives before the
    // previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_history_layout, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
    target.mSearchHistoryLayout = Utils.castView(view, R.id.search_history_layout, "field 'mSearchHistoryLayout'", LinearLayout.class);
    viewSearchHistoryLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchHistoryLayoutClick();
      }
    });
    target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.search_history_title_txt, "field 'mSearchHistoryTitleTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.classify_img, "field 'mClassifyImgView' and method 'onClassifyClick'");
    target.mClassifyImgView = Utils.castView(view, R.id.classify_img, "field 'mClassifyImgView'", ImageView.class);
    viewClassify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClassifyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_txt, "field 'mCancelTxtView' and method 'onCancelClick'");
    target.mCancelTxtView = Utils.castView(view, R.id.cancel_txt, "field 'mCancelTxtView'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.search_history_recy_view, "field 'mSearchHistoryRecyView'", RecyclerView.class);
    target.mTemplateEntryLayout = Utils.findRequiredViewAsType(source, R.id.template_entry_layout, "field 'mTemplateEntryLayout'", LinearLayout.class);
    target.mTemplateCategoryRecyView = Utils.findRequiredViewAsType(source, R.id.template_category_recy_view, "field 'mTemplateCategoryRecyView'", RecyclerView.class);
    target.mTemplateContentRecyView = Utils.findRequiredViewAsType(source, R.id.template_content_recy_view, "field 'mTemplateContentRecyView'", RecyclerView.class);
    target.mTemplateRefreshLayout = Utils.findRequiredViewAsType(source, R.id.template_refresh_layout, "field 'mTemplateRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.empty_page_custom_view, "field 'mEmptyPageCustomView'", EmptyPageView.class);
    // The back button has only a handler and no field on the target, so it is never cast; the
    // reference is kept only for unbinding.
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
    // Copies the target to a local before clearing this.target, so a second call fails fast with
    // IllegalStateException instead of touching the fields again.
    TemplateSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the target's code must not use any of these fields, because they are
    // all null.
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

    // The listeners must be removed as well, since each one still holds the old target; nulling
    // the fields alone would leave those references attached to the views.
    viewClearText.setOnClickListener(null);
    viewClearText = null;
    viewSearchHistoryLayout.setOnClickListener(null);
    viewSearchHistoryLayout = null;
    viewClassify.setOnClickListener(null);
    viewClassify = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
