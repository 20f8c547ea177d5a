/*
 * Shows the signed-in user's own invite code and lets them bind a friend's code. On start it
 * checks login, asks for the invite status to lock the bind form once bound, and takes the own
 * code from user preferences or, if none is cached, from the server. Fetch, create and bind
 * requests all report to this activity's onResponse and onFailure, which tell them apart by
 * comparing the call with the stored fields. A shown code is written back to preferences, so later
 * visits skip the fetch.
 */
package com.elrebex.base.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrebex.base.R
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.InviteCodeResponse
import com.elrebex.base.response.InviteStatusResponse
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.ClipboardUtils
import com.elrebex.base.util.InviteCodeUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.ToastUtils
import com.elrebex.base.util.UrlUtils
import app.network.ApiManager
import app.network.RequestHelper
import retrofit2.Call
import retrofit2.Response

class InviteCodeActivity : BaseFragmentActivity(), RequestHelper.RequestCallback, View.OnClickListener {
    /**
     * Holds the last request of each kind. The callbacks compare the finished call with these
     * fields, so a newer request of the same kind replaces the one that gets matched.
     */
    private var inviteCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var createCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var receiveCall: Call<BaseResponse<*>>? = null
    /**
     * Holds the user's own code, from preferences or the server. Null or empty means none, and a
     * click on the code area then creates a code instead of copying it.
     */
    private var inviteCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        initViews()
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun useStatusBarColor(): Boolean {
        return true
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tvBind).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.conInviteCode).setOnClickListener(this)
        // The click listeners are set first, but without login the activity toasts and finishes
        // before any request is made.
        if (!UserCache.getInstance().isUserLogin) {
            ToastUtils.showToastById(R.string.please_login_first)
            finish()
            return
        }
        loadInviteStatus()

        // A cached non-empty code skips the network fetch, while the empty default triggers
        // fetchInviteCode.
        inviteCode = PreferenceUtils.getUserString("PREF_KEY_INVITE_CODE", "")
        if (TextUtils.isEmpty(inviteCode)) {
            fetchInviteCode()
        } else {
            showInviteCode(inviteCode)
        }
    }

    private fun showInviteCode(inviteCode: String?) {
        // Empty input shows the not-activated placeholder texts and stores nothing. A real code is
        // displayed and cached under PREF_KEY_INVITE_CODE for the next visit.
        if (TextUtils.isEmpty(inviteCode)) {
            findViewById<TextView>(R.id.tvInviteCode).setText("未激活邀请码")
            findViewById<TextView>(R.id.tvCopy).setText("去激活")
        } else {
            findViewById<TextView>(R.id.tvInviteCode).setText(inviteCode)
            findViewById<TextView>(R.id.tvCopy).setText("复制并邀请")
            PreferenceUtils.putUserString("PREF_KEY_INVITE_CODE", inviteCode)
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ConstraintLayout>(R.id.conInviteCode)) {
            // Without a code the click creates one, and onResponse then opens the share page. With
            // a code, the code is copied and the share page opens right away.
            if (TextUtils.isEmpty(inviteCode)) {
                createInviteCode()
            } else {
                copyToClipboard(inviteCode)
                WebViewActivity.start(this, "VIP特权免费领", UrlUtils.getShareUrl())
            }
        }
        if (v == findViewById<TextView>(R.id.tvBind)) {
            val friendInviteCode = findViewById<EditText>(R.id.etFriendInviteCode).text.toString()
            if (TextUtils.isEmpty(friendInviteCode)) {
                ToastUtils.showToastWithAppContext("请输入邀请码。")
                return
            }
            // This parses as (longer than 4 and invalid) or shorter than 4. So "ABC" is rejected,
            // a 4-character code passes without the validity check, and a longer code must pass
            // isValidInviteCode.
            if (friendInviteCode.length > 4 && !InviteCodeUtils.isValidInviteCode(friendInviteCode)
                || friendInviteCode.length < 4
            ) {
                ToastUtils.showToastWithAppContext("请输入邀请码。")
                return
            }
            // Four-character codes are sent unchanged, and longer ones go through decodeInviteCode
            // first.
            if (friendInviteCode.length == 4) {
                bindInviteCode(friendInviteCode)
            } else {
                val code = InviteCodeUtils.decodeInviteCode(friendInviteCode)
                bindInviteCode(code)
            }
        }
    }

    private fun createInviteCode() {
        createCodeCall = ApiManager.getInstance().apiService.createInviteCodeCall()
        RequestHelper.requestWithDialog(createCodeCall, this, true)
    }

    private fun bindInviteCode(code: String) {
        receiveCall = ApiManager.getInstance().apiService.updateInvite(code)
        RequestHelper.requestWithDialog(receiveCall, this, true)
    }

    private fun copyToClipboard(code: String?) {
        code?.let {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", it)
            clipboard.setPrimaryClip(clip)
            ToastUtils.showToastWithAppContext("复制成功")
        }
    }

    private fun fetchInviteCode() {
        inviteCodeCall = ApiManager.getInstance().apiService.getInviteCodeCall()
        RequestHelper.requestWithDialog(inviteCodeCall, this, true)
    }

    override fun onFailure(call: Call<*>?, t: Throwable?, extra: Any?) {
        // Fetch and create failures both fall back to the placeholder texts. A failed bind only
        // toasts the error message.
        if (inviteCodeCall == call) {
            ToastUtils.showToastWithAppContext("获取邀请码失败:${t?.message}")
            showInviteCode("")
        }
        if (createCodeCall == call) {
            ToastUtils.showToastWithAppContext("创建邀请码失败:${t?.message}")
            showInviteCode("")
        }
        if (receiveCall == call) {
            ToastUtils.showToastWithAppContext("领取失败:${t?.message}")
        }
    }

    override fun onResponse(
        call: Call<*>?,
        response: Response<*>?,
        data: Any?,
        extra: Any?
    ) {
        if (inviteCodeCall == call) {
            // The cast assumes data is an InviteCodeResponse whenever the call matches. The
            // returned code replaces the field and is shown and cached.
            data as InviteCodeResponse
            inviteCode = data.inviteCode
            showInviteCode(inviteCode)
        }
        if (createCodeCall == call) {
            data as InviteCodeResponse
            inviteCode = data.inviteCode
            showInviteCode(inviteCode)
            WebViewActivity.start(this, "VIP特权免费领", UrlUtils.getShareUrl())
        }
        if (receiveCall == call) {
            ToastUtils.showToastById(R.string.receive_success)
            // A successful bind toasts and clears the clipboard. The bind form is not locked here,
            // only by loadInviteStatus.
            ClipboardUtils.clearClipboard(this)
        }
    }

    private fun loadInviteStatus() {
        // Uses its own anonymous callback, so this result never passes through the activity's
        // onResponse. Failures are ignored and the form stays editable.
        RequestHelper.request(ApiManager.getInstance().apiService.getInviteStatus(), object : RequestHelper.RequestCallback {
            override fun onFailure(call: Call<*>?, t: Throwable?, extra: Any?) {

            }

            override fun onResponse(
                call: Call<*>?,
                response: Response<*>?,
                data: Any?,
                extra: Any?
            ) {
                data as InviteStatusResponse
                // Status 1 turns the bind button and the input into a disabled, grey bound state.
                if (data.inviteStatus == 1) {
                    findViewById<android.widget.TextView>(R.id.tvBind).setPadding(0, 0, DisplayUtils.dpToPx(26F), 0)
                    findViewById<android.widget.TextView>(R.id.tvBind).text = "已绑定"
                    findViewById<android.widget.TextView>(R.id.tvBind).background = null
                    findViewById<android.widget.TextView>(R.id.tvBind).setTextColor(Color.parseColor("#ff999999"))
                    findViewById<android.widget.EditText>(R.id.etFriendInviteCode).isEnabled = false
                    findViewById<android.widget.TextView>(R.id.tvBind).isEnabled = false
                    // The filters are replaced by a 100-character limit before setText, since
                    // TextView applies its input filters to set text too, so the bound message is
                    // held only to that limit.
                    findViewById<android.widget.EditText>(R.id.etFriendInviteCode).filters = arrayOf<android.text.InputFilter>(android.text.InputFilter.LengthFilter(100))
                    findViewById<android.widget.EditText>(R.id.etFriendInviteCode).setText("已绑定好友激活码")
                }
            }
        })
    }

}
