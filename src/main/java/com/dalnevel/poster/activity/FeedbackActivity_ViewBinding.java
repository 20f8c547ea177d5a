/*
 * Connects FeedbackActivity's annotated fields and click handlers to the views under a given root.
 * The constructor finds each required view by id, assigns it to the activity's field and attaches
 * debouncing click listeners for the contact-type selector, the question link and the send button.
 * It keeps the three clickable views so that unbind can detach their listeners later.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which also serves as the check against unbinding twice.
   */
  private FeedbackActivity target;

  private View viewSelectContactType;

  private View viewQuestion;

  private View viewSend;

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", EditText.class);
    target.etContactInfo = Utils.findRequiredViewAsType(source, R.id.et_contact_info, "field 'etContactInfo'", EditText.class);
    target.mRvPhoto = Utils.findRequiredViewAsType(source, R.id.mRvPhoto, "field 'mRvPhoto'", RecyclerView.class);
    // llSelectContactType is both a bound field and a click source, so one lookup serves both
    // before the view is cast to LinearLayout.
    view = Utils.findRequiredView(source, R.id.llSelectContactType, "field 'llSelectContactType' and method 'onClickContactTypeSelector'");
    target.llSelectContactType = Utils.castView(view, R.id.llSelectContactType, "field 'llSelectContactType'", LinearLayout.class);
    viewSelectContactType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContactTypeSelector();
      }
    });
    target.tvContactType = Utils.findRequiredViewAsType(source, R.id.tvContactType, "field 'tvContactType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvQuestion, "method 'clickQuestion'");
    viewQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSend, "method 'clickSendBtn'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second call throws; after the first one the activity's view fields are null and must not
    // be used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedback = null;
    target.etContactInfo = null;
    target.mRvPhoto = null;
    target.llSelectContactType = null;
    target.tvContactType = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener classes.
    viewSelectContactType.setOnClickListener(null);
    viewSelectContactType = null;
    viewQuestion.setOnClickListener(null);
    viewQuestion = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
