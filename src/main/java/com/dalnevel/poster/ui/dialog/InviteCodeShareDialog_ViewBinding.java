/*
 * Connects the four share buttons of InviteCodeShareDialog to its click methods; no fields are
 * written because the dialog keeps no view references. Each button's view is stored only so that
 * unbind can remove its listener, and unbind may run only once.
 */
package com.dalnevel.poster.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class InviteCodeShareDialog_ViewBinding implements Unbinder {
  private InviteCodeShareDialog target;

  private View viewShareWechat;

  private View viewShareMoment;

  private View viewShareQQ;

  private View viewShareQZone;

  @UiThread
  public InviteCodeShareDialog_ViewBinding(InviteCodeShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. Each button uses a debouncing
    // listener, so rapid repeat taps are dropped; the four handlers pass channels 0, 1, 2 and 3 in
    // the order they are wired here.
    view = Utils.findRequiredView(source, R.id.share_wechat_btn, "method 'onShareWechatClick'");
    viewShareWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareWechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_moment_btn, "method 'onShareMomentClick'");
    viewShareMoment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareMomentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qq_btn, "method 'onShareQQClick'");
    viewShareQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQQClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qzone_btn, "method 'onShareQZoneClick'");
    viewShareQZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareQZoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteCodeShareDialog target = this.target;
    // A null target means unbind has already run; clearing it first makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Detaching the listeners releases their references to the dialog.
    viewShareWechat.setOnClickListener(null);
    viewShareWechat = null;
    viewShareMoment.setOnClickListener(null);
    viewShareMoment = null;
    viewShareQQ.setOnClickListener(null);
    viewShareQQ = null;
    viewShareQZone.setOnClickListener(null);
    viewShareQZone = null;
  }
}
