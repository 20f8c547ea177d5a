/*
 * Handles the reply to the invite-code lookup. An empty code triggers a create request answered by
 * InviteCodeRetryCallback; otherwise the code is shared straight away through the dialog on the
 * channel given at construction.
 */
package com.dalnevel.poster.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.RequestHelper;
import com.dalnevel.poster.response.InviteCodeResponse;

import i.d_2;
import i.t;

class InviteCodeFetchCallback implements RequestHelper.ApiCallback {

    /**
     * Package-private so InviteCodeRetryCallback can reach the same dialog and channel.
     */
    final InviteCodeShareDialog dialog;
    final int channel;

    InviteCodeFetchCallback(InviteCodeShareDialog dialog, int channel) {
        this.dialog = dialog;
        this.channel = channel;
    }

    @Override
    public void onResponse(d_2 call, t response, Object body, @Nullable Object extra) {
        InviteCodeResponse code = (InviteCodeResponse) body;
        String inviteCode = code.getInviteCode();
        if (TextUtils.isEmpty(inviteCode)) {
            // no code yet: request a new one
            RequestHelper.enqueue(ApiClient.getInstance().getApiService().createInviteCode(),
                    new InviteCodeRetryCallback(this), true);
        } else {
            dialog.shareInviteCode(channel, inviteCode);
        }
    }


    /**
     * A failed lookup shares nothing and leaves the dialog unchanged.
     */
    @Override
    public void onFailure(d_2 call, Throwable t, @Nullable Object extra) {

    }
}
