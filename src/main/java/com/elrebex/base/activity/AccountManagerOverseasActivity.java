/*
 * Account management screen for overseas builds: it shows which of email, Google and Facebook are
 * linked to the signed-in user and lets the user link, unlink or delete the account. Bind state
 * comes from the server in loadBindMessage on every resume and is stored by refreshBindState,
 * which also relabels the rows. A row tap goes through onClick to a toggle, and then either to a
 * confirm-then-unbind request or to a third-party login flow. The Google login returns through
 * onActivityResult, is submitted to the server and ends in onBindResult. handleError dismisses the
 * shared loading dialog on the failure paths.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;
import app.dialog.ConfirmDeleteAccountDialog;
import app.network.ApiManager;
import app.network.ErrorCode;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import rx.android.schedulers.AndroidSchedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.schedulers.Schedulers;

import retrofit2.Call;
import app.network.ApiException;
import retrofit2.Response;

public class AccountManagerOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback {
    /**
     * Row views and labels found in initViews; every later method assumes initViews ran in
     * onCreate before they are touched.
     */
    AccountManagerItemView facebookItem;
    AccountManagerItemView googleItem;
    AccountManagerItemView emailItem;
    TextView currentAccountText;
    TextView unregisterText;

    /**
     * Last bind state from the server. It stays null until the first successful load, and until
     * then the row taps do nothing. onBindResult changes its flags in place after a bind or
     * unbind.
     */
    private BindMessageModel   bindMessage;

    /**
     * Handle of the rename request from updateUserName, kept so onResponse can tell that call
     * apart from others reported to this callback.
     */
    private Call pendingRequest;

    /**
     * bind == true starts a login flow for the provider and leaves the loading dialog up;
     * onBindResult or handleError dismisses it later. bind == false asks for confirmation first.
     */
    private void bindAccount(String provider, boolean bind) {
        if (bind) {
            LoadingDialogUtils.showLoading(this, getString(R.string.binding), 0);
            if (TextUtils.equals("facebook", provider)) {
                startFacebookLogin();
            } else if (TextUtils.equals("google", provider)) {
                startGoogleLogin();
            }
        } else {
            TipDialog dialog = new TipDialog(this);
            dialog.setTextRes(R.string.unbind_prompt, R.string.cancel, R.string.unbind);
            // Judging by the unbind call below, the second label (cancel) belongs to onGiveUp and
            // the third (unbind) to onSave.
            dialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onGiveUp() {

                }

                @Override
                public void onSave() {
                    // The loading dialog is shown here and stays up until unbindAccount's
                    // callbacks call onBindResult or handleError.
                    LoadingDialogUtils.showLoading(AccountManagerOverseasActivity.this, getString(R.string.unbinding), 0);
                    unbindAccount(provider);
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the name already stored in UserCache to the server as a multipart body. The reply is
     * checked in onResponse, which matches it by reference against pendingRequest.
     */
    private void updateUserName() {
        RequestBody body = RequestBody.create(MediaType
                .parse("multipart/form-data"), UserCache.getInstance().getUserName());
        pendingRequest = ApiManager.getInstance().getApiService().updateUserInfo(body);
        RequestHelper.requestWithDialog(pendingRequest, this, true);
    }

    /**
     * Passes whether email is already bound so the next screen can choose between binding and
     * changing the address. onResume reloads the bind state when the user comes back.
     */
    private void openEmailBinding() {
        if (bindMessage == null) {
            return;
        }
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", bindMessage.isBindEmail);
        startActivity(intent);
    }

    private void toggleFacebookBinding() {
        if (bindMessage == null) {
            return;
        }
        // Passes the opposite of the current state. If Facebook is bound, isBindFacebook is true,
        // so this calls bindAccount("facebook", false), which opens the unbind confirmation.
        bindAccount("facebook", !bindMessage.isBindFacebook);
    }

    private void toggleGoogleBinding() {
        if (bindMessage == null) {
            return;
        }
        bindAccount("google", !bindMessage.isBindGoogle);
    }

    /**
     * The listener is set after show(); it only has to be in place before the user presses a
     * button.
     */
    private void showDeleteAccountDialog() {
        ConfirmDeleteAccountDialog dialog = new ConfirmDeleteAccountDialog(this);
        dialog.show();
        dialog.setOnDialogButtonClickListener(new ConfirmDeleteAccountDialog.DeleteAccountListener() {
            @Override
            public void onGiveUp() {
            }

            @Override
            public void onSave(String text) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                // Deletion runs only when the typed text exactly matches the localized
                // confirmation string. Otherwise a toast shows that expected string.
                if (confirmText.equals(text)) {
                    LoadingDialogUtils.showLoading(AccountManagerOverseasActivity.this, getString(R.string.deleting), 0);
                    ApiManager.getInstance().getCommonInfo().subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastById(R.string.delete_failed);
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            LoadingDialogUtils.dismiss();
                            // A null or unsuccessful response is treated the same as a network
                            // error: the screen stays open and a failure toast is shown.
                            if (response != null && response.isSucceed()) {
                                // The account-deleted handling runs before finish() so it works
                                // with this activity as its context.
                                AccountUtil.onAccountDeleted(AccountManagerOverseasActivity.this);
                                finish();
                            } else {
                                ToastUtils.showToastById(R.string.delete_failed);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }
                    });
                } else {
                    ToastUtils.showToastWithAppContext("input:" + confirmText);
                }
            }
        });
    }

    /**
     * Final step of both bind and unbind. true shows the bind toast and false shows the unbind
     * toast, and the same flag becomes the provider's new bound state. It reads bindMessage
     * without a null check; the toggle paths that lead here return early while it is null.
     */
    public void onBindResult(String provider, boolean isBindSucceed) {
        if (isBindSucceed) {
            ToastUtils.showToastById(R.string.bind_succeed);
        } else {
            ToastUtils.showToastById(R.string.unbind_succeed);
        }

        if (TextUtils.equals("google", provider)) {
            bindMessage.isBindGoogle = isBindSucceed;
        } else if (TextUtils.equals("facebook", provider)) {
            bindMessage.isBindFacebook = isBindSucceed;
        }

        // Redraws the rows from the changed model before the loading dialog is dismissed.
        refreshBindState(bindMessage);
        LoadingDialogUtils.dismiss();
    }

    /**
     * Runs on every onResume, so changes made on other screens, such as the email binding screen,
     * show up when the user returns. The subscription is registered with the base class so
     * onDestroy cancels it.
     */
    public void loadBindMessage() {
        addSubscription(ApiManager.getInstance().getApiService().getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // refreshBindState ignores a null result, so an empty response leaves the
                        // previous state and labels as they are.
                        refreshBindState(response.getResult());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
    }

    /**
     * Besides wiring click listeners, it hands this activity to BaseApplication. The layout must
     * be set before this runs, because every findViewById result is used without a null check.
     */
    public void initViews() {
        emailItem = (AccountManagerItemView) findViewById(R.id.item_email);
        emailItem.setOnClickListener(this);
        googleItem = (AccountManagerItemView) findViewById(R.id.item_google);
        googleItem.setOnClickListener(this);
        facebookItem = (AccountManagerItemView) findViewById(R.id.item_facebook);
        facebookItem.setOnClickListener(this);
        currentAccountText = (TextView) findViewById(R.id.tv_current_account);
        unregisterText = (TextView) findViewById(R.id.tv_unregister_user);
        unregisterText.setOnClickListener(this);
        BaseApplication.getInstance().onActivityPauseHook(this);
    }

    /**
     * Caches the model and redraws all rows from it. The current-account line starts with the
     * cached user name and is replaced by the email when the login type is email and the address
     * is not empty.
     */
    public void refreshBindState(BindMessageModel bindMessage) {
        if (bindMessage == null) {
            return;
        }

        this.bindMessage = bindMessage;

        if (bindMessage.isBindEmail) {
            emailItem.setDesc(getString(R.string.change_bind));
        } else {
            emailItem.setDesc(getString(R.string.bind_email));
        }

        if (bindMessage.isBindGoogle) {
            googleItem.setDesc(getString(R.string.unbind));
        } else {
            googleItem.setDesc(getString(R.string.bind));
        }

        if (bindMessage.isBindFacebook) {
            facebookItem.setDesc(getString(R.string.unbind));
        } else {
            facebookItem.setDesc(getString(R.string.bind));
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            currentAccountText.setText(userInfo.getUserName());
        }

        // Both provider rows are made visible again first, so a row hidden by an earlier refresh
        // comes back when the login type changes.
        facebookItem.setVisibility(View.VISIBLE);
        googleItem.setVisibility(View.VISIBLE);
        Drawable drawable = null;
        // The row of the provider used for the current login is hidden, so it cannot be toggled
        // here. Any other login type leaves drawable null, and the icon is cleared below.
        switch (bindMessage.nowLoginType) {
            case "email":
                drawable = getResources().getDrawable(R.drawable.ic_email);
                if (!TextUtils.isEmpty(bindMessage.email)) {
                    currentAccountText.setText(bindMessage.email);
                }
                break;
            case "google":
                drawable = getResources().getDrawable(R.drawable.ic_google);
                googleItem.setVisibility(View.GONE);
                break;
            case "facebook":
                drawable = getResources().getDrawable(R.drawable.ic_facebook);
                facebookItem.setVisibility(View.GONE);
                break;
        }

        if (drawable != null) {
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            currentAccountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Unbind request on the io scheduler, with results delivered on the main thread. Only a
     * successful response counts as an unbind of that provider; an unsuccessful one closes the
     * loading dialog and shows its message. Errors go to handleError, which also closes the
     * loading dialog.
     */
    public void unbindAccount(final String provider) {
        addSubscription(ApiManager.getInstance().getApiService().unbindThirdPlatform(provider)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        handleError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response != null && response.isSucceed()) {
                            onBindResult(provider, false);
                        } else {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastWithAppContext(response == null ? getString(R.string.unknown_error) : response.getMsg());
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The base class runs first and passes request codes other than 8001 and 64206 to
        // BaseApplication.handleActivityResult; this class then handles 8002 itself as well.
        super.onActivityResult(requestCode, resultCode, data);

        // 8002 is the same value startGoogleLogin passes to BaseApplication, so this branch
        // receives the result of that Google flow.
        if (8002 == requestCode) {
            String token = BaseApplication.getInstance().getIntentTitle(data);
            String name = BaseApplication.getInstance().getIntentContent(data);

            if (!TextUtils.isEmpty(token)) {
                boolean isVisitor = UserCache.getInstance().isVisitor();
                // The last argument is 1 for a visitor and 0 otherwise, read when the result
                // arrives.
                ApiManager.getInstance().submitTask(token, "google", isVisitor ? 1 : 0)
                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                handleError(e);
                                LoadingDialogUtils.dismiss();
                            }

                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response.isSucceed()) {
                                    // Visitor status is checked again here. A visitor gets the
                                    // returned name stored and uploaded through updateUserName,
                                    // and only then is switched to a normal user.
                                    if (UserCache.getInstance().isVisitor()) {
                                        UserCache.getInstance().getUserInfo().setUserName(name);
                                        updateUserName();

                                        UserCache.getInstance().changeVisitorToNormal();
                                    }
                                    onBindResult("google", true);
                                } else {
                                    // A failed response closes the loading dialog here because
                                    // onBindResult, which would normally do it, is not reached.
                                    LoadingDialogUtils.dismiss();
                                    ToastUtils.showToastWithAppContext(response.getMsg());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }
                        });
            } else {
                // No token means the login gave nothing to submit. handleError closes the loading
                // dialog and shows the unknown-error message as a toast.
                handleError(new Throwable(getString(R.string.unknown_error)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Routes each row tap by view id. The toggles and email binding do nothing until
        // bindMessage has loaded.
        if (R.id.item_facebook == viewId) {
            toggleFacebookBinding();
        } else if (R.id.item_google == viewId) {
            toggleGoogleBinding();
        } else if (R.id.item_email == viewId) {
            openEmailBinding();
        } else if (R.id.tv_unregister_user == viewId) {
            showDeleteAccountDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the base class setContentView, which also records contentView, before
        // initViews looks up the rows.
        setContentView(R.layout.activity_account_manager_overseas);
        initViews();
        registerThirdPartyListener();
    }

    @Override
    public void onFailure(Call client, Throwable e, @Nullable Object tag) {

    }

    /**
     * Only the rename call from updateUserName triggers a user-info refresh; onFailure ignores
     * every failure.
     */
    @Override
    public void onResponse(Call client, Response response, Object data, @Nullable Object tag) {
        if (client == pendingRequest) {
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBindMessage();
    }

    /**
     * Always closes the loading dialog first. An ApiException with the already-bound code shows an
     * explanatory dialog, any other ApiException shows nothing more, and every other throwable is
     * shown as a toast of its message.
     */
    public void handleError(Throwable e) {
        LoadingDialogUtils.dismiss();
        if (e instanceof ApiException) {
            if (((ApiException) e).getCode() == ErrorCode.THIRD_ACCOUNT_HAS_BIND.getCode()) {
                TipDialog dialog = new TipDialog(this);
                dialog.setTexts(getString(R.string.bind_prompt), null, getString(R.string.confirm));
                dialog.show();
            }
        } else {
            ToastUtils.showToastWithAppContext(e.getMessage());
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    public void startFacebookLogin() {
        BaseApplication.getInstance().onAdLoaded();
    }

    public void startGoogleLogin() {
        // Request code 8002 here must stay equal to the one checked in onActivityResult.
        BaseApplication.getInstance().onAdError(8002);
    }

    public void registerThirdPartyListener() {
        BaseApplication.getInstance().onActivityResumeHook(this);
    }
}
