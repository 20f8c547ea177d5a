/*
 * Runs the overseas email login screen, which signs users in with either an emailed verification
 * code or a password, plus a Google sign-in result and an optional tourist login. Button taps
 * reach onClick, which hands off to helpers that check the input and start ApiCall requests
 * through RequestHelper with this activity as the callback. onResponse and onFailure match the
 * returned call against the stored call fields to pick the right success or error handler. A
 * successful login finishes the screen, first opening the VIP page when a launch source was passed
 * in. Two preferences remember the last code-or-password choice and the last login type across
 * launches.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.elrebex.base.util.AccountUtil;

import app.BaseApplication;

import app.dialog.TipDialog;

import rx.functions.Func1;

import app.network.ApiManager;
import app.network.ErrorCode;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import app.network.ApiException;
import retrofit2.Response;

public class LoginOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback, ThirdAccountLayout.ThirdAccountListener {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
     * apart; only REQUEST_CODE_REGISTER and REQUEST_CODE_GOOGLE are matched in onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 1022;
    private static final int REQUEST_CODE_GOOGLE = 8001;
    private static final int REQUEST_CODE_PERMISSIONS = 10100;

    /**
     * Boolean intent extra read in onCreate; when absent it counts as false and the tourist entry
     * stays hidden.
     */
    private static final String EXTRA_IS_SHOW_TOURIST = "EXTRA_IS_SHOW_TOURIST";

    // 启动来源
    private static final String EXTRA_LAUNCH_SOURCE = "EXTRA_LAUNCH_SOURCE";

    /**
     * Mode extra sent to RegisterOrBindOverseasActivity, set to VALIDATE_CODE_TYPE_REGISTER or
     * VALIDATE_CODE_TYPE_RESET, along with an optional email address to prefill.
     */
    private static final String EXTRA_VALIDATE_CODE_TYPE = "EXTRA_VALIDATE_CODE_TYPE";
    private static final String EXTRA_EMAIL_ADDRESS = "EXTRA_EMAIL_ADDRESS";
    private static final String VALIDATE_CODE_TYPE_REGISTER = "register";
    private static final String VALIDATE_CODE_TYPE_RESET = "reset";

    /**
     * Preference keys: the first holds a LOGIN_METHOD_* value and the second a LOGIN_TYPE_* value.
     */
    private static final String PREF_PASSWORD_OR_VERIFY_LOGIN = "PREF_PASSWORD_OR_VERIFY_LOGIN";
    private static final String PREF_LAST_LOGIN_TYPE = "PREF_LAST_LOGIN_TYPE";

    /**
     * Which input mode the password field is in: it holds either an emailed code or a real
     * password.
     */
    private static final int LOGIN_METHOD_VERIFY = 1;
    private static final int LOGIN_METHOD_PASSWORD = 2;

    /**
     * Values stored under PREF_LAST_LOGIN_TYPE and passed to ThirdAccountLayout; LOGIN_TYPE_EMPTY
     * is negative, so saveLastLoginType ignores it.
     */
    private static final int LOGIN_TYPE_EMPTY = -1;
    private static final int LOGIN_TYPE_EMAIL = 5;
    private static final int LOGIN_TYPE_GOOGLE = 11;

    private LinearLayout mLlayContentWrapper;

    private TextView mTvLoginType;
    private ImageView mIvPasswordVisibility;
    private TextView mTvVerificationCode;
    private EditText mEtPassword;
    private EditText mEtEmailAddress;

    private ThirdAccountLayout mThirdAccountLayout;
    private CheckBox mCbProtocol;
    private TextView mTxtAgreementAndPolicy;


    // 游客登录入口
    private TextView mTxtTourist;

    /**
     * The latest call of each kind; the response callbacks compare by identity, so a reply to an
     * older call that has since been replaced matches none of these and is dropped.
     */
    private Call mVerificationCodeCall;
    private Call mValidateLoginCall;
    private Call mPasswordLoginCall;
    private Call mTouristCall;

    /**
     * Set only after a code is sent successfully; code login refuses to run while this is null,
     * and its validate id is sent along with the typed code.
     */
    private ValidateCodeModel mValidateCode;
    /**
     * Kept so that startCountdown can refuse to start a second countdown while one is still
     * running.
     */
    private Subscription mCountdownSubscription;

    /**
     * Starts as code login; initViews then replaces it with the saved preference through
     * setLoginType.
     */
    private int mLoginType = LOGIN_METHOD_VERIFY;
    // 启动类型
    private String mLaunchSource;
    // 是否显示游客登录
    private boolean mShowTourist;

    /**
     * Switches the field between visible and masked text, and the eye icon's selected state
     * follows the same flag, which togglePasswordVisibility reads back.
     */
    private void setPasswordVisible(boolean visible) {
        if(visible) {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mIvPasswordVisibility.setSelected(visible);
        // Changing the input type can move the cursor, so it is put back after the last character.
        mEtPassword.setSelection(mEtPassword.length());
        // The password variation switches the field to a monospace face, so the default typeface
        // is set again to keep both modes looking the same.
        mEtPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * The same EditText serves as the code field and the password field, so switching modes
     * relabels the toggle, shows either the send-code button or the eye icon, and changes the
     * hint.
     */
    private void setLoginType(int loginType) {
        // Cleared first so a typed password is never sent as a code, and the reverse.
        mEtPassword.setText("");
        mLoginType = loginType;
        switch (mLoginType) {
            case LOGIN_METHOD_VERIFY:
                //验证码登录
                mTvLoginType.setText(R.string.password_login);
                mTvVerificationCode.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                mEtPassword.setHint(R.string.please_input_verification_code);
                // Codes are always shown in plain form; the password mode keeps whatever
                // visibility the eye icon last set.
                setPasswordVisible(false);
                break;

            case LOGIN_METHOD_PASSWORD:
                // 密码登录
                mTvLoginType.setText(R.string.verification_code_login);
                mTvVerificationCode.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint(R.string.please_input_password);
                break;

            // A stored value other than 1 or 2 still goes into mLoginType but leaves the views as
            // they are; login() then treats it as code login because it only checks for
            // LOGIN_METHOD_PASSWORD.
            default:
                break;
        }
    }

    /**
     * Toggles between the two modes; any other value goes to password mode.
     */
    private void switchLoginType() {
        if(mLoginType == LOGIN_METHOD_PASSWORD) {
            setLoginType(LOGIN_METHOD_VERIFY);
        } else {
            setLoginType(LOGIN_METHOD_PASSWORD);
        }
    }

    private void togglePasswordVisibility() {
        if(mIvPasswordVisibility.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    /**
     * Opened for a result so that a finished registration (RESULT_OK) closes this screen too.
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra(EXTRA_VALIDATE_CODE_TYPE, VALIDATE_CODE_TYPE_REGISTER);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    /**
     * Checks the email address before anything is sent; an invalid address shows a toast and
     * starts no request.
     */
    private void requestVerificationCode() {
        String mail = mEtEmailAddress.getText().toString();
        if(!AccountUtil.isValidEmail(mail)) {
            ToastUtils.showToastById(R.string.incorrect_email_address);
            return;
        }

        sendVerificationCode(mail);
    }

    /**
     * Shows a loading dialog that onSendCodeSuccess or onSendCodeError dismisses once the request
     * ends.
     */
    private void sendVerificationCode(String mail) {
        LoadingDialogUtils.showLoading(this, getString(R.string.verification_code_sending), 0);
        // 获取验证码
        String hash = AppUtils.hash(mail + "<SIGN_SALT>").toLowerCase();
        mVerificationCodeCall = ApiManager.getInstance().getApiService().getValidateCodeByEmail(mail, "login", hash);
        RequestHelper.request(mVerificationCodeCall, this);
    }

    /**
     * Builds the text as "read and agree" + user agreement + "and" + privacy policy, with each
     * linked name opening its URL in WebViewActivity.
     */
    private void setupAgreementText() {
        SpannableString protocol = new SpannableString(getString(R.string.user_agreement));
        // Each span colors its text and removes the default link underline; the span covers the
        // whole inserted string, from 0 to its length.
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint textpaint) {
                super.updateDrawState(textpaint);
                textpaint.setColor(FormatUtils.toColorInt("#74b5fe"));
                textpaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                WebViewActivity.start(LoginOverseasActivity.this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
            }
        }, 0, protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(FormatUtils.toColorInt("#74b5fe"));
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                WebViewActivity.start(LoginOverseasActivity.this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtAgreementAndPolicy.setText(getString(R.string.read_and_agree));
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(protocol);
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(getString(R.string.and));
        mTxtAgreementAndPolicy.append(" ");
        mTxtAgreementAndPolicy.append(privacyPolicy);
        // Without a LinkMovementMethod the TextView does not pass taps to ClickableSpans, so the
        // links would not respond.
        mTxtAgreementAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Long presses are turned off so a hold on the text does not start selection or a context
        // menu in place of a link tap.
        mTxtAgreementAndPolicy.setLongClickable(false);
    }

    /**
     * Reports the login start and sends the request with a loading dialog; the password passed in
     * is already hashed by login().
     */
    private void loginWithPassword(String emailAddress, String password) {
        StatisticsUtils.reportLoginStart();

        mPasswordLoginCall = ApiManager.getInstance().getApiService().emailPasswordLogin(emailAddress, password);
        RequestHelper.requestWithDialog(mPasswordLoginCall, this, true);
    }

    /**
     * The code is sent with the validate id from the last successful send, not with the email
     * address.
     */
    private void loginWithValidateCode(long validateId, String code) {
        StatisticsUtils.reportLoginStart();

        mValidateLoginCall = ApiManager.getInstance().getApiService().validateCodeLogin(validateId, code);
        RequestHelper.requestWithDialog(mValidateLoginCall, this, true);
    }

    /**
     * Checks run in a fixed order, each stopping at the first failure: agreement box checked, then
     * a valid email, then a non-empty code or password, then (for code login) that a code was
     * sent.
     */
    private void login() {
        if(!mCbProtocol.isChecked()) {
            ToastUtils.showToastById(R.string.please_click_agree_agreement);
            return;
        }

        String mail = mEtEmailAddress.getText().toString();
        if(!AccountUtil.isValidEmail(mail)) {
            ToastUtils.showToastById(R.string.incorrect_email_address);
            return;
        }

        String password = mEtPassword.getText().toString();
        if(TextUtils.isEmpty(password)) {
            if(mLoginType == LOGIN_METHOD_VERIFY) {
                ToastUtils.showToastById(R.string.please_input_verification_code);
            } else {
                ToastUtils.showToastById(R.string.please_input_password);
            }
            return;
        }

        if(mLoginType == LOGIN_METHOD_PASSWORD) {
            // Only the hash of the password goes over the network; the same hash function with no
            // suffix is used here.
            String hashPassword = AppUtils.hash(password);
            loginWithPassword(mail, hashPassword);
        } else {
            // A code typed before any successful send has no validate id to pair with, so it is
            // rejected locally.
            if(mValidateCode == null) {
                ToastUtils.showToastById(R.string.verification_code_error);
                return;
            }
            loginWithValidateCode(mValidateCode.getValidateId(), password);
        }
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra(EXTRA_VALIDATE_CODE_TYPE, VALIDATE_CODE_TYPE_RESET);
        startActivity(intent);
    }

    /**
     * Looks up the views, wires every button to onClick, and restores the saved login mode and the
     * last login type marker from preferences.
     */
    public void initViews() {
        setContentView(R.layout.activity_login_overseas);
        mLlayContentWrapper = findViewById(R.id.llayout_content_wrapper);
        mTvLoginType = findViewById(R.id.tv_checkout_login_type);
        mIvPasswordVisibility = findViewById(R.id.iv_password_visibility);
        mTvVerificationCode = findViewById(R.id.tv_verification_code);
        mEtPassword = findViewById(R.id.et_password);
        mEtEmailAddress = findViewById(R.id.et_email_address);
        mThirdAccountLayout = findViewById(R.id.account_layout);
        mCbProtocol = findViewById(R.id.cb_protocol);
        mTxtAgreementAndPolicy = findViewById(R.id.txt_agreement_and_policy);
        mTxtTourist = findViewById(R.id.tv_tourist);

        mTvLoginType.setOnClickListener(this);
        mIvPasswordVisibility.setOnClickListener(this);
        mTvVerificationCode.setOnClickListener(this);
        mTxtTourist.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        // 同意协议
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);

        // 记录上次登录的类型, 密码登录还是验证码登录
        int lastLoginType = PreferenceUtils.getInt(PREF_PASSWORD_OR_VERIFY_LOGIN, LOGIN_METHOD_VERIFY);
        // Defaults to code login when nothing is stored, and setLoginType also clears the field.
        setLoginType(lastLoginType);

        // 第三方登录图标点击事件监听设置
        mThirdAccountLayout.setOnThirdAccountIconClickListener(this);
        // Sends the stored value back through saveLastLoginType, which marks it on
        // ThirdAccountLayout; on a first run the default -1 is ignored.
        saveLastLoginType(PreferenceUtils.getInt(PREF_LAST_LOGIN_TYPE, LOGIN_TYPE_EMPTY));
    }

    /**
     * Shared by the password, code, tourist and Google login failures.
     */
    public void onLoginError(Throwable throwable) {
        LoadingDialogUtils.dismiss();

        // An unregistered-account code sends the user to registration with the typed email
        // prefilled, and no failure is reported to statistics.
        if(throwable != null && throwable instanceof ApiException && ((ApiException)throwable).getCode() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
            ToastUtils.showToastById(R.string.please_register_first);
            // 还没有注册
            // 打开注册界面 并且填入邮箱地址
            Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
            intent.putExtra(EXTRA_VALIDATE_CODE_TYPE, VALIDATE_CODE_TYPE_REGISTER);
            intent.putExtra(EXTRA_EMAIL_ADDRESS, mEtEmailAddress.getText().toString());
            startActivityForResult(intent, REQUEST_CODE_REGISTER);
            return;
        }

        // Falls back to a fixed message when the throwable is null or has an empty message; that
        // message is both shown and reported.
        String msg = "unknown error.";
        if(throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            msg = throwable.getMessage();
        }
        ToastUtils.showToastWithAppContext(msg);
        // 登录失败打点上报
        StatisticsUtils.reportLoginFailed(msg);
    }

    /**
     * Hands the user info to AccountUtil, then finishes; callers that save preferences after this
     * still run, since finish() does not stop the current method.
     */
    public void onLoginSuccess(UserInfo userInfo) {
        AccountUtil.onLoginSuccess(this, userInfo);
        LoadingDialogUtils.dismiss();
        //登录完成，执行跳转
        if (!TextUtils.isEmpty(mLaunchSource)) {
            NavigationUtils.openVipDefault(this, mLaunchSource);
        }
        finish();
    }

    /**
     * Only an unregistered-account ApiException triggers a reaction, which opens registration
     * without the email prefilled; other ApiException codes dismiss the dialog and show nothing,
     * while any other throwable shows the send-failed toast.
     */
    public void onSendCodeError(Throwable throwable) {
        LoadingDialogUtils.dismiss();
        if(throwable instanceof ApiException) {
            if(((ApiException) throwable).getCode() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
                ToastUtils.showToastById(R.string.please_register_first);

                Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
                intent.putExtra(EXTRA_VALIDATE_CODE_TYPE, VALIDATE_CODE_TYPE_REGISTER);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
        } else {
            ToastUtils.showToastById(R.string.verification_code_send_failed);
        }
    }

    /**
     * Starts the resend countdown on the send-code button and keeps the model whose validate id
     * code login needs.
     */
    public void onSendCodeSuccess(ValidateCodeModel validateCode) {
        ToastUtils.showToastById(R.string.verification_code_sended);
        startCountdown(mTvVerificationCode);
        mValidateCode = validateCode;
        LoadingDialogUtils.dismiss();
    }

    /**
     * Only values of zero or more are applied, both to the third-party layout marker and to the
     * stored preference.
     */
    public void saveLastLoginType(int loginType) {
        if(loginType >= 0) {
            mThirdAccountLayout.setLastLoginType(loginType);
            PreferenceUtils.putInt(PREF_LAST_LOGIN_TYPE, loginType);
        }
    }

    /**
     * Returns at once while an earlier countdown subscription is still active, so repeated taps do
     * not stack timers.
     */
    public void startCountdown(TextView view) {
        if (mCountdownSubscription != null && !mCountdownSubscription.isUnsubscribed()) {
            return;
        }
        mCountdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long tick) {
                        // Turns the tick index into the seconds left: tick 0 shows 60, tick 59
                        // shows 1.
                        return 60L - tick;
                    }
                })
                .subscribe(new Subscriber<Long>() {

                    @Override
                    public void onNext(Long time) {
                        if (time != null) {
                            view.setText(String.format(getString(R.string.resend_format), time));
                        }
                        // The button stays unclickable on every tick and is enabled again only
                        // when the sequence completes or fails.
                        view.setClickable(false);
                    }

                    @Override
                    public void onCompleted() {
                        // Completion and error both restore the original label and clickability,
                        // so the button never stays locked.
                        view.setClickable(true);
                        view.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setClickable(true);
                        view.setText(R.string.send_verification_code);
                    }
                });
        addSubscription(mCountdownSubscription);
    }

    /**
     * Every result, whatever its code, is also passed to BaseApplication once the local handling
     * is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册界面完成注册，执行登录
        if(REQUEST_CODE_REGISTER == requestCode) {
            if(RESULT_OK == resultCode) {
                //登录完成，执行跳转
                if (!TextUtils.isEmpty(mLaunchSource)) {
                    NavigationUtils.openVipDefault(this, mLaunchSource);
                }
                finish();
            }
        } else if (REQUEST_CODE_GOOGLE == requestCode) {
            // An empty or missing auth code skips the network call and reports a generic
            // unknown-error login failure.
            String authCode = BaseApplication.getInstance().getIntentTitle(data);
            if (!TextUtils.isEmpty(authCode)) {
                ApiManager.getInstance().login(authCode, "google").subscribe(new ResponseSubscriber<BaseResponse<LoginUserInfo>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoginOverseasActivity.this.onLoginError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<LoginUserInfo> loginUserInfoBaseResponse) {
                        if (!loginUserInfoBaseResponse.isSucceed()) {
                            // The added space keeps the message non-empty, so onLoginError shows
                            // the server text (or "null ") rather than its fixed fallback.
                            LoginOverseasActivity.this.onLoginError(new Throwable(loginUserInfoBaseResponse.getMsg() + " "));
                            return;
                        }
                        // The Google marker is saved before the success handler finishes the
                        // screen.
                        LoginOverseasActivity.this.saveLastLoginType(LOGIN_TYPE_GOOGLE);
                        LoginOverseasActivity.this.onLoginSuccess(loginUserInfoBaseResponse.getResult());
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                });
            } else {
                onLoginError(new Throwable(getString(R.string.unknown_error)));
            }
        }
        BaseApplication.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Sends each tap to its helper by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.iv_back == viewId) {
            onBackClick();
        } else if (R.id.tv_register == viewId) {
            //跳转到注册
            openRegister();
        } else if (R.id.tv_checkout_login_type == viewId) {
            //切换登录方式
            switchLoginType();
        } else if (R.id.iv_password_visibility == viewId) {
            //显示密码 或者 隐藏密码
            togglePasswordVisibility();
        } else if (R.id.tv_login == viewId) {
            login();
        } else if (R.id.tv_verification_code == viewId) {
            // 获取验证码
            requestVerificationCode();
        } else if (R.id.tv_forget_password == viewId) {
            // 跳转到忘记密码界面
            openResetPassword();
        } else if(R.id.llayout_protocol_content == viewId) {
            toggleProtocol();
        } else if(R.id.tv_tourist == viewId) {
            showTouristDialog();
        }
    }

    /**
     * Lets a tap anywhere on the agreement row flip the checkbox, not only a tap on the box.
     */
    private void toggleProtocol() {
        mCbProtocol.setChecked(!mCbProtocol.isChecked());
    }

    /**
     * Reads the launch source and the tourist flag from the intent after initViews has bound the
     * views that these steps use.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_overseas);

        needsClipboardCheck = false;
        initViews();

        if (getIntent() != null) {
            mLaunchSource = getIntent().getStringExtra(EXTRA_LAUNCH_SOURCE);
        }

        // 是否显示游客登录
        mShowTourist = getIntent().getBooleanExtra(EXTRA_IS_SHOW_TOURIST, false);
        // The tourist entry is shown only when the flag extra is true; otherwise it is removed
        // from the layout.
        if(mShowTourist) {
            mTxtTourist.setVisibility(View.VISIBLE);
        } else {
            mTxtTourist.setVisibility(View.GONE);
        }

        // 设置协议和政策文本
        setupAgreementText();

        BaseApplication.getInstance().onActivityPauseHook(this);
        BaseApplication.getInstance().onActivityResumeHook(this);
    }

    private void onBackClick() {
        finish();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    public void onFacebookClick() {
        BaseApplication.getInstance().onAdLoaded();
    }

    @Override
    public void onPhoneClick() {

    }

    @Override
    public void onQqClick() {

    }

    @Override
    public void onGoogleClick() {
        BaseApplication.getInstance().onAdError(REQUEST_CODE_GOOGLE);
    }

    @Override
    public void onWechatClick() {

    }

    /**
     * Picks the handler by comparing the call with each stored field; code send failures go to
     * their own handler, and all the login kinds share onLoginError.
     */
    @Override
    public void onFailure(Call call, Throwable e, Object tag) {
        if(call == mPasswordLoginCall) {
            onLoginError(e);
        } else if(call == mVerificationCodeCall) {
            onSendCodeError(e);
        } else if(call == mValidateLoginCall) {
            onLoginError(e);
        } else if(call == mTouristCall) {
            onLoginError(e);
        }
    }

    /**
     * The payload data is cast to the type each call returns: UserInfo for the logins and
     * ValidateCodeModel for the code send.
     */
    @Override
    public void onResponse(Call call, Response httpResponse, Object data, Object tag) {
        // Email logins record LOGIN_TYPE_EMAIL and the method used, so the next launch reopens in
        // the same mode; tourist login records neither.
        if(call == mPasswordLoginCall) {
            onLoginSuccess((UserInfo) data);
            // 记录最后一次登录类型
            saveLastLoginType(LOGIN_TYPE_EMAIL);
            PreferenceUtils.putInt(PREF_PASSWORD_OR_VERIFY_LOGIN, LOGIN_METHOD_PASSWORD);
        } else if(call == mVerificationCodeCall) {
            onSendCodeSuccess((ValidateCodeModel) data);
        } else if(call == mValidateLoginCall) {
            onLoginSuccess((UserInfo) data);
            // 记录最后一次登录类型
            saveLastLoginType(LOGIN_TYPE_EMAIL);
            PreferenceUtils.putInt(PREF_PASSWORD_OR_VERIFY_LOGIN, LOGIN_METHOD_VERIFY);
        } else if(call == mTouristCall) {
            onLoginSuccess((UserInfo) data);
        }
    }

    /**
     * Any result for this request code finishes the screen, whatever the grant results are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_CODE_PERMISSIONS) {
            //登录完成，执行跳转
            if (!TextUtils.isEmpty(mLaunchSource)) {
                NavigationUtils.openVipDefault(this, mLaunchSource);
            }
            finish();
        }
    }

    /**
     * Only the listener's onGiveUp callback goes on to tourist login; onSave does nothing, so the
     * user stays on this screen.
     */
    private void showTouristDialog() {
        TipDialog tipDialog = new TipDialog(this);
        tipDialog.setTextRes(R.string.tourist_title,
                R.string.tourist_tip,
                R.string.continue_tourist_buy,
                R.string.go_to_login);
        tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
            @Override
            public void onGiveUp() {
                touristLogin();
            }

            @Override
            public void onSave() {

            }
        });
        tipDialog.show();
    }

    /**
     * Reports the login start and sets a device id on ApiManager before the tourist call is
     * created and sent with a loading dialog.
     */
    private void touristLogin() {
        StatisticsUtils.reportLoginStart();

        // 登录时设置 deviceId
        String deviceId = AppUtils.getDeviceId() + "v";
        ApiManager.getInstance().setDeviceId(deviceId);

        mTouristCall = ApiManager.getInstance().getApiService().uaLogin();
        RequestHelper.requestWithDialog(mTouristCall, this, true);
    }
}
