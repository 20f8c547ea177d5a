/*
 * Runs a payment screen for one product: it reads the order details from the launch intent, shows
 * name and price, and lets the user pick the wx or ali method before pressing pay. Pressing pay
 * sends a unified-order request for the chosen method through RequestHelper, with this activity as
 * the callback. onResponse routes the reply by comparing the call with the stored wxPrePayCall or
 * aliPayCall. It then hands the prepay data, plus a JSON reporting string, to BaseApplication's
 * wxPay or aliPay. Callers enter through the companion helpers, which can also pass the order as a
 * JSON string built by toJsonString.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.BaseApplication
import app.network.ApiManager
import app.network.RequestHelper
import com.elrebex.base.R
import com.elrebex.base.response.WxPrePayResponse
import com.elrebex.base.util.StatisticsUtils
import com.elrebex.base.util.ToastUtils
import com.elrebex.base.util.UrlUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.Response
import java.util.LinkedHashMap

class PaymentMethodActivity : BaseFragmentActivity(), RequestHelper.RequestCallback, View.OnClickListener {

    /**
     * Filled lazily by getCachedView, keyed by view id; it holds only views that findViewById
     * actually found.
     */
    private var viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var productId: Long = 0
    private var price: String? = null
    private var productName: String? = null
    /**
     * Only selectPayMethod changes this, and only to WECHAT or ALI; initViews selects WECHAT, so
     * it is never 0 by the time a click arrives.
     */
    private var paymentType = 0 //1微信 2支付宝
    /**
     * Both calls are kept so that onResponse and onFailure can tell which request a callback
     * belongs to, by reference identity.
     */
    private var wxPrePayCall: Call<*>? = null
    private var aliPayCall: Call<*>? = null // 支付宝服务
    /**
     * Nullable, but initViews always sets it (default 1), so the !! in the order requests holds
     * after onCreate.
     */
    private var productType: Int? = null
    private var isDiscount = 0
    private var buyNum = 1
    private var couponCode: String? = ""
    private var launchSource: String? = ""
    private var extraData: String? = ""

    private fun showProductInfo() {
        val tvMaterialName = getCachedView(R.id.tv_material_name) as TextView
        tvMaterialName.text = productName
        val tvPrice = getCachedView(R.id.tv_price) as TextView
        tvPrice.text = "$price\u5143"
    }

    private fun startWxPay(wxPrePayResponse: WxPrePayResponse) {
        val productTypeCode = productTypeCode
        var dotExternal = ""
        // launchSource is never empty after initViews, so in practice only an empty price leaves
        // dotExternal as "". Example: source "unknown", price "9.9", code 0, id 5 gives
        // {"paysource": "unknown", "payprice": "9.9", "enterprisecombo": 0, "productId": 5}.
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(launchSource)) {
            dotExternal = String.format(
                    "{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
                    launchSource, price, productTypeCode, productId)
        }
        // The prepay fields are passed through unchanged, except the timestamp, which is turned
        // into a string.
        BaseApplication.getInstance().wxPay(this, wxPrePayResponse.getAppid(), wxPrePayResponse.getNoncestr(), wxPrePayResponse.getTimestamp().toString(), wxPrePayResponse.getmPackage(), wxPrePayResponse.getSign(), wxPrePayResponse.getPrepayid(), wxPrePayResponse.getPartnerid(), dotExternal)
    }

    private fun requestWxOrder() {
        //launchSource为"vippage_team"时是多人拼团
        //packageGrouponId团拼活动的Id
        var packageGrouponId: Long = -1
        if (launchSource == "vippage_team") {
            if (!TextUtils.isEmpty(extraData)) {
                // extraData must then hold a decimal long, because toLong parses it directly with
                // no fallback.
                packageGrouponId = extraData!!.toLong()
            }
        }
        // The call is stored before it is enqueued, so that the identity check in onResponse can
        // match it.
        wxPrePayCall = ApiManager.getInstance().getApiService()
            .wxUnifiedOrder(
                productId,
                productType!!,
                buyNum,
                couponCode,
                launchSource,
                isDiscount,
                packageGrouponId
            )
        RequestHelper.requestWithDialog(wxPrePayCall, this, true)
    }

    private fun payWithAlipay(resultString: String) {
        val productTypeCode = productTypeCode
        // Unlike the wx path, this JSON is always built; a null price is formatted by %s as the
        // text null.
        val dotExternal = String.format(
                "{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
                launchSource, price, productTypeCode, productId)
        BaseApplication.getInstance().aliPay(this, resultString, dotExternal)
    }

    private fun requestAliOrder() {
        //launchSource为"vippage_team"时是多人拼团
        //packageGrouponId团拼活动的Id
        var packageGrouponId: Long = -1
        if (launchSource == "vippage_team") {
            if (!TextUtils.isEmpty(extraData)) packageGrouponId = extraData!!.toLong()
        }
        aliPayCall = ApiManager.getInstance().getApiService()
            .aliUnifiedOrder(
                productId,
                productType!!,
                buyNum,
                couponCode,
                launchSource,
                isDiscount,
                packageGrouponId
            )
        RequestHelper.requestWithDialog(aliPayCall, this, true)
    }

    override fun getStatusBarColor(): Int {
        return -1
    }

    override fun useStatusBarColor(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    fun initViews() {
        // The layout must be set before any getCachedView call; otherwise findViewById finds
        // nothing, nothing is cached, and the casts below fail.
        setContentView(R.layout.activity_payment_method)
        (getCachedView(R.id.tv_pay) as TextView).setOnClickListener(this)
        (getCachedView(R.id.tv_wx_pay) as TextView).setOnClickListener(this)
        (getCachedView(R.id.tv_ali_pay) as TextView).setOnClickListener(this)
        (getCachedView(R.id.iv_back) as ImageView).setOnClickListener(this)
        val intent = intent
        // Missing extras fall back to 0 for productId, 1 for productType and buyNum, and 0 for
        // isDiscount; the string extras fall back to null.
        productId = intent.getLongExtra("productId", 0)
        price = intent.getStringExtra("price")
        productName = intent.getStringExtra("productName")
        productType = intent.getIntExtra("productType", 1)
        buyNum = intent.getIntExtra("buyNum", 1)
        isDiscount = intent.getIntExtra("isDiscount", 0)
        couponCode = intent.getStringExtra("couponCode")
        launchSource = intent.getStringExtra("launchSource")
        // An empty or missing source becomes "unknown", so the reporting JSON and the order
        // request never carry an empty source.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown"
        }
        //mExtraData字段是多人拼团传的团拼活动的Id
        extraData = intent.getStringExtra("extraData")
        showProductInfo()
        selectPayMethod(WECHAT)
    }

    protected fun selectPayMethod(paymentType: Int) {
        // Any other value is ignored, and both the field and the selection state of the two method
        // buttons are left as they were.
        if (paymentType == WECHAT || paymentType == ALI) {
            this.paymentType = paymentType
            (getCachedView(R.id.tv_ali_pay) as TextView).isSelected = this.paymentType == ALI
            (getCachedView(R.id.tv_wx_pay) as TextView).isSelected = this.paymentType == WECHAT
        }
    }

    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        // A missing view is not cached as null, so each later call looks it up again.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }
        return view
    }

    override fun onClick(view: View?) {
        // Each branch compares against the cached instance. The pay button starts at most one
        // order, because paymentType holds a single value.
        if (view == getCachedView(R.id.tv_pay)) {
            if (paymentType == ALI) { // 支付宝支付
                requestAliOrder()
            }
            if (paymentType == WECHAT) { //微信支付
                requestWxOrder()
            }
        }
        if (view == getCachedView(R.id.tv_wx_pay)) { // 微信支付
            selectPayMethod(WECHAT)
        }
        if (view == getCachedView(R.id.tv_ali_pay)) { // 支付宝支付
            selectPayMethod(ALI)
        }
        if (view == getCachedView(R.id.iv_back)) {
            // The statistics report with "0" is sent only for this one launch source; back always
            // finishes.
            if (TextUtils.equals("direct_design_save_pop_buy_singer", launchSource)) {
                StatisticsUtils.reportPaymentPage(launchSource, "0")
            }
            finish()
        }
    }

    override fun onFailure(call: Call<*>?, t: Throwable?, userData: Any?) {
        // A callback for a call that is neither stored request is ignored; a null throwable shows
        // the text null in the toast.
        if (call === wxPrePayCall) {
            ToastUtils.showToastWithAppContext("wx生成订单失败:" + t?.message)
        } else if (call === aliPayCall) {
            ToastUtils.showToastWithAppContext("ali生成订单失败:" + t?.message)
        }
    }

    override fun onResponse(call: Call<*>?, originResponse: Response<*>?, response: Any?, userData: Any?) {
        if (call === wxPrePayCall) {
            startWxPay(response as WxPrePayResponse)
        } else if (call === aliPayCall) {
            // The ali reply is read as the Gson map that RequestHelper delivers; its "payInfo"
            // entry must be a string or the cast throws.
            val map = response as LinkedTreeMap<*, *>
            val resultString = map["payInfo"] as String
            payWithAlipay(resultString)
        }
    }

    /**
     * Maps exactly two product ids to the reported enterprisecombo values; for example, id
     * 4024599196270658 gives 2, and every other id gives 0.
     */
    private val productTypeCode: Int
        get() {
            var productTypeCode = 0 // 上报的enterprisecombo值
            if (4024599196270703L == productId) {
                productTypeCode = 1
            } else if (4024599196270658L == productId) { //企业组合的productId
                productTypeCode = 2
            }
            return productTypeCode
        }

    override fun onEventResult(requestCode: Int, data: Intent?) {
        // Only request code 17 is acted on: the screen reports RESULT_OK to its caller and closes,
        // and other codes are ignored.
        if (17 == requestCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    companion object {
        private const val WECHAT = 1
        private const val ALI = 2

        @JvmStatic
        fun startFromJson(context: Context, json: String) {
            // Every key written by toJsonString must be present; a missing key returns null, and
            // the accessor call on it then throws.
            val jsonElement = JsonParser().parse(json)
            val jsonObject = jsonElement.asJsonObject
            val price = jsonObject["price"].asString
            val productName = jsonObject["name"].asString
            val productId = jsonObject["id"].asLong
            val buyNum = jsonObject["buyNum"].asInt
            val isDiscount = jsonObject["isDiscount"].asInt
            val productType = jsonObject["productType"].asInt
            val couponCode = jsonObject["mCouponCode"].asString
            val launchSource = jsonObject["mLaunchSource"].asString
            val extraData = jsonObject["mExtraData"].asString
            // extraData is "" when toJsonString had nothing, and start then leaves the extra out.
            start(context, productName, price, productId, productType, buyNum, isDiscount, couponCode, launchSource, extraData)
        }

        @JvmStatic
        fun start(context: Context, productName: String, price: String, productId: Long, productType: Int, buyNum: Int, isDiscount: Int, couponCode: String, launchSource: String?, extraData: String?) {
            // The match is exact text, so "0" skips payment and opens the privilege web page,
            // while "0.00" still opens this screen.
            if (price == "0") {
                WebViewActivity.start(context, context.getString(R.string.get_vip_privilege_prompt), UrlUtils.getShareUrl())
                return
            }
            val intent = Intent(context, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            // The extra is written only when non-empty, so initViews reads null rather than "".
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int, productName: String, price: String, productId: Long, productType: Int, buyNum: Int, isDiscount: Int, couponCode: String, launchSource: String?, extraData: String?) {
            // Same free-price shortcut as start; the caller's requestCode is not used on that path
            // and no result is returned for it.
            if (price == "0") {
                WebViewActivity.start(activity, activity.getString(R.string.get_vip_privilege_prompt), UrlUtils.getShareUrl())
                return
            }
            val intent = Intent(activity, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            // The result comes back to the caller only through onEventResult finishing with
            // RESULT_OK.
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun toJsonString(productName: String, price: String, productId: Long, productType: Int, buyNum: Int, isDiscount: Int, couponCode: String, launchSource: String?, extraData: String?): String {
            val jsonObject = JsonObject()
            // Empty or null values are stored as "", so startFromJson can always call asString on
            // these keys.
            jsonObject.addProperty("price", if (TextUtils.isEmpty(price)) "" else price)
            jsonObject.addProperty("name", if (TextUtils.isEmpty(productName)) "" else productName)
            jsonObject.addProperty("id", productId)
            jsonObject.addProperty("productType", productType)
            jsonObject.addProperty("buyNum", buyNum)
            jsonObject.addProperty("isDiscount", isDiscount)
            jsonObject.addProperty("mCouponCode", if (TextUtils.isEmpty(couponCode)) "" else couponCode)
            jsonObject.addProperty("mLaunchSource", if (TextUtils.isEmpty(launchSource)) "" else launchSource)
            jsonObject.addProperty("mExtraData", if (TextUtils.isEmpty(extraData)) "" else extraData)
            return jsonObject.toString()
        }
    }
}
