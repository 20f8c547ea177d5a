/*
 * Connects DesignSaveAndShareView to its inflated children. The constructor looks up seven
 * required views by id, stores two of them in the target's fields, and gives each a debouncing
 * click listener that calls the matching handler method. unbind reverses this, clearing the
 * target's fields and every listener, and it may run only once per binding.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class DesignSaveAndShareView_ViewBinding implements Unbinder {
  private DesignSaveAndShareView target;

  /**
   * Each clicked view is kept so unbind can detach its listener, including the five that are not
   * fields of the target.
   */
  private View saveAlbumView;

  private View shareTeamView;

  private View shareWechatView;

  private View shareMomentView;

  private View shareQQView;

  private View shareQZoneView;

  private View shareTiktokView;

  @UiThread
  public DesignSaveAndShareView_ViewBinding(final DesignSaveAndShareView target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when the id is absent from the
    // inflated layout.
    view = Utils.findRequiredView(source, R.id.save_album_layout, "field 'mSaveAlbumLayout' and method 'onSaveAlbumClick'");
    // castView checks that the view really is a LinearLayout before assigning it to the target
    // field.
    target.mSaveAlbumLayout = Utils.castView(view, R.id.save_album_layout, "field 'mSaveAlbumLayout'", LinearLayout.class);
    saveAlbumView = view;
    // The debouncing listener drops a click that follows another too closely, so one quick double
    // tap cannot start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveAlbumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_team_layout, "field 'mShareTeamLayout' and method 'onShareTeamClick'");
    target.mShareTeamLayout = Utils.castView(view, R.id.share_team_layout, "field 'mShareTeamLayout'", LinearLayout.class);
    shareTeamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareTeamClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_wechat_layout, "method 'onShareWechatClick'");
    shareWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareWechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_moment_layout, "method 'onShareMomentClick'");
    shareMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareMomentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qq_layout, "method 'onShareQQClick'");
    shareQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQQClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qzone_layout, "method 'onShareQZoneClick'");
    shareQZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQZoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_tiktok_layout, "method 'onShareTiktokClick'");
    shareTiktokView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareTiktokClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignSaveAndShareView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveAlbumLayout = null;
    target.mShareTeamLayout = null;

    // Detaching each listener removes the anonymous classes' reference to the target, so the child
    // views no longer keep it reachable.
    saveAlbumView.setOnClickListener(null);
    saveAlbumView = null;
    shareTeamView.setOnClickListener(null);
    shareTeamView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    shareMomentView.setOnClickListener(null);
    shareMomentView = null;
    shareQQView.setOnClickListener(null);
    shareQQView = null;
    shareQZoneView.setOnClickListener(null);
    shareQZoneView = null;
    shareTiktokView.setOnClickListener(null);
    shareTiktokView = null;
  }
}
