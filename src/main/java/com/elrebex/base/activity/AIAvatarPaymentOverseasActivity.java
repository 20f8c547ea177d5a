/*
 * Shows the overseas AI-avatar packages in a vertical list and lets a logged-in user either buy
 * the selected package or, when they still have free quota for it, start generation for free. The
 * list is built from clones of VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS, and the 100-image
 * product is preselected. refreshButtons is the shared step that rewrites the shown prices and
 * switches between the pay and make buttons from the user's two quota counters. It runs on
 * creation, on every price tap and when onActivityResult delivers request codes 0, 2 or 6666.
 * Request code 24 starts makeAvatar directly, the same as tapping the make button.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPriceListAdapter;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import app.editor.AiAvatarManager;
import app.editor.BroadcastEventDispatcher;

/**
 * 生成头像数支付页面
 */
public class AIAvatarPaymentOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPriceListAdapter.OnPriceClickListener {
    private RecyclerView mRecyPriceList;
    private TextView mTxtVipRights;
    private TextView mTxtPay;
    private TextView mTxtMake;
    private AIAvatarPriceListAdapter mPriceListAdapter;

    /**
     * Stays null until onCreate matches the 100-image product or the user taps a price; pay and
     * makeAvatar return without doing anything while it is null.
     */
    private VipComboContent mSelectedVipCombo;

    public static void start(Context context) {
        Intent intent = new Intent(context, AIAvatarPaymentOverseasActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_payment_overseas);

        mRecyPriceList = findViewById(R.id.recyv_price_list);
        mTxtVipRights = findViewById(R.id.txt_vip_rights);
        mTxtPay = findViewById(R.id.txt_pay);
        mTxtMake = findViewById(R.id.txt_make);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mTxtVipRights.setOnClickListener(this);
        mTxtPay.setOnClickListener(this);
        mTxtMake.setOnClickListener(this);
        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_privary_policy).setOnClickListener(this);

        // 列表
        mRecyPriceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mPriceListAdapter = new AIAvatarPriceListAdapter();
        mPriceListAdapter.setOnAIAvatarPriceClickListener(this);
        mRecyPriceList.setAdapter(mPriceListAdapter);
        mRecyPriceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(17), DisplayUtils.dpToPx(19), DisplayUtils.dpToPx(17), DisplayUtils.dpToPx(0));
            }
        });
        // The adapter gets clones, so updatePriceByProductId can set an item's price to "0" while
        // refreshButtons still reads the full price from the static list.
        List<VipComboContent> vipComboContentList = new ArrayList<>();
        for (VipComboContent vipComboContent : VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS) {
            vipComboContentList.add(vipComboContent.clone());
        }
        // With an empty catalogue nothing is selected and the buttons keep their layout state.
        if (!vipComboContentList.isEmpty()) {
            mPriceListAdapter.setItems(vipComboContentList);
            // Preselects the first entry whose googleProductId is the 100-image product and tells
            // the adapter its index so the highlight matches mSelectedVipCombo; if no entry
            // matches, nothing is selected.
            for (int i = 0; i < vipComboContentList.size(); i++) {
                VipComboContent vipComboContent = vipComboContentList.get(i);
                if (TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, vipComboContent.googleProductId)) {
                    mSelectedVipCombo = vipComboContent;
                    mPriceListAdapter.setSelectedPosition(i);
                    break;
                }
            }
            // Runs after the preselection so the pay/make choice reflects the chosen package.
            refreshButtons();
        }

        mTxtVipRights.getPaint().setFlags(mTxtVipRights.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Asks for fresh user data; refreshButtons above has already worked from whatever
        // UserCache held at that moment.
        UserCache.getInstance().updateUserInfo();
    }

    /**
     * 生成头像
     */
    private void makeAvatar() {
        if (mSelectedVipCombo == null) {
            return;
        }

        // Generation and purchase both require a login; a logged-out user is sent to the login
        // screen and the action is dropped, not resumed.
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        // The modal loading dialog stays up until the fetch callback dismisses it on either
        // outcome.
        LoadingDialogUtils.show(this, getString(R.string.generating), 0, false, false, -1, null);
        int imageCount = AiAvatarManager.getInstance().getImageCount();
        // Only the 50-image product maps to 0; every other selection, including the 100-image one,
        // is sent as 1.
        int vipType = TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, mSelectedVipCombo.googleProductId) ? 0 : 1;
        AiAvatarManager.getInstance().fetchAvatarDetail(imageCount, vipType, new AiAvatarManager.AvatarDetailCallback() {
            @Override
            public void onResult(String from, int errCode, String errMsg, AIAvatarDetail avatarDetail) {
                LoadingDialogUtils.dismiss();
                // On success opens the creation record list with argument 3, sends events 71, 67
                // and 72, and closes this page; on failure the server message is toasted, or a
                // generic failure text when it is empty.
                if (0 == errCode) {
                    AICreationRecordListActivity.launch(AIAvatarPaymentOverseasActivity.this, 3);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 71);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 72);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showToastWithAppContext(errMsg);
                    } else {
                        ToastUtils.showToastById(R.string.make_failed);
                    }
                }

                // 更新用户信息
                UserCache.getInstance().updateUserInfo();
            }
        });
    }

    private void pay() {
        if (mSelectedVipCombo == null) {
            return;
        }

        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        BaseApplication.getInstance().startPurchase(this, mSelectedVipCombo.googleProductId);
    }

    private void refreshButtons() {
        // Logged out always means the pay button, since free quota is only known for a logged-in
        // user.
        if (!UserCache.getInstance().isUserLogin()) {
            mTxtPay.setVisibility(View.VISIBLE);
            mTxtMake.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Logged in but no cached user info yet: prices and buttons are left exactly as they
            // were.
            if (userInfo == null) {
                return;
            }

            // 刷新是否还有免费领取
            if (mPriceListAdapter != null) {
                // Iterates the static list, not the adapter's clones, so the full price is
                // restored once a quota reaches 0. Quota1 belongs to the 50-image product and
                // quota2 to the 100-image one; for example, quota1 = 1 and quota2 = 0 shows "0"
                // for the 50 pack and the list price for the 100 pack.
                for (VipComboContent mVipComboContent : VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS) {
                    if (TextUtils.equals(mVipComboContent.googleProductId, VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID)) {
                        mPriceListAdapter.updatePriceByProductId(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, userInfo.getAIPortraitQuota1() <= 0 ? mVipComboContent.price : "0");
                    } else if (TextUtils.equals(mVipComboContent.googleProductId, VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID)) {
                        mPriceListAdapter.updatePriceByProductId(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, userInfo.getAIPortraitQuota2() <= 0 ? mVipComboContent.price : "0");
                    }
                }
            }

            // 刷新支付与免费生成按钮的显示
            if (mSelectedVipCombo != null) {
                // && binds tighter than ||, so each product is checked against its own quota only.
                // With quota1 = 1 and quota2 = 0, selecting the 50 pack shows the free make button
                // and selecting the 100 pack shows pay.
                if (TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_50_PRODUCT_ID, mSelectedVipCombo.googleProductId) && userInfo.getAIPortraitQuota1() > 0
                        || TextUtils.equals(VipComboContent.OVERSEAS_AI_AVATAR_100_PRODUCT_ID, mSelectedVipCombo.googleProductId) && userInfo.getAIPortraitQuota2() > 0) {
                    mTxtPay.setVisibility(View.GONE);
                    mTxtMake.setVisibility(View.VISIBLE);
                    mTxtMake.setText(getString(R.string.start_make_free));
                } else {
                    mTxtPay.setVisibility(View.VISIBLE);
                    mTxtMake.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    public void onPriceClick(VipComboContent vipComboContent) {
        // A null click keeps the previous selection, but the buttons are still refreshed.
        if (vipComboContent != null) {
            mSelectedVipCombo = vipComboContent;
        }

        refreshButtons();
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // Codes 0, 2 and 6666 only refresh prices and buttons; 24 goes straight into generation
        // with the current selection.
        switch (requestCode) {
            case 0:
            case 2:
            case 6666:
                refreshButtons();
                break;
            case 24:
                makeAvatar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The rights link opens the VIP page tagged "vippage_ai_avatar_payment"; the agreement and
        // privacy links open their URLs in WebViewActivity.
        if (R.id.imgv_back == v.getId()) {
            finish();
        } else if (R.id.txt_vip_rights == v.getId()) {
            NavigationUtils.openVipDefault(this, "vippage_ai_avatar_payment");
        } else if (R.id.txt_pay == v.getId()) {
            pay();
        } else if (R.id.txt_make == v.getId()) {
            makeAvatar();
        } else if (R.id.txt_user_agreement == v.getId()) {
            WebViewActivity.start(this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == v.getId()) {
            WebViewActivity.start(this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        }
    }
}
