/*
 * Validates sign-in input and runs the shared side effects of login, logout and account deletion.
 * Login writes the user into UserCache and preferences, runs BaseApplication hooks, then starts a
 * content sync whose callback broadcasts events. Logout and deletion clear both caches and
 * broadcast a fixed event sequence through BroadcastEventDispatcher. buildToken turns a
 * third-party sign-in result map into a Token, and the short methods at the end forward to these.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;

import app.BaseApplication;
import app.ResultCallback;
import app.ShareChannel;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;

import java.util.Map;
import java.util.regex.Pattern;

public class AccountUtil {

    /**
     * 通过正则判断输入的邮箱格式是否正确
     */
    public static boolean isValidEmail(String mail) {
        if (TextUtils.isEmpty(mail)) {
            return false;
        }
        boolean validEmail;
        try {
            String regex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern p = Pattern.compile(regex);
            java.util.regex.Matcher m = p.matcher(mail);
            validEmail = m.matches();
        } catch (Exception e) {
            validEmail = false;
        }

        return validEmail;
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // Length is counted in chars and both bounds are inclusive, so "abc123" (6) passes and a
        // 13-char string fails. The content itself is not checked.
        return password.length() >= 6 && password.length() <= 12;
    }

    /**
     * 判断输入的手机号格式是否正确
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // Exactly eleven digits with no '+', spaces or dashes: "13800000000" passes and "138 0000
        // 0000" fails.
        return TextUtils.isDigitsOnly(phone) && phone.length() == 11;
    }

    public static void onLoginSuccess(Context context, UserInfo userInfo) {
        // userInfo must be non-null because its getters are called below. The cache is written
        // before the last-login id and token are stored in preferences.
        UserCache.getInstance().saveUserInfo(userInfo);
        PreferenceUtils.putLong("PREF_LAST_LOGIN_USER_ID", userInfo.getUserId());
        PreferenceUtils.putString("PREF_LAST_LOGIN_USER_TOKEN", userInfo.getToken());
        UserCache.getInstance().updateBusinessialInfo();

        //新注册
        if (1 == userInfo.getIsRegister()) {
            BaseApplication.getInstance().onTaskCancelled();
            BaseApplication.getInstance().onLoginCancelled();
            BaseApplication.getInstance().onShareCancelled();
        }

        BaseApplication.getInstance().onShareStart();

        DesignEditManager.getInstance().syncUserContents(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean fSuccess) {
                // Both events are sent once the sync calls back, 6666 first and then 0, whatever
                // fSuccess reports.
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 0);
            }
        });
    }

    public static void onLogout(Context context) {
        ToastUtils.showToastById(R.string.has_logout);
        UserCache.getInstance().clearUserInfo();
        UserCache.getInstance().clearBusinessInfo();
        // The ad-close hook runs only when the application feature flag is on; the broadcasts
        // below are sent either way.
        if(BaseApplication.getInstance().isFeatureEnabled()){
            BaseApplication.getInstance().onAdClosed();
        }

        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 2);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 8888);
    }

    public static Token buildToken(Map<String, String> data, int platform) {
        // 兼容不同的字段命名
        String openId = data.get("openid");
        String uid = data.get("uid");
        String unionId = data.get("unionid");
        String accessToken = data.get("accessToken");
        // Each field is read from its camel-case key first and falls back to the snake-case key
        // when that value is null or empty.
        if(TextUtils.isEmpty(accessToken)){
            accessToken = data.get("access_token");
        }

        String refreshToken = data.get("refreshToken");
        if(TextUtils.isEmpty(refreshToken)){
            refreshToken = data.get("refresh_token");
        }

        String expiration = data.get("expiration");
        if(TextUtils.isEmpty(expiration)){
            expiration = data.get("expires_in");
        }

        // One of expiration or expires_in must hold a decimal number, otherwise Long.parseLong
        // throws NumberFormatException. The platform int becomes the source name through
        // ShareChannel.
        return new Token.Builder().unionid(unionId).openId(openId)
                .uid(uid)
                .token(accessToken)
                .refreshToken(refreshToken)
                .expiresTime(Long.parseLong(expiration))
                .source(ShareChannel.getPlatformName(platform))
                .build();
    }

    public static void onAccountDeleted(Context context){
        ToastUtils.showToastById(R.string.delete_succeed);
        UserCache.getInstance().clearUserInfo();
        UserCache.getInstance().clearBusinessInfo();

        // Same cache clearing and event order as onLogout, but with a different toast and no
        // ad-close hook.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 2);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 8888);
    }

    public static void postEvent6(){
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6);
    }

    public static void postEvent4(){
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 4);
    }

    public static boolean isPasswordValid(String password) { return isValidPassword(password); }

    public static boolean isPhoneNumberValid(String phone) { return isValidPhone(phone); }

    public static void saveUserInfo(Context context, UserInfo userInfo) { onLoginSuccess(context, userInfo); }

    public static void logout(Context context) { onLogout(context); }

    // 登录取消：清除待执行的标记/文字操作（事件4）
    public static void onLoginCanceled() { postEvent4(); }

    public static void notifyLoginCanceled() { postEvent4(); }

    public static void onLoginExit() { postEvent6(); }
}
