package app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.design.ui.dialog.ExitAdDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import app.config.FeatureFlags;
import app.dialog.SingleButtonDialog;
import app.editor.AppConfigManager;
import app.editor.ShareHelper;
import app.editor.VipPromotionManager;
import app.sdk.OneKeyLoginHelper;
import app.sdk.PayHelper;
import app.sdk.TikTokHelper;
import app.sdk.UmengManager;

import org.litepal.LitePal;

import overseas.PlayBillingStandIn;
import overseas.SignInStandIn;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Application: keeps the started activities (the last resumed one is the top activity), runs
 * background work, and hands login, pay, share and tracking on to the SDK helpers in app.sdk.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static BaseApplication instance;
    private static final VideoCache videoCache = new VideoCache();
    private final LinkedList<Activity> activityStack = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Activity topActivity;
    private boolean newUser;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getDefaultApplication() {
        return instance;
    }

    public static VideoCache getImageCache() {
        return videoCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the edition, as the build wrote it into the manifest (pom property app.overseas)
        FeatureFlags.isEnabled = Boolean.parseBoolean(DeviceUtil.getMetaDataValue("APP_OVERSEAS"));
        LitePal.initialize(this);
        com.elrebex.base.edit.CanvasRenderer.getInstance().initFontDir(this);
        com.elrebex.base.util.CacheKeyUtil.createAllDirs();
        registerActivityLifecycleCallbacks(this);
        // The first start stores its time; the install is reported once Umeng is set up.
        newUser = -1 == getFirstOpenTime();
        if (newUser) {
            PreferenceUtils.putLong("PREF_FIRST_OPEN_TIME", System.currentTimeMillis());
        }
        UmengManager.preInit(this);
    }

    /** Starts the SDKs and the config fetch; each part runs once however often it is called. */
    public void initModules() {
        UmengManager.init(this);
        TikTokHelper.initTikTok(this);
        OneKeyLoginHelper.initOneKeyLogin(this);
        AppConfigManager.getInstance().fetchConfig();
        if (newUser && !PreferenceUtils.getBoolean("PREF_INSTALL_REPORTED", false)) {
            PreferenceUtils.putBoolean("PREF_INSTALL_REPORTED", true);
            StatisticsUtils.reportAppInstall();
        }
    }

    /** Called when the home screen is ready: shows the VIP discount when it is due. */
    public void attachMainActivity(FragmentActivity activity) {
        checkVipDiscount(activity);
    }

    /** The overseas edition flag (FeatureFlags.isEnabled, set at start from the build's app.overseas). */
    public boolean isFeatureEnabled() {
        return FeatureFlags.isEnabled;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public Activity getCurrentActivity() {
        return topActivity;
    }

    public LinkedList<Activity> getActivityStack() {
        return activityStack;
    }

    public String getChannelName() {
        return DeviceUtil.getMetaDataValue("UMENG_CHANNEL");
    }

    public String getChannel() {
        return getChannelName();
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** -1 when no start has been stored yet. */
    public long getFirstOpenTime() {
        return PreferenceUtils.getLong2("PREF_FIRST_OPEN_TIME", -1);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void trackEvent(String eventId, Map<String, String> params) {
        UmengManager.recordEvent(eventId, params);
    }

    /** Recreates the open screens so they take the newly saved language. */
    public void onLanguageChanged() {
        for (Activity activity : new LinkedList<>(activityStack)) {
            activity.recreate();
        }
    }

    /** True when the app for the share/login type (0 WeChat, 2 QQ) is installed. */
    public boolean interceptAction(Activity activity, int shareType) {
        return UmengManager.isInstalled(activity, shareType);
    }

    public void showExitAd(FragmentActivity activity, AdExitListener listener) {
        ExitAdDialog dialog = new ExitAdDialog();
        dialog.setActivity(activity);
        dialog.setExitListener(listener);
        dialog.showDialog(activity.getSupportFragmentManager(), "ExitAdDialog");
    }

    public void showPiracyDialog() {
        if (topActivity == null) {
            return;
        }
        SingleButtonDialog dialog = new SingleButtonDialog(topActivity);
        dialog.setContent(getString(R.string.pirated_application_prompt));
        dialog.show();
    }

    public void checkVipDiscount(FragmentActivity activity) {
        VipPromotionManager.getInstance().showDiscountWindow(activity);
    }

    public void openMiniProgram(String miniProgramId) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        WXAPIFactory.createWXAPI(this, UmengManager.getWechatAppId()).sendReq(req);
    }

    // Login
    public void registerLoginCallback(Activity activity, BiCallback<Integer, String> callback) {
        OneKeyLoginHelper.openLoginAuth(activity, callback);
    }

    public void requestAuthorization(Activity activity, int shareType, TriCallback<Boolean, String, Map<String, String>> callback) {
        UmengManager.authorize(activity, shareType, callback);
    }

    public void requestThirdPartyAuth(Activity activity, int shareType, TriCallback<Boolean, String, Map<String, String>> callback) {
        UmengManager.authorize(activity, shareType, callback);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void onFragmentCreated(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }

    // Pay
    public void wxPay(Activity activity, String appid, String noncestr, String timestamp, String pkg, String sign,
                      String prepayid, String partnerid, String extData) {
        PayHelper.startWechatPay(activity, appid, noncestr, timestamp, pkg, sign, prepayid, partnerid, extData);
    }

    public void aliPay(Activity activity, String orderInfo, String extras) {
        PayHelper.startAlipayPay(activity, orderInfo, extras);
    }

    // Share: type 4 goes to TikTok, the others to Umeng (0/1 WeChat, 2/3 QQ). Image URLs are
    // downloaded first by ShareHelper, which hands the local files back here.
    public void shareImages(Activity activity, int shareType, List<String> paths, String title, String description,
                            ImageUtil.WatermarkMode watermarkMode) {
        if (activity instanceof FragmentActivity && null != paths && !paths.isEmpty() && paths.get(0).startsWith("http")) {
            ShareHelper.getInstance().shareImages((FragmentActivity) activity, shareType, paths, title, description, watermarkMode);
        } else if (4 == shareType) {
            TikTokHelper.shareMedia(activity, 0, paths);
        } else {
            UmengManager.share(activity, shareType, 0, paths, title, description, watermarkMode);
        }
    }

    public void shareImagesToPlatform(Activity activity, int shareType, List<String> paths, String title, String description,
                                      ImageUtil.WatermarkMode watermarkMode) {
        shareImages(activity, shareType, paths, title, description, watermarkMode);
    }

    public void shareVideos(Activity activity, int shareType, List<String> paths, String title, String description) {
        if (4 == shareType) {
            TikTokHelper.shareMedia(activity, 1, paths);
        } else {
            UmengManager.share(activity, shareType, 1, paths, title, description, ImageUtil.WatermarkMode.NONE_MARKER);
        }
    }

    public void shareVideoFiles(Activity activity, int shareType, List<String> paths, String title, String description) {
        shareVideos(activity, shareType, paths, title, description);
    }

    public void shareToPlatformDirect(Activity activity, int shareType, String text) {
        UmengManager.shareText(activity, shareType, text);
    }

    public void shareBitmapDirect(Activity activity, String title, String description, String url, Bitmap bitmap,
                                  String shareSubject, String shareText) {
        UmengManager.shareWebPage(activity, 0, url, bitmap, title, description);
    }

    public void shareThumbnail(Activity activity, int shareType, String url, Bitmap thumbnail, String shareSubject, String shareText) {
        UmengManager.shareWebPage(activity, shareType, url, thumbnail, shareSubject, shareText);
    }

    // The overseas edition's Google/Facebook sign-in and Google Play billing hand on to the
    // stand-ins in stubs/overseas: sign-in is not available and answers the caller's
    // onActivityResult with no account, nothing is bought or restored and the user is told so.
    // Interstitial ads and the ad-attribution reports have no SDK in this build: no ad is shown.

    /** Facebook sign-in; its answer comes back under Facebook's login request code, 64206. */
    public void onAdLoaded() {
        SignInStandIn.signIn(topActivity, "Facebook", 64206);
    }

    /** Google sign-in; its answer comes back under requestCode. */
    public void onAdError(int requestCode) {
        SignInStandIn.signIn(topActivity, "Google", requestCode);
    }

    public void onAdClosed() {
    }

    public void onActivityResumeHook(Activity activity) {
    }

    public void onActivityPauseHook(Activity activity) {
    }

    /**
     * The answer to a sign-in the login sheet or a Facebook button started. The stand-in signs no
     * account in: the loading dialog goes and the login counts as cancelled.
     */
    public void handleLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoadingDialogUtils.dismiss();
        AccountUtil.notifyLoginCanceled();
    }

    /** The signed-in account's token in a sign-in answer: the stand-in gives none. */
    public String getIntentTitle(Intent data) {
        return null;
    }

    /** The signed-in account's name in a sign-in answer: the stand-in gives none. */
    public String getIntentContent(Intent data) {
        return null;
    }

    public void purchase(Activity activity, String productId) {
        PlayBillingStandIn.purchase(activity, productId, ToastUtils::showToastWithAppContext);
    }

    public void startPurchase(Activity activity, String productId) {
        purchase(activity, productId);
    }

    public void restorePurchases(Runnable onFinished) {
        PlayBillingStandIn.restorePurchases(message -> {
            ToastUtils.showToastWithAppContext(message);
            onFinished.run();
        });
    }

    public void showInterstitialAd(Activity activity) {
    }

    public void onTaskProgress(int amount) {
    }

    public void reportPurchase(int amount, String productId) {
    }

    public void reportPaymentAmount(int amount, String productId) {
    }

    public void onTaskCancelled() {
    }

    public void onLoginCancelled() {
    }

    public void onShareCancelled() {
    }

    public void onShareStart() {
    }

    public void updateNotification() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
        if (topActivity == activity) {
            topActivity = activityStack.peekLast();
        }
    }

    /**
     * Video addresses for the players. No caching proxy is in the build, so videos stream from
     * their address.
     */
    public static class VideoCache {
        public String getLocalPath(String url) {
            return url;
        }

        public String getProxyUrl(String url) {
            return url;
        }
    }
}
