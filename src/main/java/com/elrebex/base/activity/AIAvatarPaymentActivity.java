/*
 * Lets the user pick an AI avatar combo from a server-loaded price list, then either pay for it or
 * start generation using free quota. loadCombos fills the adapter, adds a ¥ prefix to prices and
 * preselects combo 4024599200000002; updateButtons then chooses between the pay and make buttons
 * from the logged-in user's two quota counters. Paying goes through PaymentMethodActivity with
 * request code 3012, and a RESULT_OK return calls makeAvatar directly. On tag 0, makeAvatar opens
 * the records list, sends events 71, 67 and 72, and closes the screen.
 */
package com.elrebex.base.activity;

import android.app.Activity;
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
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.List;

import app.editor.AiAvatarManager;
import app.editor.BroadcastEventDispatcher;

public class AIAvatarPaymentActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPriceListAdapter.OnPriceClickListener {
    private RecyclerView priceRecyclerView;
    private TextView vipRightsText;
    private TextView payButton;
    private TextView makeButton;

    private AIAvatarPriceListAdapter priceAdapter;

    /**
     * Null until the list loads with the default combo or a price is clicked; purchase and make do
     * nothing while it is null.
     */
    private VipComboContent selectedCombo;

    /* 启动 */
    public static void start(Context context) {
        final Intent intent = new Intent(context, AIAvatarPaymentActivity.class);
        context.startActivity(intent);
    }

    /* 点击事件 */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_vip_rights == id) {
            // 打开会员页面
            NavigationUtils.openVipDefault(this, "vippage_ai_avatar_payment");
        } else if (R.id.txt_pay == id) {
            // 开通套餐
            purchaseCombo();
        } else if (R.id.txt_make == id) {
            // 开始制作
            makeAvatar();
        } else if (R.id.txt_user_agreement == id) {
            WebViewActivity.start(this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_payment);

        priceRecyclerView = (RecyclerView) findViewById(R.id.recyv_price_list);
        vipRightsText = (TextView) findViewById(R.id.txt_vip_rights);
        payButton = (TextView) findViewById(R.id.txt_pay);
        makeButton = (TextView) findViewById(R.id.txt_make);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        vipRightsText.setOnClickListener(this);
        payButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);
        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_privary_policy).setOnClickListener(this);

        priceRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        priceAdapter = new AIAvatarPriceListAdapter();
        priceAdapter.setOnAIAvatarPriceClickListener(this);
        priceRecyclerView.setAdapter(priceAdapter);
        priceRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(19.0F), DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(0.0F));
            }
        });

        // Underlines the VIP rights link text.
        vipRightsText.getPaint().setFlags(vipRightsText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loadCombos();
        // Refreshes user info; updateButtons runs again when onFlowResult delivers 0, 2 or 6666.
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    public void onEventResult(int resultId, Intent data) {
        super.onEventResult(resultId, data);
        switch (resultId) {
            case 0:
            case 2:
            case 6666:
                updateButtons();
                break;
        }
    }

    /* 加载Vip套餐 */
    private void loadCombos() {
        ApiManager.getInstance().getVipComboList(4, 0).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                // A null response, a failure, or an empty list leaves the list and buttons
                // untouched; only a failure with a message shows a toast.
                if (response == null) {
                    return;
                }

                if (!response.isSucceed()) {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                    return;
                }

                List<VipComboContent> comboContentList = response.getResultList() != null ? response.getResultList().getList() : null;
                if (null == comboContentList || comboContentList.isEmpty()) {
                    return;
                }

                if (null != priceAdapter) {
                    // The loop below edits the same VipComboContent objects after they are handed
                    // to the adapter.
                    priceAdapter.setItems(comboContentList);
                }

                for (int i = 0; i < comboContentList.size(); i++) {
                    VipComboContent comboContent = comboContentList.get(i);
                    // Only one field gets the prefix: discountPrice "9.9" becomes "¥9.9" and price
                    // stays bare, while with no discount price "19.9" becomes "¥19.9".
                    // purchaseCombo picks the same field, so the amount it passes always carries
                    // the ¥.
                    if (!TextUtils.isEmpty(comboContent.discountPrice)) {
                        // 设置折扣价
                        comboContent.discountPrice = String.format("¥%s", comboContent.discountPrice);
                    } else if (!TextUtils.isEmpty(comboContent.price)) {
                        // 设置原价
                        comboContent.price = String.format("¥%s", comboContent.price);
                    }

                    // Preselects this id in both the field and the adapter; without it the page
                    // opens with nothing selected.
                    if (4024599200000002L == comboContent.id) {
                        // 默认选中此套餐
                        selectedCombo = comboContent;

                        priceAdapter.setSelectedPosition(i);
                    }
                }

                // Runs after the default selection so the buttons match it.
                updateButtons();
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

    /* 购买套餐 */
    private void purchaseCombo() {
        // 点击购买
        if (null == selectedCombo) {
            return;
        }

        // 未登录
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        String price = selectedCombo.price;
        // The discount price wins whenever it is non-empty.
        if (!TextUtils.isEmpty(selectedCombo.discountPrice)) {
            price = selectedCombo.discountPrice;
        }

        // 3012 is the request code checked in onActivityResult; the other arguments are passed
        // through unchanged.
        PaymentMethodActivity.startForResult(this, 3012,
                getString(R.string.buy_ai_avatar), price,
                selectedCombo.id, 11,
                1, 0,
                "", "direct_buy_ai_avatar", "");
    }

    private void makeAvatar() {
        if (null == selectedCombo) {
            return;
        }

        // 未登录
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        // The loading dialog is dismissed in the callback on both success and failure.
        LoadingDialogUtils.show(this, getString(R.string.generating), 0, false, false, -1, null);
        int requestId = AiAvatarManager.getInstance().getImageCount();
        // Type 1 by default; only combo 4024599200000001 uses type 0.
        int avatarType = 1;
        if (4024599200000001L == selectedCombo.id) {
            avatarType = 0;
        }

        AiAvatarManager.getInstance().fetchAvatarDetail(requestId, avatarType, new AiAvatarManager.AvatarDetailCallback() {
            @Override
            public void onResult(String requestId, int tag, String businessCompensationPrompt, AIAvatarDetail aiAvatarDetail) {
                LoadingDialogUtils.dismiss();
                // Tag 0 means the task was created; any other tag shows the server prompt, or a
                // generic failure text when the prompt is empty.
                if (tag == 0) {
                    // 任务创建成功, 前往记录列表
                    AICreationRecordListActivity.launch(AIAvatarPaymentActivity.this, 3);

                    // Events go out in the order 71, 67, 72, before this screen finishes.
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 71);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);

                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 72);
                    AIAvatarPaymentActivity.this.finish();
                } else {
                    if (!TextUtils.isEmpty(businessCompensationPrompt)) {
                        ToastUtils.showToastWithAppContext(businessCompensationPrompt);
                    } else {
                        ToastUtils.showToastById(R.string.make_failed);
                    }
                }

                // Runs after either outcome so the quota shown afterwards is current.
                UserCache.getInstance().updateUserInfo();
            }
        });
    }

    /* 更新按钮状态, 刷新价格的"免费"状态 */
    private void updateButtons() {
        if (!UserCache.getInstance().isUserLogin()) {
            // Logged out: only the pay button shows, whatever combo is selected.
            payButton.setVisibility(View.VISIBLE);
            makeButton.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (null == userInfo) {
                // Missing user info leaves both buttons as they were.
                return;
            }

            if (null != priceAdapter) {
                // 判断价格是否免费
                if (userInfo.getAIPortraitQuota1() > 0) {
                    priceAdapter.updatePriceById(4024599200000001L, "0");
                }
                if (userInfo.getAIPortraitQuota2() > 0) {
                    priceAdapter.updatePriceById(4024599200000002L, "0");
                }
            }

            if (null == selectedCombo) {
                return;
            }

            // Worked example: with combo 4024599200000002 selected and quota2 = 1 the free make
            // button shows; with quota2 = 0 the pay button shows instead.
            if ((4024599200000001L == selectedCombo.id && (userInfo.getAIPortraitQuota1() > 0)) ||
                    (4024599200000002L == selectedCombo.id && (userInfo.getAIPortraitQuota2() > 0))) {
                // 拥有免费额度
                payButton.setVisibility(View.GONE);
                makeButton.setVisibility(View.VISIBLE);
                makeButton.setText(getString(R.string.start_make_free));
            } else {
                payButton.setVisibility(View.VISIBLE);
                makeButton.setVisibility(View.GONE);
            }
        }
    }

    /* 价格点击 */
    @Override
    public void onPriceClick(VipComboContent vipComboContent) {
        // A null click keeps the previous selection but still refreshes the buttons.
        if (null != vipComboContent) {
            selectedCombo = vipComboContent;
        }

        updateButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful purchase, generation starts at once; makeAvatar checks the selection
        // and login again.
        if (requestCode == 3012 && Activity.RESULT_OK == resultCode) {
            // 购买成功
            makeAvatar();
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
}
