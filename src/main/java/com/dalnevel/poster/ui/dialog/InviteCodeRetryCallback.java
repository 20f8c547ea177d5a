/*
 * Completes the second step of the invite flow by sharing the code returned from the create
 * request, using the dialog and channel stored in the fetch callback.
 */
package com.dalnevel.poster.ui.dialog;

import androidx.annotation.Nullable;

import com.dalnevel.poster.network.RequestHelper;
import com.dalnevel.poster.response.InviteCodeResponse;

import i.d_2;
import i.t;

class InviteCodeRetryCallback implements RequestHelper.ApiCallback {

    final InviteCodeFetchCallback fetchCallback;

    InviteCodeRetryCallback(InviteCodeFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onResponse(d_2 call, t response, Object body, @Nullable Object extra) {
        InviteCodeResponse inviteCode = (InviteCodeResponse) body;
        String code = inviteCode.getInviteCode();
        // There is no emptiness check here; shareInviteCode itself returns on an empty code.
        fetchCallback.dialog.shareInviteCode(fetchCallback.channel, code);
    }

    /**
     * On failure nothing is shared.
     */
    @Override
    public void onFailure(d_2 call, Throwable t, @Nullable Object extra) {

    }
}
