/*
 * Decides when to show VIP upsell windows, dialogs and the VIP page, throttling them with
 * timestamps and counters kept in preferences. When isFeatureEnabled is true, the trial window and
 * overseas dialogs are used; otherwise the discount window, the promotion popup and VipDialog are.
 * Showing a discount window starts a one-hour countdown whose end time is stored, and
 * getDiscountStatus reads it to hold back further discount prompts. showPromotion alternates
 * between the popup and the discount window by its show count, and fetchDiscount stores the
 * discount text the windows display. Handler calls must run on a thread with a Looper.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import app.popup.PromotionPopup;

import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.VipDialog;
import com.elrebex.base.ui.dialog.VipExpendOverseasDialog;
import com.elrebex.base.ui.dialog.VipOverseasDialog;
import com.elrebex.base.ui.popupWindow.SpokesmanWindow;
import com.elrebex.base.ui.popupWindow.Vip3DayTrialWindow;
import com.elrebex.base.ui.popupWindow.VipDiscountWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;

import java.util.List;

public class VipPromotionManager {
    /**
     * Indexed by show count modulo 2: counts 0, 2 and 4 give 1 (the popup), and 1, 3 and 5 give 2
     * (the discount window).
     */
    public static final int[] promotionCycle = new int[] { 1, 2 };
    private static VipPromotionManager instance = null;
    /**
     * Window and dialog instances are kept and reused; each show method dismisses a visible
     * instance before showing it again.
     */
    private PromotionPopup popup = null;
    private VipDiscountWindow discountWindow = null;
    private Vip3DayTrialWindow trialWindow = null;
    private SpokesmanWindow spokesmanWindow = null;
    /**
     * Cleared whenever a trial or discount window is shown; setPendingShow and setGuideShown set
     * it and isGuidePending reads it.
     */
    private boolean pendingShow = false;
    private boolean enabled = true; // 默认是可用状态
    /**
     * Used only by onDiscountShown to pick the discount window's background style.
     */
    private boolean discountFlag = false;
    private VipOverseasDialog overseasDialog = null;
    private VipDialog vipDialog = null;
    private VipExpendOverseasDialog expendOverseasDialog = null;
    /**
     * Set by the first fetchDiscount call so that later calls send no request.
     */
    private boolean comboRequested = false;

    public static VipPromotionManager getInstance() {
        if (instance == null) {
            synchronized (VipPromotionManager.class) {
                if (instance == null) {
                    instance = new VipPromotionManager();
                }
            }
        }

        return instance;
    }

    public void setDiscountFlag(boolean discountFlag) {
        this.discountFlag = discountFlag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Runs 100 ms after the discount window is shown. It stores an end time of now + 3,600,000 ms
     * so getDiscountStatus returns 1 for an hour. It also records the separate-show time that both
     * shouldShowDiscount and showTrialWindow throttle on.
     */
    private void onDiscountShown() {
        discountWindow.setBackgroundStyle(discountFlag);
        discountWindow.setDiscountValue(getDiscountValue());
        long endTimeStamp = System.currentTimeMillis() + 1 * 60 * 60 * 1000;
        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", endTimeStamp);
        discountWindow.startCountdown(endTimeStamp);
        VipPromotionManager.getInstance().setEnabled(true);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 21);

        // 记录单独展示窗口时间
        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * Same setup with the plain background, but it does not record the separate-show time, so a
     * promotion-driven discount does not start the 24-hour gap.
     */
    private void onPromotionShown() {
        discountWindow.setBackgroundStyle(false);
        discountWindow.setDiscountValue(getDiscountValue());
        long endTimeStamp = System.currentTimeMillis() + 1 * 60 * 60 * 1000;
        discountWindow.startCountdown(endTimeStamp);

        VipPromotionManager.getInstance().setEnabled(true);
        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", endTimeStamp);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 21);
    }

    /**
     * True only for non-VIP users with no running countdown whose last separate show is at least
     * 24 hours old or never happened; for example, 23 hours gives false and 25 hours gives true.
     */
    public boolean shouldShowDiscount() {
        // 用户已是VIP，显示需求
        if (UserCache.getInstance().isVip()) {
            return false;
        }

        // 正在倒计时，显示需求
        if (getDiscountStatus() == 1) {
            return false;
        }

        // 距离上次单独展示折扣小于24小时，显示需求
        long needShowTimeStamp = 24 * 60 * 60 * 1000;
        long timeStamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
        if (-1 != timeStamp && System.currentTimeMillis() - timeStamp < needShowTimeStamp) {
            return false;
        }

        return true;
    }

    public boolean shouldShowPromotion() {
        // VIP用户不显示（isFeatureEnabled 时除外）
        if (UserCache.getInstance().isVip() && !BaseApplication.getInstance().isFeatureEnabled()) {
            return false;
        }

        // 记录推广展示时间及次数计算间隔，前5次1天/次，第6次后3天/次
        int times = PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        long timeStamp = PreferenceUtils.getLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        if (-1 == timeStamp) {
            return true;
        }

        if (times < 6) {
            long needShowTimeStamp = 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() - timeStamp < needShowTimeStamp) {
               return false;
            }

            return true;
        } else {
            long needShowTimeStamp = 3 * 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() - timeStamp < needShowTimeStamp) {
                return false;
            }

            return true;
        }
    }

    /**
     * Shares the separate-show timestamp with the discount window, so either window blocks the
     * other for 24 hours.
     */
    public void showTrialWindow(FragmentActivity activity) {
        if (UserCache.getInstance().isVip()) {
            return;
        }

        long timeStamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
        if (-1 != timeStamp && System.currentTimeMillis() - timeStamp < 24 * 60 * 60 * 1000) {
            return;
        }

        if (trialWindow == null) {
            trialWindow = new Vip3DayTrialWindow();
        } else if (trialWindow.getDialog() != null && trialWindow.getDialog().isShowing()){
            trialWindow.dismissAllowingStateLoss();
        }

        pendingShow = false;
        trialWindow.setActivity(activity);
        trialWindow.showWindow("");

        PreferenceUtils.putLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", System.currentTimeMillis());
    }

    public void showDiscountWindow(FragmentActivity activity) {
        if (!shouldShowDiscount()) {
            return;
        }

        if (discountWindow == null) {
            discountWindow = new VipDiscountWindow();
        } else if (discountWindow.getDialog() != null && discountWindow.getDialog().isShowing()){
            discountWindow.dismissAllowingStateLoss();
        }

        pendingShow = false;
        discountWindow.setActivity(activity);
        discountWindow.showWindow("");
        // new Handler() binds to the calling thread's Looper, so this must be called from the main
        // thread.
        new Handler().postDelayed(this::onDiscountShown, 100);
    }

    /**
     * The very first call only stores 0 and returns. The next call then sees a timestamp far more
     * than an hour old and opens the VIP page, and later calls open it at most once an hour.
     */
    public void showActivityPage(Activity activity) {
        // 用户已是VIP，显示需求
        if (UserCache.getInstance().isVip()) {
            return;
        }

        // 距离上次显示小于1小时，显示需求
        long timeStamp = PreferenceUtils.getLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", -1);
        if (-1 == timeStamp) {
            PreferenceUtils.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", 0);
            return;
        }

        long needShowTimeStamp = 60 * 60 * 1000;
        if (System.currentTimeMillis() - timeStamp < needShowTimeStamp) {
            return;
        }
        NavigationUtils.openVipDefault(activity, "vippage_main_page_check");
        PreferenceUtils.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * Empty until fetchDiscount saves a non-empty value.
     */
    public String getDiscountValue() {
        return PreferenceUtils.getString("PREF_VIP_DISCOUNT_VALUE", "");
    }

    /**
     * 按推广展示次数轮换：1 显示推广弹窗，其他显示折扣窗口
     */
    public int getPromotionInterval() {
        // For example, 3 earlier shows give 3 % 2 = 1, which is cycle value 2, the discount
        // window.
        int times = PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        return promotionCycle[times % promotionCycle.length];
    }

    /**
     * 获取套餐折扣并保存，只请求一次
     */
    public void fetchDiscount() {
        if (comboRequested) {
            return;
        }

        // Saves the first combo with a non-empty discount; the flag below is set as soon as the
        // request is issued, not when it succeeds.
        ApiManager.getInstance().getVipComboList(0, 1).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onError(Throwable e) {
               super.onError(e);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (response == null) {
                    return;
                }

                if (!response.isSucceed()) {
                    return;
                }

                List<VipComboContent> vipComboContents = response.getResultList().getList();
                if (vipComboContents == null || vipComboContents.isEmpty()) {
                    return;
                }

                for (VipComboContent vipComboContent : vipComboContents) {
                    if (!TextUtils.isEmpty(vipComboContent.discount)) {
                        saveDiscountValue(vipComboContent.discount);
                        break;
                    }
                }
            }
        });
        comboRequested = true;
    }

    /**
     * 0：无倒计时中的特价活动
     * 1：特价活动倒计时中
     */
    public int getDiscountStatus() {
        // With the feature enabled, the countdown is never considered running.
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            return 0;
        }

        long endTimeStamp = PreferenceUtils.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
        // A 2000 ms margin treats a nearly finished countdown as over: 1.5 seconds left returns 0.
        return endTimeStamp > System.currentTimeMillis() + 2000 ? 1 : 0;
    }

    /**
     * 保存折扣值，空值不保存
     */
    public void saveDiscountValue(String discount) {
        if (!TextUtils.isEmpty(discount)) {
            PreferenceUtils.putString("PREF_VIP_DISCOUNT_VALUE", discount);
        }
    }

    /**
     * Requires the unlock prompt to be enabled and a FragmentActivity, taken from the context or
     * else the top activity; without one, nothing is shown.
     */
    public void showVipEntry(Context context, View view) {
        if (!AppConfigManager.getInstance().isVipUnlockPromptEnabled()) {
            return;
        }

        FragmentActivity activity;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            Activity topActivity = BaseApplication.getInstance().getTopActivity();
            if (topActivity instanceof FragmentActivity) {
                activity = (FragmentActivity) topActivity;
            } else {
                activity = null;
            }
        }

        if (activity == null) {
            return;
        }

        if (BaseApplication.getInstance().isFeatureEnabled()) {
            showTrialWindow(activity);
        } else {
            // 有特价窗口倒计时中，不重复显示
            if (getDiscountStatus() != 1) {
                showDiscountWindow(activity);
            }
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * With the feature enabled, the overseas dialog is shown and vipSource, typePageValue and
     * elementValue are not used; otherwise VipDialog receives them.
     */
    public void showVipDialog(FragmentActivity activity, int vipSource, String typePageValue, String elementValue) {
        if (activity == null) {
            return;
        }

        if (BaseApplication.getInstance().isFeatureEnabled()) {
            if (overseasDialog == null) {
                overseasDialog = new VipOverseasDialog();
            } else if (overseasDialog.getDialog() != null && overseasDialog.getDialog().isShowing()) {
                overseasDialog.dismissAllowingStateLoss();
            }

            overseasDialog.setActivity(activity);
            overseasDialog.showDialog("");
        } else {
            if (vipDialog == null) {
                vipDialog = new VipDialog();
            } else if (vipDialog.getDialog() != null && vipDialog.getDialog().isShowing()){
                vipDialog.dismissAllowingStateLoss();
            }

            vipDialog.setActivity(activity);
            vipDialog.setComboType(vipSource);
            vipDialog.setSourceInfo(typePageValue, elementValue);
            vipDialog.showVipDialog("");
        }
    }

    /**
     * Shown only when the feature is enabled.
     */
    public void showExpendOverseasDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        if (!BaseApplication.getInstance().isFeatureEnabled()) {
            return;
        }

        if (expendOverseasDialog == null) {
            expendOverseasDialog = new VipExpendOverseasDialog();
        } else if (expendOverseasDialog.getDialog() != null && expendOverseasDialog.getDialog().isShowing()){
            expendOverseasDialog.dismissAllowingStateLoss();
        }

        expendOverseasDialog.setActivity(activity);
        expendOverseasDialog.showDialog("");
    }

    public void showPromotion(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // The trial path returns before the show counter, so trial shows do not advance the
        // popup/discount rotation.
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            showTrialWindow(activity);
            return;
        }

        if (popup != null && popup.isShowing()) {
            return;
        }

        if (discountWindow != null && discountWindow.getDialog() != null && discountWindow.getDialog().isShowing()) {
            return;
        }

        // Drops the old references so a fresh popup or window is built for this show.
        popup = null;
        discountWindow = null;

        if (1 == getPromotionInterval()) {
            popup = new PromotionPopup(activity);
            // 需要判空Window和DecorView
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                popup.show(activity.getWindow().getDecorView());
            }

        } else {
            pendingShow = false;
            discountWindow = new VipDiscountWindow();
            discountWindow.setActivity(activity);
            discountWindow.showWindow("");
            new Handler().postDelayed(this::onPromotionShown, 100);
        }

        // The counter and timestamp advance whether or not popup.show actually ran, and they feed
        // both shouldShowPromotion and getPromotionInterval.
        int times = PreferenceUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        PreferenceUtils.putInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", times + 1);
        PreferenceUtils.putLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
    }

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    public boolean isGuidePending() { return pendingShow; }

    /**
     * Marking the guide as shown clears pendingShow, and false sets it again.
     */
    public void setGuideShown(boolean shown) { pendingShow = !shown; }
}
