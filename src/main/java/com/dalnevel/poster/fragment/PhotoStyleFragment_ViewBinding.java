/*
 * Connects four views of the photo-style layout to PhotoStyleFragment's fields by id, casting each
 * one to its custom or RecyclerView type. No click listeners are attached, so unbind only clears
 * the fields, and it can run once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.EditRoundCornerStyleView;
import com.dalnevel.poster.ui.EditStrokeStyleView;
import com.dalnevel.poster.ui.recyclerView.SwipePopupRecyclerView;

public class PhotoStyleFragment_ViewBinding implements Unbinder {
  private PhotoStyleFragment target;

  @UiThread
  public PhotoStyleFragment_ViewBinding(PhotoStyleFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, with the quoted field name in the
    // message.
    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.recy_style_tag, "field 'mTagRecyclerView'", RecyclerView.class);
    target.mStyleRecyclerView = Utils.findRequiredViewAsType(source, R.id.recy_photo_style, "field 'mStyleRecyclerView'", SwipePopupRecyclerView.class);
    target.mRoundCornerEditView = Utils.findRequiredViewAsType(source, R.id.round_style_edit_view, "field 'mRoundCornerEditView'", EditRoundCornerStyleView.class);
    target.mStrokeEditView = Utils.findRequiredViewAsType(source, R.id.stroke_style_edit_view, "field 'mStrokeEditView'", EditStrokeStyleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoStyleFragment target = this.target;
    // A second unbind throws, because the target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagRecyclerView = null;
    target.mStyleRecyclerView = null;
    target.mRoundCornerEditView = null;
    target.mStrokeEditView = null;
  }
}
