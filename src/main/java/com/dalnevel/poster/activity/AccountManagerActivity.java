/*
 * Lets the signed-in user see which phone, WeChat and QQ logins are tied to the account, change
 * them, and delete the account. onResume fetches the bind state from the server, and
 * updateBindViews caches it in bindMessage and relabels the rows. The click handlers read that
 * cached state, so they do nothing until the first fetch has arrived. Binding runs the Umeng
 * authorization as an Observable and sends the resulting token to the server; unbinding asks for
 * confirmation first. Both end in onBindResult, which flips the matching flag and redraws.
 * Requests go through addSubscription so the base class cancels them in onDestroy.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ApiErrorCode;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.utils.AccountUtil;
import com.dalnevel.poster.utils.LoadingUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.model.BindMessageModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.InputConfirmDialog;
import com.dalnevel.poster.ui.widget.AccountManagerItemView;
import com.dalnevel.poster.user.Token;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import i.j_2;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Map;

public class AccountManagerActivity extends BaseFragmentActivity {
    @BindView(R.id.account_manager_phone)
    AccountManagerItemView mItemPhone;
    @BindView(R.id.account_manager_wechat)
    AccountManagerItemView mItemWechat;
    @BindView(R.id.account_manager_qq)
    AccountManagerItemView mItemQQ;
    @BindView(R.id.account_manager_account)
    TextView mTvCurrentAccount;
    @BindView(R.id.account_manager_unregister_user)
    TextView mTvUnregister;

    /**
     * Set in onCreate by initShareApi, so it is ready before any bind click can reach
     * bindThirdParty.
     */
    private UMShareAPI shareApi;

    /**
     * Null until the first loadBindMessage response arrives. updateBindViews replaces it whole,
     * and onBindResult patches single flags on it in place.
     */
    private BindMessageModel bindMessage;

    /**
     * isBind is the wanted end state, because callers pass the negation of the current flag.
     * Binding starts at once, while unbinding only starts from the dialog's right button.
     */
    private void toggleBinding(SHARE_MEDIA media, boolean isBind) {
        if (isBind) {
            LoadingUtils.showLoading(this, "绑定中...", 0);
            bindThirdParty(media);
        } else {
            BaseTipDialog dialog = new BaseTipDialog(this);
            dialog.setTexts("解绑帐号后，该手帐账号将无法用此方式登录", "取消", "解绑");
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    LoadingUtils.showLoading(AccountManagerActivity.this, "解绑中...", 0);
                    unbindThirdParty(media);
                }
            });
            dialog.show();
        }
    }

    /**
     * Wraps the callback-based authorization in a one-shot Observable, and the authorization only
     * starts when something subscribes. Completion emits the platform's data map, an error
     * forwards its throwable, and a cancel becomes an error whose message handleBindError shows as
     * a toast. At most one item is emitted, so no backpressure buffering is asked for.
     */
    private Observable<Map<String, String>> getPlatformInfo(
            final Activity activity,
            final UMShareAPI shareApi,
            final SHARE_MEDIA media) {
        return Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(final Emitter<Map<String, String>> emitter) {
                shareApi.getPlatformInfo(activity, media, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        emitter.onNext(map);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        emitter.onError(throwable);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        emitter.onError(new Throwable("取消操作"));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * Always hides the loading indicator first. For a j_2 error, a dialog appears only when a()
     * equals THIRD_ACCOUNT_HAS_BIND's code; any other j_2 code shows nothing. Every other
     * throwable is shown as a toast of its message.
     */
    public void handleBindError(Throwable e) {
        LoadingUtils.hideLoading();
        if (e instanceof j_2) {
            if (((j_2) e).a() == ApiErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode()) {
                BaseTipDialog dialog = new BaseTipDialog(this);
                dialog.setTexts("此账号已被绑定，请登录该账号解绑后方可重新绑定", null, "确定");
                dialog.show();
            }
        } else {
            ToastUtils.showToast(e.getMessage());
        }
    }

    /**
     * Patches only the flag for the given platform instead of refetching, then redraws from the
     * same object. bindMessage is non-null here, because the click handlers that start a bind or
     * unbind return early while it is null.
     */
    public void onBindResult(SHARE_MEDIA media, boolean isBind) {
        //绑定或解绑成功
        if (isBind) {
            ToastUtils.showToast("绑定成功");
        } else {
            ToastUtils.showToast("解绑成功");
        }
        if (media == SHARE_MEDIA.QQ) {
            bindMessage.isBindQQ = isBind;
        } else if (media == SHARE_MEDIA.SINA) {
            bindMessage.isBindSina = isBind;
        } else if (media == SHARE_MEDIA.WEIXIN) {
            bindMessage.isBindWechat = isBind;
        }

        updateBindViews(bindMessage);
        LoadingUtils.hideLoading();
    }

    /**
     * The authorization result is handled on the io scheduler, where it is turned into a token and
     * the bindThirdAccount request. The server reply then comes back on the main thread.
     */
    public void bindThirdParty(final SHARE_MEDIA media) {
        Subscription subscribe = getPlatformInfo(this, shareApi, media)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Map<String, String> data) {
                        if (data == null) {
                            return Observable.error(new Throwable("第三方数据错误"));
                        }
                        Token token = AccountUtil.parseToken(data, media);

                        String userName = "";
                        // WeChat and WeChat moments send the token's uid as the user name; every
                        // other platform sends an empty string.
                        if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            userName = token.getUid();
                        }

                        return ApiClient.getInstance().getUserApi()
                                .bindThirdAccount(token.getUnionid(),
                                        token.getOpenId(),
                                        userName,
                                        token.getSource(),
                                        token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // A ret of 0 counts as success. Any other value hides the loading
                        // indicator and shows the server's msg, for example "操作失败:" followed by
                        // that message.
                        if (baseResponse.getRet() == 0) {
                            onBindResult(media, true);
                        } else {
                            LoadingUtils.hideLoading();
                            ToastUtils.showToast("操作失败:" + baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handleBindError(e);
                    }
                });
        // Registered so BaseFragmentActivity.onDestroy unsubscribes it, and no callback then
        // touches views after the activity is gone.
        addSubscription(subscribe);
    }

    /**
     * Runs on every onResume, so returning from RegisterOrBindActivity shows the new phone state.
     * On error only the ResponseSubscriber default handling runs, and the rows keep their previous
     * state.
     */
    public void loadBindMessage() {
        Subscription subscribe = ApiClient.getInstance()
                .getUserApi()
                .getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // A null result is ignored by updateBindViews, which leaves the cached
                        // state unchanged.
                        updateBindViews(response.getResult());
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Phone binding happens in RegisterOrBindActivity. It receives the "bind" type and the current
     * isBindPhone flag as EXTRA_ALREADY_BIND.
     */
    @OnClick(R.id.account_manager_phone)
    void clickItemPhone() {
        if (bindMessage == null) {
            return;
        }
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindPhone);
        startActivity(intent);
    }

    @OnClick(R.id.account_manager_wechat)
    void clickItemWechat() {
        if (bindMessage == null) {
            return;
        }
        // For example, when isBindWechat is true this calls toggleBinding(WEIXIN, false), which
        // opens the unbind confirmation.
        toggleBinding(SHARE_MEDIA.WEIXIN, !bindMessage.isBindWechat);
    }

    @OnClick(R.id.account_manager_qq)
    void clickItemQQ() {
        if (bindMessage == null) {
            return;
        }
        toggleBinding(SHARE_MEDIA.QQ, !bindMessage.isBindQQ);
    }

    /**
     * Account deletion proceeds only when the typed text equals the dialog_unregister_confirm
     * string exactly. On a mismatch the user is told the exact text to type.
     */
    @OnClick(R.id.account_manager_unregister_user)
    void clickUnregisterUser() {
        InputConfirmDialog dialog = new InputConfirmDialog(this);
        dialog.show();
        dialog.setOnDialogButtonClickListener(new InputConfirmDialog.InputConfirmListener() {
            @Override
            public void onConfirm(String inputText) {
                String targetText = getResources().getString(R.string.dialog_unregister_confirm);
                if (targetText.equals(inputText)) {
                    LoadingUtils.showLoading(AccountManagerActivity.this, "正在注销", 0);
                    // 请求注销
                    ApiClient.getInstance().unregisterUser().subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingUtils.hideLoading();
                            ToastUtils.showToast("注销失败");
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            LoadingUtils.hideLoading();
                            // A null response and an unsuccessful response are both treated as
                            // failure.
                            if (response == null || !response.isSucceed()) {
                                ToastUtils.showToast("注销失败");
                                return;
                            }

                            // Local login state is cleared before the screen closes.
                            AccountUtil.logout(AccountManagerActivity.this);
                            finish();
                        }
                    });
                } else {
                    ToastUtils.showToast("请输入:" + targetText);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void initShareApi() {
        shareApi = UMShareAPI.get(this);
    }

    public void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * Null input is ignored so earlier labels stay. Both platform rows are made visible again
     * before one is hidden, because a previous call may have hidden a different row. For example,
     * nowLoginType "qq" hides the QQ row and shows the QQ icon. "phone" swaps in the phone number
     * when it is non-empty. Any other value leaves both rows visible and the icon unchanged.
     */
    public void updateBindViews(BindMessageModel messageData) {
        if (messageData == null) {
            return;
        }
        bindMessage = messageData;
        if (messageData.isBindPhone) {
            mItemPhone.setDesc("更换绑定");
        } else {
            mItemPhone.setDesc("绑定手机");
        }
        if (messageData.isBindWechat) {
            mItemWechat.setDesc("解绑");
        } else {
            mItemWechat.setDesc("绑定");
        }
        if (messageData.isBindQQ) {
            mItemQQ.setDesc("解绑");
        } else {
            mItemQQ.setDesc("绑定");
        }

        //更新当前登录的人
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            mTvCurrentAccount.setText(userInfo.getUserName());
        }
        mItemQQ.setVisibility(View.VISIBLE);
        mItemWechat.setVisibility(View.VISIBLE);
        Drawable drawable = null;
        switch (messageData.nowLoginType) {
            case "wechat":
                drawable = getResources().getDrawable(R.drawable.icon_login_weixin);
                mItemWechat.setVisibility(View.GONE);
                break;
            case "qq":
                drawable = getResources().getDrawable(R.drawable.icon_login_qq);
                mItemQQ.setVisibility(View.GONE);
                break;
            case "phone":
                drawable = getResources().getDrawable(R.drawable.account_phone_small_vip);
                if (!TextUtils.isEmpty(messageData.phoneNumber)) {
                    mTvCurrentAccount.setText(messageData.phoneNumber);
                }
                break;
        }
        if (drawable != null) {
            mTvCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * The server identifies the platform by the source string from UmengSdk.getPlatformSource.
     * A ret of 0 goes to onBindResult with isBind false; any other ret hides the loading indicator
     * and shows the server's msg.
     */
    public void unbindThirdParty(final SHARE_MEDIA media) {

        String source = UmengSdk.getPlatformSource(media);
        Subscription subscribe = ApiClient.getInstance()
                .getUserApi()
                .unbindThirdAccount(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // super.onError runs the shared handling, then handleBindError hides the
                        // loading indicator.
                        handleBindError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.getRet() == 0) {
                            onBindResult(media, false);
                        } else {
                            LoadingUtils.hideLoading();
                            ToastUtils.showToast("操作失败:" + response.getMsg());
                        }
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Forwards the result to UMShareAPI, which the authorization started by getPlatformInfo needs
     * in order to deliver its callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The layout must be set before bindViews, because ButterKnife looks up views in the inflated
     * hierarchy. The share API is created before any click can need it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        bindViews();
        initShareApi();
    }

    /**
     * White, together with tint enabled below, makes the base class also switch the status bar to
     * light mode.
     */
    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    /**
     * Refetches on every return to the screen, not only on the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBindMessage();
    }
}
