/*
 * Runs one screen that serves three flows, chosen by the "EXTRA_VALIDATE_CODE_TYPE" extra:
 * register with a phone number, bind or rebind a phone, and reset a password. initViews shapes the
 * layout for the chosen flow. The user must first request a verification code; the returned model
 * is kept in validateCode, and submit sends nothing until it is set. Code requests and
 * registration go through RequestHelper with this activity as the callback, and onResponse and
 * onFailure tell them apart by comparing the Call against sendCodeCall and bindCall, while bind
 * and reset use Rx observables passed to addSubscription. Passwords are passed through
 * AppUtils.hash before any request is built.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;

import rx.functions.Func1;

import app.network.ApiManager;
import app.network.ErrorCode;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import app.network.ApiException;
import retrofit2.Response;

public class RegisterOrBindActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.RequestCallback
{
    // 验证码类型
    private String validateCodeType;
    /**
     * Set only by onValidateCodeReceived. submit refuses to continue while it is null, and its
     * getValidateId value is sent with the register, bind and reset requests.
     */
    private ValidateCodeModel validateCode;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private ImageView passwordVisibility;

    private TextView confirmButton;
    private TextView validateCodeButton;
    private TitleBar titleBar;

    /**
     * Kept so startCountdown can refuse to start a second timer while one is still running.
     */
    private Subscription countdownSubscription;

    private View tipContainer;

    private LinearLayout protocolLayout;
    private CheckBox protocolCheck;
    private TextView agreementText;

    /**
     * The most recent code request. The callbacks compare the incoming Call against it by
     * reference, so a reply to an earlier, overwritten call matches nothing here.
     */
    private Call sendCodeCall;
    /**
     * Assigned only by requestRegister. A response matching it goes to onRegisterSuccess, and a
     * failure goes to onRegisterError.
     */
    private Call bindCall;

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. A click from any view not listed is ignored.
        int id = v.getId();
        if(R.id.tv_get_validate_code == id)
        {
            sendValidateCode();
        }
        else if(R.id.tv_confirm == id)
        {
            submit();
        }
        else if(R.id.iv_password_visibility == id)
        {
            togglePasswordVisible();
        }
        else if(R.id.llayout_protocol_content == id)
        {
            toggleProtocolChecked();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind);
        // Must follow setContentView, because initViews looks up views in the inflated layout.
        initViews();
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    public void initViews()
    {
        passwordEdit = (EditText) findViewById(R.id.et_password);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        validateCodeButton = (TextView) findViewById(R.id.tv_get_validate_code);
        passwordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        tipContainer = findViewById(R.id.tip_container);
        titleBar = findViewById(R.id.title_bar);
        protocolLayout = findViewById(R.id.llayout_protocol_content);
        protocolCheck = findViewById(R.id.cb_protocol);
        agreementText = findViewById(R.id.txt_agreement_and_policy);

        validateCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        passwordVisibility.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);

        titleBar.setOnBackBtnClickListener(new TitleBar.OnBackClickListener()
        {
            @Override
            public void onBackClick()
            {
                finish();
            }
        });

        // The flow type is required. Without it the screen shows a parameter error and closes
        // before any flow-specific setup runs.
        Intent intent = getIntent();
        validateCodeType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        if(TextUtils.isEmpty(validateCodeType))
        {
            ToastUtils.showToastById(R.string.param_error);
            finish();
            return;
        }

        setupAgreementText();

        // A type that matches no case leaves the layout as inflated, and submit then sends no
        // request for it.
        switch(validateCodeType)
        {
            case "reset":
            {
                titleBar.setTitle(R.string.reset_password);
                passwordEdit.setVisibility(View.VISIBLE);
                passwordVisibility.setVisibility(View.VISIBLE);
                passwordEdit.setHint(R.string.input_new_password);
                confirmButton.setText(R.string.reset_password);
                // The agreement row is hidden because submit checks protocolCheck only for
                // registration.
                protocolLayout.setVisibility(View.GONE);
                break;
            }
            case "register":
            {
                titleBar.setTitle(R.string.register);
                passwordEdit.setVisibility(View.VISIBLE);
                passwordVisibility.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.register);
                // An optional phone number from the caller prefills the field, so the user does
                // not retype it.
                String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
                if(!TextUtils.isEmpty(phoneNumber))
                {
                    phoneEdit.setText(phoneNumber);
                }
                protocolLayout.setVisibility(View.VISIBLE);
                break;
            }
            case "bind":
            {
                // alreadyBind picks between change-bind and first-bind wording. Both branches hide
                // the password field, since submit checks a password only for register and reset.
                boolean alreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);

                passwordEdit.setVisibility(View.GONE);
                passwordVisibility.setVisibility(View.GONE);
                if(alreadyBind)
                {
                    titleBar.setTitle(R.string.change_bind);
                    confirmButton.setText(R.string.change_bind);
                    tipContainer.setVisibility(View.GONE);
                    phoneEdit.setHint(R.string.input_phone_number_please);
                }
                else
                {
                    intent.getBooleanExtra("EXTRA_BIND_AFTER_LOGIN", false);

                    titleBar.setTitle(R.string.bind_phone);
                    confirmButton.setText(R.string.bind);
                    tipContainer.setVisibility(View.VISIBLE);
                }
                protocolLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * 设置协议与隐私政策
     */
    private void setupAgreementText()
    {
        // Builds the line "read and agree <agreement> and <privacy policy>". Each span covers its
        // whole string, from 0 to its length, and a tap opens WebViewActivity with that title and
        // URL.
        SpannableString agreement = new SpannableString(getString(R.string.user_agreement));
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(RegisterOrBindActivity.this, getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link styling, then overrides the color and removes the
                // underline.
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(RegisterOrBindActivity.this, getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(FormatUtils.toColorInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(getString(R.string.read_and_agree));
        agreementText.append(" ");
        agreementText.append(agreement);
        agreementText.append(" ");
        agreementText.append(getString(R.string.and));
        agreementText.append(" ");
        agreementText.append(privacyPolicy);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 请求验证码结果
     */
    private void onValidateCodeReceived(ValidateCodeModel validateCode)
    {
        // Dismisses the loading dialog shown by sendValidateCode, starts the resend countdown and
        // stores the model that submit needs.
        ToastUtils.showToastById(R.string.verification_code_sended);
        startCountdown(validateCodeButton);
        this.validateCode = validateCode;
        LoadingDialogUtils.dismiss();
    }

    /**
     * 请求验证码错误捕获
     */
    public void onValidateCodeError(Throwable throwable)
    {
        LoadingDialogUtils.dismiss();
        // Any ApiException returns without a toast. Only PHONE_ALREADY_REGISTER shows a dialog,
        // and only outside registration. Other throwables are toasted with the failure prefix and
        // the message.
        if(throwable instanceof ApiException)
        {
            if(((ApiException) throwable).getCode() == ErrorCode.PHONE_ALREADY_REGISTER.getCode())
            {
                // 如果当前是注册界面，则不要提示手机号已注册
                if(!TextUtils.equals(validateCodeType, "register"))
                {
                    TipDialog tipDialog = new TipDialog(this);
                    tipDialog.setTexts(getString(R.string.bind_prompt),null, getString(R.string.confirm));
                    tipDialog.show();
                }
            }
            return;
        }
        ToastUtils.showToastWithAppContext(getString(R.string.verification_code_send_failed) + ":" + throwable.getMessage());
    }

    /**
     * 注册错误捕获
     */
    public void onRegisterError(Throwable throwable)
    {
        LoadingDialogUtils.dismiss();
        // An ApiException returns quietly after the dialog closes. Any other error is toasted with
        // its message only.
        if(throwable instanceof ApiException)
        {
            return;
        }
        ToastUtils.showToastWithAppContext(throwable.getMessage());
    }

    /**
     * 注册成功
     */
    public void onRegisterSuccess(UserInfo userInfo)
    {
        LoadingDialogUtils.dismiss();
        // Saves the returned user, reports RESULT_OK to the caller and closes the screen.
        AccountUtil.saveUserInfo(this, userInfo);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 绑定手机错误捕获
     */
    public void onBindError(Throwable throwable)
    {
        // Same split as onRegisterError: ApiException is quiet, other errors are toasted.
        LoadingDialogUtils.dismiss();
        if(throwable instanceof ApiException)
        {
            return;
        }
        ToastUtils.showToastWithAppContext(throwable.getMessage());
    }

    /**
     * 重置密码成功
     */
    public void onResetPasswordSuccess()
    {
        LoadingDialogUtils.dismiss();
        ToastUtils.showToastById(R.string.password_reset_succeed);
        finish();
    }

    /**
     * 重置密码错误捕获
     */
    public void onResetPasswordError(Throwable throwable)
    {
        // Follows the same rule as the other error handlers.
        LoadingDialogUtils.dismiss();
        if(throwable instanceof ApiException)
        {
            return;
        }
        ToastUtils.showToastWithAppContext(throwable.getMessage());
    }

    /**
     * 绑定手机成功
     */
    public void onBindSuccess()
    {
        LoadingDialogUtils.dismiss();
        ToastUtils.showToastById(R.string.bind_succeed);
        finish();
    }

    /**
     * 校验所有数据并发起相应的注册、绑定或重置密码请求
     */
    void submit()
    {
        // Checks run in a fixed order: phone format, non-empty code, a code already requested, a
        // password for register or reset, then the agreement for register. The first failure shows
        // a toast and returns. The phone is checked here but not sent; the request carries only
        // the stored validate id, the typed code and, where needed, the hashed password.
        String phone = phoneEdit.getText().toString();
        if(!AccountUtil.isPhoneNumberValid(phone))
        {
            ToastUtils.showToastById(R.string.incorrect_mobile_number);
            return;
        }

        String code = codeEdit.getText().toString();
        if(TextUtils.isEmpty(code))
        {
            ToastUtils.showToastById(R.string.verification_code_is_not_empty);
            return;
        }
        if(validateCode == null)
        {
            ToastUtils.showToastById(R.string.verification_code_error);
            return;
        }

        // Bind has no password field, so only register and reset validate and send one.
        boolean hasPassword = TextUtils.equals(validateCodeType, "register") || TextUtils.equals(validateCodeType, "reset");
        String password = passwordEdit.getText().toString();
        if(hasPassword)
        {
            if(!AccountUtil.isPasswordValid(password))
            {
                ToastUtils.showToastById(R.string.please_input_password2);
                return;
            }
        }

        if(TextUtils.equals(validateCodeType, "register"))
        {
            if(!protocolCheck.isChecked())
            {
                ToastUtils.showToastById(R.string.please_click_agree_agreement);
                return;
            }
            LoadingDialogUtils.showLoading(this, getString(R.string.registering), 0);
            // The password is sent only as the AppUtils.hash result. Reset below does the same.
            String encryptPassword = AppUtils.hash(password);
            requestRegister(validateCode.getValidateId(), code, encryptPassword);
        }
        else if(TextUtils.equals(validateCodeType, "bind"))
        {
            requestBind(validateCode.getValidateId(), code);
            LoadingDialogUtils.showLoading(this, getString(R.string.binding), 0);
        }
        else if(TextUtils.equals(validateCodeType, "reset"))
        {
            LoadingDialogUtils.showLoading(this, getString(R.string.reseting), 0);
            String encryptPassword = AppUtils.hash(password);
            requestResetPassword(validateCode.getValidateId(), code, encryptPassword);
        }
    }

    /**
     * 发送验证码请求
     */
    void sendValidateCode()
    {
        // The phone is checked before any request. validateCodeType is sent as the request type,
        // so each flow asks for its own kind of code.
        String phone = phoneEdit.getText().toString();
        if(!AccountUtil.isPhoneNumberValid(phone))
        {
            ToastUtils.showToastById(R.string.incorrect_mobile_number);
            return;
        }
        requestValidateCode(phone, validateCodeType);
        LoadingDialogUtils.showLoading(this, getString(R.string.verification_code_sending), 0);
    }

    /**
     * 切换已阅读和同意的状态
     */
    void toggleProtocolChecked()
    {
        // The whole agreement row is the click target, so tapping the text also flips the
        // checkbox.
        protocolCheck.setChecked(!protocolCheck.isChecked());
    }

    /**
     * 请求注册
     */
    private void requestRegister(long validateId, String validateCode, String password)
    {
        // The long id becomes a decimal string by concatenation; for example, 1024 is sent as
        // "1024". The call is kept in bindCall so the shared callbacks route it to the register
        // handlers.
        bindCall = ApiManager.getInstance().getApiService().registerByPhone(validateId + "", validateCode, password);
        RequestHelper.request(bindCall, this);
    }

    /**
     * 请求验证码（用于新用户注册、绑定新手机号等场景）
     */
    private void requestValidateCode(String phone, String type)
    {
        // The sign is the hash of the phone number followed by the fixed suffix, lowercased before
        // it is sent with the request.
        String verificationStr = phone + "SIGN_SALT_PLACEHOLDER";
        String sign = AppUtils.hash(verificationStr);
        sign = sign.toLowerCase();

        // The call is stored before RequestHelper.request is called, so the later callback
        // comparison in onResponse and onFailure can match it.
        sendCodeCall = ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, type, sign);
        RequestHelper.request(sendCodeCall, this);
    }

    /**
     * 请求绑定手机号
     */
    public void requestBind(long validateId, String validateCode)
    {
        // The request runs on the io scheduler and results come back on the main thread, because
        // both handlers touch dialogs, toasts and the activity. super.onError runs before
        // onBindError.
        addSubscription(ApiManager.getInstance().getApiService().phoneBind(validateId, validateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        onBindError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        onBindSuccess();
                    }
                }));
    }

    /**
     * 请求重置密码
     */
    public void requestResetPassword(long validateId, String validateCode, String password)
    {
        // Threading and handler order match requestBind. Success shows a toast and closes the
        // screen.
        addSubscription(ApiManager.getInstance().getApiService().resetPassword(validateId, validateCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<BaseResponse>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        onResetPasswordError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        onResetPasswordSuccess();
                    }
                }));
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(final TextView textView)
    {
        // A countdown already in progress is left running, so a second successful code request
        // does not restart or double it.
        if(countdownSubscription != null && !countdownSubscription.isUnsubscribed())
        {
            return;
        }

        // interval(0, 1) emits ticks 0, 1, …, 59 once a second, and take(60) stops after the 60th.
        // The map turns them into 60, 59, …, 1, so the button counts down from 60 to 1 and
        // completes about 59 seconds after starting.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>()
                {
                    @Override
                    public Long call(Long tick)
                    {
                        return 60 - tick;
                    }
                })

                .subscribe(new Subscriber<Long>()
                {
                    @Override
                    public void onCompleted()
                    {
                        // After the last tick, the button becomes clickable again and shows its
                        // original label.
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        // An error ends the timer the same way as completion, so the button is not
                        // left disabled.
                        throwable.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long time)
                    {
                        if(time != null)
                        {
                            String text = RegisterOrBindActivity.this.getString(R.string.resend_format);
                            textView.setText(String.format(text, time));
                        }
                        // Every tick keeps the button unclickable, so a tap cannot fire another
                        // code request during the countdown.
                        textView.setClickable(false);
                    }
                });
        addSubscription(countdownSubscription);
    }

    /**
     * 切换密码显示状态
     */
    void togglePasswordVisible()
    {
        // The selected state of the eye icon records whether the password is shown now, so each
        // tap flips it.
        if(passwordVisibility.isSelected())
        {
            setPasswordVisible(false);
        }
        else
        {
            setPasswordVisible(true);
        }
    }

    /**
     * 设置密码是否显示
     */
    private void setPasswordVisible(boolean visible)
    {
        if(visible)
        {
            // The visible-password variation shows plain text, while the password variation below
            // masks it.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Stores the new state on the icon, which togglePasswordVisible reads on the next tap.
        passwordVisibility.setSelected(visible);
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // text.
        passwordEdit.setSelection(passwordEdit.length());
        // Android gives password input types a monospace font, so the default typeface is restored
        // to make both modes look the same.
        passwordEdit.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onResponse(Call apiCall, Response httpResponse, Object response, Object tag)
    {
        // The two checks are independent reference comparisons. A call matching neither field is
        // ignored, and the cast assumes each call returns the type its handler expects.
        if(apiCall == sendCodeCall)
        {
            onValidateCodeReceived((ValidateCodeModel) response);
        }

        if(apiCall == bindCall)
        {
            onRegisterSuccess((UserInfo) response);
        }
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable, Object tag)
    {
        // Failures are routed by the same reference checks. Any other call is ignored.
        if(apiCall == sendCodeCall)
        {
            onValidateCodeError(throwable);
        }

        if(apiCall == bindCall)
        {
            onRegisterError(throwable);
        }
    }
}
