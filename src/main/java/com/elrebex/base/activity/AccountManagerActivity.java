/*
 * Manages how the signed-in account is linked to phone, WeChat and QQ logins, and lets the user
 * delete the account. onResume loads the binding state from the server each time the screen is
 * shown. updateBindState stores that state in bindMessage, labels each item as bind or unbind,
 * hides the item for the channel used to sign in and shows that channel's icon beside the current
 * account. Tapping QQ or WeChat flips that binding: binding runs third-party auth and a bind
 * request through bindThirdAccount, while unbinding asks for confirmation and calls unbindAccount.
 * Both paths end in onBindResult, which patches bindMessage locally, or in handleError. Phone
 * binding is delegated to RegisterOrBindActivity.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;
import app.ShareChannel;
import app.TriCallback;
import app.dialog.ConfirmDeleteAccountDialog;
import app.network.ApiManager;
import app.network.ErrorCode;
import app.network.ResponseSubscriber;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Func1;
import rx.functions.Action1;

import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import app.network.ApiException;

public class AccountManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    AccountManagerItemView phoneItem;
    AccountManagerItemView wechatItem;
    AccountManagerItemView qqItem;
    TextView currentAccountText;
    TextView unregisterText;
    /**
     * Last binding state received from the server; null until the first successful load, and every
     * action started from a tap returns early while it is null.
     */
    private BindMessageModel bindMessage;

    /**
     * Does nothing before the binding state has loaded; the extras mark the request as bind and
     * carry whether a phone is already bound.
     */
    private void openPhoneBinding() {
        if (bindMessage == null) {
            return;
        }

        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindPhone);
        startActivity(intent);
    }

    private void toggleQqBinding() {
        if (bindMessage == null) {
            return;
        }
        // The second argument is the desired new state. With isBindQQ false this calls
        // toggleBinding(2, true) and starts a bind; with it true it asks to unbind. Type 2 is the
        // value onBindResult maps to isBindQQ.
        toggleBinding(2, !bindMessage.isBindQQ);
    }

    private void toggleWechatBinding() {
        if (bindMessage == null) {
            return;
        }
        // Uses the same inversion as QQ; type 0 is the value onBindResult maps to isBindWechat,
        // and one of the two types bindThirdAccount sends a uid for.
        toggleBinding(0, !bindMessage.isBindWechat);
    }

    /**
     * Deletion requires the user to type the confirm_delete_account_text string exactly; any other
     * input only shows a toast quoting the required text.
     */
    private void confirmUnregister() {
        ConfirmDeleteAccountDialog dialog = new ConfirmDeleteAccountDialog(this);
        dialog.show();
        dialog.setOnDialogButtonClickListener(new ConfirmDeleteAccountDialog.DeleteAccountListener() {
            @Override
            public void onSave(String inputText) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                if (confirmText.equals(inputText)) {
                    //确认注销
                    LoadingDialogUtils.showLoading(AccountManagerActivity.this, "正在注销", Toast.LENGTH_SHORT);
                    // The loading dialog is dismissed on both the error path and the response
                    // path, before the failure toast or the account-deleted handling runs.
                    ApiManager.getInstance().getCommonInfo().subscribe(new ResponseSubscriber<BaseResponse>() {

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastWithAppContext("注销失败");
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            LoadingDialogUtils.dismiss();
                            // A null response, or one not marked succeeded, counts as failure;
                            // only success calls AccountUtil.onAccountDeleted and closes this
                            // screen.
                            if (response == null || !response.isSucceed()) {
                                ToastUtils.showToastWithAppContext("注销失败");
                            } else {
                                AccountUtil.onAccountDeleted(AccountManagerActivity.this);
                                finish();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }
                    });
                } else {
                    ToastUtils.showToastWithAppContext("请输入:" + confirmText);
                }
            }

            @Override
            public void onGiveUp() {

            }
        });
    }

    /**
     * Binding starts immediately behind a loading dialog. Unbinding first shows a TipDialog; only
     * its confirm button starts the loading dialog and the unbind request, and cancel does
     * nothing.
     */
    private void toggleBinding(int accountType, boolean bind) {
        if (bind) {
            LoadingDialogUtils.showLoading(AccountManagerActivity.this, "绑定中...", Toast.LENGTH_SHORT);
            bindThirdAccount(accountType);
        } else {
            TipDialog tipDialog = new TipDialog(AccountManagerActivity.this);
            tipDialog.setTexts("解绑帐号后，该手帐账号将无法用此方式登录", "取消", "解绑");
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onSave() {
                    LoadingDialogUtils.showLoading(AccountManagerActivity.this, "解绑中...", Toast.LENGTH_SHORT);
                    unbindAccount(accountType);
                }

                @Override
                public void onGiveUp() {

                }
            });
            tipDialog.show();
        }
    }

    /**
     * 拉取绑定信息
     */
    public void loadBindMessage() {
        // Errors only go to the base subscriber, so a failed load leaves bindMessage and the items
        // as they were.
        addSubscription(ApiManager.getInstance().getApiService().getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // getResult may be null; updateBindState ignores null and keeps the
                        // previous state.
                        updateBindState(response.getResult());
                    }
                }));
    }

    /**
     * 更新绑定状态
     */
    public void updateBindState(BindMessageModel bindMessageModel) {
        // A null model keeps the previous state and labels. Otherwise the model becomes
        // bindMessage, which onBindResult later edits in place and passes back here.
        if (bindMessageModel == null) {
            return;
        }
        bindMessage = bindMessageModel;

        if (bindMessage.isBindPhone) {
            phoneItem.setDesc("更换绑定");
        } else {
            phoneItem.setDesc("绑定手机");
        }
        if (bindMessage.isBindWechat) {
            wechatItem.setDesc("解绑");
        } else {
            wechatItem.setDesc("绑定");
        }

        if (bindMessage.isBindQQ) {
            qqItem.setDesc("解绑");
        } else {
            qqItem.setDesc("绑定");
        }

        // The cached user name is the default account label; the phone case below overrides it
        // with the bound number when one is present.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            currentAccountText.setText(userInfo.getUserName());
        }

        // All three items are made visible again before one is hidden, so a later call with a
        // different login type does not leave a stale item hidden.
        phoneItem.setVisibility(View.VISIBLE);
        qqItem.setVisibility(View.VISIBLE);
        wechatItem.setVisibility(View.VISIBLE);

        //从哪个 渠道 登录的
        Drawable drawable = null;

        // For example, nowLoginType "wechat" hides the WeChat item and puts its icon beside the
        // account name. Any value other than the three cases leaves all items visible and the
        // existing drawable unchanged.
        switch (bindMessage.nowLoginType) {
            case "qq":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_qq);
                qqItem.setVisibility(View.GONE);
                break;
            case "wechat":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_wechat);
                wechatItem.setVisibility(View.GONE);
                break;
            case "phone":
                drawable = getResources().getDrawable(R.drawable.settingpage_icon_number);
                if (!TextUtils.isEmpty(bindMessage.phoneNumber)) {
                    currentAccountText.setText(bindMessage.phoneNumber);
                }
                phoneItem.setVisibility(View.GONE);
                break;
        }
        if (drawable != null) {
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * 解绑账号
     */
    public void unbindAccount(int accountType) {
        // The account type is converted by ShareChannel.getPlatformName into the source string
        // sent with the unbind request.
        String source = ShareChannel.getPlatformName(accountType);
        addSubscription(ApiManager.getInstance().getApiService().unbindThirdPlatform(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        handleError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        // The flag is cleared locally through onBindResult rather than by
                        // reloading the binding state; an unsuccessful reply keeps it and shows
                        // the server message.
                        if (response.isSucceed()) {
                            onBindResult(accountType, false);
                        } else {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastWithAppContext("操作失败:" + response.getMsg());
                        }
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.item_phone == i) {
            openPhoneBinding();

        } else if (R.id.item_qq == i) {
            toggleQqBinding();


        } else if (R.id.item_wechat == i) {
            toggleWechatBinding();

        } else if (R.id.tv_unregister_user == i) {
            confirmUnregister();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here, and not only in onCreate, refreshes the state whenever the user returns,
        // including from RegisterOrBindActivity after a phone change.
        loadBindMessage();
    }

    public void initView() {
        phoneItem = findViewById(R.id.item_phone);
        wechatItem = findViewById(R.id.item_wechat);
        qqItem = findViewById(R.id.item_qq);
        currentAccountText = (TextView) findViewById(R.id.tv_current_account);
        unregisterText = findViewById(R.id.tv_unregister_user);

        phoneItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        unregisterText.setOnClickListener(this);
    }

    public void initData() {
    }

    /**
     * Always dismisses the loading dialog. An ApiException with the THIRD_ACCOUNT_HAS_BIND code
     * shows an explanatory dialog, other ApiException codes show nothing further, and any other
     * throwable is shown as a toast of its message.
     */
    public void handleError(Throwable throwable) {
        LoadingDialogUtils.dismiss();
        if (throwable instanceof ApiException) {
            ApiException e = (ApiException) throwable;
            if (e.getCode() == ErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode()) {
                //已绑定过其他账号
                TipDialog tipDialog = new TipDialog(this);
                tipDialog.setTexts("此账号已被绑定，请登录该账号解绑后方可重新绑定", null, "确定");
                tipDialog.show();
            }
        } else {
            ToastUtils.showToastWithAppContext(throwable.getMessage());
        }
    }

    /**
     * Requires bindMessage to be non-null, which the toggle methods check before any bind or
     * unbind starts. Type 2 updates isBindQQ, 8 updates isBindSina and 0 updates isBindWechat.
     * Other types change no flag, but the labels are still redrawn and the loading dialog is
     * dismissed.
     */
    public void onBindResult(int accountType, boolean bind) {
        if (bind) {
            ToastUtils.showToastWithAppContext("绑定成功");
        } else {
            ToastUtils.showToastWithAppContext("解绑成功");
        }
        if (accountType == 2) {
            bindMessage.isBindQQ = bind;
        } else if (accountType == 8) {
            bindMessage.isBindSina = bind;
        } else if (accountType == 0) {
            bindMessage.isBindWechat = bind;
        }
        updateBindState(bindMessage);
        LoadingDialogUtils.dismiss();
    }

    /**
     * 绑定第三方账号
     */
    public void bindThirdAccount(final int accountType) {
        // Chains third-party authorization into the bind request: AccountUtil.buildToken turns the
        // returned map into a Token, and the Token's fields become the request parameters.
        addSubscription(fetchThirdAccountInfo(this, accountType)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Map<String, String> map) {
                        if (map == null) {
                            return Observable.error(new Throwable("第三方数据错误"));
                        }

                        Token token = AccountUtil.buildToken(map, accountType);
                        String openId = "";
                        // Only types 0 and 1 send the token's uid as the extra openId argument;
                        // every other type sends an empty string.
                        if (accountType == 0 || accountType == 1) {
                            openId = token.getUid();
                        }

                        return ApiManager.getInstance().getApiService()
                                .bindThirdPlatformWithToken(token.getUnionid(), token.getOpenId(), openId,
                                        token.getSource(),
                                        token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // A ret of 0 counts as success and updates the flag locally; any other ret
                        // dismisses the loading dialog and shows the server message.
                        if (baseResponse.getRet() == 0) {
                            //绑定成功了
                            onBindResult(accountType, true);
                        } else {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastWithAppContext("操作失败:" + baseResponse.getMsg());
                        }
                    }
                }));
    }

    /**
     * 获取第三方数据
     */
    private Observable<Map<String, String>> fetchThirdAccountInfo(final Activity activity, final int accountType) {
        // Wraps the callback-based requestThirdPartyAuth in an Observable. A true isAlive emits
        // the data map once and completes, while false fails the stream with the callback message,
        // which reaches handleError.
        Observable<Map<String, String>> observable = Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(final Emitter<Map<String, String>> emitter) {
                BaseApplication.getInstance().requestThirdPartyAuth(activity, accountType, new TriCallback<Boolean, String, Map<String, String>>() {
                    @Override
                    public void onResult(Boolean isAlive, String msg, Map<String, String> data) {
                        if (isAlive) {
                            //有效
                            emitter.onNext(data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Throwable(msg));
                            emitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);

        return observable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

}
