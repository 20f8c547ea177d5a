/*
 * Receives the invite-status request result and stores the returned status in preferences under
 * PREF_KEY_IS_RECEIVE_VIP; a failed request leaves the stored value as it was.
 */
package com.dalnevel.poster.activity;

import com.dalnevel.poster.api.RequestHelper;
import com.dalnevel.poster.util.PrefUtils;
import com.dalnevel.poster.response.InviteStatusResponse;

import e.x.d.Intrinsics;

import i.d_2;
import i.t;

public final class InviteStatusListener implements RequestHelper.ApiCallback {

    InviteStatusListener() {
    }

    @Override
    public void onResponse(d_2<?> call, t<?> response, Object data, Object extraData) {
        Intrinsics.e(data, "data");
        // The data argument is cast directly, so the request this listener is attached to must
        // deliver an InviteStatusResponse.
        PrefUtils.save("PREF_KEY_IS_RECEIVE_VIP", ((InviteStatusResponse) data).getInviteStatus());
    }

    @Override
    public void onFailure(d_2<?> call, Throwable t, Object extraData) {
        Intrinsics.e(t, "t");
    }
}
