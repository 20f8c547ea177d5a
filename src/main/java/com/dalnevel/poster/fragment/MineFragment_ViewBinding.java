/*
 * Connects the views of the fragment's layout to MineFragment's fields and sends their taps to its
 * handler methods, then undoes all of it in unbind. The constructor looks up each view by id under
 * the given root, casts it where a field needs a concrete type, and gives each clickable view a
 * DebouncingOnClickListener that calls one of the fragment's on...Click methods. Every view that
 * gets a listener is also kept in a private field of this class, so unbind can detach the listener
 * later. Construct once with the inflated root, then call unbind exactly once; a second call
 * throws.
 */
package com.dalnevel.poster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it stays set from the constructor until unbind, and null afterwards
   * marks the bindings as cleared.
   */
  private MineFragment target;

  /**
   * Each of these view fields holds a view that received a click listener, so unbind can remove
   * it; views bound only to a field, such as the VIP mark or the works list, have no entry here.
   */
  private View viewAvatar;

  private View viewName;

  private View viewIntroduce;

  private View viewMenuImg;

  private View viewOpenVipBg;

  private View viewOpenVipTxt;

  private View viewTeamInfoPanel;

  private View viewTeamDesignShare;

  private View viewOtherProducts;

  private View viewHelpCenter;

  private View viewMenuLayout;

  private View viewPersonalSpace;

  private View viewTeamSpace;

  private View viewBusiness;

  private View viewEncourage;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Looks up the id under source and casts it to the given class; a missing view or a wrong type
    // throws, and the quoted text names the field in the error message.
    target.mUserInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_poster_user_info, "field 'mUserInfoLayout'", ConstraintLayout.class);
    // For clickable views the shared local is first found as a plain View, then cast separately
    // for the fragment's field, and finally kept in this class's own field for unbind.
    view = Utils.findRequiredView(source, R.id.img_user_avatar, "field 'mAvatarImgView' and method 'onUserInfoClick'");
    target.mAvatarImgView = Utils.castView(view, R.id.img_user_avatar, "field 'mAvatarImgView'", ImageView.class);
    viewAvatar = view;
    // The avatar, the name and the introduction all call onUserInfoClick, so a tap anywhere in the
    // user header leads to the same handler; the debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_user_name, "field 'mNameTxtView' and method 'onUserInfoClick'");
    target.mNameTxtView = Utils.castView(view, R.id.txt_user_name, "field 'mNameTxtView'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_user_desc, "field 'mIntroduceTxtView' and method 'onUserInfoClick'");
    target.mIntroduceTxtView = Utils.castView(view, R.id.txt_user_desc, "field 'mIntroduceTxtView'", TextView.class);
    viewIntroduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserInfoClick();
      }
    });
    target.mVipMarkImgView = Utils.findRequiredViewAsType(source, R.id.img_user_vip_mark, "field 'mVipMarkImgView'", ImageView.class);
    // The menu image and the menu layout bound further down both route to onMenuClick.
    view = Utils.findRequiredView(source, R.id.img_menu, "field 'mMenuImgView' and method 'onMenuClick'");
    target.mMenuImgView = Utils.castView(view, R.id.img_menu, "field 'mMenuImgView'", ImageView.class);
    viewMenuImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    // The VIP background image and the VIP info text share the onVipInfoClick handler.
    view = Utils.findRequiredView(source, R.id.img_open_vip_bg, "field 'mOpenVipBgImgView' and method 'onVipInfoClick'");
    target.mOpenVipBgImgView = Utils.castView(view, R.id.img_open_vip_bg, "field 'mOpenVipBgImgView'", ImageView.class);
    viewOpenVipBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_vip_info, "field 'mOpenVipTxtView' and method 'onVipInfoClick'");
    target.mOpenVipTxtView = Utils.castView(view, R.id.txt_vip_info, "field 'mOpenVipTxtView'", TextView.class);
    viewOpenVipTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipInfoClick();
      }
    });
    target.mVipDescTxtView = Utils.findRequiredViewAsType(source, R.id.txt_vip_desc, "field 'mVipDescTxtView'", TextView.class);
    target.mWorksListRecyView = Utils.findRequiredViewAsType(source, R.id.recy_works_list, "field 'mWorksListRecyView'", RecyclerView.class);
    target.mTeamDispatchLayout = Utils.findRequiredViewAsType(source, R.id.layout_team_dispatch, "field 'mTeamDispatchLayout'", LinearLayout.class);
    // onTeamSpaceClick is the only handler here that receives the tapped view, and three views
    // call it: this panel, the design-share card and the team-space layout.
    view = Utils.findRequiredView(source, R.id.cardView_team_info_panel, "field 'mTeamInfoPanelCardView' and method 'onTeamSpaceClick'");
    target.mTeamInfoPanelCardView = Utils.castView(view, R.id.cardView_team_info_panel, "field 'mTeamInfoPanelCardView'", CardView.class);
    viewTeamInfoPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardView_team_design_share, "field 'mTeamDesignShareCardView' and method 'onTeamSpaceClick'");
    target.mTeamDesignShareCardView = Utils.castView(view, R.id.cardView_team_design_share, "field 'mTeamDesignShareCardView'", CardView.class);
    viewTeamDesignShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_other_products, "field 'mOtherProductsLayout' and method 'onOtherProductsClick'");
    target.mOtherProductsLayout = Utils.castView(view, R.id.layout_other_products, "field 'mOtherProductsLayout'", ConstraintLayout.class);
    viewOtherProducts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOtherProductsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_help_center, "field 'mHelpCenterLayout' and method 'onHelpCenterClick'");
    target.mHelpCenterLayout = Utils.castView(view, R.id.layout_help_center, "field 'mHelpCenterLayout'", ConstraintLayout.class);
    viewHelpCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpCenterClick();
      }
    });
    // The views from here on are bound only for clicks and have no field on the fragment, so the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.layout_menu, "method 'onMenuClick'");
    viewMenuLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_personal_space, "method 'onPersonalSpaceClick'");
    viewPersonalSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonalSpaceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_team_space, "method 'onTeamSpaceClick'");
    viewTeamSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamSpaceClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_business, "method 'onBusinessClick'");
    viewBusiness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBusinessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_encourage_author, "method 'onEncourageClick'");
    viewEncourage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEncourageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local before nulling the field, so the clearing below still reaches
    // the fragment.
    MineFragment target = this.target;
    // Guards against a second unbind; because the field is nulled right after, only the first call
    // gets past this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view reference on the fragment, so the fragment holds no views after unbind.
    target.mUserInfoLayout = null;
    target.mAvatarImgView = null;
    target.mNameTxtView = null;
    target.mIntroduceTxtView = null;
    target.mVipMarkImgView = null;
    target.mMenuImgView = null;
    target.mOpenVipBgImgView = null;
    target.mOpenVipTxtView = null;
    target.mVipDescTxtView = null;
    target.mWorksListRecyView = null;
    target.mTeamDispatchLayout = null;
    target.mTeamInfoPanelCardView = null;
    target.mTeamDesignShareCardView = null;
    target.mOtherProductsLayout = null;
    target.mHelpCenterLayout = null;

    // Each anonymous listener keeps a reference to the fragment, so removing it from its view
    // drops that reference. Nulling the holder afterwards also releases the view from this object.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewIntroduce.setOnClickListener(null);
    viewIntroduce = null;
    viewMenuImg.setOnClickListener(null);
    viewMenuImg = null;
    viewOpenVipBg.setOnClickListener(null);
    viewOpenVipBg = null;
    viewOpenVipTxt.setOnClickListener(null);
    viewOpenVipTxt = null;
    viewTeamInfoPanel.setOnClickListener(null);
    viewTeamInfoPanel = null;
    viewTeamDesignShare.setOnClickListener(null);
    viewTeamDesignShare = null;
    viewOtherProducts.setOnClickListener(null);
    viewOtherProducts = null;
    viewHelpCenter.setOnClickListener(null);
    viewHelpCenter = null;
    viewMenuLayout.setOnClickListener(null);
    viewMenuLayout = null;
    viewPersonalSpace.setOnClickListener(null);
    viewPersonalSpace = null;
    viewTeamSpace.setOnClickListener(null);
    viewTeamSpace = null;
    viewBusiness.setOnClickListener(null);
    viewBusiness = null;
    viewEncourage.setOnClickListener(null);
    viewEncourage = null;
  }
}
