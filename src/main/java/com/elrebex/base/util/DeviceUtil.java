/*
 * Static helpers for device, locale and window state. getCurrentLanguage is the hub: it resolves
 * one language code, and the CJK, overseas and traditional-Chinese checks, along with many alias
 * methods, compare that code with fixed values. Other helpers read manifest meta-data, check
 * installed packages, start an external app or a feedback mail, make the status bar transparent
 * and show or hide the soft keyboard. Most methods reach the Application through
 * BaseApplication.getInstance(), so they need it to be initialised.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.BaseApplication;

import com.elrebex.base.user.UserCache;

import java.util.Locale;

public class DeviceUtil
{
    // 是否已安装某个app
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if (packageName != null)
        {
            packageName.isEmpty();
        }
        PackageInfo info = null;
        try
        {
            // NameNotFoundException means the package is not installed; info stays null and the
            // result is false.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return info != null;
    }

    // 未开启时默认使用中文
    public static String getCurrentLanguage() {
        // With the feature off, every language check sees "zh-CN", so isOverseasLocale is false
        // and isCjkLanguage is true.
        if (!BaseApplication.getInstance().isFeatureEnabled()) {
            return "zh-CN";
        }
        // A saved choice takes precedence over the system locale.
        String savedLanguage = LocaleUtils.getSavedLanguage();
        String currentLanguage = savedLanguage;
        // 未设置语言，获取系统语言
        if (TextUtils.isEmpty(currentLanguage)) {
            Locale localLanguage = Locale.getDefault();
            String language = localLanguage.getLanguage();
            // Chinese is split by country: TW or HK map to "zh-TW" and any other country to
            // "zh-CN". Other languages keep only the bare code, e.g. "en" for an English locale in
            // any country.
            if (language.equals("zh")) {
                String country = localLanguage.getCountry();
                if (TextUtils.equals(country, "TW") || TextUtils.equals(country, "HK")) {
                    language = "zh-TW";
                } else {
                    language = "zh-CN";
                }
            } else {
                language = localLanguage.getLanguage();
            }
            currentLanguage = language;
        }
        return currentLanguage;
    }

    //获取Manifest中的meta-data值
    public static String getMetaDataValue(String name) {
        String value = "";
        try {
            Context context = BaseApplication.getInstance();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Returns "" when the meta-data or the key is absent; non-string values are
                // converted with String.valueOf, e.g. an integer 42 becomes "42".
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    Object obj = appInfo.metaData.get(name);

                    if (obj != null) {
                        value = String.valueOf(obj);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static boolean isCjkLanguage() {
        String currentLanguage = getCurrentLanguage();
        return TextUtils.equals(currentLanguage, "zh-CN") || TextUtils.equals(currentLanguage, "zh-TW") ||
                TextUtils.equals(currentLanguage, "ja") || TextUtils.equals(currentLanguage, "ko");
    }

    // 海外区域
    public static boolean isOverseasLocale() {
        String currentLanguage = getCurrentLanguage();
        // Any code other than the two Chinese ones counts as overseas, including "ja" and "ko".
        return !TextUtils.equals(currentLanguage, "zh-CN") && !TextUtils.equals(currentLanguage, "zh-TW");
    }

    //是否是繁体中文
    public static boolean isTraditionalChinese() {
        String currentLanguage = getCurrentLanguage();
        return android.text.TextUtils.equals(currentLanguage, "zh-TW");
    }

    /**
     * 打开微信
     */
    public static void launchWeChat() {
        // Targets an explicit launcher component in another package. NEW_TASK is needed because
        // the Application context starts it, not an Activity; if that package is absent,
        // startActivity throws ActivityNotFoundException.
        ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        BaseApplication.getInstance().startActivity(intent);
    }

    /**
     * 意见反馈
     */
    public static void sendFeedbackEmail(Activity activity) {
        String[] mailto = {"feedback@acme.example"};
        // The debug line embeds the version code, the user agent and the user id, which is 0 when
        // nobody is logged in.
        String body = "Question:\n" +
                "Please describe your problem here~\n" +
                "\n" +
                "Debug information：" +
                String.format("acme_android/%s (%s) ; UserId = %s ;", new Object[]{
                        AppUtils.getVersionCode(), AppUtils.getUserAgent(), Long.valueOf(UserCache.getInstance().getUserId()) }) +
                "\n" +
                "\n" +
                "Tip：Feedback information is only used to solve problems";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme customer feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // message/rfc822 narrows the chooser to mail-capable apps.
        emailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    // 沉浸式状态栏
    public static void setTransparentStatusBar(Window window) {
        if (window == null) {
            return ;
        }
        // 去除半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Layout flags let content draw under the status bar with stable insets;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置状态栏透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 控制软键盘的显示隐藏
     * @param activity 当前上下文
     * @param show true:显示 false:隐藏
     */
    public static void toggleKeyboard(Activity activity, boolean show)
    {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        if(show)
        {
            // With no focused view there is nothing to show input for, so the keyboard is forced
            // on by toggling; when hiding, no focused view means nothing is done.
            if(activity.getCurrentFocus() == null)
            {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }else {
                //显示软件盘
                imm.showSoftInput(activity.getCurrentFocus(), 0);
            }
        }
        else
        {
            if(activity.getCurrentFocus() != null)
            {
                //隐藏软件盘
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static String getLanguage() { return getCurrentLanguage(); }

    public static String getMetaData(String name) { return getMetaDataValue(name); }

    public static boolean isAppInstalled(Context context, String packageName) { return isPackageInstalled(context, packageName); }

    public static void openWechat() { launchWeChat(); }

    public static void setupWindow(Window window) { setTransparentStatusBar(window); }

    /**
     * isOverseas, isOverseasVersion, isEnglishVersion, isAlternateWatermark and useLargeWatermark
     * all return isOverseasLocale, so they always agree.
     */
    public static boolean isOverseas() { return isOverseasLocale(); }

    public static boolean isOverseasVersion() { return isOverseasLocale(); }

    public static boolean isEnglishVersion() { return isOverseasLocale(); }

    // 海外区域使用另一套水印素材，且水印更宽
    public static boolean isAlternateWatermark() { return isOverseasLocale(); }

    public static boolean useLargeWatermark() { return isOverseasLocale(); }

    // 非中日韩语言文字较长，需要更宽的显示区域
    public static boolean needsWideLayout() { return !isCjkLanguage(); }

    // 平板：最小宽度不小于600dp
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device is classified the same
        // way in portrait and landscape.
        return BaseApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Team space is hidden exactly when isTablet is true.
     */
    public static boolean shouldHideTeamSpace() { return isTablet(); }

    // 模拟器上不加载H5内容
    public static boolean isEmulator() {
        // A heuristic over build fields: any one generic fingerprint, or emulator-style model or
        // hardware name, marks the device.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * isRestricted and isRequestBlocked both return isEmulator.
     */
    public static boolean isRestricted() { return isEmulator(); }

    public static boolean isRequestBlocked() { return isEmulator(); }

    public static void showSoftInput(Activity activity, boolean show) { toggleKeyboard(activity, show); }
}
