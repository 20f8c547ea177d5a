/*
 * Lets the user pick WeChat Pay or Alipay for one product passed in through the launch intent,
 * then starts that payment. launch puts the product id, name, price, type, coupon code and launch
 * source into extras; initView reads them back, shows the name and price and preselects WeChat.
 * Pressing pay asks the server for an order of the selected kind, and the shared callback tells
 * the two orders apart by the stored call. A WeChat order becomes a PayReq for the WeChat SDK,
 * while an Alipay order yields a payInfo string for PayTask. After a successful Alipay payment the
 * activity may open a team page, then finishes, refreshes the user and posts two events.
 */
package com.dalnevel.poster.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alipay.sdk.app.PayTask
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.g.ApiClient
import com.dalnevel.poster.g.RequestHelper
import com.dalnevel.poster.k.EventBus
import com.dalnevel.poster.l.AnalyticsUtil
import com.dalnevel.poster.l.ToastUtils
import com.dalnevel.poster.l.UrlConfig
import com.dalnevel.poster.model.PayResult
import com.dalnevel.poster.response.WxPrePayResponse
import com.dalnevel.poster.user.UmengSdk
import com.dalnevel.poster.user.UserCache
import com.google.gson.internal.LinkedTreeMap
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.umcrash.UMCrash

import kotlinx.android.synthetic.main.activity_payment_method.*

import retrofit2.Call
import retrofit2.Response

class PaymentMethodActivity :
    BaseFragmentActivity(),
    RequestHelper.ApiCallback,
    View.OnClickListener {

    /**
     * 1 is WeChat and 2 is Alipay; it stays 0 only until initView preselects WeChat.
     */
    private var payType = 0
    private var productId = 0L
    private var price: String? = null
    private var productName: String? = null
    private var wxOrderCall: Call<*>? = null
    private var aliOrderCall: Call<*>? = null
    /**
     * Read with a default of 1 in initView, so the non-null assertions in the order requests hold
     * once the view is set up.
     */
    private var productType: Int? = null
    private var couponCode: String? = ""
    private var launchSource: String? = ""

    private fun startAlipay(info: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on the application executor rather
        // than the UI thread.
        DesignApplication.getExecutor().execute(object : Runnable {
            override fun run() {
                try {
                    val alipay = PayTask(this@PaymentMethodActivity)
                    val payResult = alipay.payV2(info, true)
                    val result = PayResult(payResult)
                    val resultInfo: String = result.result
                    val resultStatus: String = result.resultStatus

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AnalyticsUtil.trackPayment(launchSource, price)
                        // For the two product ids mapped by resolvePayType a team page opens with
                        // the type as vipState, e.g. type 1 gives getTeamUrl() + "?vipState=1";
                        // other products just close. Any other status leaves the screen open with
                        // no message.
                        val type = resolvePayType()
                        if (1 == type || 2 == type) {
                            var urlString = UrlConfig.getTeamUrl() + "?vipState=" + type
                            WebViewActivity.startWithOptions(this@PaymentMethodActivity, "", urlString, false, true, "", "")
                        }
                        finish()
                        UserCache.getInstance().updateUserInfo()
                        EventBus.getDefault().post(Intent(), 14)
                        EventBus.getDefault().post(Intent(), 17)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    UMCrash.generateCustomLog(e, "支付宝支付时的崩溃")
                }
            }
        })
    }

    private fun requestAliOrder() {
        val apiClient = ApiClient.getInstance()
        val apiServices = apiClient.needLoginService
        aliOrderCall = apiServices.createAliOrder(productId, productType!!, 1, couponCode, launchSource)
        RequestHelper.execute(aliOrderCall, this, true)
    }

    // Combo type sent with the order: 1 or 2 for these two product ids, 0 otherwise
    private fun resolvePayType(): Int {
        // The result is used as vipState in the team URL and as enterprisecombo in the WeChat
        // extData.
        var result = 0
        if (4024599196270657L == productId) {
            result = 1
        } else if (4024599196270658L == productId) {
            result = 2
        }
        return result
    }

    private fun showProductInfo() {
        tv_material_name.text = productName
        // The local shadows the field and only adds the yuan suffix for display, e.g. "30" shows
        // as "30元".
        var price = price + "元"
        tv_price.text = price
    }

    private fun startWxPay(responseData: WxPrePayResponse) {
        // The app is registered with the WeChat app ID before sendReq; the prepay fields come from
        // the server's response, with the timestamp turned into a string.
        val api = WXAPIFactory.createWXAPI(this, UmengSdk.getWechatAppID())
        val appId = UmengSdk.getWechatAppID()
        api.registerApp(appId)
        val payRequest = PayReq()
        payRequest.appId = responseData.appid
        payRequest.nonceStr = responseData.noncestr
        payRequest.timeStamp = responseData.timestamp.toString()
        payRequest.packageValue = responseData.mPackage
        payRequest.sign = responseData.sign
        payRequest.prepayId = responseData.prepayid
        payRequest.partnerId = responseData.partnerid
        val type = resolvePayType()
        // extData is attached only when price and source are present; with source "banner", price
        // "30" and type 0 it reads {"paysource": "banner", "payprice": "30", "enterprisecombo":
        // 0}.
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(launchSource)) {
            var format = String.format("{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d}", launchSource, price, type)
            payRequest.extData = format
        }

        api.sendReq(payRequest)
    }

    private fun requestWxOrder() {
        val apiClient = ApiClient.getInstance()
        val apiServices = apiClient.needLoginService
        wxOrderCall = apiServices.createWxOrder(productId, productType!!, 1, couponCode, launchSource)
        RequestHelper.execute(wxOrderCall, this, true)
    }

    fun initView() {
        setContentView(R.layout.activity_payment_method)
        tv_pay.setOnClickListener(this)
        tv_wx_pay.setOnClickListener(this)
        tv_ali_pay.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        val intent = intent
        // These keys match the companion constants used by launch; a missing product id becomes 0
        // and a missing type becomes 1.
        productId = intent.getLongExtra("productId", 0)
        price = intent.getStringExtra("price")
        productName = intent.getStringExtra("productName")
        productType = intent.getIntExtra("productType", 1)
        couponCode = intent.getStringExtra("couponCode");
        launchSource = intent.getStringExtra("launchSource");
        // An empty or absent source becomes "unknown", so analytics and the WeChat extData always
        // have one.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown"
        }
        showProductInfo()
        selectPayType(1)
    }

    protected fun selectPayType(payType: Int) {
        // Other values are ignored and the current choice stays; the two buttons' selected states
        // always mirror payType.
        if (payType == 1 || payType == 2) {
            this.payType = payType
            tv_ali_pay.setSelected(this.payType == 2)
            tv_wx_pay.setSelected(this.payType == 1)
        }
    }

    override fun onClick(v: View?) {
        // Only the currently selected method requests an order; each press issues a new call and
        // overwrites the stored one.
        if (v == tv_pay) {
            if (payType == 2) {
                requestAliOrder()
            }
            if (payType == 1) {
                requestWxOrder()
            }
        }
        if (v == tv_wx_pay) {
            selectPayType(1)
        }
        if (v == tv_ali_pay) {
            selectPayType(2)
        }
        if (v == iv_back) {
            // Closing from this one source is tracked as a payment with price "0" before
            // finishing.
            if (TextUtils.equals("direct_design_save_pop_buy_singer", launchSource)) {
                AnalyticsUtil.trackPayment(launchSource, "0");
            }
            finish()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun onFailure(requestCall: Call<*>?, throwable: Throwable?, extraData: Any?) {
        // Only a failure of one of the two order calls shows a toast, naming the method.
        val isWxCall = requestCall == wxOrderCall
        if (isWxCall) {
            ToastUtils.show("wx生成订单失败:" + throwable?.message)
            return
        }
        if (requestCall == aliOrderCall) {
            ToastUtils.show("ali生成订单失败:" + throwable?.message)
            return
        }
    }

    override fun onResponse(requestCall: Call<*>?, response: Response<*>?, responseData: Any?, extraData: Any?) {
        if (requestCall == wxOrderCall) {
            startWxPay(responseData as WxPrePayResponse)
            return
        }
        if (requestCall == aliOrderCall) {
            // The Alipay order response is read as a Gson tree map, and its payInfo string is
            // handed to PayTask.
            val map = responseData as LinkedTreeMap<*, *>
            val info = map.get("payInfo") as String
            startAlipay(info)
        }
    }

    override fun getStatusBarColor(): Int = 0xffffffff.toInt()

    override fun isStatusBarTintEnabled(): Boolean = true

    companion object {
        private const val PRODUCT_ID = "productId"
        private const val PRODUCT_NAME = "productName"
        private const val PRICE = "price"
        private const val PRODUCT_TYPE = "productType";
        private const val COUPON_CODE = "couponCode";
        private const val LAUNCH_SOURCE = "launchSource";

        @JvmStatic
        fun launch(context: Context, productName: String, price: String, productId: Long,productType:Int,couponCode:String,launchSource:String?) {
            val intent = Intent(context, PaymentMethodActivity::class.java)
            intent.putExtra(PRODUCT_ID, productId)
            intent.putExtra(PRODUCT_NAME, productName)
            intent.putExtra(PRICE, price)
            intent.putExtra(PRODUCT_TYPE,productType)
            intent.putExtra(COUPON_CODE,couponCode)
            intent.putExtra(LAUNCH_SOURCE,launchSource)
            context.startActivity(intent)
        }
    }
}
