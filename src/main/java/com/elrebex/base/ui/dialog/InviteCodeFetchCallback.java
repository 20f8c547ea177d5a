/*
 * Handles the reply to the invite-code lookup started by InviteCodeShareDialog. A non-empty code
 * is shared at once to the platform held in shareType. An empty code starts a create-invite-code
 * request, whose reply goes to InviteCodeRetryCallback.
 */
package com.elrebex.base.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.response.InviteCodeResponse;

import app.network.ApiManager;
import app.network.RequestHelper;

import retrofit2.Call;
import retrofit2.Response;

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
    public void onResponse(Call apiCall, Response response, Object result, @Nullable Object params)
    {
        String inviteCode = ((InviteCodeResponse) result).getInviteCode();
        if (TextUtils.isEmpty(inviteCode))
        {
            // The retry callback keeps a reference to this instance, so it can reach the same
            // dialog and share type.
            RequestHelper.requestWithDialog(ApiManager.getInstance().getApiService().createInviteCodeCall(),
                    new InviteCodeRetryCallback(this), true);
        }
        else
        {
            shareDialog.shareToPlatform(shareType, inviteCode);
        }
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable, @Nullable Object params)
    {
    }
}
