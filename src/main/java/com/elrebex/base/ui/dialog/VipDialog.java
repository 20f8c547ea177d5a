/*
 * Shows a bottom-sheet membership offer for one of two plan types, loads the matching plan from
 * the server, and sends the user on to payment, to login first, or to the full membership page.
 * Callers set the host activity, plan type and source info before showVipDialog, because
 * onCreateView reads the plan type and the show and payment paths use the activity. When a
 * limited-time discount is active, a one-second Timer computes the remaining time and posts each
 * update to a main-thread Handler; when time runs out the discount row is hidden and the plan is
 * reloaded. dismissTrackable separates plain closes from dismissals that lead elsewhere, and
 * onDismiss uses it to decide whether to broadcast a follow-up event.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.editor.BroadcastEventDispatcher;
import app.editor.PendingToolStore;
import app.editor.VipPromotionManager;

public class VipDialog extends DialogFragment implements View.OnClickListener {
    private FragmentActivity activity;
    /**
     * Passed unchanged into the payment arguments; entrySource also decides in onDismiss whether
     * event 19 is sent.
     */
    private String entrySource;
    private String entryKey;
    private View rootView;
    private TextView descText;
    private TextView moreText;
    private TextView professionDescText;

    /**
     * Created on the first countdown start on the thread that calls startCountdown, which is the
     * UI thread when called from onCreateView, so timer ticks are delivered there.
     */
    private Handler handler = null;
    /**
     * At most one countdown Timer runs: startCountdown cancels any earlier one, and both the
     * countdown end and onDismiss cancel and clear it.
     */
    private Timer timer = null;

    // 限时优惠
    private LinearLayout discountContent;
    private TextView discountDescText;
    private TextView countdownText;

    /**
     * The plan chosen by loadVipCombo; it stays null until a response holds a plan with the fixed
     * id for comboType, and goToPayment does nothing while it is null.
     */
    private VipComboContent vipCombo;

    private ImageView closeView;

    /**
     * 0 selects the personal plan and 3 the professional one; other values leave the description
     * as laid out and match no plan id.
     */
    private int comboType = 0;

    /**
     * True for closes through the cancel button or the mask, and for any dismissal not preceded by
     * a navigation method, such as a back press, since onCreateView sets it true. It is false
     * after leaving for payment, login or the membership page, which suppresses the events in
     * onDismiss.
     */
    private boolean dismissTrackable = true;

    /**
     * Shows the discount row, fills in the discount label, and starts a countdown to endTimestamp,
     * given in epoch milliseconds.
     */
    private void startCountdown(String discount, long endTimestamp) {
        if (discountContent != null) {
            discountContent.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(discount)) {
            if (discountDescText != null) {
                // With the feature flag off, the discount string is scaled by ten and truncated,
                // e.g. "0.85" gives 8, which fills the format; with it on, the format resource is
                // set directly with no value filled in.
                if (!BaseApplication.getInstance().isFeatureEnabled()) {
                    float discountValue = Float.parseFloat(discount);
                    int wholeDiscount = (int) (discountValue * 10);
                    discountDescText.setText(String.format(getString(R.string.vip_time_limit_discount_format), wholeDiscount));
                } else {
                    discountDescText.setText(R.string.vip_time_limit_discount_format);
                }
            }
        }

        // Cancelled first so that a second call does not leave two timers updating the same text.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (timer == null) {
            timer = new Timer();
        }
        // Runs on the Timer thread every 1000 ms, starting at once; only the remaining seconds are
        // computed there, and all view work is posted to the handler.
        timer.schedule(new TimerTask() {
            private void updateCountdown(long lastSeconds) {
                // Zero or below ends the offer: the timer stops, the row is hidden and the plan is
                // requested again.
                if (lastSeconds <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (discountContent != null) {
                        discountContent.setVisibility(View.GONE);
                    }
                    // 刷新价格
                    loadVipCombo();
                } else {
                    // Example: 3725 seconds gives hour 1, minute 62 % 60 = 2 and second 5, shown
                    // as 01：02：05; hours are not wrapped, so 100 hours shows as 100.
                    long hour = lastSeconds / (60 * 60);
                    long minute = (lastSeconds / 60) % 60;
                    long second = lastSeconds % 60;

                    if (countdownText == null) {
                        return;
                    }
                    // Each part below 10 gets a leading zero, and the parts are joined with
                    // full-width colons.
                    countdownText.setText(String.format("%s：%s：%s", hour < 10L ? "0" + hour : hour + "", minute < 10L ? "0" + minute : minute + "", second < 10L ? "0" + second : second + ""));
                }
            }

            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                // Integer division truncates, so the offer counts as ended once less than a full
                // second is left, e.g. 999 ms gives 0.
                long lastSeconds = (endTimestamp - curTime) / 1000;
                if (handler != null) {
                    handler.post(() -> updateCountdown(lastSeconds));
                }
            }
        }, 0, 1000);
    }

    public void closeDialog() {
        // Marks this as a plain close so onDismiss may send its follow-up event;
        // dismissAllowingStateLoss lets it run even after the activity state is saved.
        dismissTrackable = true;
        dismissAllowingStateLoss();
    }

    public void onMoreClick() {
        // 跳到VIP页面
        NavigationUtils.openVip(activity, 0, "");
        // Set false so leaving for the membership page sends no dismiss event.
        dismissTrackable = false;
        dismissAllowingStateLoss();
    }

    /**
     * Pays for the chosen plan, using discountPrice when it is non-empty and price otherwise. A
     * logged-out user is sent to login with request code 3013, and a logged-in one goes to the
     * payment screen with request code 3012.
     */
    public void goToPayment() {
        if (vipCombo == null) {
            return;
        }
        // 去支付
        String price = vipCombo.price;
        if (!TextUtils.isEmpty(vipCombo.discountPrice)) {
            price = vipCombo.discountPrice;
        }
        if (!UserCache.getInstance().isUserLogin()) {
            //未登录去登录
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_TEXT);//接受登录后动作

            // Store pending payment info
            String pendingPaymentJson = PaymentMethodActivity.toJsonString(
                    vipCombo.name, price, vipCombo.id, 1, 1,
                    VipPromotionManager.getInstance().getDiscountStatus(), "",
                    entrySource, entryKey);
            PendingToolStore.getInstance().setPendingToolType(pendingPaymentJson);

            LoginActivity.startForResult(activity, 3013, null);
            dismissTrackable = false;
            dismissAllowingStateLoss();
            return;
        }
        PaymentMethodActivity.startForResult(activity, 3012, vipCombo.name, price, vipCombo.id, 1, 1, VipPromotionManager.getInstance().getDiscountStatus(), "",
                entrySource, entryKey);
        dismissTrackable = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The reflection block sets this dialog's shown/dismissed flags as show() would, and all
     * exceptions are swallowed. The real show is the transaction below.
     */
    public void showVipDialog(@Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(dialogFragment, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The isAdded check makes a second call do nothing while the dialog is attached;
        // committing with state loss allowed lets the show run after the activity state is saved.
        if (!isAdded()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height fills the screen below the status bar: a real height of 2400 px with an 80 px
        // status bar gives 2320 px, and BOTTOM gravity anchors the window there.
        params.height = DisplayUtils.getScreenRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext());
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // A plain ColorDrawable replaces the default window background, so the layout draws its
        // own.
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_vip, container, false);
        descText = rootView.findViewById(R.id.desc);
        moreText = rootView.findViewById(R.id.txt_more);
        professionDescText = rootView.findViewById(R.id.txt_profession_desc);

        discountContent = rootView.findViewById(R.id.llayout_vip_discount_content);
        discountDescText = rootView.findViewById(R.id.txt_vip_discount_desc);
        countdownText = rootView.findViewById(R.id.txt_vip_discount_countdown);

        rootView.findViewById(R.id.btn_pay).setOnClickListener(this);
        moreText.setOnClickListener(this);
        rootView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        rootView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        closeView = rootView.findViewById(R.id.txt_cancel);
        closeView.setOnClickListener(this);
        rootView.findViewById(R.id.maskView).setOnClickListener(this);

        // Only types 0 and 3 are handled; the "more" link is offered just for the personal plan,
        // and the professional description just for type 3.
        if (comboType == 0) {
            descText.setText("开通会员解锁所有权益");
            moreText.setVisibility(View.VISIBLE);

            professionDescText.setVisibility(View.INVISIBLE);
        } else if (3 == comboType) {
            descText.setText("开通专业版会员解锁所有权益");

            moreText.setVisibility(View.INVISIBLE);
            professionDescText.setVisibility(View.VISIBLE);
        }
        // The response handler writes into rootView, so this call must come after the inflation
        // above.
        loadVipCombo();

        // The close button appears 300 ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeView.setVisibility(View.VISIBLE);
            }
        }, 300);

        // The countdown runs only when the discount status is 1; its end time comes from
        // preferences and defaults to -1, which ends the countdown at its first tick.
        if (VipPromotionManager.getInstance().getDiscountStatus() == 1) {
            long endTime = PreferenceUtils.getLong2("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
            startCountdown(VipPromotionManager.getInstance().getDiscountValue(), endTime);
        }

        // Reset so each new view starts as trackable, including dismissals such as a back press
        // that bypass closeDialog.
        dismissTrackable = true;
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so no more ticks post to the dismissed view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Only trackable closes by non-VIP users send an event: event 19 when a discount should be
        // shown, except when the source is "vippage_unlock_pop", and event 20 otherwise.
        if (dismissTrackable && !UserCache.getInstance().isVip()) {
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                if (!TextUtils.equals(entrySource, "vippage_unlock_pop")) {
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 19);
                }
            } else {
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    public void setSourceInfo(String entrySource, String entryKey) {
        this.entrySource = entrySource;
        this.entryKey = entryKey;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pay, more and close all hide the close button at once and run their action 100 ms later
        // through a new main-thread Handler.
        if (R.id.btn_pay == id) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToPayment();
                }
            }, 100L);
        } else if (R.id.txt_more == id) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onMoreClick();
                }
            }, 100L);
        } else if (R.id.txt_terms_of_use == id) {
            // The two legal links open web pages without dismissing the dialog.
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        } else if (R.id.txt_cancel == id || R.id.maskView == id) {
            closeView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            }, 100L);
        }
    }

    /**
     * Requests plans for comboType with the current discount status; completion and errors get
     * only the base subscriber handling.
     */
    public void loadVipCombo() {
        ApiManager.getInstance().getVipComboList(comboType, VipPromotionManager.getInstance().getDiscountStatus()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    List<VipComboContent> comboList = response.getResultList() != null ? response.getResultList().getList() : null;
                    if (comboList == null || comboList.isEmpty()) {
                        return;
                    }

                    // Picks the first non-null plan whose id equals the fixed id for comboType;
                    // vipCombo is not cleared first, so a response with no match keeps the earlier
                    // choice.
                    for (VipComboContent combo : comboList) {
                        if (combo == null) {
                            continue;
                        }

                        if (comboType == 0 && combo.id == 4024594574704704L) {
                            vipCombo = combo;
                            break;
                        }
                        if (3 == comboType && combo.id == 4024599196270660L) {
                            vipCombo = combo;
                            break;
                        }
                    }

                    // A non-empty discount together with status 1 shows the discount price and a
                    // label of the discount times ten, truncated, e.g. "0.8" gives "8折", and
                    // returns early; otherwise the full price is shown with a fixed label.
                    if (vipCombo != null) {
                        // 折扣方案
                        if (!TextUtils.isEmpty(vipCombo.discount)
                                && VipPromotionManager.getInstance().getDiscountStatus() == 1) {
                            TextView payText = rootView.findViewById(R.id.txt_pay);
                            if (comboType == 0) {
                                payText.setText(String.format("一年个人会员 (¥%s)", vipCombo.discountPrice));
                            } else if (3 == comboType) {
                                payText.setText(String.format("一年专业版会员 (¥%s)", vipCombo.discountPrice));
                            }

                            TextView discountText = rootView.findViewById(R.id.txt_pay_desc);
                            float discountValue = Float.parseFloat(vipCombo.discount);
                            int wholeDiscount = (int) (discountValue * 10);
                            discountText.setText(String.format("%s折", wholeDiscount));
                            return;
                        }

                        // 正常方案
                        if (comboType == 0) {
                            ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年个人会员 (¥%s)", vipCombo.price));
                        } else if (3 == comboType) {
                            ((TextView) rootView.findViewById(R.id.txt_pay)).setText(String.format("一年专业版会员 (¥%s)", vipCombo.price));
                        }

                        ((TextView) rootView.findViewById(R.id.txt_pay_desc)).setText("热销");
                    }
                } else {
                    // A failed response shows a toast only when its message is non-empty.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Required before showVipDialog or any payment action, which use this activity for its
     * fragment manager and to start screens.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setComboType(int comboType) {
        this.comboType = comboType;
    }
}
