/*
 * Builds the profile screen: initView binds and styles the views by region and package name, then
 * initData fills the user header and VIP card from UserCache and loads a small grid of design
 * works. loadWorks merges unsynced local edits from DesignEditManager with server works, drops
 * server items that also exist locally, sorts newest first and shows at most eight. Each tapped
 * view is routed to a navigation method, and several of these require login. When logged out they
 * store a pending action in PendingToolStore before opening login. handleActivityResult later
 * reads that action, refreshes the views, opens the deferred destination once and resets the
 * action to its default.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.elrebex.base.R;
import com.elrebex.base.activity.BusinessialDataActivity;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.activity.HelpActivity;
import com.elrebex.base.activity.OtherProductsActivity;
import com.elrebex.base.activity.PersonalDataActivity;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.DesignWorksSimpleListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;

import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.image.GlideOptions;

import app.editor.DesignEditManager;
import app.editor.PendingToolStore;

/**
 * Implements both the view click listener and the works adapter listener, so this one instance
 * handles every header, card and row tap as well as taps on grid items.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, DesignWorksSimpleListAdapter.WorksClickListener
{
    private ConstraintLayout userInfoLayout;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView introText;
    private ImageView menuImage;
    private ImageView openVipBgImage;
    private TextView openVipText;
    private ImageView vipIconImage;
    private TextView vipTitleText;
    private TextView vipDescriptionText;

    private RecyclerView worksRecyclerView;
    private DesignWorksSimpleListAdapter worksAdapter;
    /**
     * Parallel lists rebuilt on every load: localWorks holds the converted local items and
     * localWorkIds their worksId values, which are used to filter duplicates out of the server
     * list.
     */
    private List<DesignWorksContent> localWorks;
    private List<Long> localWorkIds;

    private CardView teamSpaceCard;
    private LinearLayout teamDispatchLayout;
    private CardView teamInfoCard;
    private CardView teamDesignShareCard;
    private ConstraintLayout businessLayout;
    private ConstraintLayout otherProductsLayout;
    private ConstraintLayout followUsLayout;
    private ConstraintLayout helpCenterLayout;
    private ConstraintLayout collegeLayout;
    private ConstraintLayout enterpriseCustomizationLayout;

    /**
     * Creates the two lists on the first call only; later calls reuse and clear them inside the
     * callback, so the adapter may still hold a view of the old contents until it receives a new
     * list.
     */
    private void loadWorks() {
        if (localWorks == null) {
            localWorks = new ArrayList<>();
            localWorkIds = new ArrayList<>();
        }

        // Everything after this point runs in the asynchronous callback, including the server
        // request and every adapter update, so the grid changes only once the local edits are
        // known.
        DesignEditManager.getInstance().listEditContentsByUser(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                // 获取本地作品
                localWorks.clear();
                // Both lists are cleared together so each id stays aligned with its item; without
                // this, edits from earlier loads would be duplicated on every refresh.
                localWorkIds.clear();
                if (result != null && !result.isEmpty()) {
                    for (EditContent editContent : result) {
                        // Only edits not marked STATE_SYNC_COMPLETED are listed as local items;
                        // edits whose sync has completed are skipped here.
                        if (EditContent.STATE_SYNC_COMPLETED == editContent.state) {
                            continue;
                        }

                        DesignWorksContent worksContent = editContent.toWorksContent();
                        // The isLocal flag is what onWorksClick checks to open the item from its
                        // local cover file instead of requesting details from the server.
                        worksContent.isLocal = true;
                        localWorks.add(worksContent);
                        localWorkIds.add(editContent.worksId);
                    }
                }

                // 未登录时只显示本地作品
                boolean isLogin = UserCache.getInstance().isUserLogin();
                // When logged out no server request is made and only local items are shown,
                // through the else branch below.
                if (isLogin) {
                    ApiManager.getInstance().getWorksList(1, 8)
                            .subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {

                                @Override
                                public void onResponse(BaseListResponse<DesignWorksContent> baseResult) {
                                    // A null response returns without touching the adapter, so the
                                    // grid keeps whatever it showed before.
                                    if (baseResult == null) {
                                        return;
                                    }

                                    if (baseResult.isSucceed() && baseResult.getResultList() != null) {
                                        List<DesignWorksContent> contentList = baseResult.getResultList().getList();
                                        if (contentList != null) {
                                            List<DesignWorksContent> newList = new ArrayList<>();
                                            // 已在本地列表中的作品不重复显示
                                            for (DesignWorksContent content : contentList){
                                                // Drops server works whose userWorksId is already a
                                                // local worksId, so a work with a pending local edit
                                                // appears once, as its local copy. Example: local
                                                // ids [7] and server ids [7, 9] keep only server
                                                // item 9, and local item 7 is appended next.
                                                if(localWorkIds != null && !localWorkIds.isEmpty() && localWorkIds.contains(content.userWorksId)) {
                                                   continue;
                                                }
                                                newList.add(content);
                                            }

                                            if(localWorks != null && !localWorks.isEmpty()) {
                                                // Local items are appended after the filtered server
                                                // items, and the combined list is then sorted by
                                                // update time.
                                                newList.addAll(localWorks);
                                            }

                                            // 排序,降序排序
                                            Collections.sort(newList, new Comparator<DesignWorksContent>() {
                                                @Override
                                                public int compare(DesignWorksContent o1, DesignWorksContent o2) {
                                                    // Orders newest first by updatedTimeMillis. Equal
                                                    // times return 0, so items with the same time keep
                                                    // their order from the merged list.
                                                    return o1.updatedTimeMillis < o2.updatedTimeMillis ? 1 : (o1.updatedTimeMillis > o2.updatedTimeMillis ? -1 : 0);
                                                }
                                            });

                                            // 设置数据源
                                            if (worksAdapter != null) {
                                                // Caps the grid at eight items. With eleven merged
                                                // items, the eight newest are shown as a subList
                                                // view of newList, and the other three are dropped.
                                                worksAdapter.setWorksList((newList.size() > 8) ? newList.subList(0, 8) : newList);
                                            }
                                        }
                                    } else {
                                        // An unsuccessful response shows the server's message as a
                                        // toast and leaves the grid unchanged.
                                        ToastUtils.showToastWithAppContext(baseResult.getMsg());
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Network or parsing errors show a generic message after the
                                    // base handling runs. The grid is not cleared.
                                    ToastUtils.showToastById(R.string.unknown_error);
                                }
                            });

                } else {
                    if (worksAdapter != null && localWorks != null) {
                        // The logged-out path shows local items in the order the callback returned
                        // them, without sorting, and also caps them at eight.
                        worksAdapter.setWorksList((localWorks.size() > 8) ? localWorks.subList(0, 8) : localWorks);
                    }
                }
            }
        });
    }

    /**
     * Shows the team dispatch row only for logged-in users and then reloads the works. It is
     * called both from initData and after activity results that may have changed the login state
     * or the works.
     */
    private void updateWorksSection() {
        if (teamDispatchLayout != null){
            teamDispatchLayout.setVisibility(UserCache.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);
        }
        loadWorks();
    }

    /**
     * Fills the header from the cached UserInfo when logged in, or with default avatar and texts
     * when logged out. It then styles the VIP card from isVip regardless of login. If the user is
     * logged in but the cached info is null, the method returns before the VIP card is updated.
     */
    private void updateUserView() {
        // The package name is read once here because the VIP button styling below differs for two
        // specific package names.
        String packageName = getContext().getPackageName();
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }

            // 显示头像
            if (!TextUtils.isEmpty(userInfo.getUserImg()) && avatarImage != null) {
                // The avatar is loaded only when the URL is non-empty; otherwise the image view
                // keeps its previous content.
                Glide.with(this).load(userInfo.getUserImg()).apply(GlideOptions.defaultOptions())
                        .into(avatarImage);
            }

            // 显示昵称
            if (nameText != null) {
                // A null or empty name is shown as an empty string rather than the logged-out
                // label.
                nameText.setText(TextUtils.isEmpty(userInfo.getUserName()) ? "" :
                        userInfo.getUserName());
            }

            // 显示用户简介
            if (introText != null) {
                introText.setText(TextUtils.isEmpty(userInfo.getUserDesc()) ? "" :
                        userInfo.getUserDesc());
            }
        } else {
            if (avatarImage != null) {
                Glide.with(this).load(R.drawable.ic_default_avatar)
                        .apply(GlideOptions.defaultOptions())
                        .into(avatarImage);
            }

            if (nameText != null) {
                nameText.setText(R.string.unlogin);
            }

            if (introText != null) {
                introText.setText(R.string.user_default_desc);
            }
        }

        // 设置VIP数据
        if (UserCache.getInstance().isVip()) {
            if (openVipBgImage != null){
                openVipBgImage.setBackgroundResource(R.drawable.bg_already_vip);
            }

            if (vipTitleText != null){
                vipTitleText.setText(R.string.already_in_pro);
                vipTitleText.setTextColor(Color.parseColor("#333333"));
            }

            if (vipDescriptionText != null){
                vipDescriptionText.setText(R.string.vip_default_description);
                vipDescriptionText.setTextColor(Color.parseColor("#FF666666"));
            }

            if (openVipText != null){
                // For the two listed package names the button uses the shared rounded background
                // with black text in both VIP states. Other packages get a separate drawable and
                // text color for each state.
                if(TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner);
                    openVipText.setTextColor(Color.parseColor("#000000"));
                } else{
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_2);
                    openVipText.setTextColor(Color.parseColor("#FFFE9546"));
                }
                openVipText.setText(R.string.view_benefits);
            }
        } else {
            if (openVipBgImage != null){
                openVipBgImage.setBackgroundResource(R.drawable.bg_open_vip);
            }

            if (vipTitleText != null){
                vipTitleText.setText(R.string.open_vip);
                vipTitleText.setTextColor(Color.parseColor("#FFFFFF"));
            }

            if (vipDescriptionText != null){
                vipDescriptionText.setText(R.string.vip_default_description);
                vipDescriptionText.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            if (openVipText != null){
                if(TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner);
                    openVipText.setTextColor(Color.parseColor("#000000"));
                } else{
                    openVipText.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_4);
                    openVipText.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                openVipText.setText(R.string.open_immediately);
            }
        }
    }

    @Override
    public void initData() {
        // Fills the screen from cached data first and only then asks UserCache to refresh user and
        // business info. This method does not re-read the cache after those calls.
        super.initData();
        // 更新用户界面
        updateUserView();
        updateWorksSection();
        // 获取用户信息
        UserCache.getInstance().updateUserInfo();
        // 获取商用信息
        UserCache.getInstance().updateBusinessialInfo();
    }

    @Override
    public void initView() {
        // Every view found here is dereferenced in the listener setup below without null checks,
        // so each id must exist in the layout returned by getLayoutId, or binding throws a
        // NullPointerException.
        super.initView();
        userInfoLayout = rootView.findViewById(R.id.clayout_userinfo);
        avatarImage = rootView.findViewById(R.id.imgv_avatar);
        nameText = rootView.findViewById(R.id.txt_name);
        introText = rootView.findViewById(R.id.txt_introduce);
        menuImage = rootView.findViewById(R.id.imgv_menu);
        openVipBgImage = rootView.findViewById(R.id.imgv_open_vip_bg);
        openVipText = rootView.findViewById(R.id.txt_open_vip);
        vipIconImage = rootView.findViewById(R.id.imgv_vip_icon);
        vipTitleText = rootView.findViewById(R.id.txt_vip_title);
        vipDescriptionText = rootView.findViewById(R.id.txt_vip_description);
        worksRecyclerView = rootView.findViewById(R.id.recyv_works_list);
        teamSpaceCard = rootView.findViewById(R.id.cardv_team_space);
        teamDispatchLayout = rootView.findViewById(R.id.llayout_team_dispatch);
        teamInfoCard = rootView.findViewById(R.id.cardv_team_info_panel);
        teamDesignShareCard = rootView.findViewById(R.id.cardv_team_design_share);
        businessLayout = rootView.findViewById(R.id.clayout_business);
        otherProductsLayout = rootView.findViewById(R.id.clayout_other_products);
        followUsLayout = rootView.findViewById(R.id.clayout_followus);
        helpCenterLayout = rootView.findViewById(R.id.clayout_help_center);
        collegeLayout = rootView.findViewById(R.id.clayout_college);
        enterpriseCustomizationLayout = rootView.findViewById(R.id.clayout_enterprise_customization);

        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        introText.setOnClickListener(this);
        openVipText.setOnClickListener(this);
        openVipBgImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        teamSpaceCard.setOnClickListener(this);
        teamInfoCard.setOnClickListener(this);
        teamDesignShareCard.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        otherProductsLayout.setOnClickListener(this);
        followUsLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        collegeLayout.setOnClickListener(this);
        enterpriseCustomizationLayout.setOnClickListener(this);
        // These three views are not stored in fields; onClick matches them by id alone.
        rootView.findViewById(R.id.clayout_setting).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_personal_space).setOnClickListener(this);
        rootView.findViewById(R.id.clayout_encourage).setOnClickListener(this);

        // 初始化recyclerview数据
        worksAdapter = new DesignWorksSimpleListAdapter();
        worksAdapter.setOnDesignWorksSimpleListener(this);
        // Four columns, so the eight-item cap in loadWorks fills at most two rows.
        worksRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        worksRecyclerView.setAdapter(worksAdapter);
        worksRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each grid item 5dp of space on the left and right and 10dp below, with no
                // top offset.
                outRect.set(DisplayUtils.dpToPx(5.0F), 0, DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(10.0F));
            }
        });

        // Same login rule as updateWorksSection, applied at bind time so the row is correct before
        // any data loads.
        if (UserCache.getInstance().isUserLogin()){
            teamDispatchLayout.setVisibility(View.VISIBLE);
        }else {
            teamDispatchLayout.setVisibility(View.GONE);
        }

        // The overseas build hides the team, business, other-products, course and enterprise
        // entries and shows follow-us instead. Tapping follow-us leads to the same screen as other
        // products.
        if(DeviceUtil.isOverseasVersion()){
            // 隐藏团队空间和商用
            teamSpaceCard.setVisibility(View.GONE);
            businessLayout.setVisibility(View.GONE);
            // 隐藏其他产品和官方课
            otherProductsLayout.setVisibility(View.GONE);
            collegeLayout.setVisibility(View.GONE);
            // 隐藏企业定制
            enterpriseCustomizationLayout.setVisibility(View.GONE);
            // 显示关注我们
            followUsLayout.setVisibility(View.VISIBLE);
            // VIP按钮字体加粗
            openVipText.getPaint().setFakeBoldText(true);
        } else {
            // 团队空间
            teamSpaceCard.setVisibility(DeviceUtil.shouldHideTeamSpace() ? View.GONE : View.VISIBLE);
            businessLayout.setVisibility(View.VISIBLE);

            // 其他产品
            otherProductsLayout.setVisibility(DeviceUtil.shouldHideTeamSpace() ? View.GONE : View.VISIBLE);
            // 官方课
            collegeLayout.setVisibility(View.VISIBLE);
            // 显示企业定制
            enterpriseCustomizationLayout.setVisibility(View.VISIBLE);
            // 隐藏关注我们
            followUsLayout.setVisibility(View.GONE);
            // VIP按钮字体取消加粗
            openVipText.getPaint().setFakeBoldText(false);

            // The package-specific overrides run after the defaults above and only outside the
            // overseas build, so they overwrite those visibilities. For example, both listed
            // packages end with other products and the course row hidden.
            String packageName = getContext().getPackageName();
            if (TextUtils.equals(packageName, "com.dalnevel.poster")){
                userInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_design_top));
                nameText.setTextColor(Color.WHITE);
                nameText.setMaxWidth(DisplayUtils.dpToPx(170.0F));
                introText.setTextColor(Color.WHITE);
                menuImage.setVisibility(View.GONE);
                // The casts assume the VIP background sits in a ConstraintLayout and the two team
                // cards sit in a LinearLayout; any other parent type would throw a
                // ClassCastException.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)openVipBgImage.getLayoutParams();
                params.topMargin = DisplayUtils.dpToPx(17.0F);
                // A ConstraintLayout dimension ratio written as width:height, so the image height
                // follows its width.
                params.dimensionRatio = "872:243";
                openVipBgImage.setLayoutParams(params);
                vipIconImage.setVisibility(View.GONE);
                vipTitleText.setVisibility(View.GONE);
                vipDescriptionText.setVisibility(View.GONE);
                // The thumbnail size is set on the adapter here, before initData loads any works
                // into it.
                worksAdapter.setThumbnailSize(DisplayUtils.dpToPx(60.0F));
                LinearLayout.LayoutParams teamInfoParams = (LinearLayout.LayoutParams)teamInfoCard.getLayoutParams();
                teamInfoParams.width = DisplayUtils.dpToPx(128.0F);
                teamInfoCard.setLayoutParams(teamInfoParams);
                LinearLayout.LayoutParams teamDesignParams = (LinearLayout.LayoutParams)teamDesignShareCard.getLayoutParams();
                teamDesignParams.width = DisplayUtils.dpToPx(128.0F);
                teamDesignShareCard.setLayoutParams(teamDesignParams);
                otherProductsLayout.setVisibility(View.GONE);
                collegeLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(packageName, "com.pinma.poster")){
                vipIconImage.setVisibility(View.GONE);
                vipTitleText.setVisibility(View.GONE);
                vipDescriptionText.setVisibility(View.GONE);
                otherProductsLayout.setVisibility(View.GONE);
                collegeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When logged out, records ACTION_AIMATTING and opens login. Case 0 of handleActivityResult
     * then opens the personal space at page 0 after login succeeds.
     */
    public void openPersonalSpace(){
        boolean isLogin = UserCache.getInstance().isUserLogin();
        if (!isLogin) {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_AIMATTING);
            NavigationUtils.openLogin(getContext());
        } else {
            // 个人空间
            PersonalSpaceActivity.start(getContext());
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, Intent data) {
        // Dispatches on the request code and ignores any code that is not listed; the result
        // intent is never read.
        switch (requestCode) {
            case 0: {
                // 刷新数据
                updateUserView();
                updateWorksSection();
                // The pending action is consumed here. Each matching branch resets it to
                // DEFAULT_ACTION, so the deferred destination opens once. Any other value is left
                // as it was.
                int pendingState = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_AIMATTING == pendingState) {
                    PersonalSpaceActivity.startAtPage(getContext(), 0, 0L);
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                } else if (PendingToolStore.ACTION_ELIMINATE == pendingState) {
                    // If the team main URL is empty, nothing opens, but the pending action is
                    // still reset below.
                    if (!TextUtils.isEmpty(UrlUtils.getTeamMainUrl())){
                        WebViewActivity.startWithOptions(getContext(), "", UrlUtils.getTeamMainUrl(), false, true, "", "");
                    }
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                } else if(PendingToolStore.ACTION_WATERMARK == pendingState) {
                    BusinessialDataActivity.startWithDefaults(getContext());
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                }
                break;
            }
            // These codes only reload the works grid and the team row; the user header is not
            // refreshed.
            case 3:
            case 8:
            case 18:
            case 100:
            case 102: {
            // 刷新数据
                updateWorksSection();
                break;
            }
            // These codes refresh both the header and the works, without touching the pending
            // action.
            case 2:
            case 6666:{
                // 刷新界面
                updateUserView();
                updateWorksSection();
                break;
            }
            // Here ACTION_AIMATTING opens the personal space at page 1 instead of page 0. The
            // other two actions are discarded without navigating, and no views are refreshed.
            case 4:{
                int cmd = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_AIMATTING == cmd) {
                    PersonalSpaceActivity.startAtPage(getContext(), 1, 0L);
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                } else if(PendingToolStore.ACTION_ELIMINATE == cmd || PendingToolStore.ACTION_WATERMARK == cmd){
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                }
                break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view's id to an action, and ids that are not listed do nothing. The
        // avatar, name and intro all open personal data, and the menu icon and settings row both
        // open settings.
        int viewId = v.getId();
        if (R.id.imgv_avatar == viewId || R.id.txt_name == viewId || R.id.txt_introduce == viewId) {
            openPersonalData();
        } else if (R.id.txt_open_vip == viewId || R.id.imgv_open_vip_bg == viewId) {
            openVipPage();
        } else if (R.id.imgv_menu == viewId || R.id.clayout_setting == viewId) {
            openSettings();
        } else if (R.id.cardv_personal_space == viewId) {
            openPersonalSpace();
        } else if (R.id.cardv_team_space == viewId || R.id.cardv_team_info_panel == viewId || R.id.cardv_team_design_share == viewId) {
            openTeamPage(v);
        } else if (R.id.clayout_business == viewId) {
            openBusiness();
        } else if (R.id.clayout_other_products == viewId || R.id.clayout_followus == viewId) {
            openOtherProducts();
        } else if (R.id.clayout_help_center == viewId) {
            openHelpCenter();
        } else if (R.id.clayout_encourage == viewId) {
            openEncourage();
        } else if (R.id.clayout_college == viewId){ // 官方课
            openCollege();
        } else if (R.id.clayout_enterprise_customization == viewId) {
            openEnterpriseCustomization();
        }
    }

    /**
     * 打开团队
     */
    public void openTeamPage(View v){
        // Login is required. A logged-out tap stores ACTION_ELIMINATE, so after login case 0 opens
        // the team main URL, whichever of the three cards was tapped.
        if (!UserCache.getInstance().isUserLogin()) {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_ELIMINATE);
            NavigationUtils.openLogin(getContext());
        } else {
            String url = "";
            if(R.id.cardv_team_space == v.getId()){
                url = UrlUtils.getTeamMainUrl();
            } else if(R.id.cardv_team_info_panel == v.getId()){
                url = UrlUtils.getTeamInfoUrl();
            } else if (R.id.cardv_team_design_share == v.getId()){
                url = UrlUtils.getTeamContentUrl();
            }
            // The URL stays empty if the config returns nothing or the view is not one of the
            // three cards, and then no page opens.
            if(!TextUtils.isEmpty(url)){
                WebViewActivity.startWithOptions(getContext(), "", url, false,  true, "", "");
            }
        }
    }

    /**
     * 打开官方课程
     */
    public void openCollege(){
        // Needs no login; an empty configured URL means the tap does nothing.
        String url = UrlUtils.getWechatHomepageUrl();
        if(!TextUtils.isEmpty(url)){
            WebViewActivity.startWithOptions(getContext(),"", url,true, true, "", "");
        }
    }

    /**
     * 打开商用
     */
    public void openBusiness(){
        // A logged-out tap stores ACTION_WATERMARK, which case 0 of handleActivityResult turns
        // into opening BusinessialDataActivity after login.
        if (!UserCache.getInstance().isUserLogin()) {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_WATERMARK);
            NavigationUtils.openLogin(getContext());
        } else {
            BusinessialDataActivity.startWithDefaults(getContext());
        }
    }

    /**
     * 打开帮助中心
     */
    public void openHelpCenter(){
        // Chooses one of three targets: the native help screen in the overseas build, feedback for
        // the two listed packages, or the support web page for everything else.
        if (DeviceUtil.isOverseasVersion()){
            HelpActivity.start(getActivity());
        }else {
            String packageName = getContext().getPackageName();
            if(TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")){
                // 打开意见反馈
                FeedbackActivity.start(getActivity());
            } else {
                // Despite its name, the value is a semicolon-separated list of key=value pairs.
                // For a logged-in user with id 42 it becomes "clientInfo=" plus the client info,
                // followed by ";userID=42". Logged-out users get only the clientInfo pair.
                String customParamJSON = "clientInfo=" + AppUtils.getClientInfo();
                if(UserCache.getInstance().isUserLogin()){
                    customParamJSON += ";userID=";
                    customParamJSON += UserCache.getInstance().getUserId();
                }
                // The built parameter string is passed as the fifth argument, and the page title
                // is empty.
                WebViewActivity.startWithOptions(getActivity(), "", UrlUtils.getSupportUrl(), true, false, customParamJSON, "");
            }
        }
    }

    /**
     * 打开其他应用
     */
    public void openOtherProducts() {
        // Opened without any login check, and also reached from the follow-us row in the overseas
        // build.
        OtherProductsActivity.start(getContext());
    }

    /**
     * 打开企业定制
     */
    public void openEnterpriseCustomization() {
        String enterpriseCustomUrl = UrlUtils.getEnterpriseCustomUrl();
        if(!TextUtils.isEmpty(enterpriseCustomUrl)){
            // Unlike the other web entries, this one passes a localized page title; an empty URL
            // means nothing opens.
            WebViewActivity.startWithOptions(getContext(), getString(R.string.enterprise_customization_title), enterpriseCustomUrl, true, true, "", "");
        }
    }

    /**
     * 打开鼓励一幅
     */
    public void openEncourage() {
        // Needs no login, and the result is not tracked.
        NavigationUtils.openAppStore(getContext());
    }

    /**
     * 打开设置页面
     */
    public void openSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * 打开vip页面
     */
    public void openVipPage() {
        // Passes a fixed string identifier along with the context to the VIP screen navigation.
        NavigationUtils.openVipDefault(getContext(), "vippage_mine_page");
    }

    public void openPersonalData() {
        // A logged-out tap opens login without storing a pending action, so personal data is not
        // opened automatically after login.
        if (UserCache.getInstance().isUserLogin()) {
            if (DeviceUtil.isOverseasVersion()){
                // Only visitor accounts in the overseas build query the bind status; every other
                // logged-in user goes straight to PersonalDataActivity.
                if (UserCache.getInstance().isVisitor()) {
                    // The bind-status request is subscribed from inside a newly started Thread,
                    // and both callbacks start activities from the subscriber.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiManager.getInstance().getApiService().getBindMessage()
                                    .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // On error the tap falls back to the personal data
                                            // screen, so the user still lands somewhere.
                                            startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                        }

                                        @Override
                                        public void onResponse(BaseResponse<BindMessageModel> baseResult) {
                                            if (baseResult != null && baseResult.isSucceed()) {
                                                boolean isBindEmail = baseResult.getResult().isBindEmail;
                                                boolean isBindGoogle = baseResult.getResult().isBindGoogle;
                                                boolean isBindFacebook = baseResult.getResult().isBindFacebook;
                                                // If none of email, Google or Facebook is bound, the
                                                // user is sent to the account manager; if any one is
                                                // bound, personal data opens.
                                                if (!isBindEmail && !isBindGoogle && !isBindFacebook) {
                                                    NavigationUtils.openAccountManager(getContext());
                                                } else {
                                                    startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                                }
                                            } else {
                                                // A null or unsuccessful response takes the same
                                                // fallback as an error.
                                                startActivity(new Intent(getContext(), PersonalDataActivity.class));
                                            }
                                        }
                                    });
                        }
                    }).start();
                }else {
                    startActivity(new Intent(getContext(), PersonalDataActivity.class));
                }
            }else {
                startActivity(new Intent(getContext(), PersonalDataActivity.class));
            }
        } else {
            NavigationUtils.openLogin(getContext());
        }
    }

    @Override
    public void onWorksClick(DesignWorksContent designWorksContent, int position) {
        // A null item is ignored. Otherwise the isLocal flag set in loadWorks decides between the
        // local file path and a server detail request.
        if (null == designWorksContent){
            return;
        }

        if(designWorksContent.isLocal()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile read only the cover's dimensions into outWidth
            // and outHeight, without loading pixels. On a decode failure Android sets them to -1,
            // which cannot match the work size.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(designWorksContent.getCover(), opt);
            // A cover of 1080x1920 for a 1080x1920 work opens the preview. A 540x960 cover, or an
            // unreadable one, falls through to the editor path.
            if (opt.outWidth == designWorksContent.width && opt.outHeight == designWorksContent.height){
                DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), designWorksContent, 1, 0, false, false, null);
            } else {
                // 封面尺寸与作品尺寸不一致时按编辑方式打开
                LoadingDialogUtils.showLoading(getContext(), "", 0);
                // The loading dialog shown just before this call is dismissed in the callback
                // whatever the result, and a false result adds an error toast.
                DesignEditManager.getInstance().openSplicedDesign(getActivity(), 0, designWorksContent, false, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        LoadingDialogUtils.dismiss();
                        if (!result){
                            ToastUtils.showToastById(R.string.open_failed);
                        }
                    }
                });
            }
        } else {
            // Server items are fetched by userWorksId before previewing, so the preview uses the
            // full server record rather than the list item.
            ApiManager.getInstance().getWorksDetail(designWorksContent.userWorksId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {

                        @Override
                        public void onResponse(BaseResponse<DesignWorksContent> baseResult) {
                            // A null or unsuccessful detail response returns silently, with no
                            // toast. Errors get only the base subscriber handling, so the tap may
                            // appear to do nothing.
                            if (baseResult == null || !baseResult.isSucceed()) {
                                return;
                            }

                            // 服务器请求数据，打开预览界面
                            DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(),  baseResult.getResult(), 1, 0, true, false, null);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }
}
