/*
 * Payment entry points: startAlipayPay parses the extras JSON for reporting fields and runs
 * PayTask through BaseApplication.execute, then on a success status reports the payment, refreshes
 * the user and broadcasts events. startWechatPay fills a PayReq from its arguments and sends it
 * through an IWXAPI registered with the app's configured id.
 */
package app.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.model.PayResult;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.UrlUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umcrash.UMCrash;

import app.BaseApplication;
import app.editor.BroadcastEventDispatcher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {
    public static void startAlipayPay(Activity activity, String orderInfo, String extras) {
        String paySource = "";
        String payPrice = "";
        long productId = -1;
        int enterpriseCombo = 0;
        // Blank or malformed extras keep the defaults; valid JSON missing a key gets optString's
        // empty string or optLong and optInt's 0, so productId is -1 only when extras were blank
        // or unparsable.
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject jsonObject = new JSONObject(extras);
                paySource = jsonObject.optString("paysource");
                payPrice = jsonObject.optString("payprice");
                productId = jsonObject.optLong("productId");
                enterpriseCombo = jsonObject.optInt("enterprisecombo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied into final locals because the lambda can capture only effectively final
        // variables.
        String finalPaySource = paySource;
        String finalPayPrice = payPrice;
        long finalProductId = productId;
        int finalEnterpriseCombo = enterpriseCombo;

        BaseApplication.getInstance().execute(() -> doAlipayPay(activity, orderInfo, finalPaySource, finalPayPrice, finalProductId, finalEnterpriseCombo));
    }

    private static void doAlipayPay(Activity activity, String orderInfo, String paySource, String payPrice, long productId, int enterpriseCombo) {
        try {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            PayResult payResult = new PayResult(result);
            payResult.getResult();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                // 支付成功
                StatisticsUtils.reportPaymentPage(paySource, payPrice);
                try {
                    // The price string is taken as whole units and scaled by 100, e.g. "30" gives
                    // 3000; a decimal like "29.9" or an empty price throws, so progress and amount
                    // reporting are skipped while the rest still runs.
                    int payPriceValue = Integer.parseInt(payPrice) * 100;
                    BaseApplication.getInstance().onTaskProgress(payPriceValue);
                    BaseApplication.getInstance().reportPaymentAmount(payPriceValue, String.valueOf(productId));
                } catch (Exception e) {
                    // 无效付费价格
                }
                StatisticsUtils.reportPaymentAfterInstall(payPrice);
                //处理支付成功后后续操作
                if (1 == enterpriseCombo || 2 == enterpriseCombo) {
                    String teamMainUrl = UrlUtils.getTeamMainUrl() + "?vipState=";
                    WebViewActivity.startWithOptions(activity, "", teamMainUrl + enterpriseCombo, false, true, "", "");
                }
                // 刷新用户信息
                UserCache.getInstance().updateUserInfo();
                // Events 14 and 17 go out on every successful payment; 23 is skipped for the four
                // listed pay sources.
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 14);

                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 17);

                if (!(TextUtils.equals("vippage_unlock_h5_rights_dlg", paySource)
                        || TextUtils.equals("direct_unlock_h5_rights", paySource)
                        || TextUtils.equals("vippage_ai_avatar_payment", paySource)
                        || TextUtils.equals("direct_buy_ai_avatar", paySource))) {
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 23);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the payment flow is printed and sent to UMCrash as a custom log,
            // not rethrown.
            UMCrash.generateCustomLog(e, "支付宝支付时的崩溃");
        }
    }

    public static void startWechatPay(Activity activity, String appid, String noncestr, String timestamp, String pkgage, String sign, String prepayid, String partnerid, String extData) {
        // The API is created and registered with the configured app id, while the request's appId
        // comes from the caller's argument.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, UmengManager.getWechatAppId());
        if (wxapi == null) {
            return;
        }
        wxapi.registerApp(UmengManager.getWechatAppId());
        PayReq payReq = new PayReq();

        payReq.appId = appid;
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.packageValue = pkgage;
        payReq.sign = sign;
        payReq.prepayId = prepayid;
        payReq.partnerId = partnerid;
        // extData is set only when non-empty.
        if (!TextUtils.isEmpty(extData)) {
            payReq.extData = extData;
        }
        wxapi.sendReq(payReq);
    }
}
