/*
 * Receives the reply to the create-invite-code request and shares the returned code through the
 * dialog and share type held by the originating InviteCodeFetchCallback.
 */
package com.elrebex.base.ui.dialog;

import androidx.annotation.Nullable;

import com.elrebex.base.response.InviteCodeResponse;

import app.network.RequestHelper;

import retrofit2.Call;
import retrofit2.Response;

class InviteCodeRetryCallback implements RequestHelper.RequestCallback
{
    final InviteCodeFetchCallback fetchCallback;

    InviteCodeRetryCallback(InviteCodeFetchCallback fetchCallback)
    {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onResponse(Call apiCall, Response response, Object result, @Nullable Object params)
    {
        String inviteCode = ((InviteCodeResponse) result).getInviteCode();
        // There is no empty check here; shareToPlatform returns on an empty code itself, so the
        // chain then ends without sharing.
        fetchCallback.shareDialog.shareToPlatform(fetchCallback.shareType, inviteCode);
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable, @Nullable Object params)
    {
    }
}
