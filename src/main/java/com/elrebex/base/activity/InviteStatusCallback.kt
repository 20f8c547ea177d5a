/*
 * Stores the invite status from an InviteStatusResponse under PREF_KEY_IS_RECEIVE_VIP and serves
 * as the callback for the VIP status request. A failure leaves the stored value untouched.
 */
package com.elrebex.base.activity

import com.elrebex.base.response.InviteStatusResponse
import com.elrebex.base.util.PreferenceUtils
import app.network.RequestHelper
import retrofit2.Call
import retrofit2.Response

class InviteStatusCallback : RequestHelper.RequestCallback {
    override fun onFailure(call: Call<*>?, t: Throwable, extra: Any?) {

    }

    override fun onResponse(call: Call<*>?, response: Response<*>?, data: Any, extra: Any?) {
        data as InviteStatusResponse
        PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", data.inviteStatus)
    }
}
