/*
 * The overseas edition's email form, in the mode EXTRA_VALIDATE_CODE_TYPE names: "register" makes
 * an email account with a password and logs it in (RESULT_OK tells LoginOverseasActivity),
 * "bind" binds the email to the signed-in account, "reset" sets a new password. Each is confirmed
 * with a code sent to the email. A refusal from the server, such as a wrong code, shows its
 * message and the screen stays.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Two request paths run side by side: sending a code and registering use RequestHelper, whose
 * replies arrive in onResponse and onFailure, while bind and reset use Rx observables handled
 * inside request.
 */
public class RegisterOrBindOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback {
    // 验证码类型: register, reset or bind
    private String validateCodeType;
    /**
     * Set once a code is sent; its validate id goes with the typed code.
     */
    private ValidateCodeModel validateCode;

    private EditText emailEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    /**
     * These references let onResponse and onFailure tell replies apart by identity. Each send
     * replaces sendCodeCall, so a late reply to an earlier send matches neither branch and only
     * dismisses the loading dialog.
     */
    private Call sendCodeCall;
    private Call registerCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind_overseas);
        // initViews must run after setContentView, because findViewById only finds views in the
        // layout set here.
        initViews();
    }

    public void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        emailEdit = findViewById(R.id.et_email_address);
        codeEdit = findViewById(R.id.et_verification_code);
        passwordEdit = findViewById(R.id.et_password);
        TextView confirmButton = findViewById(R.id.tv_confirm);

        findViewById(R.id.tv_get_validate_code).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleBar.setOnBackBtnClickListener(this::finish);

        Intent intent = getIntent();
        validateCodeType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        // The mode extra must be present, since a switch on a null String throws
        // NullPointerException. A value matching no case keeps the layout's default title, hint
        // and button text.
        switch (validateCodeType) {
            case "reset":
                titleBar.setTitle(R.string.reset_password);
                passwordEdit.setHint(R.string.input_new_password);
                confirmButton.setText(R.string.reset_password);
                break;
            case "register":
                titleBar.setTitle(R.string.register);
                confirmButton.setText(R.string.register);
                // 填入登录界面输入的邮箱
                String email = intent.getStringExtra("EXTRA_EMAIL_ADDRESS");
                if (!TextUtils.isEmpty(email)) {
                    emailEdit.setText(email);
                }
                break;
            case "bind":
                // An email already bound is changed, otherwise one is bound; no password is asked.
                int title = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false) ? R.string.change_bind : R.string.bind_email;
                titleBar.setTitle(title);
                confirmButton.setText(title);
                // With the field hidden, submit also skips the password check for bind, so
                // whatever the field holds is ignored.
                passwordEdit.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_get_validate_code == id) {
            sendValidateCode();
        } else if (R.id.tv_confirm == id) {
            submit();
        }
    }

    /**
     * 发送邮箱验证码, signed as the overseas login signs it.
     */
    private void sendValidateCode() {
        String email = emailEdit.getText().toString();
        // An invalid address stops here, before the loading dialog appears, so there is nothing to
        // dismiss.
        if (!AccountUtil.isValidEmail(email)) {
            ToastUtils.showToastById(R.string.incorrect_email_address);
            return;
        }
        // onResponse or onFailure dismisses this dialog when the reply arrives.
        LoadingDialogUtils.showLoading(this, getString(R.string.verification_code_sending), 0);
        // The sign is the lowercased hash of the email followed by a fixed suffix, sent as the
        // third argument beside the email and mode.
        String hash = AppUtils.hash(email + "<SIGN_SALT>").toLowerCase();
        // The current mode goes out as the code type, so each code is requested for a particular
        // mode.
        sendCodeCall = ApiManager.getInstance().getApiService().getValidateCodeByEmail(email, validateCodeType, hash);
        RequestHelper.request(sendCodeCall, this);
    }

    /**
     * Checks the email, the code and (for register and reset) the password, then sends the
     * request of the mode; passwords go out hashed.
     */
    private void submit() {
        // The checks run in a fixed order (email, typed code, requested code, password), and the
        // first one that fails shows its toast and stops the submit.
        if (!AccountUtil.isValidEmail(emailEdit.getText().toString())) {
            ToastUtils.showToastById(R.string.incorrect_email_address);
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastById(R.string.verification_code_is_not_empty);
            return;
        }
        // A null validateCode means no send has succeeded yet, so the typed code cannot be paired
        // with a validate id and is reported as wrong.
        if (validateCode == null) {
            ToastUtils.showToastById(R.string.verification_code_error);
            return;
        }
        String password = passwordEdit.getText().toString();
        if (!TextUtils.equals(validateCodeType, "bind") && !AccountUtil.isPasswordValid(password)) {
            ToastUtils.showToastById(R.string.please_input_password2);
            return;
        }

        // The id comes from the most recent successful send, and the server pairs it with the
        // typed code.
        long validateId = validateCode.getValidateId();
        switch (validateCodeType) {
            case "register":
                LoadingDialogUtils.showLoading(this, getString(R.string.registering), 0);
                // Register takes the validate id as a String, so the long is converted by
                // appending an empty string. The password is hashed without lowercasing, unlike
                // the sign.
                registerCall = ApiManager.getInstance().getApiService().registerByEmail(validateId + "", code, AppUtils.hash(password));
                RequestHelper.request(registerCall, this);
                break;
            case "bind":
                LoadingDialogUtils.showLoading(this, getString(R.string.binding), 0);
                // The last argument is 1 for a visitor account and 0 otherwise.
                request(ApiManager.getInstance().getApiService().bindEmail(validateId, code, UserCache.getInstance().isVisitor() ? 1 : 0), R.string.bind_succeed);
                break;
            case "reset":
                LoadingDialogUtils.showLoading(this, getString(R.string.reseting), 0);
                request(ApiManager.getInstance().getApiService().resetPassword(validateId, code, AppUtils.hash(password)), R.string.password_reset_succeed);
                break;
        }
    }

    /**
     * Bind and reset: a success shows succeedMessage and closes the screen (a visitor who bound an
     * email is a normal user from then on), a refusal shows the server's message.
     */
    private void request(Observable<BaseResponse> call, int succeedMessage) {
        // The work runs on the IO scheduler and the result is observed on the main thread, so
        // toasts and finish run on the UI thread.
        addSubscription(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is dismissed after the base class has handled the
                        // error.
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        LoadingDialogUtils.dismiss();
                        // For a refusal the loading dialog is already gone, the message is shown,
                        // and the screen stays for another try.
                        if (!response.isSucceed()) {
                            ToastUtils.showToastWithAppContext(response.getMsg());
                            return;
                        }
                        // The visitor is converted before finish, and only for bind; a successful
                        // reset leaves the account type unchanged.
                        if (TextUtils.equals(validateCodeType, "bind") && UserCache.getInstance().isVisitor()) {
                            UserCache.getInstance().changeVisitorToNormal();
                        }
                        ToastUtils.showToastById(succeedMessage);
                        finish();
                    }
                }));
    }

    @Override
    public void onResponse(Call call, Response httpResponse, Object data, Object tag) {
        // The dialog is dismissed before the call is matched, so a reply that matches neither
        // branch still clears it.
        LoadingDialogUtils.dismiss();
        if (call == sendCodeCall) {
            // The new model replaces any earlier one, so submit always pairs the typed code with
            // the latest send.
            validateCode = (ValidateCodeModel) data;
            ToastUtils.showToastById(R.string.verification_code_sended);
        } else if (call == registerCall) {
            // 注册成功即登录
            AccountUtil.saveUserInfo(this, (UserInfo) data);
            // The result is set before finish, so the calling screen receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailure(Call call, Throwable e, Object tag) {
        LoadingDialogUtils.dismiss();
        if (call == sendCodeCall) {
            // The exception text follows a colon; for an exception with no message this reads as
            // the failure text followed by ":null".
            ToastUtils.showToastWithAppContext(getString(R.string.verification_code_send_failed) + ":" + e.getMessage());
        } else if (call == registerCall) {
            ToastUtils.showToastWithAppContext(e.getMessage());
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        // Returning true turns on the status bar color given by getStatusBarColor.
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
