package com.elrebex.base.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.response.InviteCodeResponse;

import app.network.ApiManager;
import app.network.RequestHelper;

import w7.b0_2;
import w7.b_2;

/**
 * First step of the invite-code chain: if the server has no code for the user yet, it asks for one
 * to be generated, and otherwise shares immediately.
 */
class InviteCodeFetchCallback implements RequestHelper.RequestCallback
{
    final InviteCodeShareDialog shareDialog;
    final int shareType;

    InviteCodeFetchCallback(InviteCodeShareDialog shareDialog, int shareType)
    {
        this.shareDialog = shareDialog;
        this.shareType = shareType;
    }

    @Override
    public void onResponse(b_2 apiCall, b0_2 response, Object result, @Nullable Object params)
    {
        // The result is assumed to be an InviteCodeResponse. Any other type throws
        // ClassCastException.
        String inviteCode = ((InviteCodeResponse) result).getInviteCode();
        if (TextUtils.isEmpty(inviteCode))
        {
            RequestHelper.enqueue(ApiManager.getInstance().getApiService().generateInviteCode(),
                    new InviteCodeRetryCallback(this), true);
        }
        else
        {
            shareDialog.shareToPlatform(shareType, inviteCode);
        }
    }

    /**
     * Failure is silent and nothing is shared.
     */
    @Override
    public void onFailure(b_2 apiCall, Throwable throwable, @Nullable Object params)
    {
    }
}
