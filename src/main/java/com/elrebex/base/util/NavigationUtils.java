/*
 * Builds and starts the app's screens and system intents. Most open methods pick one of two
 * activity variants on each call from a flag: BaseApplication.isFeatureEnabled, or
 * DeviceUtil.isOverseas for the about screen. The main screen is chosen by the running package
 * name instead. Dialog flows need a FragmentActivity, taken from the given context or else the
 * application's top activity, and do nothing when neither is one. The short-named methods at the
 * end only forward, using 0 as the default source.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.activity.AboutActivity;
import com.elrebex.base.activity.AboutOverseasActivity;
import com.elrebex.base.activity.AccountManagerActivity;
import com.elrebex.base.activity.AccountManagerOverseasActivity;
import com.elrebex.base.activity.GuideActivity;
import com.elrebex.base.activity.GuideOverseasActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.MainActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.activity.VipOverseasActivity;

import app.BaseApplication;
import app.editor.PendingToolStore;
import app.editor.VipPromotionManager;

import java.io.File;
import java.util.UUID;

public class NavigationUtils {
    public static Intent createMainIntent(Context context, int startIndex) {
        String pkgName = context.getPackageName();

        Intent mainIntent = null;
        // Two specific package names get their own main activity and every other package falls
        // back to MainActivityForZuotu. Only that fallback carries startIndex as EXTRA_PAGE_INDEX,
        // so the index is dropped for the first two.
        if (TextUtils.equals(pkgName, "com.dalnevel.poster")) {
            mainIntent = new Intent(context, MainActivityForPoster.class);
        } else if (TextUtils.equals(pkgName, "com.pinma.poster")) {
            mainIntent = new Intent(context, MainActivity.class);
        } else {
            mainIntent = new Intent(context, MainActivityForZuotu.class);
            mainIntent.putExtra("EXTRA_PAGE_INDEX", startIndex);
        }

        return mainIntent;
    }

    public static void openAppSettings(Context context) {
        if(context == null) {
            return;
        }
        // Opens this app's system details page through a package: URI; startActivity is not
        // wrapped in a try here, unlike openAppStore.
        Intent localIntent = new Intent();
        // 设置Action
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // 设置Category
        localIntent.addCategory("android.intent.category.DEFAULT");
        // 设置Uri scheme
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // 启动Activity
        context.startActivity(localIntent);
    }

    public static void openAppStore(Context context) {
        try {
            final String appPackageName = context.getPackageName();
            // A market: URI needs an installed app that handles it. Without one, startActivity
            // throws ActivityNotFoundException, which the catch logs.
            String url = "market://details?id=" + appPackageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path the camera app is asked to write to, or "" when activity is null or any
     * step throws. The caller keeps this path to find the photo once the result for requestCode
     * arrives.
     */
    public static String takePhoto(Activity activity, int requestCode) {
        if(activity == null) {
            return "";
        }

        String photoFilePath = "";
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.resolveActivity(activity.getPackageManager());
            // 设置保存拍照文件的路径
            String filePath = CacheKeyUtil.getPicturePath(UUID.randomUUID().toString(), false);
            // A random UUID names the file, so each call targets a new path.
            File file = new File(filePath);
            //给file和intent设置拍照完成之后保存的URI
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 设置文件的读写权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // 通过FileProvider创建一个content类型的Uri
                uri = FileProvider.getUriForFile(activity, FileUtils.getPhotoProviderAuthority(activity), file);
            } else {
                uri = Uri.fromFile(file);
            }
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            activity.startActivityForResult(intent, requestCode);
            // Set only after startActivityForResult returns, so a failure leaves the empty path.
            photoFilePath = filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoFilePath;
    }

    public static void openAbout(Context context) {
        // The about screen alone is chosen by DeviceUtil.isOverseas; the account, guide, login and
        // VIP screens below use BaseApplication.isFeatureEnabled.
        if (DeviceUtil.isOverseas()) {
            Intent intent = new Intent(context, AboutOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AboutActivity.class);
            context.startActivity(intent);
        }
    }

    public static void openAccountManager(Context context) {
        BaseApplication app = BaseApplication.getInstance();
        if (app.isFeatureEnabled()) {
            Intent intent = new Intent(context, AccountManagerOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AccountManagerActivity.class);
            context.startActivity(intent);
        }
    }

    public static void openGuide(Context context) {
        BaseApplication app = BaseApplication.getInstance();

        if (app.isFeatureEnabled()) {
            Intent intent = new Intent(context, GuideOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, GuideActivity.class);
            context.startActivity(intent);
        }
    }

    public static void openLogin(Context context) {
        BaseApplication app = BaseApplication.getInstance();

        // With the flag on, login is a dialog that needs a FragmentActivity, taken from the
        // context first and then from the top activity; if neither is one, nothing is shown. With
        // the flag off, LoginActivity is started from the context.
        if (app.isFeatureEnabled()) {
            if (context instanceof FragmentActivity) {
                PendingToolStore.getInstance().showLoginDialog((FragmentActivity) context);
            } else {
                Activity activity = app.getTopActivity();
                if (activity != null && activity instanceof FragmentActivity) {
                    PendingToolStore.getInstance().showLoginDialog((FragmentActivity) activity);
                }
            }
        } else {
            LoginActivity.start(context);
        }
    }

    public static void openMain(Context context, int pageIndex) {
        Intent mainIntent = createMainIntent(context, pageIndex);
        if (mainIntent == null) {
            return;
        }

        context.startActivity(mainIntent);
    }

    public static void openVip(Context context, int source, String fromPage) {
        openVipWithSource(context, source, fromPage, "");
    }

    public static void openVipWithSource(Context context, int source, String fromPage, String sourceChild) {
        BaseApplication app = BaseApplication.getInstance();

        // sourceChild only reaches VipActivity; the other variant takes only source and fromPage.
        if (app.isFeatureEnabled()) {
            VipOverseasActivity.launch(context, source, fromPage);
        } else {
            VipActivity.launch(context, source, fromPage, sourceChild);
        }
    }

    public static void openVipDefault(Context context, String fromPage) {
        // Uses 0 as the default source, as showVipDialogDefault does.
        openVipWithSource(context, 0, fromPage, "");
    }

    public static void showVipDialog(Context context, int source, String fromPage, String sourceChild) {
        // Same FragmentActivity lookup as openLogin and showVipDialogOnly; a null result skips the
        // dialog without error.
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            BaseApplication app = BaseApplication.getInstance();
            Activity curActivity = app.getTopActivity();
            if (curActivity instanceof FragmentActivity) {
                activity = (FragmentActivity) curActivity;
            }
        }

        if (activity != null) {
            VipPromotionManager vipPromotionManager = VipPromotionManager.getInstance();
            vipPromotionManager.showVipDialog(activity, source, fromPage, sourceChild);
        }
    }

    public static void showVipDialogOnly(Context context) {
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            BaseApplication app = BaseApplication.getInstance();
            Activity curActivity = app.getTopActivity();
            if (curActivity instanceof FragmentActivity) {
                activity = (FragmentActivity) curActivity;
            }
        }

        if (activity != null) {
            VipPromotionManager vipPromotionManager = VipPromotionManager.getInstance();
            // showExpendOverseasDialog takes only the activity, so no source or page is passed
            // here.
            vipPromotionManager.showExpendOverseasDialog(activity);
        }
    }

    public static void showVipDialogDefault(Context context, String fromPage, String sourcePage) {
        // sourcePage is passed on as the sourceChild argument.
        showVipDialog(context, 0, fromPage, sourcePage);
    }

    /**
     * These last four methods only forward, so they change whenever the methods they call do.
     */
    public static void toLogin(Context context) { openLogin(context); }

    public static void toVipPage(Context context, String fromPage) { openVipDefault(context, fromPage); }

    public static void openVipPage(Context context, String fromPage) { openVipDefault(context, fromPage); }

    public static void showVipPrompt(Context context, String fromPage, String sourcePage) { showVipDialogDefault(context, fromPage, sourcePage); }
}
