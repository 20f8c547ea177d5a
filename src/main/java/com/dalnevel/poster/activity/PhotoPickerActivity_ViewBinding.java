/*
 * Connects PhotoPickerActivity's fields and click handlers to the views in its layout. The
 * constructor looks up each required view and assigns the three view fields. It attaches
 * debouncing click listeners that forward to onConfirmClick, onBackClick and onPhotoListClick.
 * unbind later clears both the fields and the listeners.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class PhotoPickerActivity_ViewBinding implements Unbinder {
  private PhotoPickerActivity target;

  /**
   * The click views are kept so that unbind can remove the listeners from the same objects that
   * received them.
   */
  private View viewConfirm;

  private View viewBack;

  private View viewPhotoList;

  @UiThread
  public PhotoPickerActivity_ViewBinding(final PhotoPickerActivity target, View source) {
    this.target = target;

    View view;
    // The confirm view is looked up once and serves both as the mConfirmTxtView field and as the
    // click target. The description string names both in the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_import_photo_confirm, "field 'mConfirmTxtView' and method 'onConfirmClick'");
    target.mConfirmTxtView = Utils.castView(view, R.id.tv_import_photo_confirm, "field 'mConfirmTxtView'", TextView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
    target.mPhotoListRecyView = Utils.findRequiredViewAsType(source, R.id.recyview_photolist, "field 'mPhotoListRecyView'", RecyclerView.class);
    target.mAlbumListRecyView = Utils.findRequiredViewAsType(source, R.id.recyview_album_list, "field 'mAlbumListRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_camera_close, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_import_photo_list, "method 'onPhotoListClick'");
    viewPhotoList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhotoListClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPickerActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmTxtView = null;
    target.mPhotoListRecyView = null;
    target.mAlbumListRecyView = null;

    // Removing the listeners releases the anonymous classes that hold target, so the views no
    // longer lead back to the activity after unbind.
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPhotoList.setOnClickListener(null);
    viewPhotoList = null;
  }
}
