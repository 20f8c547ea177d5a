/*
 * Shows an invite dialog whose main button fetches the user's invite code, copies it to the
 * clipboard and opens the share page in a web view. The code is looked up in three steps: the
 * per-user preference cache, then the server's existing code, then a request for a new code. Every
 * failure branch reports an empty string. Layout, animation style and width are supplied to
 * BaseDialogFragment through the overrides.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.util.ClipboardUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

public class VipInviteDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Resolves the code and hands it to callback; an empty string means no code was obtained, so
     * callers must treat "" as failure.
     */
    private void fetchInviteCode(ResultCallback<String> callback) {
        String inviteCode = PreferenceUtils.getUserString("PREF_KEY_INVITE_CODE", "");
        if (TextUtils.isEmpty(inviteCode)) {
            // Reached only when no code is cached, so the network is skipped once a code has been
            // saved.
            ApiManager.getInstance().getInviteCodeResponse().subscribe(new ResponseSubscriber<BaseResponse<InviteCodeResponse>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    callback.onComplete("");
                }

                @Override
                public void onResponse(BaseResponse<InviteCodeResponse> response) {
                    // A null or unsuccessful response ends the lookup with an empty string and no
                    // second request.
                    if (response == null || !response.isSucceed()) {
                        callback.onComplete("");
                        return;
                    }
                    // An empty existing code triggers a second request asking the server to create
                    // one, and its result is passed on unchanged.
                    String inviteCode = response.getResult().getInviteCode();

                    // 优先取已有的邀请码
                    if (TextUtils.isEmpty(inviteCode)) {
                        // 已有的邀请码为空则去获取新的邀请码
                        ApiManager.getInstance().getInviteCode().subscribe(new ResponseSubscriber<BaseResponse<InviteCodeResponse>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                callback.onComplete("");
                            }

                            @Override
                            public void onResponse(BaseResponse<InviteCodeResponse> response) {
                                if (response == null || !response.isSucceed()) {
                                    callback.onComplete("");
                                    return;
                                }
                                // The new code is passed on without a check; an empty value
                                // reaches the click handler, which shows the failure toast.
                                callback.onComplete(response.getResult().getInviteCode());
                            }
                        });
                    } else {
                        callback.onComplete(inviteCode);
                    }
                }
            });
        } else {
            callback.onComplete(inviteCode);
        }
    }

    /**
     * A null manager is ignored; each call creates a fresh instance and shows it with an empty
     * tag.
     */
    public static void showInviteDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        VipInviteDialog inviteDialog = new VipInviteDialog();
        inviteDialog.showDialog(fragmentManager, "");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_vip_invite;
    }

    @Override
    public int getStyleRes() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogWidth() {
        return DisplayUtils.dpToPx(294);
    }

    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        rootView.findViewById(R.id.txt_invite).setOnClickListener(this);
        rootView.findViewById(R.id.txt_forgo).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_forgo == id || R.id.imgv_close == id) {
            // Both the decline text and the close icon just dismiss, with no event sent.
            dismissAllowingStateLoss();
        } else if (R.id.txt_invite == id) {
            fetchInviteCode(new ResultCallback<String>() {
                @Override
                public void onComplete(String inviteCode) {
                    // A non-empty code is cached before anything else, so later clicks return it
                    // from preferences without a request.
                    if (!TextUtils.isEmpty(inviteCode)) {
                        PreferenceUtils.putUserString("PREF_KEY_INVITE_CODE", inviteCode);
                        // A code arriving after the dialog has closed is only cached.
                        if (!isAdded()) {
                            return;
                        }

                        // getContext is used only after the isAdded check, so the dialog is still
                        // attached here.
                        ClipboardUtils.copyText(getContext(), inviteCode);
                        WebViewActivity.start(getContext(), "VIP特权免费领", UrlUtils.getShareUrl());
                    } else {
                        // Empty codes from every failure path end here with a toast.
                        ToastUtils.showToastWithAppContext("getInviteCode failed");
                    }
                }
            });
        }
    }
}
