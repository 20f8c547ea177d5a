/*
 * Runs the login screen, which offers login by phone with a verification code, by phone with a
 * password, by one-key phone login through BaseApplication's login callback, and by third-party
 * authorization for types 0 and 2. Clicks go through onClick into attemptLogin or
 * sendVerificationCode. Their ApiCall fields are later compared by reference in onResponse and
 * onFailure to pick a handler, while one-key and third-party logins use Rx chains instead. Every
 * route ends in onLoginSuccess or onLoginError, and a success stores the last login type so
 * ThirdAccountLayout can highlight it next time. finishLogin records whether the exit counts as a
 * cancel, and onDestroy reads that flag to either notify AccountUtil or reset PendingToolStore.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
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

import app.BaseApplication;
import app.BiCallback;
import app.ShareChannel;
import app.TriCallback;

import app.editor.PendingToolStore;

import app.network.ApiManager;
import app.network.ErrorCode;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.user.Token;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import rx.functions.Func1;
import rx.functions.Action0;
import rx.functions.Action1;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import app.network.ApiException;
import retrofit2.Response;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback, ThirdAccountLayout.ThirdAccountListener, PrivacyAlertView.PrivacyAlertListener {
    //Wrapper
    private LinearLayout contentWrapper;
    private TextView loginTypeText;
    private ImageView passwordVisibilityIcon;
    private TextView verificationCodeButton;
    /**
     * Holds either the verification code or the password, depending on loginMode; switchLoginMode
     * clears it on every switch.
     */
    private EditText passwordInput;
    private EditText phoneInput;
    private ThirdAccountLayout thirdAccountLayout;
    private CheckBox protocolCheckBox;
    private TextView agreementText;
    private PrivacyAlertView privacyAlert;

    //get validate code
    private Call validateCodeCall;
    /**
     * Holds the verification-code login request set in loginWithVerifyCode; onResponse and
     * onFailure recognise it only by reference.
     */
    private Call passwordLoginCall;
    /**
     * Holds the password login request set in loginWithPassword; onResponse and onFailure
     * recognise it only by reference.
     */
    private Call tokenLoginCall;

    /**
     * Set only by onValidateCodeSent and never cleared, so a code login always sends the validate
     * id from the most recent successful send.
     */
    private ValidateCodeModel validateCode;
    //timer for count down
    private Subscription countdownSubscription;
    /**
     * Read from EXTRA_LAUNCH_SOURCE in onCreate; when it is non-empty, a successful login or
     * registration also opens the VIP screen with it.
     */
    private String launchSource;
    // 正在应用的登录方式，1验证码登录,2密码登录
    private int loginMode = 1;
    //if users manually switch to one-click login or password login
    private boolean userSwitchedLogin = false;
    /**
     * Time in milliseconds of the last accepted startOneKeyLogin call. It starts at 0, so the
     * first call always passes the 1100 ms throttle.
     */
    private long lastSendTime;
    /**
     * Third-party type chosen before the privacy alert appeared, kept so onAgreeClick can resume
     * that same login after consent.
     */
    private int selectedLoginType;
    //is login canceled?
    private boolean loginCanceled = false;


    public static void start(Context context) {
        // Passes no launch source, so no VIP screen is opened after login.
        start(context, null);
    }

    /**
     * 直接跳转回登录Activity
     */
    public static void start(Context context, String launchSource) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(launchSource)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        }
        // An Application context has no task of its own, so NEW_TASK is required to start an
        // activity from it.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, String launchSource) {
        // Same extras as start; the caller receives RESULT_OK when onLoginSuccess sets it before
        // finishing.
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(launchSource)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        // Request code 1022 is the one onActivityResult watches; a RESULT_OK from registration
        // then finishes this screen as a completed login.
        startActivityForResult(intent, 1022);
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        // Started without a result, so returning from the reset flow leaves this screen open for a
        // normal login.
        startActivity(intent);
    }

    /**
     * 尝试登录，触发验证码登录或者密码登录请求
     */
    private void attemptLogin() {
        // Checks run in the order agreement, phone, then input; the first failure shows a toast
        // and returns before any request is sent.
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToastById(R.string.please_click_agree_agreement);
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        if (!AccountUtil.isValidPhone(phoneNumber)) {
            ToastUtils.showToastById(R.string.incorrect_mobile_number);
            return;
        }
        String pwdOrVerifyCode = passwordInput.getText().toString();
        if (TextUtils.isEmpty(pwdOrVerifyCode)) {
            if (1 == loginMode) {
                ToastUtils.showToastById(R.string.please_input_verification_code);
            } else {
                ToastUtils.showToastById(R.string.please_input_password);
            }
            return;
        }
        // Mode 2 sends only the hashed password; every other mode is handled as a code login.
        if (2 == loginMode) {
            String hashPassword = AppUtils.hash(pwdOrVerifyCode);
            loginWithPassword(phoneNumber, hashPassword);
        } else {
            // A code login needs the validate id from an earlier send, so typing a code without
            // tapping send ends here.
            if (validateCode == null) {
                ToastUtils.showToastById(R.string.verification_code_error);
                return;
            }
            loginWithVerifyCode(validateCode.getValidateId(), pwdOrVerifyCode);
        }
    }

    /**
     * 切换登录模式 验证码|密码
     */
    private void switchLoginMode(int mode) {
        // Clearing the field first keeps a typed password from being submitted as a code, or a
        // code as a password, after the switch.
        passwordInput.setText("");
        loginMode = mode;
        switch (loginMode) {
            case 1:
                // 验证码登录
                loginTypeText.setText(R.string.password_login);
                // Code mode forces the field back to hidden input, so a password revealed in mode
                // 2 does not stay visible; mode 2 keeps whatever visibility was already set.
                verificationCodeButton.setVisibility(View.VISIBLE);
                passwordVisibilityIcon.setVisibility(View.GONE);
                passwordInput.setHint(R.string.please_input_verification_code);
                setPasswordVisible(false);
                break;

            case 2:
                // 密码登录
                loginTypeText.setText(R.string.verification_code_login);
                verificationCodeButton.setVisibility(View.GONE);
                passwordVisibilityIcon.setVisibility(View.VISIBLE);
                passwordInput.setHint(R.string.please_input_password);
                break;
            // An unknown mode, such as a stored preference other than 1 or 2, is still written to
            // loginMode but leaves the views unchanged.
            default:
                break;
        }
    }

    /**
     * 切换密码可见性
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            //设置输入框inputType为可见
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // The icon's selected state mirrors visibility and is what togglePasswordVisibility reads
        // back. Changing the input type resets the cursor and typeface, so both are restored
        // below.
        passwordVisibilityIcon.setSelected(visible);
        //设置输入框光标位置
        passwordInput.setSelection(passwordInput.length());
        //设置输入框字体
        passwordInput.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 点击登录类型，切换登录方式
     */
    private void toggleLoginType() {
        // Any mode other than 2 switches to 2, so only mode 2 leads back to code login.
        if (loginMode == 2) {
            switchLoginMode(1);
        } else {
            switchLoginMode(2);
        }
    }

    /**
     * 切换密码可见
     */
    private void togglePasswordVisibility() {
        if (passwordVisibilityIcon.isSelected()) {
            // 不可见
            setPasswordVisible(false);
        } else {
            // 可见
            setPasswordVisible(true);
        }
    }

    private void loginWithPassword(String mobile, String password) {
        StatisticsUtils.reportLoginStart();
        tokenLoginCall = ApiManager.getInstance().getApiService().passwordLogin(mobile, password);
        RequestHelper.requestWithDialog(tokenLoginCall, this, true);
    }

    private void loginWithVerifyCode(long validateId, String verifyCode) {
        StatisticsUtils.reportLoginStart();
        passwordLoginCall = ApiManager.getInstance().getApiService().validateCodeLogin(validateId, verifyCode);
        RequestHelper.requestWithDialog(passwordLoginCall, this, true);
    }

    public void onLoginError(Throwable error) {
        // This is the shared failure path for every login route. An ApiException with the
        // unregistered-phone code opens registration under request 1022, prefilled with the typed
        // phone, instead of showing the message.
        LoadingDialogUtils.dismiss();
        if (error != null && error instanceof ApiException && ((ApiException) error).getCode() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
            ToastUtils.showToastById(R.string.please_register_first);
            Intent intent = new Intent(this, RegisterOrBindActivity.class);
            intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
            intent.putExtra("EXTRA_PHONE_NUMBER", phoneInput.getText().toString());
            startActivityForResult(intent, 1022);
            return;
        }
        String errorMessage;
        // Any other error is toasted with its message, or with the fixed fallback text when the
        // message is missing or empty, and is reported to statistics.
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            errorMessage = error.getMessage();
        } else {
            errorMessage = "unknown error.";
        }
        ToastUtils.showToastWithAppContext(errorMessage);
        StatisticsUtils.reportLoginFailed(errorMessage);
    }

    /**
     * 登录成功后的回调
     */
    public void onLoginSuccess(UserInfo userInfo) {

        // Hands the user to AccountUtil before dismissing the loader. finishLogin(false) then
        // makes onDestroy reset the pending tool instead of reporting a cancel.
        AccountUtil.onLoginSuccess(LoginActivity.this, userInfo);
        LoadingDialogUtils.dismiss();

        if (!TextUtils.isEmpty(launchSource)) {
            NavigationUtils.openVipDefault(this, launchSource);
        }
        setResult(Activity.RESULT_OK);
        finishLogin(false);
    }

    public void onValidateCodeError(Throwable error) {
        LoadingDialogUtils.dismiss();
        // Unlike onLoginError, an ApiException with any other code shows nothing here, and the
        // registration intent carries no phone number; only non-API errors get the send-failed
        // toast.
        if (error instanceof ApiException) {
            if (((ApiException) error).getCode() == ErrorCode.PHONE_NO_REGISTER.getCode()) {
                //手机号码未注册
                ToastUtils.showToastById(R.string.please_register_first);
                //跳转到注册
                Intent intent = new Intent(this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, 1022);
            }
        } else {
            ToastUtils.showToastById(R.string.verification_code_send_failed);
        }
    }

    /**
     * 请求验证码
     */
    private void sendVerificationCode() {
        //获得电话号码
        String phoneNumber = phoneInput.getText().toString();

        //校验电话号码正确性
        if (!AccountUtil.isValidPhone(phoneNumber)) {
            ToastUtils.showToastById(R.string.incorrect_mobile_number);
            return;
        }

        // Only the phone format is checked before sending; the agreement checkbox is checked
        // later, in attemptLogin.
        requestValidateCode(phoneNumber);
    }

    /**
     * 用户手动请求切换到本机/手机号码认证
     */
    @Override
    public void onPhoneClick() {
        // Marks the switch as user-driven, so the one-key callback ignores its switch and close
        // codes instead of finishing this screen.
        userSwitchedLogin = true;
        startOneKeyLogin();
    }

    /**
     * 点击QQ
     */
    @Override
    public void onQqClick() {
        // Stored before the agreement check so onAgreeClick can retry the same login.
        selectedLoginType = 2;
        if (!protocolCheckBox.isChecked()) {
            privacyAlert.setVisibility(View.VISIBLE);
            return;
        }
        loginWithThirdParty(2);
    }

    /**
     * 验证码获取成功
     */
    public void onValidateCodeSent(ValidateCodeModel validateCode) {
        // The countdown locks the send button for 60 seconds, and the stored model gives
        // attemptLogin its validate id.
        ToastUtils.showToastById(R.string.verification_code_sended);
        //开始计时
        startResendCountdown(verificationCodeButton);
        //记录验证码信息
        this.validateCode = validateCode;
        //关闭对话框
        LoadingDialogUtils.dismiss();
    }

    public void startOneKeyLogin() {
        //两次调用间隔至少1100毫秒
        long sendTime = System.currentTimeMillis();
        // Throttles calls to one per 1100 ms. With lastSendTime at 5000, a call at 5900 gives 900
        // and returns, while a call at 6200 passes and becomes the new mark.
        if (sendTime - lastSendTime < 1100.0F) {
            return;
        }
        lastSendTime = sendTime;
        BaseApplication.getInstance().registerLoginCallback(this, new BiCallback<Integer, String>() {
            @Override
            public void onResult(Integer code, String result) {
                try {
                    // Code 1000 carries a JSON token field. A non-empty token is exchanged with
                    // the server for a user, and an empty one is reported as an error.
                    if (1000 == code) {
                        //统计上报使用闪验一键登录
                        StatisticsUtils.reportLoginStart();
                        JSONObject jsonTokenResponse = new JSONObject(result);
                        String shanYanToken = jsonTokenResponse.optString("token");
                        if (!TextUtils.isEmpty(shanYanToken)) {
                            //开始进行登录请求
                            LoadingDialogUtils.showLoading(LoginActivity.this, getString(R.string.logining), 0);
                            ApiManager.getInstance().loginByFlashToken(shanYanToken).subscribe(new ResponseSubscriber<BaseResponse<LoginUserInfo>>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    onLoginError(e);
                                }

                                @Override
                                public void onResponse(BaseResponse<LoginUserInfo> baseResponse) {
                                    // A null response is ignored.
                                    if (baseResponse == null) {
                                        return;
                                    }
                                    if (baseResponse.isSucceed()) {
                                        // Type 8 marks the one-key route, so on the next launch
                                        // initViews sees 8 and starts one-key login again.
                                        onLoginSuccess(baseResponse.getResult());

                                        //保存为手机上次登录
                                        saveLastLoginType(8);
                                    } else {
                                        // The trailing space keeps the message non-empty, so
                                        // onLoginError shows it rather than its fallback text,
                                        // even when the server message is empty.
                                        onLoginError(new Throwable(baseResponse.getMsg() + " "));
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }
                            });
                        } else {
                            onLoginError(new Throwable("shanyan token is empty"));
                        }
                    } else if (code == 1011) {
                        //切换登录方式
                        if (!userSwitchedLogin) {
                            // Code 1011 closes this screen as a non-cancel and reports a login
                            // exit, but only when onPhoneClick did not open the flow.
                            finishLogin(false);
                            AccountUtil.onLoginExit();
                        }
                    } else if (code == 10000) {
                        //用户关闭登录页面
                        if (!userSwitchedLogin) {
                            // Code 10000 finishes as a cancel, so onDestroy calls
                            // AccountUtil.onLoginCanceled; a flow opened by the user leaves this
                            // screen open instead.
                            finishLogin(true);
                        }

                    } else {
                        //统计上报使用闪验一键登录
                        StatisticsUtils.reportLoginStart();
                        // Any other code is treated as a failure, and the innerDesc field of the
                        // JSON becomes the error message.
                        JSONObject jsonTokenResponse = new JSONObject(result);
                        String innerDesc = jsonTokenResponse.optString("innerDesc");
                        onLoginError(new Throwable(innerDesc));
                    }
                } catch (Exception e) {
                    // Errors from parsing result are only printed, so no toast appears for them.
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveLastLoginType(int lastLoginType) {
        // Negative values, such as the -1 default read in initViews, are skipped, so nothing is
        // highlighted or stored.
        if (lastLoginType >= 0) {
            thirdAccountLayout.setLastLoginType(lastLoginType);
            PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", lastLoginType);
        }
    }

    /**
     * 验证码按钮倒计时
     */
    public void startResendCountdown(final TextView textView) {
        // A countdown that is still running is left alone, so repeated sends never start a second
        // timer.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            return;
        }
        // 60秒
        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long tick) {
                        // interval emits 0 to 59 through take(60), so the label counts 60 down to
                        // 1; after the sixtieth tick onCompleted restores the send text.
                        return 60L - tick;
                    }
                }).subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long time) {
                        if (null != time) {
                            textView.setText(String.format(getString(R.string.resend_format), time));
                        }
                        // The button stays unclickable on every tick; only onCompleted and onError
                        // make it clickable again.
                        textView.setClickable(false);
                    }
                });
        // Also passed to addSubscription, while the field itself stays the guard against repeat
        // calls at the top.
        addSubscription(countdownSubscription);
    }

    @Override
    public void onGoogleClick() {

    }


    /**
     * 同意了隐私协议之后的点击事件
     */
    @Override
    public void onAgreeClick() {
        // Accepting the alert also ticks the agreement box, so later attempts skip the alert; the
        // third-party login chosen before the alert then resumes.
        protocolCheckBox.setChecked(true);
        privacyAlert.setVisibility(View.GONE);
        loginWithThirdParty(selectedLoginType);
    }

    @Override
    public void onFacebookClick() {

    }

    public void loginWithThirdParty(final int loginType) {
        //检测是否安装了第三方应用
        if (loginType == 0 && !BaseApplication.getInstance().interceptAction(this, loginType)) {
            //微信
            ToastUtils.showToastById(R.string.please_install_wechat_first);
            return;
        }
        if (loginType == 2 && !BaseApplication.getInstance().interceptAction(this, loginType)) {
            //QQ
            ToastUtils.showToastById(R.string.please_install_qq);
            return;
        }
        StatisticsUtils.reportLoginStart();
        requestAuthToken(this, loginType)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The loader appears as soon as the chain is subscribed, before
                        // authorization starts.
                        LoadingDialogUtils.showLoading(LoginActivity.this, getString(R.string.logining), 0);
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse<LoginUserInfo>>>() {
                    @Override
                    public Observable<BaseResponse<LoginUserInfo>> call(Map<String, String> authorizeToken) {
                        if (authorizeToken == null) {
                            return Observable.error(new Throwable("data error"));
                        }
                        // The authorization map becomes a Token, whose union id, open id, uid and
                        // token are sent with the platform name for this type.
                        Token token = AccountUtil.buildToken(authorizeToken, loginType);
                        return ApiManager.getInstance().getApiService().thirdPartyLoginWithToken(token.getUnionid(), token.getOpenId(), token.getUid(), ShareChannel.getPlatformName(loginType), token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<LoginUserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoginError(e);
                    }


                    @Override
                    public void onNext(BaseResponse<LoginUserInfo> response) {
                        // A ret of 0 means success. Any other value goes to onLoginError with a
                        // trailing space, so the message is never empty.
                        if (response.getRet() != 0) {
                            onLoginError(new Throwable(response.getMsg() + " "));
                        } else {
                            //保存为QQ登录
                            if (loginType == 2) {
                                // Third-party types map to stored last-login types: type 2 is
                                // saved as 1, type 0 as 2, and any other type saves nothing.
                                saveLastLoginType(1);
                            } else if (loginType == 0) {
                                //微信登录
                                saveLastLoginType(2);
                            }
                            onLoginSuccess(response.getResult());
                        }

                    }
                });
    }

    private Observable<Map<String, String>> requestAuthToken(final Activity activity, final int loginType) {
        // Wraps the callback-based authorization in an Observable that emits the data map once and
        // completes, or fails with the callback's message; no backpressure buffering is used
        // because at most one item is emitted.
        return Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(final Emitter<Map<String, String>> emitter) {
                BaseApplication.getInstance().requestAuthorization(activity, loginType, new TriCallback<Boolean, String, Map<String, String>>() {
                    @Override
                    public void onResult(Boolean isSuccess, String err, Map<String, String> data) {
                        if (isSuccess) {
                            emitter.onNext(data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Throwable(err));
                            emitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * 点击微信
     */
    @Override
    public void onWechatClick() {
        // Stored before the agreement check so onAgreeClick can retry the same login.
        selectedLoginType = 0;
        if (!protocolCheckBox.isChecked()) {
            privacyAlert.setVisibility(View.VISIBLE);
            return;
        }
        loginWithThirdParty(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only registration results under request 1022 matter here. RESULT_OK finishes this screen
        // as a completed login, and any other result leaves it open.
        if (1022 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (!TextUtils.isEmpty(launchSource)) {
                    NavigationUtils.openVipDefault(this, launchSource);
                }
                finishLogin(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes without finishLogin, so loginCanceled keeps its earlier value, which is
        // false unless a cancel was already recorded.
        super.onBackPressed();
        AccountUtil.onLoginExit();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon exits as a non-cancel and also reports onLoginExit; only tv_not_now
        // finishes as a cancel.
        if (id == R.id.iv_back) {
            finishLogin(false);
            AccountUtil.onLoginExit();
        } else if (id == R.id.tv_register) {
            openRegister();
        } else if (id == R.id.tv_checkout_login_type) {
            toggleLoginType();
        } else if (id == R.id.iv_password_visibility) {
            togglePasswordVisibility();
        } else if (id == R.id.tv_login) {
            attemptLogin();
        } else if (id == R.id.tv_verification_code) {
            sendVerificationCode();
        } else if (id == R.id.tv_forget_password) {
            openResetPassword();
        } else if (id == R.id.llayout_protocol_content) {
            toggleProtocol();
        } else if (id == R.id.tv_not_now) {
            finishLogin(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        needsClipboardCheck = false;

        // initViews may start one-key login before launchSource is read below; launchSource is
        // used only later, in success callbacks.
        initViews();

        if (null != getIntent()) {
            launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }

        //设置协议同意的文言
        setupAgreementSpans();

    }

    private void finishLogin(boolean isCanceled) {
        // The flag is set before finish so that onDestroy can choose between reporting a cancel
        // and resetting the pending tool.
        loginCanceled = isCanceled;

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginCanceled) {
            AccountUtil.onLoginCanceled();
        } else {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
            PendingToolStore.getInstance().setPendingArgs(null);
        }
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable, Object extraData) {
        // Requests are told apart by reference to the stored calls; a failure from any other call
        // is ignored.
        if (apiCall == tokenLoginCall) {
            // 登录失败
            onLoginError(throwable);
        } else if (apiCall == validateCodeCall) {
            onValidateCodeError(throwable);
        } else if (apiCall == passwordLoginCall) {
            // 登录失败
            onLoginError(throwable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 10100 closes the screen whatever the grant results are, opening the VIP page
        // first when a launch source was given.
        if (requestCode == 10100) {
            if (!TextUtils.isEmpty(launchSource)) {
                NavigationUtils.openVipDefault(this, launchSource);
            }
            finish();
        }
    }

    @Override
    public void onResponse(Call apiCall, Response httpResponse, Object data, Object extraData) {
        // 登录成功
        if (apiCall == tokenLoginCall) {
            // tokenLoginCall is the password request, so it stores preference 2 and initViews
            // reopens in password mode. passwordLoginCall is the code request and stores 1. Both
            // record last-login type 4.
            onLoginSuccess((UserInfo) data);
            saveLastLoginType(4);
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 2);
        } else if (apiCall == validateCodeCall) {
            onValidateCodeSent((ValidateCodeModel) data);
        } else if (apiCall == passwordLoginCall) {
            // 登录成功
            onLoginSuccess((UserInfo) data);
            saveLastLoginType(4);
            PreferenceUtils.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);
        }
    }

    /**
     * 请求验证码
     */
    private void requestValidateCode(String phoneNumber) {
        LoadingDialogUtils.showLoading(this, getString(R.string.verification_code_sending), 0);
        // 签名 = hash(手机号 + 盐值)
        String signParam = phoneNumber + "YOUR_SIGN_SALT";
        String sign = AppUtils.hash(signParam).toLowerCase();
        validateCodeCall = ApiManager.getInstance().getApiService().getValidateCodeByPhone(phoneNumber, "login", sign);
        // Unlike the login calls, this uses RequestHelper.request; the result still arrives in
        // onResponse or onFailure, matched as validateCodeCall.
        RequestHelper.request(validateCodeCall, this);
    }

    private void setupAgreementSpans() {
        // Builds the agreement line from the read-and-agree prefix, the user agreement link, the
        // joining word and the privacy link, separated by spaces. Each span covers its whole
        // string, is drawn in a fixed blue without underline, and opens its page in
        // WebViewActivity.
        SpannableString userAgreementSpan = new SpannableString(getString(R.string.user_agreement));
        userAgreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.start(LoginActivity.this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
            }
        }, 0, userAgreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicySpan = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicySpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                WebViewActivity.start(LoginActivity.this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
            }
        }, 0, privacyPolicySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(getString(R.string.read_and_agree));
        agreementText.append(" ");
        agreementText.append(userAgreementSpan);
        agreementText.append(" ");
        agreementText.append(getString(R.string.and));
        agreementText.append(" ");
        agreementText.append(privacyPolicySpan);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void toggleProtocol() {
        // Tapping the agreement row flips the checkbox, whose state attemptLogin and the
        // third-party handlers read.
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    private void showContent() {
        // Posted from initViews one second after one-key login starts, so the form stays hidden
        // while that flow opens.
        contentWrapper.setVisibility(View.VISIBLE);
    }

    public void initViews() {
        setContentView(R.layout.activity_login);

        contentWrapper = (LinearLayout) findViewById(R.id.llayout_content_wrapper);
        loginTypeText = (TextView) findViewById(R.id.tv_checkout_login_type);
        passwordVisibilityIcon = (ImageView) findViewById(R.id.iv_password_visibility);
        verificationCodeButton = (TextView) findViewById(R.id.tv_verification_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        thirdAccountLayout = (ThirdAccountLayout) findViewById(R.id.account_layout);
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
        agreementText = (TextView) findViewById(R.id.txt_agreement_and_policy);
        privacyAlert = (PrivacyAlertView) findViewById(R.id.customv_privacy_alert);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);
        findViewById(R.id.tv_not_now).setOnClickListener(this);
        loginTypeText.setOnClickListener(this);
        passwordVisibilityIcon.setOnClickListener(this);
        verificationCodeButton.setOnClickListener(this);
        privacyAlert.setOnPrivacyAlertListener(this);

        // Restores the last used mode, defaulting to code login (1) when nothing is stored.
        int loginMode = PreferenceUtils.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);
        switchLoginMode(loginMode);
        thirdAccountLayout.setOnThirdAccountIconClickListener(this);

        //读取上一次登录方式
        int lastLoginType = PreferenceUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // Passing the stored value back through saveLastLoginType highlights it in
        // ThirdAccountLayout and rewrites the same preference.
        saveLastLoginType(lastLoginType);
        //如果为默认未登陆或为手机登录
        if (-1 == lastLoginType || 8 == lastLoginType) {
            // With no earlier login (-1) or an earlier one-key login (8), the form is hidden,
            // shown again after 1000 ms, and one-key login starts at once.
            contentWrapper.setVisibility(View.GONE);
            new Handler().postDelayed(LoginActivity.this::showContent, 1000L);
            startOneKeyLogin();
        }

    }

}
