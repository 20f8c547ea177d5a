/*
 * Drives one-key phone-number login through OneKeyLoginManager: initOneKeyLogin registers the app
 * id from manifest metadata once, and openLoginAuth installs a customised auth page from
 * buildUiConfig, an action listener and result listeners before opening it. The confirmation alert
 * is created in buildUiConfig and passed to openLoginAuth through a static field, so the two must
 * run back to back on one thread. Outcomes reach the caller through the BiCallback, with codes
 * from the SDK or 10000 from the custom 'not for now' button.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.dalnevel.poster.R;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.gson.Gson;

import app.BiCallback;

import org.json.JSONObject;

public class OneKeyLoginHelper {
    private static final String TAG = "e";
    private static boolean initialized = false;
    /**
     * Set by buildUiConfig and cleared by openLoginAuth once its action listener holds the alert.
     */
    private static PrivacyAlertView privacyAlert;

    /**
     * Builds the auth page look and its custom views; the alert is created against the activity
     * and stored in the static field before the builder runs, because addCustomPrivacyAlertView is
     * given that field.
     */
    private static ShanYanUIConfig buildUiConfig(Activity activity, final BiCallback<Integer, String> callback) {
        Drawable navReturnImgDrawable = activity.getDrawable(R.drawable.ic_back);
        Drawable logoImgDrawable = activity.getDrawable(R.drawable.ic_logout_no_avatar);
        Drawable loginBtnBgImgDrawable = activity.getDrawable(R.drawable.bg_login_and_register_button);
        Drawable checkedImgDrawable = activity.getDrawable(R.drawable.ic_check2);
        Drawable uncheckedImgDrawable = activity.getDrawable(R.drawable.ic_uncheck2);
        Drawable phoneLoginBtnBgImgDrawable = activity.getDrawable(R.drawable.bg_rounded_corner_15dp_3);

        RelativeLayout.LayoutParams layoutParams;

        final PrivacyAlertView alert = new PrivacyAlertView(activity);
        privacyAlert = alert;
        try {
            Gson gson = new Gson();
            // The operator's name and description, parsed from the SDK's JSON with Gson, become
            // the alert's linked text only when both are non-empty; a null info string, bad JSON
            // or any other exception leaves the alert's default text.
            String info = OneKeyLoginManager.getInstance().getOperatorInfo(activity);
            OperatorInfo operatorInfo = gson.fromJson(info, OperatorInfo.class);
            if (operatorInfo != null && !TextUtils.isEmpty(operatorInfo.operatorName) && !TextUtils.isEmpty(operatorInfo.operatorDesc)) {
                privacyAlert.setDescriptionWithLink(operatorInfo.operatorName, operatorInfo.operatorDesc);
            }
        } catch (Exception ignored) {
        }

        // Agreeing in the alert ticks the privacy checkbox and triggers the login button
        // programmatically, then hides the alert, so one tap both accepts and logs in.
        privacyAlert.setOnPrivacyAlertListener(new PrivacyAlertView.PrivacyAlertListener() {
            @Override
            public void onAgreeClick() {
                OneKeyLoginManager.getInstance().setCheckBoxValue(true);
                OneKeyLoginManager.getInstance().performLoginClick();
                alert.setVisibility(View.GONE);
            }
        });

        // 提示文字
        TextView tipText = new TextView(activity);
        tipText.setText("未注册手机认证后自动注册");
        tipText.setTextColor(Color.parseColor("#999999"));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // Centred horizontally, 205 dp from the top.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtils.dpToPx(205.0f), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipText.setLayoutParams(layoutParams);

        // 手机登录按钮
        TextView phoneLoginButton = new TextView(activity);
        phoneLoginButton.setText("其它方式登录");
        phoneLoginButton.setTextColor(Color.parseColor("#333333"));
        phoneLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        phoneLoginButton.setBackground(phoneLoginBtnBgImgDrawable);
        phoneLoginButton.setGravity(Gravity.CENTER);
        // A fixed 113 by 30 dp button, centred and held 75 dp above the bottom edge.
        layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(113.0f), DisplayUtils.dpToPx(30.0f));
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(75.0f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        phoneLoginButton.setLayoutParams(layoutParams);

        // 暂不按钮
        TextView notForTimeBeingButton = new TextView(activity);
        notForTimeBeingButton.setText(R.string.not_for_time_being);
        notForTimeBeingButton.setTextColor(Color.parseColor("#333333"));
        notForTimeBeingButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        notForTimeBeingButton.setGravity(Gravity.CENTER);
        // Pinned to the top-right corner, 13 dp from the top and 10 dp from the right.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtils.dpToPx(13.0f), DisplayUtils.dpToPx(10.0f), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        notForTimeBeingButton.setLayoutParams(layoutParams);

        // The checkbox starts unchecked via setPrivacyState(false); the agreement and privacy
        // links come from UrlUtils and are joined by the setPrivacyText separators.
        return new ShanYanUIConfig.Builder()
                //添加自定义条款二次确认弹窗
                .addCustomPrivacyAlertView(privacyAlert)
                //授权页背景
                .setAuthBGImgPath(new ColorDrawable(Color.parseColor("#F5F5F5")))
                //标题
                .setNavText(activity.getResources().getString(R.string.login))
                //导航栏文字颜色
                .setNavTextColor(Color.parseColor("#333333"))
                .setNavTextSize(18)
                //导航栏返回按钮图片路径
                .setNavReturnImgPath(navReturnImgDrawable)
                .setNavReturnBtnWidth(30)
                .setNavReturnBtnHeight(30)
                .setNavReturnBtnOffsetX(6)
                .setNavReturnBtnOffsetY(0)
                //设置logo宽度
                .setLogoWidth(107)
                //设置logo高度
                .setLogoHeight(107)
                //设置logo y偏移
                .setLogoOffsetY(40)
                //logo图片
                .setLogoImgPath(logoImgDrawable)
                //号码栏字体大小
                .setNumberSize(25)
                //号码栏y偏移
                .setNumFieldOffsetY(165)
                //隐藏默认标语
                .setSloganHidden(true)
                //添加自定义控件
                .addCustomView(tipText, false, false, null)
                //一键登录按钮宽度
                .setLogBtnWidth(267)
                //一键登录按钮高度
                .setLogBtnHeight(42)
                //一键登录按钮y偏移
                .setLogBtnOffsetY(284)
                //一键登录按钮背景图路径
                .setLogBtnImgPath(loginBtnBgImgDrawable)
                //一键登录按钮字体大小
                .setLogBtnTextSize(18)
                .setLogBtnTextBold(true)
                //CheckBox选中时的图片路径
                .setCheckedImgPath(checkedImgDrawable)
                //CheckBox未选中时的图片路径
                .setUncheckedImgPath(uncheckedImgDrawable)
                //设置CheckBox宽高
                .setCheckBoxWH(15, 15)
                //设置CheckBox相对于默认位置偏移
                .setcheckBoxOffsetXY(0, 5)
                //设置CheckBox外边距
                .setCheckBoxMargin(20, 20, 5, 20)
                .setAppPrivacyOne("用户协议", UrlUtils.getUserAgreementUrl())
                .setAppPrivacyTwo("隐私政策", UrlUtils.getPrivacyPolicyUrl())
                .setPrivacyText("同意 ", "、", " 和 ", "", "")
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#61A5EA"))
                .setPrivacySmhHidden(true)
                .setPrivacyTextSize(13)
                .setPrivacyOffsetY(340)
                .setPrivacyState(false)
                .setPrivacyOffsetGravityLeft(true)
                .setCheckBoxTipDisable(true)
                //添加自定义控件
                .addCustomView(phoneLoginButton, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {

                    }
                })
                //添加自定义控件
                .addCustomView(notForTimeBeingButton, true, true, new ShanYanCustomInterface() {
                    // Tapping 'not for now' reports code 10000 with a fixed message to the caller,
                    // if a callback was given.
                    @Override
                    public void onClick(Context context, View view) {
                        if (callback != null) {
                            callback.onResult(10000, "点击暂不按钮");
                        }
                    }
                })
                .build();
    }

    /**
     * Early returns leave initialized false when the app id metadata is missing, so a later call
     * tries again; once init has been issued the flag blocks any repeat, even before its callback
     * arrives or if it fails.
     */
    public static void initOneKeyLogin(Context context) {
        if (initialized) {
            return;
        }

        String appId = DeviceUtil.getMetaDataValue("SHANYAN_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.i(TAG, "initStatus：code == " + code + ", result == " + result);
                // Phone info is requested from inside the init callback, so it runs only after
                // init has reported, whatever the status code; both outcomes are only logged.
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        Log.i(TAG, "phoneInfo：code == " + code + ", result == " + result);

                    }
                });
            }
        });

        initialized = true;
    }

    public static void openLoginAuth(Activity activity, final BiCallback<Integer, String> callback) {
        // buildUiConfig must run before the field is read; moving the alert into a local and
        // nulling the field leaves only this call's listener holding the activity-bound view.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(buildUiConfig(activity, callback), null);
        final PrivacyAlertView alert = privacyAlert;
        privacyAlert = null;
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int actionID, int resultCode, String resultMessage) {
                // Action 3 with result 0 shows the confirmation alert. This depends on
                // the alert having been built by this class first.
                if (actionID == 3 && resultCode == 0 && alert != null) {
                    // The captured local is used here because the static field is already null by
                    // the time actions arrive.
                    alert.setVisibility(View.VISIBLE);
                }
            }
        });
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Any code other than 1000 is shown as a toast of the innerDesc field from the
                // JSON result; an unparsable result is only printed.
                if (code != 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtils.showToast(activity, jsonObject.optString("innerDesc"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // 1000 closes the auth page and drops all SDK listeners; 1011 and 10000 change
                // nothing here; every other code hides the loading indicator. The caller gets
                // every code, for example 1011 passes straight through with its result string.
                if (code == 1000) {
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    OneKeyLoginManager.getInstance().removeAllListener();
                } else if (code != 1011 && code != 10000) {
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                }
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }
        });
    }

    /**
     * Gson target for the operator info JSON; only these two fields are read.
     */
    private class OperatorInfo {
        public String operatorName;
        public String operatorDesc;
    }
}
