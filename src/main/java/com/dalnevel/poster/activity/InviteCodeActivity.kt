/*
 * Shows the signed-in user's own invite code and lets them bind a friend's code. On start it
 * checks the bind status. It then takes the user's code from a per-user preference, or loads it
 * from the server if none is cached. Tapping the code row either creates a code or copies it and
 * opens the invite web page. The three request calls kept in fields let the shared onResponse and
 * onFailure callbacks tell the load, create and bind results apart, and inviteCode decides which
 * action the row performs.
 */
package com.dalnevel.poster.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View

import com.dalnevel.poster.R
import com.dalnevel.poster.g.ApiClient
import com.dalnevel.poster.g.RequestHelper
import com.dalnevel.poster.l.ActivityUtil
import com.dalnevel.poster.l.ClipboardParser
import com.dalnevel.poster.l.DensityUtils
import com.dalnevel.poster.l.PrefUtils
import com.dalnevel.poster.l.ToastUtils
import com.dalnevel.poster.l.UrlConfig
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.InviteCodeResponse
import com.dalnevel.poster.response.InviteStatusResponse
import com.dalnevel.poster.user.UserCache

import kotlinx.android.synthetic.main.activity_invite_code.*

import retrofit2.Call
import retrofit2.Response

class InviteCodeActivity : BaseFragmentActivity(), RequestHelper.ApiCallback, View.OnClickListener {
    /**
     * Each request call is kept so the shared callbacks can match the returned call by equality
     * and know which request finished.
     */
    private var inviteCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var createCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var bindCall: Call<BaseResponse<Any>>? = null

    private fun copyToClipboard(text: String?) {
        // Null text does nothing; otherwise the text goes on the system clipboard as plain text
        // and a success toast appears.
        if (text != null) {
            //获取剪贴板管理器：
            val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", text)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            ToastUtils.show("复制成功")
        }
    }

    private fun createInviteCode() {
        val apiClient = ApiClient.getInstance()
        createCodeCall = apiClient.needLoginService.createInviteCode()
        RequestHelper.execute(createCodeCall, this, true)
    }

    private fun loadInviteCode() {
        val apiClient = ApiClient.getInstance()
        inviteCodeCall = apiClient.needLoginService.inviteCode
        RequestHelper.execute(inviteCodeCall, this, true)
    }

    private fun checkInviteStatus() {
        val apiClient = ApiClient.getInstance()
        // Uses its own callback rather than this activity, so the status result never reaches the
        // shared onResponse; a failure is ignored and the field stays editable.
        RequestHelper.enqueue(apiClient.needLoginService.inviteStatus, object : RequestHelper.ApiCallback {
            override fun onResponse(call: Call<*>?, response: Response<*>?, responseData: Any?, extraData: Any?) {
                with(responseData as InviteStatusResponse) {
                    // Status 1 means already bound: the button turns into a grey label with no
                    // background, and both the field and the button are disabled so no second bind
                    // can be sent.
                    if (inviteStatus == 1) {
                        tvBind.setPadding(0, 0, DensityUtils.dp(26f), 0)
                        tvBind.text = "已绑定"
                        tvBind.background = null
                        tvBind.setTextColor(Color.parseColor("#ff999999"))
                        etFriendInviteCode.isEnabled = false
                        tvBind.isEnabled = false
                        // setText passes through the field's input filters, so they are replaced
                        // with a 100-character limit first to keep any earlier filter from cutting
                        // the message.
                        etFriendInviteCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                        etFriendInviteCode.setText("已绑定好友激活码")
                    }
                }
            }

            override fun onFailure(call: Call<*>?, throwable: Throwable?, extraData: Any?) {

            }
        })
    }

    private fun initView() {
        // Listeners are set before the login check; a logged-out user gets a toast and the
        // activity finishes before any request is made.
        tvBind.setOnClickListener(this)
        conInviteCode.setOnClickListener(this)
        if (!UserCache.getInstance().isUserLogin) {
            ToastUtils.showResId(R.string.user_not_login)
            finish()
            return
        }
        checkInviteStatus()
        // The cache key appends the user id, e.g. user 42 reads PREF_KEY_INVITE_CODE42, so each
        // account keeps its own code; an empty value triggers a server load instead.
        val prefKey = "PREF_KEY_INVITE_CODE%s".format(UserCache.getInstance().getUserId())
        inviteCode = PrefUtils.getString(prefKey, "")
        if (TextUtils.isEmpty(inviteCode)) {
            loadInviteCode()
        } else {
            showInviteCode(inviteCode)
        }
    }

    private fun showInviteCode(code: String?) {
        // An empty code shows the not-activated text and turns the button into an activate prompt;
        // only a non-empty code is written to the per-user preference, so a failed request never
        // clears a cached code.
        if (TextUtils.isEmpty(code)) {
            tvInviteCode.text = "未激活邀请码"
            tvCopy.text = "去激活"
        } else {
            tvInviteCode.text = code
            tvCopy.text = "复制并邀请"
            val prefKey = "PREF_KEY_INVITE_CODE%s".format(UserCache.getInstance().getUserId())
            PrefUtils.putString(prefKey, code)
        }
    }

    private fun bindFriendCode(code: String) {
        val apiClient = ApiClient.getInstance()
        bindCall = apiClient.needLoginService.bindInviteCode(code)
        RequestHelper.execute(bindCall, this, true)
    }

    override fun onClick(v: View?) {
        // With no code yet the row creates one; with a code it copies it and opens the invite web
        // page.
        if (v == conInviteCode) {
            if (TextUtils.isEmpty(inviteCode)) {
                createInviteCode()
            } else {
                copyToClipboard(inviteCode)
                WebViewActivity.start(this, "VIP特权免费领", UrlConfig.getInviteUrl())
            }
        }
        if (v == tvBind) {
            val code = etFriendInviteCode.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入邀请码。")
                return
            }
            // Parsed as (longer than 4 and not an invite code) or shorter than 4: 3 characters are
            // rejected, exactly 4 pass unchecked and are sent as typed, and longer text passes
            // only if ClipboardParser accepts it, then it is decoded before binding.
            if (code.length > 4 && !ClipboardParser.isInviteCode(code) || code.length < 4) {
                ToastUtils.show("请输入邀请码。")
                return
            }
            if (code.length == 4) {
                bindFriendCode(code)
            } else {
                bindFriendCode(ClipboardParser.decodeInviteCode(code))
            }
        }
    }

    private var inviteCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        initView()
    }

    override fun onFailure(call: Call<*>?, throwable: Throwable?, extraData: Any?) {
        if (inviteCodeCall == call) {
            ToastUtils.show("获取邀请码失败:" + throwable?.message)
            // Showing an empty code on a load or create failure leaves the row in the create
            // state, so the next tap tries creation.
            showInviteCode("")
        }
        if (createCodeCall == call) {
            ToastUtils.show("创建邀请码失败:" + throwable?.message)
            showInviteCode("")
        }
        if (bindCall == call) {
            ToastUtils.show("领取失败:" + throwable?.message)
        }
    }

    override fun onResponse(call: Call<*>?, response: Response<*>?, responseData: Any?, extraData: Any?) {
        if (inviteCodeCall == call) {
            val data = responseData as InviteCodeResponse
            // The loaded code is stored in inviteCode. A newly created code is stored the same
            // way, so a later tap on the row copies the shown code.
            inviteCode = data.inviteCode
            showInviteCode(inviteCode)
        }
        if (createCodeCall == call) {
            val data = responseData as InviteCodeResponse
            inviteCode = data.inviteCode
            showInviteCode(data.inviteCode)
            // A fresh code opens the invite page right away, as a tap on an existing code does.
            WebViewActivity.start(this, "VIP特权免费领", UrlConfig.getInviteUrl())
        }
        if (bindCall == call) {
            ToastUtils.showResId(R.string.success_bind_friend_code)
            // Refreshing the activity runs the status check again, which then shows the bound
            // state.
            ActivityUtil.refresh(this)
        }
    }

    override fun getStatusBarColor(): Int = Color.WHITE

    override fun isStatusBarTintEnabled(): Boolean = true
}
