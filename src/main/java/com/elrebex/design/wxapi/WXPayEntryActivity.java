/*
 * Receives the WeChat payment result and, on success, reads order details packed as JSON in the
 * response's extData. It reports them to statistics and the application, may open the team page,
 * refreshes the cached user and broadcasts numbered events. Failure and cancellation only show a
 * toast. Each override calls the superclass first, so its own handling is kept.
 */
package com.elrebex.design.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.editor.BroadcastEventDispatcher;

public class WXPayEntryActivity extends WXCallbackActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);

        // Only pay responses are handled here; responses of any other type get only the superclass
        // handling.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case 0:
                    // These defaults stand when extData is empty or not JSON. With parsed JSON, a
                    // missing key gives "" for strings and 0 for numbers, so productId stays -1
                    // only when nothing was parsed.
                    String source = "";
                    String payPrice = "";
                    long productId = -1;
                    int enterpriseCombo = 0;
                    // The cast relies on the pay command type checked above.
                    PayResp payResp = ((PayResp) baseResp);
                    if (!TextUtils.isEmpty(payResp.extData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(payResp.extData);
                            source = jsonObject.optString("paysource");
                            payPrice = jsonObject.optString("payprice");
                            enterpriseCombo = jsonObject.optInt("enterprisecombo");
                            productId = jsonObject.optLong("productId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reporting needs both source and price to be present.
                        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(payPrice)) {
                            // 上报付款页面关注度
                            StatisticsUtils.reportPaymentPage(source, payPrice);
                            // 上报完成任务进度
                            try {
                                // The price is parsed as whole units and scaled by 100, so "30"
                                // becomes 3000. A decimal such as "29.9" throws, which skips both
                                // calls, while the after-install report below still runs.
                                int temp = Integer.parseInt(payPrice);
                                BaseApplication.getInstance().onTaskProgress(temp * 100);
                                BaseApplication.getInstance().reportPurchase(temp * 100, String.valueOf(productId));
                            } catch (Exception e) {

                            }
                            // 上报安装后付费
                            StatisticsUtils.reportPaymentAfterInstall(payPrice);
                        }

                        // Combo values 1 and 2 open the team page with that value as vipState,
                        // e.g. "?vipState=2". Other values, including the default 0, open nothing.
                        if (1 == enterpriseCombo || 2 == enterpriseCombo) {
                            String url = UrlUtils.getTeamMainUrl() + "?vipState=" + enterpriseCombo;
                            // Starts the page from the top activity when one exists, otherwise
                            // from the application context.
                            Activity topActivity = BaseApplication.getInstance().getTopActivity();
                            if (null != topActivity) {
                                WebViewActivity.startWithOptions(topActivity, "", url,
                                        false, true, "", "");
                            } else {
                                WebViewActivity.startWithOptions(BaseApplication.getInstance(), "", url,
                                        false, true, "", "");
                            }
                        }
                    }

                    // 更新用户信息
                    UserCache.getInstance().updateUserInfo();

                    // 发送支付成功后的事件
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 14);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 17);

                    // 以下支付来源不发送此事件
                    if (!TextUtils.equals("vippage_unlock_h5_rights_dlg", source)
                            && !TextUtils.equals("direct_unlock_h5_rights", source)
                            && !TextUtils.equals("vippage_ai_avatar_payment", source)
                            && !TextUtils.equals("direct_buy_ai_avatar", source)) {
                        // An empty source, as when extData is missing, is not in the excluded
                        // list, so this event is still sent.
                        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 23);
                    }

                    // Only the success branch calls finish here.
                    WXPayEntryActivity.this.finish();
                    break;
                case -1:
                    ToastUtils.showToastWithAppContext("支付失败");
                    break;
                case -2:
                    ToastUtils.showToastWithAppContext("用户取消");
                    break;
                // Any other error code gets the same failure toast as -1.
                default:
                    ToastUtils.showToastWithAppContext("支付失败");
                    break;
            }
        }
    }
}
