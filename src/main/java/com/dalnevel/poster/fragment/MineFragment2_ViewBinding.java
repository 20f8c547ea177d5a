/*
 * Connects MineFragment2 to its layout: the constructor finds each required view in the inflated
 * root, stores it in the fragment's fields and attaches click listeners that forward to the
 * fragment's handler methods. ButterKnife.bind in the fragment finds this class by name and calls
 * that constructor. Each clickable view is also kept here so unbind can detach its listener.
 * unbind then clears the fragment's view fields, and it may be called only once.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.widget.SettingItemView;

public class MineFragment2_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here means the bindings are already gone.
   */
  private MineFragment2 target;

  /**
   * Each of these fields holds one clickable view, kept only so unbind can remove its listener.
   */
  private View viewEncourage;

  private View viewIntroduce;

  private View viewName;

  private View viewOpenVipTxt;

  private View viewAvatar;

  private View viewWorks;

  private View viewAbout;

  private View viewSetting;

  private View viewCollect;

  private View viewQuestion;

  private View viewOpenVipBg;

  @UiThread
  public MineFragment2_ViewBinding(MineFragment2 target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws if the id is missing from source, and castView throws if the
    // view has another type; both put the description string in the message, so a layout mismatch
    // fails here instead of at a later click.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarImgView' and method 'onUserInfoClick'");
    target.mAvatarImgView = Utils.castView(view, R.id.iv_avatar, "field 'mAvatarImgView'", ImageView.class);
    viewAvatar = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a fast
    // double tap reaches the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_name, "field 'mNameTxtView' and method 'onUserInfoClick'");
    target.mNameTxtView = Utils.castView(view, R.id.txt_name, "field 'mNameTxtView'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserInfoClick();
      }
    });
    // Avatar, name and description all forward to the same onUserInfoClick.
    view = Utils.findRequiredView(source, R.id.txt_signature, "field 'mIntroduceTxtView' and method 'onUserInfoClick'");
    target.mIntroduceTxtView = Utils.castView(view, R.id.txt_signature, "field 'mIntroduceTxtView'", TextView.class);
    viewIntroduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_open_vip_bg, "field 'mOpenVipBgImgView' and method 'onOpenVipClick'");
    target.mOpenVipBgImgView = Utils.castView(view, R.id.iv_open_vip_bg, "field 'mOpenVipBgImgView'", ImageView.class);
    viewOpenVipBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenVipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_open_vip, "field 'mOpenVipTxtView' and method 'onOpenVipClick'");
    target.mOpenVipTxtView = Utils.castView(view, R.id.txt_open_vip, "field 'mOpenVipTxtView'", TextView.class);
    viewOpenVipTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenVipClick();
      }
    });
    // These two views are only stored and get no listener, so no view field is kept for them.
    target.mVipMarkImgView = Utils.findRequiredViewAsType(source, R.id.iv_vip_mark, "field 'mVipMarkImgView'", ImageView.class);
    target.mWorksRecyView = Utils.findRequiredViewAsType(source, R.id.view_recycler_works, "field 'mWorksRecyView'", RecyclerView.class);
    // view_item_2 is both a field, used in initViews to set its description, and a click target.
    view = Utils.findRequiredView(source, R.id.view_item_2, "field 'mAboutCustomView' and method 'onAboutClick'");
    target.mAboutCustomView = Utils.castView(view, R.id.view_item_2, "field 'mAboutCustomView'", SettingItemView.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    // From here on the views are click targets only; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.view_works, "method 'onWorksClick'");
    viewWorks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_collection, "method 'onCollectClick'");
    viewCollect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollectClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_1, "method 'onSettingClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_5, "method 'onQuestionClick'");
    viewQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuestionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_item_6, "method 'onEncourageClick'");
    viewEncourage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEncourageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local and clearing the field first makes a second call throw instead
    // of running the cleanup twice.
    MineFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's null checks skip any late update, such as a works
    // response that arrives after unbind.
    target.mAvatarImgView = null;
    target.mNameTxtView = null;
    target.mIntroduceTxtView = null;
    target.mOpenVipBgImgView = null;
    target.mOpenVipTxtView = null;
    target.mVipMarkImgView = null;
    target.mWorksRecyView = null;
    target.mAboutCustomView = null;

    // Removing each listener drops the reference each view held back to the fragment through
    // target.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewIntroduce.setOnClickListener(null);
    viewIntroduce = null;
    viewOpenVipBg.setOnClickListener(null);
    viewOpenVipBg = null;
    viewOpenVipTxt.setOnClickListener(null);
    viewOpenVipTxt = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewWorks.setOnClickListener(null);
    viewWorks = null;
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewQuestion.setOnClickListener(null);
    viewQuestion = null;
    viewEncourage.setOnClickListener(null);
    viewEncourage = null;
  }
}
