/*
 * Callback for opening a template from a deep link: it closes the loading indicator and shows the
 * template-replacement failure message only when the open reports false.
 */
package com.dalnevel.poster.activity;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;

import e.x.d.Intrinsics;

public final class DownloadResultListener implements ResultCallback<Boolean> {

    DownloadResultListener() {
    }

    @Override
    public void onComplete(Boolean isSuccess) {
        // Dismissed before the result is checked, so the indicator shown before the detail request
        // closes on success and failure alike.
        LoadingUtils.dismiss();
        Intrinsics.c(isSuccess);
        if (!isSuccess) {
            ToastUtils.showRes(R.string.replace_template_failed);
        }
    }
}
