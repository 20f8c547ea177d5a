/*
 * Shows the user's profile screen: avatar, name, description, VIP status and a horizontal strip of
 * their works, plus rows that open settings, help, about, the app market and the VIP page.
 * initViews binds the views and sets up the works strip. initData fills the header from UserCache
 * and loads works, and onActivityResult re-runs one or both of these depending on the request
 * code. Every update checks login state first. The works callback null-checks views because
 * unbinding sets them to null.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.AboutActivity;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.PersonalDataActivity;
import com.dalnevel.poster.activity.SettingsActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.activity.WorksAndCollectActivity;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.MineWorksPreviewAdapter;
import com.dalnevel.poster.net.DesignWorksApi;
import com.dalnevel.poster.net.ApiCallback;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.util.DimenUtils;
import com.dalnevel.poster.util.MarketUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlUtils;
import com.dalnevel.poster.util.AppUtils;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.widget.SettingItemView;
import com.dalnevel.poster.user.UserCache;

import java.util.List;

public class MineFragment2 extends BaseFragment {
    @BindView(R.id.iv_avatar)
    ImageView mAvatarImgView;
    @BindView(R.id.txt_name)
    TextView mNameTxtView;
    @BindView(R.id.txt_signature)
    TextView mIntroduceTxtView;
    @BindView(R.id.iv_open_vip_bg)
    ImageView mOpenVipBgImgView;
    @BindView(R.id.txt_open_vip)
    TextView mOpenVipTxtView;
    @BindView(R.id.iv_vip_mark)
    ImageView mVipMarkImgView;
    @BindView(R.id.view_recycler_works)
    RecyclerView mWorksRecyView;
    @BindView(R.id.view_item_2)
    SettingItemView mAboutCustomView;
    /**
     * Created in initViews and null before then, which is why loadWorks checks it before clearing
     * or filling it.
     */
    private MineWorksPreviewAdapter worksPreviewAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_2;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Hooks up the annotated fields and click handlers through MineFragment2_ViewBinding; it
        // must run before any bound view below is touched, since until then they are all null.
        ButterKnife.bind(this, mRootView);
        mWorksRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mWorksRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 6dp to the right of every item, the last one included, and no other
                // spacing; converting from dp to pixels keeps the gap the same physical size on
                // every screen density.
                outRect.set(0, 0, DimenUtils.dpToPx(6.0F), 0);
            }
        });
        worksPreviewAdapter = new MineWorksPreviewAdapter();
        // Any tap on a preview item, whatever its position, action or data, opens the works list
        // with the same arguments as the Works entry, so the whole strip acts as one shortcut.
        worksPreviewAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String action, View view, Object data, int position) {
                // 跳转到我的作品
                WorksAndCollectActivity.start(getContext(), 0, 0L);
            }
        });
        mWorksRecyView.setAdapter(worksPreviewAdapter);

        // The About row shows the app's version name as its description.
        mAboutCustomView.setDesc(AppUtils.getVersionName());
    }

    @Override
    protected void onActivityResult(int requestCode, Intent data) {
        // Codes 0, 1 and 2 refresh both the header and the works, 3 reloads only the works, and 17
        // refreshes only the header; any other code does nothing.
        if (2 == requestCode
                || 1 == requestCode
                || requestCode == 0) {
            refreshUserInfo();
            loadWorks();
        } else if (3 == requestCode) {
            loadWorks();
        } else if (17 == requestCode) {
            refreshUserInfo();
        }
    }

    /**
     * Avatar, name and description share this handler: signed-in users go to their personal data
     * page, and others go straight to login with no toast.
     */
    @OnClick({R.id.iv_avatar, R.id.txt_name, R.id.txt_signature})
    public void onUserInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            Intent intent = new Intent(getContext(), PersonalDataActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Passes 0 as the second argument, where the collection entry passes 1; both show a toast and
     * open login when signed out.
     */
    @OnClick(R.id.view_works)
    public void onWorksClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_login_first);
            LoginActivity.start(this.requireContext());
        } else {
            WorksAndCollectActivity.start(this.requireContext(), 0, 0L);
        }
    }

    @OnClick(R.id.view_collection)
    public void onCollectClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.show(R.string.please_login_first);
            LoginActivity.start(this.requireContext());
        } else {
            WorksAndCollectActivity.start(this.requireContext(), 1, 0L);
        }
    }

    @OnClick(R.id.view_item_1)
    public void onSettingClick() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.view_item_5)
    public void onQuestionClick() {
        WebViewActivity.start(getContext(), getString(R.string.top_question), UrlUtils.getQuestionUrl());
    }

    @OnClick(R.id.view_item_2)
    public void onAboutClick() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.view_item_6)
    public void onEncourageClick() {
        // 夸一个吧
        MarketUtils.openAppMarket(getContext());
    }

    /**
     * Both the background image and the caption land here; the string argument goes to VipActivity
     * as is.
     */
    @OnClick({R.id.txt_open_vip, R.id.iv_open_vip_bg})
    public void onOpenVipClick() {
        if (UserCache.getInstance().isUserLogin()) {
            VipActivity.start(requireContext(), "vippage_mine_page");
        } else {
            ToastUtils.show(R.string.please_login_first);
            LoginActivity.start(requireContext());
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Draws the header from the cached user before asking UserCache to update it, so the
        // header is filled before that call runs.
        refreshUserInfo();
        UserCache.getInstance().updateUserInfo();
        loadWorks();
    }

    /**
     * Signed in: if getUserInfo returns null, the method returns and the views keep their last
     * content. Otherwise the avatar is reloaded only for a non-empty image URL, so an empty one
     * keeps the previous image; name and description are always set; and the VIP block follows
     * isVip. Signed out: the default avatar, placeholder texts and the non-VIP look.
     */
    private void refreshUserInfo() {
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }

            if (!TextUtils.isEmpty(userInfo.getUserImg()) && mAvatarImgView != null) {
                Glide.with(getContext()).load(userInfo.getUserImg())
                        .apply(ImageOptions.getAvatarOptions())
                        .into(mAvatarImgView);
            }

            if (mNameTxtView != null) {
                mNameTxtView.setText(userInfo.getUserName());
            }

            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(userInfo.getUserDesc());
            }

            // The VIP block changes only when all three of its views are bound, so it never shows
            // half of one state.
            if (mOpenVipBgImgView != null && mOpenVipTxtView != null && mVipMarkImgView != null) {
                if (UserCache.getInstance().isVip()) {
                    mOpenVipBgImgView.setImageResource(R.drawable.bg_vip_already);
                    mOpenVipTxtView.setText(R.string.already_open_vip);
                    mVipMarkImgView.setVisibility(View.VISIBLE);
                } else {
                    mOpenVipBgImgView.setImageResource(R.drawable.bg_vip_not);
                    mOpenVipTxtView.setText(R.string.open_vip_per_year);
                    mVipMarkImgView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mAvatarImgView != null) {
                // Loading the drawable through Glide with the same avatar options styles it like a
                // remote avatar, and it replaces any earlier Glide request still pending on this
                // view.
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.icon_default_avatar)).
                        apply(ImageOptions.getAvatarOptions()).into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                mNameTxtView.setText(R.string.user_not_login);
            }

            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(R.string.please_click_to_login);
            }

            if (mOpenVipBgImgView != null && mOpenVipTxtView != null && mVipMarkImgView != null) {
                mOpenVipBgImgView.setImageResource(R.drawable.bg_vip_not);
                mOpenVipTxtView.setText(R.string.open_vip_per_year);
                mVipMarkImgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 加载用戶作品
     */
    private void loadWorks() {
        // Signed out: the strip is hidden and emptied with no network call.
        if (!UserCache.getInstance().isUserLogin()) {
            if (mWorksRecyView != null) {
                mWorksRecyView.setVisibility(View.GONE);
            }
            if (worksPreviewAdapter != null) {
                worksPreviewAdapter.clear();
            }
        } else {
            // Signed in: asks DesignWorksApi for the user's works with arguments 1 and 20. The
            // result arrives later, possibly after unbind has set the views to null, hence the
            // null checks in every callback.
            DesignWorksApi.getInstance().getMyWorks(1, 20).subscribe(new ApiCallback<BaseListResponse<DesignWorksContent>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the adapter is emptied; the strip's visibility is not changed
                    // here.
                    if (worksPreviewAdapter != null) {
                        worksPreviewAdapter.clear();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(BaseListResponse<DesignWorksContent> data) {
                    // A list is taken only when the response is non-null, reports success and
                    // carries a result list; any other case counts as empty.
                    List<DesignWorksContent> list = null;
                    if (data != null && data.isSucceed() && data.getResultList() != null) {
                        list = data.getResultList().getList();
                    }
                    // An empty or missing list only hides the strip; a non-empty one shows the
                    // strip and hands the list to the adapter.
                    if (list == null || list.isEmpty()) {
                        if (mWorksRecyView != null) {
                            mWorksRecyView.setVisibility(View.GONE);
                        }
                    } else {
                        if (mWorksRecyView != null) {
                            mWorksRecyView.setVisibility(View.VISIBLE);
                        }
                        if (worksPreviewAdapter != null) {
                            worksPreviewAdapter.setData(list);
                        }
                    }
                }
            });
        }
    }
}
