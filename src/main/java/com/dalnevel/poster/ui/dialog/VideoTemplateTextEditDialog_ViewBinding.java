/*
 * Fills the dialog's mEditText field from the layout and routes OK taps through a debouncing
 * listener to onOkClick. unbind nulls that field, removes the listener, and throws if it is called
 * a second time.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class VideoTemplateTextEditDialog_ViewBinding implements Unbinder {
  private VideoTemplateTextEditDialog target;

  private View okView;

  @UiThread
  public VideoTemplateTextEditDialog_ViewBinding(final VideoTemplateTextEditDialog target,
      View source) {
    this.target = target;

    View view;
    // Throws during binding if et_content is missing or is not an EditText.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onOkClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy of target is kept so its field can still be cleared after this binding's
    // reference is reset.
    VideoTemplateTextEditDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
