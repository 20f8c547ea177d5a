/*
 * Reports analytics events through BaseApplication.trackEvent, with the event ids and parameter
 * keys held in public static String fields. Each report method builds a fresh String map, puts one
 * or two values under these keys, and sends it with an event id. Some events send null parameters
 * instead. Payment reporting chooses the event either from the time since first open or from a
 * source string matched against a fixed list. The on-named methods at the end only forward to
 * report methods.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

import app.BaseApplication;
import com.elrebex.base.user.UserCache;

import java.util.HashMap;

public class StatisticsUtils {
    /**
     * These fields are public and not final, so any code can reassign an id and change what every
     * later report sends.
     */
    public static String loginFailed = "login_failed";
    public static String clickToolboxContent = "click_toolbox_content";
    public static String applyBusinessInfoFirst = "apply_businessinfo_from_pop_first";
    public static String paymentAmount = "payment_amount";
    public static String failInfo = "fail_info";
    public static String toolType = "tool_type";
    public static String purpose = "purpose";
    public static String isVipUser = "is_vip_user";
    public static String businessInfoApplyStatus = "businessinfo_apply_status";
    public static String appInstallFirst = "app_install_first";
    public static String paymentUnknown = "payment_unknow";
    public static String paymentVipEditTitleBar = "payment_vippage_edit_title_bar";
    public static String paymentVipEditBottomBar = "payment_vippage_edit_bottom_bar";
    public static String paymentVipMinePage = "payment_vippage_mine_page";
    public static String paymentVipDetailRemoveWmk = "payment_vippage_design_detail_pop_removewmk";
    public static String paymentVipDetailResize = "payment_vippage_design_detail_pop_resize";
    public static String paymentVipDesignSaveHd = "payment_vippage_design_save_pop_hd";
    public static String paymentVipCloudLimit = "payment_vippage_design_cloud_limit_pop";
    public static String paymentVipOpen = "payment_vippage_vip_open_pop";
    public static String paymentVipDiscount = "payment_vippage_vip_discount_pop";
    public static String paymentVipTeam = "payment_vippage_team";
    public static String paymentVipHomeCountdown = "payment_vippage_home_discount_countdown_tip";
    public static String paymentVipSavePopHd = "payment_vippage_save_pop_hd";
    public static String paymentVipCopyElement = "payment_vippage_copy_element_to_other";
    public static String paymentVipGuide = "payment_vippage_guide";
    public static String paymentVipUnlockH5Dialog = "payment_vippage_unlock_h5_rights_dlg";
    public static String paymentVipAiAvatar = "payment_vippage_ai_avatar_pay";
    public static String paymentDirectBuySinger = "payment_direct_design_save_pop_buy_singer";
    public static String paymentDirectUnlockH5 = "payment_direct_unlock_h5_rights";
    public static String paymentDirectAiAvatar = "payment_direct_buy_ai_avatar";
    public static String paymentIn24Hour = "payment_in_24hour";
    /**
     * trackEvent receives these string values, not the field names, e.g.
     * "payment_between_24hour-72hour" for this field.
     */
    public static String paymentBetween24And72Hour = "payment_between_24hour-72hour";
    public static String saveDesignStart = "save_design_start";
    public static String saveDesignFailed = "save_design_failed";
    public static String loginStart = "login_start";

    /**
     * 上报安装应用后72小时支付
     */
    public static void reportPaymentAfterInstall(String price) {
        long firstOpenTime = BaseApplication.getInstance().getFirstOpenTime();
        // A first-open time of -1 stops here, so no payment event is sent.
        if (-1 == firstOpenTime) {
            //数据异常，不处理
            return;
        }

        long duration = System.currentTimeMillis() - firstOpenTime;
        String eventId = null;
        // 24 * 3600 * 1000 is 86,400,000 ms and three times that is 259,200,000, both within int
        // range. A payment 30 hours after first open (108,000,000 ms) gets the 24–72 hour event.
        // At 72 hours or later eventId stays null and nothing is sent. A negative gap also counts
        // as under 24 hours.
        if (duration < 24 * 3600 * 1000) {
            eventId = paymentIn24Hour;
        } else if (duration < 24 * 3600 * 1000 * 3) {
            eventId = paymentBetween24And72Hour;
        }

        if (!TextUtils.isEmpty(eventId)) {
            HashMap<String, String> params = new HashMap<>();
            try {
                // HashMap accepts a null price, which is stored as a null value.
                params.put(paymentAmount, price);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().trackEvent(eventId, params);
        }
    }

    public static void reportBusinessInfoApply(String status) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(businessInfoApplyStatus, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication.getInstance().trackEvent(applyBusinessInfoFirst, params);
    }

    public static void reportToolboxClick(String type) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(toolType, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication.getInstance().trackEvent(clickToolboxContent, params);
    }

    public static void reportLoginFailed(String error) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // The fail info is one string, "UserAgent = …; UserId = …; error = …; timestamp = …",
            // with "unknown error" for a null or empty error and the time in epoch milliseconds.
            // If building it throws, params stays empty and the event is still sent.
            String failInfoStr = "UserAgent = " + AppUtils.getUserAgent() + "; "
                    + "UserId = " + UserCache.getInstance().getUserId() + "; "
                    + "error = " + (TextUtils.isEmpty(error) ? "unknown error" : error) + "; "
                    + "timestamp = " + System.currentTimeMillis();
            params.put(failInfo, failInfoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication.getInstance().trackEvent(loginFailed, params);
    }

    public static void reportPaymentPage(String source, String price) {
        // Each listed source selects its event, while null or any unlisted source keeps
        // paymentUnknown. TextUtils.equals matches exactly, is case-sensitive, and accepts null.
        String eventId = paymentUnknown;
        if (TextUtils.equals("unknown", source)) {
            eventId = paymentUnknown;
        } else if (TextUtils.equals("vippage_edit_title_bar", source)) {
            eventId = paymentVipEditTitleBar;
        } else if (TextUtils.equals("vippage_edit_bottom_bar", source)) {
            eventId = paymentVipEditBottomBar;
        } else if (TextUtils.equals("vippage_mine_page", source)) {
            eventId = paymentVipMinePage;
        } else if (TextUtils.equals("vippage_design_detail_pop_removewmk", source)) {
            eventId = paymentVipDetailRemoveWmk;
        } else if (TextUtils.equals("vippage_design_detail_pop_resize", source)) {
            eventId = paymentVipDetailResize;
        } else if (TextUtils.equals("vippage_design_save_pop_hd", source)) {
            eventId = paymentVipDesignSaveHd;
        } else if (TextUtils.equals("vippage_design_cloud_limit_pop", source)) {
            eventId = paymentVipCloudLimit;
        } else if (TextUtils.equals("vippage_vip_open_pop", source)) {
            eventId = paymentVipOpen;
        } else if (TextUtils.equals("vippage_vip_discount_pop", source)) {
            eventId = paymentVipDiscount;
        } else if (TextUtils.equals("direct_design_save_pop_buy_singer", source)) {
            eventId = paymentDirectBuySinger;
        } else if (TextUtils.equals("vippage_team", source)) {
            eventId = paymentVipTeam;
        } else if (TextUtils.equals("vippage_home_discount_countdown_tip", source)) {
            eventId = paymentVipHomeCountdown;
        } else if (TextUtils.equals("vippage_save_pop_hd", source)) {
            eventId = paymentVipSavePopHd;
        } else if (TextUtils.equals("vippage_copy_element_to_other", source)) {
            eventId = paymentVipCopyElement;
        } else if (TextUtils.equals("vippage_guide", source)) {
            eventId = paymentVipGuide;
        } else if (TextUtils.equals("vippage_unlock_h5_rights_dlg", source)) {
            eventId = paymentVipUnlockH5Dialog;
        } else if (TextUtils.equals("direct_unlock_h5_rights", source)) {
            eventId = paymentDirectUnlockH5;
        } else if (TextUtils.equals("vippage_ai_avatar_payment", source)) {
            // The source "vippage_ai_avatar_payment" maps here, while this field's value ends in
            // "_pay", so a source and its event do not always share a suffix.
            eventId = paymentVipAiAvatar;
        } else if (TextUtils.equals("direct_buy_ai_avatar", source)) {
            eventId = paymentDirectAiAvatar;
        }

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(paymentAmount, price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // eventId starts non-empty and every branch assigns a field, so this only skips the event
        // if one of those public fields has been set empty.
        if (!TextUtils.isEmpty(eventId)) {
            BaseApplication.getInstance().trackEvent(eventId, params);
        }
    }

    public static void reportSaveFailed(String error) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // Same string format as the login-failure report, sent under saveDesignFailed.
            String failInfoStr = "UserAgent = " + AppUtils.getUserAgent() + "; "
                    + "UserId = " + UserCache.getInstance().getUserId() + "; "
                    + "error = " + (TextUtils.isEmpty(error) ? "unknown error" : error) + "; "
                    + "timestamp = " + System.currentTimeMillis();
            params.put(failInfo, failInfoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication.getInstance().trackEvent(saveDesignFailed, params);
    }

    public static void reportDesignStart(int financialPurpose) {
        HashMap<String, String> params = new HashMap<>();
        try {
            // 0 maps to "PURPOSE_DESIGN" and every other value, including negatives, maps to
            // "PURPOSE_PS".
            String purposeStr = financialPurpose == 0 ? "PURPOSE_DESIGN" : "PURPOSE_PS";
            params.put(purpose, purposeStr);

            //上报是否是VIP用户
            UserCache userCache = UserCache.getInstance();
            // VIP state is read when the event is built and sent as the text "true" or "false".
            params.put(isVipUser, userCache.isVip() ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getInstance().trackEvent(saveDesignStart, params);
    }

    public static void reportAppInstall() {
        // Sent with null parameters, as reportLoginStart also is.
        BaseApplication.getInstance().trackEvent(appInstallFirst, null);
    }

    public static void reportLoginStart() {
        BaseApplication.getInstance().trackEvent(loginStart, null);
    }

    /**
     * onEvent reports the business-info apply status, onSave the design-save start, and onError a
     * save failure rather than a login failure.
     */
    public static void onEvent(String status) { reportBusinessInfoApply(status); }

    public static void onSave(int financialPurpose) { reportDesignStart(financialPurpose); }

    public static void onError(String error) { reportSaveFailed(error); }
}
