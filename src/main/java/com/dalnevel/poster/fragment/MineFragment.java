/*
 * Runs the user's own page: a header with avatar, name and VIP state, a grid of at most eight
 * design works, and rows that open other screens. initView binds the views with ButterKnife, sets
 * up the four-column works grid, and restyles the page by package name. onShown and handleResult
 * refresh the header through bindUserInfo and the works through refreshWorksVisibility, which
 * calls loadDesignWorks only for a logged-in user. loadDesignWorks reads the local works first
 * and, in that callback, merges them with the first page of server works. Most click handlers
 * check login first and send logged-out users to LoginActivity.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.activity.BusinessialDataActivity;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.OtherProductsActivity;
import com.dalnevel.poster.activity.PersonalDataActivity;
import com.dalnevel.poster.activity.PersonalSpaceActivity;
import com.dalnevel.poster.activity.SettingsActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.DesignWorksSimpleListAdapter;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.net.ApiClient;
import com.dalnevel.poster.net.ResponseSubscriber;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.PermissionHelper;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.util.DeviceUtils;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.user.UserCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also serves as the works adapter's click listener, so taps on grid items reach onItemClick.
 */
public class MineFragment extends BaseFragment implements DesignWorksSimpleListAdapter.OnWorksClickListener {
    @BindView(R.id.img_avatar)
    ImageView mAvatarImgView;
    @BindView(R.id.img_open_vip_bg)
    ImageView mOpenVipBgImgView;
    @BindView(R.id.img_vip_mark)
    ImageView mVipMarkImgView;
    @BindView(R.id.txt_open_vip)
    TextView mOpenVipTxtView;
    @BindView(R.id.txt_name)
    TextView mNameTxtView;
    @BindView(R.id.txt_introduce)
    TextView mIntroduceTxtView;
    @BindView(R.id.img_menu)
    ImageView mMenuImgView;
    @BindView(R.id.txt_vip_desc)
    TextView mVipDescTxtView;
    @BindView(R.id.layout_user_info)
    ConstraintLayout mUserInfoLayout;
    @BindView(R.id.cardview_team_info_panel)
    CardView mTeamInfoPanelCardView;
    @BindView(R.id.cardview_team_design_share)
    CardView mTeamDesignShareCardView;
    @BindView(R.id.layout_other_products)
    ConstraintLayout mOtherProductsLayout;
    @BindView(R.id.layout_help_center)
    ConstraintLayout mHelpCenterLayout;
    @BindView(R.id.layout_team_dispatch)
    LinearLayout mTeamDispatchLayout;
    @BindView(R.id.recy_works_list)
    RecyclerView mWorksListRecyView;

    /**
     * Created in initView; the server callback checks it for null before handing over the list.
     */
    private DesignWorksSimpleListAdapter worksAdapter;
    /**
     * Local works converted for display and marked isLocal. This list and localWorkIds are created
     * together on the first load, then cleared and refilled in the same order on each load.
     */
    private List<DesignWorksContent> localWorks;
    /**
     * The worksId of each local work, used to drop server works that have a local copy.
     */
    private List<Long> localWorkIds;
    /**
     * The preview last opened for a server work; loadDesignWorks closes it if it is still showing.
     */
    private DesignContentPreviewDialog previewDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_m_mine;
    }

    /**
     * Works in two steps. It fetches the local works, then asks the server for page 1 with eight
     * items, filters and merges the two lists, sorts them and passes at most eight to the adapter.
     */
    private void loadDesignWorks() {
        if (previewDialog != null) {
            if (previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
                // dismissAllowingStateLoss closes the dialog even after the fragment's state has
                // been saved, where a plain dismiss would throw.
                previewDialog.dismissAllowingStateLoss();
            }
        }
        if (localWorks == null) {
            localWorks = new ArrayList<>();
            localWorkIds = new ArrayList<>();
        }
        // 获取本地作品
        DesignActions.getInstance().getLocalWorks(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                // Both lists are cleared before they are refilled, so a repeated load replaces the
                // previous local works instead of adding to them.
                localWorks.clear();
                localWorkIds.clear();
                if (result != null && !result.isEmpty()) {
                    for (EditContent works : result) {
                        DesignWorksContent worksContent = works.toWorksContent();
                        worksContent.isLocal = true;
                        localWorks.add(worksContent);
                        // The local worksId is what gets compared with each server item's
                        // userWorksId below.
                        localWorkIds.add(works.worksId);
                    }
                }
                // The server call is nested in the local callback so that localWorkIds is filled
                // before the duplicate filter runs.
                ApiClient.getInstance().getUserWorks(1, 8)
                        .subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {
                            @Override
                            public void onResponse(BaseListResponse<DesignWorksContent> response) {
                                if (response == null) {
                                    return;
                                }
                                if (response.isSucceed() && response.getResultList() != null) {
                                    List<DesignWorksContent> serverList = response.getResultList().getList();
                                    if (serverList != null) {
                                        List<DesignWorksContent> localList = new ArrayList<>();
                                        for (DesignWorksContent works : serverList) {
                                            // Local copies take precedence over server copies. For
                                            // example, with local ids [5, 9] and server items [9,
                                            // 12], only 12 is kept from the server, and local 5
                                            // and 9 are then added.
                                            if (localWorkIds != null && !localWorkIds.isEmpty()
                                                    && localWorkIds.contains(works.userWorksId)) {
                                                continue;
                                            }
                                            localList.add(works);
                                        }
                                        if (localWorks != null && !localWorks.isEmpty()) {
                                            localList.addAll(localWorks);
                                        }
                                        // Returns 1 when t1 is older, so the list ends up newest
                                        // first by updatedTimeMillis.
                                        Collections.sort(localList, new Comparator<DesignWorksContent>() {
                                            @Override
                                            public int compare(DesignWorksContent t1, DesignWorksContent t2) {
                                                return t1.updatedTimeMillis < t2.updatedTimeMillis ? 1 : -1;
                                            }
                                        });
                                        if (worksAdapter != null) {
                                            // Caps the grid at eight. For example, eight server
                                            // works plus three local ones give 11 items, and only
                                            // the eight newest are shown.
                                            worksAdapter.setWorks(localList.size() > 8 ? localList.subList(0, 8) : localList);
                                        }
                                    }
                                } else {
                                    // A failed or empty-listed response shows the server's message
                                    // instead of changing the grid.
                                    ToastUtils.showText(response.getMsg());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // After the base subscriber handles the error, a network error
                                // toast is shown and the grid keeps its previous contents.
                                super.onError(e);
                                ToastUtils.show(R.string.network_error);
                            }
                        });
            }
        });
    }

    /**
     * Shows the works grid and team row and reloads the works when the user is logged in, and
     * hides both otherwise. The null checks allow calls while the bound fields are unset.
     */
    private void refreshWorksVisibility() {
        if (UserCache.getInstance().isUserLogin()) {
            if (mWorksListRecyView != null) {
                mWorksListRecyView.setVisibility(View.VISIBLE);
            }
            if (mTeamDispatchLayout != null) {
                mTeamDispatchLayout.setVisibility(View.VISIBLE);
            }
            loadDesignWorks();
        } else {
            if (mWorksListRecyView != null) {
                mWorksListRecyView.setVisibility(View.GONE);
            }
            if (mTeamDispatchLayout != null) {
                mTeamDispatchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from UserCache. The look depends on the package name: "com.dalnevel.poster"
     * uses the dark drawables, any other package uses the light ones.
     */
    private void bindUserInfo() {
        String pkgName = getContext().getPackageName();
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // A logged-in user with no cached UserInfo leaves the header exactly as it was.
            if (userInfo == null) {
                return;
            }
            if (!TextUtils.isEmpty(userInfo.getUserImg()) && mAvatarImgView != null) {
                Glide.with(this).load(userInfo.getUserImg()).apply(ImageOptions.getAvatarOptions()).into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                mNameTxtView.setText(TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName());
            }
            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(TextUtils.isEmpty(userInfo.getUserDesc()) ? "" : userInfo.getUserDesc());
            }
            // VIP state: the service text in a gold colour, the "renew" button label and a visible
            // VIP mark.
            if (UserCache.getInstance().isVip()) {
                if (mOpenVipBgImgView != null) {
                    mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                            ? R.drawable.bg_vip_dark : R.drawable.bg_vip_light);
                }
                if (mVipDescTxtView != null) {
                    mVipDescTxtView.setText(R.string.vip_in_service);
                    mVipDescTxtView.setTextColor(Color.parseColor("#FFE6A144"));
                }
                if (mOpenVipTxtView != null) {
                    mOpenVipTxtView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                            ? R.drawable.bg_btn_vip_dark : R.drawable.bg_btn_vip_light);
                    mOpenVipTxtView.setText(R.string.renew);
                }
                if (mVipMarkImgView != null) {
                    mVipMarkImgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mOpenVipBgImgView != null) {
                    mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                            ? R.drawable.bg_un_vip_dark : R.drawable.bg_un_vip_light);
                }
                if (mVipDescTxtView != null) {
                    mVipDescTxtView.setText(R.string.vip_not_open);
                    mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
                }
                if (mOpenVipTxtView != null) {
                    // In the "com.dalnevel.poster" package the button keeps the same dark drawable
                    // as for VIP users; only other packages switch to bg_btn_un_vip.
                    mOpenVipTxtView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                            ? R.drawable.bg_btn_vip_dark : R.drawable.bg_btn_un_vip);
                    mOpenVipTxtView.setText(R.string.open_now);
                }
                if (mVipMarkImgView != null) {
                    mVipMarkImgView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mAvatarImgView != null) {
                Glide.with(this).load(R.drawable.ic_default_avatar).apply(ImageOptions.getAvatarOptions()).into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                mNameTxtView.setText(R.string.login_immediately_now);
            }
            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(R.string.need_to_log_in);
            }
            if (mOpenVipBgImgView != null) {
                mOpenVipBgImgView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                        ? R.drawable.bg_un_vip_dark : R.drawable.bg_un_vip_light);
            }
            if (mVipDescTxtView != null) {
                mVipDescTxtView.setText(R.string.vip_not_open);
                mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
            }
            if (mOpenVipTxtView != null) {
                mOpenVipTxtView.setBackgroundResource(TextUtils.equals(pkgName, "com.dalnevel.poster")
                        ? R.drawable.bg_btn_vip_dark : R.drawable.bg_btn_un_vip);
                mOpenVipTxtView.setText(R.string.open_now);
            }
            if (mVipMarkImgView != null) {
                mVipMarkImgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(DesignWorksContent works, int pos) {
        if (works == null) {
            return;
        }
        if (works.isLocal()) {
            LoadingUtils.show(getContext(), "", 0);
            DesignActions.getInstance().openLocalWorks(getActivity(), 0, works, false, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    LoadingUtils.dismiss();
                    if (!result) {
                        // A false result from openLocalWorks means the edit content could not be
                        // opened, so the loading indicator is dismissed and a toast is shown.
                        ToastUtils.show(R.string.home_cannot_load_edit_content);
                    }
                }
            });
        } else {
            // Each tap builds a new dialog and replaces the stored reference, so only the most
            // recent preview can be closed by loadDesignWorks.
            previewDialog = new DesignContentPreviewDialog();
            previewDialog.setMode(0);
            previewDialog.setType(1);
            previewDialog.setContent(works);
            previewDialog.setShowRecommend(false);
            previewDialog.show(getChildFragmentManager(), "");
        }
    }

    @OnClick({R.id.btn_encourage})
    public void onEncourageClick() {
        PermissionHelper.showEncourage(getContext());
    }

    @OnClick({R.id.layout_help_center})
    public void onHelpCenterClick() {
        // The post data is "clientInfo=<info>", with ";userID=<id>" added when logged in. For
        // example, user 42 gives "clientInfo=<info>;userID=42".
        String postUrl = "clientInfo=" + DeviceUtils.getClientInfo();
        if (UserCache.getInstance().isUserLogin()) {
            postUrl += ";userID=";
            postUrl += UserCache.getInstance().getUserId();
        }
        WebViewActivity.start(getContext(), "", UrlConfig.getHelpCenterUrl(), true, false, postUrl, "");
    }

    @OnClick({R.id.layout_personal_space})
    public void onPersonalSpaceClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_log_in_first);
            LoginActivity.start(getContext());
        } else {
            PersonalSpaceActivity.launch(getContext());
        }
    }

    @OnClick({R.id.cardview_team_card, R.id.cardview_team_info_panel, R.id.cardview_team_design_share})
    public void onTeamSpaceClick(View view) {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_log_in_first);
            LoginActivity.start(getContext());
        } else {
            String url = "";
            if (R.id.cardview_team_card == view.getId()) {
                url = UrlConfig.getTeamCardUrl();
            } else if (R.id.cardview_team_info_panel == view.getId()) {
                url = UrlConfig.getTeamInfoUrl();
            } else if (R.id.cardview_team_design_share == view.getId()) {
                url = UrlConfig.getTeamDesignShareUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), "", url, false, true, "", "");
            }
        }
    }

    @OnClick({R.id.layout_other_products})
    public void onOtherProductsClick() {
        OtherProductsActivity.start(getContext());
    }

    @OnClick({R.id.layout_business_data})
    public void onBusinessClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_log_in_first);
            LoginActivity.start(getContext());
        } else {
            BusinessialDataActivity.start(getContext());
        }
    }

    /**
     * Bound to both the menu icon and the settings row, and opens settings without any login
     * check.
     */
    @OnClick({R.id.img_menu, R.id.layout_setting})
    public void onMenuClick() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * The avatar, name and introduction share one handler: logged-in users get their personal data
     * screen and others get the login screen.
     */
    @OnClick({R.id.img_avatar, R.id.txt_name, R.id.txt_introduce})
    public void onUserInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            startActivity(new Intent(getContext(), PersonalDataActivity.class));
        } else {
            LoginActivity.start(getContext());
        }
    }

    /**
     * Both the button and its background image open the VIP page, passing the fixed
     * "vippage_mine_page" string, but only for logged-in users.
     */
    @OnClick({R.id.txt_open_vip, R.id.img_open_vip_bg})
    public void onVipInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            VipActivity.start(getContext(), "vippage_mine_page");
        } else {
            LoginActivity.start(getContext());
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The views must be bound before any field below is used, because the setup calls them
        // without null checks.
        ButterKnife.bind(this, rootView);

        worksAdapter = new DesignWorksSimpleListAdapter();
        worksAdapter.setOnDesignWorksSimpleListener(this);
        // Four columns, so the at most eight works fill at most two rows.
        mWorksListRecyView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mWorksListRecyView.setAdapter(worksAdapter);
        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 5 dp on the left and right and 10 dp below.
                outRect.set(DensityUtils.dp2px(5), 0, DensityUtils.dp2px(5), DensityUtils.dp2px(10));
            }
        });
        // Sets the same visibility as refreshWorksVisibility; the fields were bound just above, so
        // no null checks are needed.
        if (UserCache.getInstance().isUserLogin()) {
            mWorksListRecyView.setVisibility(View.VISIBLE);
            mTeamDispatchLayout.setVisibility(View.VISIBLE);
            loadDesignWorks();
        } else {
            mWorksListRecyView.setVisibility(View.GONE);
            mTeamDispatchLayout.setVisibility(View.GONE);
        }
        String pkgName = getContext().getPackageName();
        // The "com.dalnevel.poster" package gets its own header styling, sizes and hidden menu, VIP
        // description, other-products and help rows; "com.pinma.poster" hides only those two rows.
        if (TextUtils.equals(pkgName, "com.dalnevel.poster")) {
            mUserInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_gradient3));
            mNameTxtView.setTextColor(Color.WHITE);
            mNameTxtView.setMaxWidth(DensityUtils.dp2px(170));
            mIntroduceTxtView.setTextColor(Color.WHITE);
            mMenuImgView.setVisibility(View.GONE);
            mVipMarkImgView.setImageResource(R.drawable.ic_vip_mark_dark);
            // Each layout-param change is written back with setLayoutParams so that the view lays
            // out again with the new values.
            ConstraintLayout.LayoutParams openVipBgLp = (ConstraintLayout.LayoutParams) mOpenVipBgImgView.getLayoutParams();
            openVipBgLp.topMargin = DensityUtils.dp2px(17);
            openVipBgLp.dimensionRatio = "872:243";
            mOpenVipBgImgView.setLayoutParams(openVipBgLp);
            ConstraintLayout.LayoutParams openVipTxtLp = (ConstraintLayout.LayoutParams) mOpenVipTxtView.getLayoutParams();
            openVipTxtLp.width = DensityUtils.dp2px(82);
            openVipTxtLp.height = DensityUtils.dp2px(34);
            mOpenVipTxtView.setLayoutParams(openVipTxtLp);
            mVipDescTxtView.setVisibility(View.GONE);
            // Works items shrink to 60 dp in this package's layout.
            worksAdapter.setItemSize(DensityUtils.dp2px(60));
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mTeamInfoPanelCardView.getLayoutParams();
            linearLayoutParams.width = DensityUtils.dp2px(128);
            mTeamInfoPanelCardView.setLayoutParams(linearLayoutParams);
            linearLayoutParams = (LinearLayout.LayoutParams) mTeamDesignShareCardView.getLayoutParams();
            linearLayoutParams.width = DensityUtils.dp2px(128);
            mTeamDesignShareCardView.setLayoutParams(linearLayoutParams);
            mOtherProductsLayout.setVisibility(View.GONE);
            mHelpCenterLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals(pkgName, "com.pinma.poster")) {
            mOtherProductsLayout.setVisibility(View.GONE);
            mHelpCenterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        bindUserInfo();
        refreshWorksVisibility();
        UserCache.getInstance().updateUserInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    @Override
    protected void handleResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
                bindUserInfo();
                refreshWorksVisibility();
                break;
            case 3:
            case 8:
            case 18:
                refreshWorksVisibility();
                break;
        }
    }
}
