/*
 * Wraps the Umeng SDKs for analytics, push and social sharing, reading every app id and key
 * through DeviceUtil.getMetaDataValue. preInit and init configure the SDK only when the Umeng app
 * key and message secret are both non-empty. init also registers the WeChat and QQ platforms whose
 * credentials are present, sets up the push agent and runs initPush, which installs message and
 * click handlers, registers for a device token and adds vendor push channels. The share methods
 * turn an int shareType into a SHARE_MEDIA through toShareMedia and send UMImage, UMVideo, UMWeb
 * or UMMin content with a ShareAction. authorize fetches platform user info and reports it through
 * a TriCallback.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlUtils;
import com.dalnevel.poster.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import app.BaseApplication;
import app.TriCallback;
import com.elrebex.design.push.PushJumpHelper;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Map;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengManager
{
    /**
     * Log tag used by the push message handler and the registration callbacks.
     */
    private static final String TAG = "g";
    /**
     * Set only at the end of a successful init; an early return for missing keys leaves it false,
     * so a later init call tries again.
     */
    private static boolean sInit = false;

    /**
     * Maps shareType 0, 1, 2, 3 and 8 to WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA; any other
     * value, for example 5, keeps the WEIXIN default.
     */
    private static SHARE_MEDIA toShareMedia(int shareType)
    {
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if (0 == shareType) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            if (1 == shareType) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else {
                if (2 == shareType) {
                    shareMedia = SHARE_MEDIA.QQ;
                } else {
                    if (3 == shareType) {
                        shareMedia = SHARE_MEDIA.QZONE;
                    } else {
                        if (8 == shareType) {
                            shareMedia = SHARE_MEDIA.SINA;
                        }
                    }
                }
            }
        }
        return shareMedia;
    }

    /**
     * 小米AppId
     */
    public static String getXiaomiAppId()
    {
        // Each getter here returns DeviceUtil.getMetaDataValue for its fixed key; callers check
        // the result with TextUtils.isEmpty, so null or empty means that platform is skipped.
        return DeviceUtil.getMetaDataValue("XIAOMI_APP_ID");
    }

    /**
     * 小米AppKey
     */
    public static String getXiaomiAppKey()
    {
        return DeviceUtil.getMetaDataValue("XIAOMI_APP_KEY");
    }

    /**
     * OPPO PUSH REGISTER
     */
    public static String getOppoAppKey()
    {
        return DeviceUtil.getMetaDataValue("OPPO_APP_KEY");
    }

    public static String getOppoSecret()
    {
        return DeviceUtil.getMetaDataValue("OPPO_SECRET");
    }


    /**
     * 获取umeng AppKey
     */
    public static String getUmengAppKey()
    {
        return DeviceUtil.getMetaDataValue("UMENG_APPKEY");
    }

    /**
     * 获取Umeng Message Secret
     */
    public static String getUmengMessageSecret()
    {
        return DeviceUtil.getMetaDataValue("UMENG_MESSAGE_SECRET");
    }

    /**
     * 获取微信APPId
     */
    public static String getWechatAppId()
    {
        return DeviceUtil.getMetaDataValue("WECHAT_APP_ID");
    }

    /**
     * 获取微信AppKey
     */
    public static String getWechatAppKey()
    {
        return DeviceUtil.getMetaDataValue("WECHAT_APP_KEY");
    }

    /**
     * 获取QQ APPId
     */
    public static String getQqAppId()
    {
        return DeviceUtil.getMetaDataValue("QQ_APP_ID");
    }

    /**
     * 获取QQ AppKey
     */
    public static String getQqAppKey()
    {
        return DeviceUtil.getMetaDataValue("QQ_APP_KEY");
    }

    public static void init(Context context)
    {
        // Returns at once after a completed init, so SDK setup, platform config and push
        // registration run once per process.
        if (sInit) {
            return;
        }

        final String uMengAppKey = UmengManager.getUmengAppKey();
        final String uMengMessageSecret = UmengManager.getUmengMessageSecret();
        // Without both the app key and the message secret, nothing is configured, including
        // sharing platforms and push.
        if (TextUtils.isEmpty(uMengAppKey) || TextUtils.isEmpty(uMengMessageSecret)) {
            return;
        }

        //初始化组件化基础库
        UMConfigure.init(
                context, uMengAppKey, BaseApplication.getInstance().getChannelName(),
                UMConfigure.DEVICE_TYPE_PHONE, uMengMessageSecret);
        //统计SDK 页面统计，普通统计方式，不需要自己手工调用页面统计接口
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //日志开关，发布版本要设为false，设为false日志会停止输出
        UMConfigure.setLogEnabled(true);

        //平台授权配置
        final String weixinAppId = getWechatAppId();
        final String weixinAppKey = getWechatAppKey();
        // Each sharing platform is configured only when both its id and key are non-empty; WeChat
        // and QQ get the same file provider authority from FileUtils.
        if (!TextUtils.isEmpty(weixinAppId) && !TextUtils.isEmpty(weixinAppKey)) {
            PlatformConfig.setWeixin(weixinAppId, weixinAppKey);
            PlatformConfig.setWXFileProvider(FileUtils.getPhotoProviderAuthority(context));
        }

        final String qqAppId = getQqAppId();
        final String qqAppKey = getQqAppKey();
        if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
            PlatformConfig.setQQZone(qqAppId, qqAppKey);
            PlatformConfig.setQQFileProvider(FileUtils.getPhotoProviderAuthority(context));
        }

        //初始化统计分享
        UMShareAPI.get(context);
        Tencent.setIsPermissionGranted(true);

        // 只在应用启动的时候调用一次, 将sdk的运行模式设置为push模式。
        PushAgent.setup(context, uMengAppKey, uMengMessageSecret);
        // initPush runs here on the caller's thread and again on a new background thread below;
        // each run installs a new message handler, repeats token registration and registers the
        // vendor channels again.
        initPush(context);

        // 子线程中再次初始化推送
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                initPush(context);
            }
        }).start();
        // Set once the background thread has started, not once it finishes, so init can return
        // while the second initPush is still running.
        sInit = true;
    }

    /**
     * 预初始化
     *
     * @param context
     */
    public static void preInit(Context context)
    {
        // Uses the same key check as init but never sets sInit, so init still does full setup
        // afterwards; only logging and UMConfigure.preInit are done here.
        final String uMengAppKey = UmengManager.getUmengAppKey();
        final String uMengMessageSecret = UmengManager.getUmengMessageSecret();
        if (TextUtils.isEmpty(uMengAppKey) || TextUtils.isEmpty(uMengMessageSecret)) {
            return;
        }
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(context, uMengAppKey, BaseApplication.getInstance().getChannelName());
    }

    /**
     * Xiaomi and OPPO channels are registered only when both of their values are non-empty;
     * Huawei, vivo and Honor are registered unconditionally, and Huawei receives the application
     * context cast to Application.
     */
    private static void registerVendorPush(Context context)
    {
        //小米通道
        final String xmAppId = getXiaomiAppId();
        final String xmAppKey = getXiaomiAppKey();
        if (!TextUtils.isEmpty(xmAppId) && !TextUtils.isEmpty(xmAppKey)) {
            MiPushRegistar.register(context, xmAppId, xmAppKey);
        }

        //华为通道
        HuaWeiRegister.register((Application) (context.getApplicationContext()));

        //oppo通道
        final String oppoAppKey = getOppoAppKey();
        final String oppoSecret = getOppoSecret();
        if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoSecret)) {
            OppoRegister.register(context, oppoAppKey, oppoSecret);
        }

        //vivo通道
        VivoRegister.register(context);

        //荣耀通道
        HonorRegister.register(context);
    }

    /**
     * 通道注册
     *
     * @param context
     */
    public static void initPush(Context context)
    {
        PushAgent pushAgent = PushAgent.getInstance(context);

        // The resource package name is a fixed string, not taken from the context's package.
        pushAgent.setResourcePackageName("com.elrebex.design");
        pushAgent.setDisplayNotificationNumber(0);

        //消息处理
        UmengMessageHandler handler = new UmengMessageHandler()
        {

            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg)
            {
                super.dealWithCustomMessage(context, msg);
                // Logs the raw message after the default handling in super; nothing else is done
                // with it.
                Log.i(TAG, "custom receiver:" + msg.getRaw().toString());
            }

            /**
             * 通知消息的回调方法
             * */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg)
            {
                super.dealWithNotificationMessage(context, msg);
                Log.i(TAG, "notification receiver:" + msg.getRaw().toString());
            }

            /**
             * 通知栏样式的回调方法
             * */
            @Nullable
            @Override
            public Notification getNotification(Context context, UMessage msg)
            {
                // Returns the default notification unchanged.
                return super.getNotification(context, msg);
            }
        };
        pushAgent.setMessageHandler(handler);

        //接受消息跳转逻辑
        pushAgent.setNotificationClickHandler(new PushJumpHelper());
        //注册推送服务
        pushAgent.register(new UPushRegisterCallback()
        {
            @Override
            public void onSuccess(String deviceToken)
            {
                //注册成功会返回 deviceToken deviceToken是推送消息的唯一标志
                Log.i(TAG, "deviceToken --> " + deviceToken);
                // Saved through PreferenceUtils, replacing any earlier token; init registers
                // twice, so each successful registration writes it again.
                PreferenceUtils.putString("PREF_PUSH_DEVICE_TOKEN", deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorDesc)
            {
                // Failures are only logged; no token is stored and no retry is made here.
                Log.e(TAG, "register failure：--> " + "code:" + errorCode + ",desc:" + errorDesc);
            }
        });

        //注册厂商通道
        registerVendorPush(context);
    }

    /**
     * An empty event name is dropped. Params are attached only when the map has at least one
     * entry, so an empty map sends a plain event, always against the application instance rather
     * than a caller context.
     */
    public static void recordEvent(String event, Map<String, String> params)
    {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (null != params && !params.isEmpty()) {
            MobclickAgent.onEvent(BaseApplication.getInstance(), event, params);
        } else {
            MobclickAgent.onEvent(BaseApplication.getInstance(), event);
        }
    }

    /**
     * 分享图片(添加水印)或视频
     *
     * @param activity
     * @param shareType
     * @param mediaType
     * @param paths
     * @param title
     * @param description
     * @param watermarkMode 水印模式
     */
    public static void share(Activity activity, int shareType, int mediaType, List<String> paths, String title, String description,
                              ImageUtil.WatermarkMode watermarkMode)
    {
        // A null activity or an empty path list ends the call with no share and no feedback.
        if (null == activity || null == paths || paths.isEmpty()) {
            return;
        }
        SHARE_MEDIA shareMedia = toShareMedia(shareType);
        // mediaType 0 shares images and 1 shares a video; any other mediaType does nothing.
        if (0 == mediaType) {
            // shareType 0 and 1 send one image built from the first path, with a separate
            // thumbnail; 2 and 3 send every path. Other values, such as 8, reach neither branch,
            // so no image share is made.
            if (0 == shareType || 1 == shareType) {
                //处理缩略图
                Bitmap shareBitmap = BitmapFactory.decodeFile(paths.get(0));
                // An unreadable first path stops the share silently.
                if (null == shareBitmap) {
                    return;
                }
                // decodeFile returns an immutable bitmap by default, so a mutable ARGB_8888 copy
                // is made before it is resized and watermarked.
                shareBitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
                //缩略图限制大小 <= 512*512
                Bitmap shareThumbBitmap = null;
                // Both sides are scaled by the smaller ratio, so the longer side fits 512 and the
                // aspect ratio is kept. Example: 2048 by 1024 gives min(0.25, 0.5) = 0.25, passed
                // as both factors to target 512 by 256, while 400 by 300 is used as is.
                if (shareBitmap.getWidth() > 512 || shareBitmap.getHeight() > 512) {
                    final float factor = Math.min(512.0f / shareBitmap.getWidth(), 512.0f / shareBitmap.getHeight());
                    shareThumbBitmap = ImageUtil.resizeBitmap(shareBitmap, factor, factor);

                } else {
                    shareThumbBitmap = shareBitmap;
                }

                //取真实分享的Bitmap(添加水印)
                shareBitmap = ImageUtil.addWatermark(activity, shareBitmap, watermarkMode);
                // The thumbnail is computed before watermarking; the shared image is the bitmap
                // that addWatermark returns.
                UMImage umImage = new UMImage(activity, shareBitmap);
                umImage.setTitle(title);
                umImage.setDescription(description);
                umImage.setThumb(new UMImage(activity, shareThumbBitmap));
                new ShareAction(activity).setPlatform(shareMedia).withMedia(umImage).share();

            } else if (2 == shareType || 3 == shareType) {
                // Builds one UMImage per path in list order; each is copied and watermarked, and
                // none gets a thumbnail.
                UMImage[] umImages = new UMImage[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
                    // One undecodable path cancels the whole share, including images already
                    // prepared.
                    if (null == bitmap) {
                        return;
                    }
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    //取真实分享的Bitmap(添加水印)
                    bitmap = ImageUtil.addWatermark(activity, bitmap, watermarkMode);
                    umImages[i] = new UMImage(activity, bitmap);
                    umImages[i].setTitle(title);
                    umImages[i].setDescription(description);
                }
                new ShareAction(activity).setPlatform(shareMedia).withMedias(umImages).share();

            }

        } else if (1 == mediaType) {
            // Only the first path is used; its thumbnail is a UMImage built from the URL that
            // UrlUtils.getVideoSnapshotUrl derives from that path.
            UMVideo umVideo = new UMVideo(paths.get(0));
            umVideo.setThumb(new UMImage(activity, UrlUtils.getVideoSnapshotUrl(paths.get(0))));
            umVideo.setTitle(title);
            umVideo.setDescription(description);
            new ShareAction(activity).setPlatform(shareMedia).withMedia(umVideo).share();
        }
    }

    /**
     * 纯文本分享
     *
     * @param activity
     * @param share_type
     * @param text
     */
    public static void shareText(Activity activity, int share_type, String text)
    {
        if (null == activity || TextUtils.isEmpty(text)) {
            return;
        }
        // The platform comes from toShareMedia, so an unknown share_type sends the text to WEIXIN.
        SHARE_MEDIA shareMedia = toShareMedia(share_type);
        new ShareAction(activity).setPlatform(shareMedia).withText(text).share();
    }

    /**
     * 分享小程序
     *
     * @param activity
     * @param miniProgramId
     * @param path
     * @param webPageUrl
     * @param bitmap
     * @param title
     * @param description
     */
    public static void shareMiniProgram(Activity activity, String miniProgramId, String path, String webPageUrl,
                                        Bitmap bitmap, String title, String description)
    {
        // The mini program id and path must be non-empty; webPageUrl is passed to UMMin without a
        // check.
        if (null == activity || TextUtils.isEmpty(miniProgramId) || TextUtils.isEmpty(path)) {
            return;
        }
        UMMin umMin = new UMMin(webPageUrl);
        umMin.setTitle(title);
        umMin.setDescription(description);
        // A given bitmap is cropped to a square for the thumbnail; without one, the app's launcher
        // icon is decoded and used.
        if (null != bitmap) {
            //裁成正方形的图片
            bitmap = ImageUtil.cropToSquare(bitmap);
            umMin.setThumb(new UMImage(activity, bitmap));
        } else {
            umMin.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)));
        }
        // The mini program id goes into setUserName, and the platform is fixed to WEIXIN, since
        // this method takes no shareType.
        umMin.setUserName(miniProgramId);
        umMin.setPath(path);
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umMin).share();
    }

    /**
     * 分享链接
     *
     * @param activity
     * @param share_type
     * @param url
     * @param bitmap
     * @param title
     * @param description
     */
    public static void shareWebPage(Activity activity, int share_type, String url, Bitmap bitmap, String title,
                                    String description)
    {
        // A null bitmap ends the call, because this method has no fallback thumbnail like the one
        // in shareMiniProgram.
        if (null == activity || TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }

        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        //裁成正方形的缩略图
        bitmap = ImageUtil.cropToSquare(bitmap);
        web.setThumb(new UMImage(activity, bitmap));
        SHARE_MEDIA shareMedia = toShareMedia(share_type);
        new ShareAction(activity).setPlatform(shareMedia).withMedia(web).share();
    }

    /**
     * A null activity returns without calling back. Otherwise the callback receives (true, "",
     * data) on completion, (false, the error message, null) on error, or (false, the
     * cancel_operate string, null) on cancel. A null callback is allowed and ignored.
     */
    public static void authorize(final Activity activity, int shareType, final TriCallback<Boolean, String, Map<String, String>> callback)
    {
        if (null == activity) {
            return;
        }
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        //ture代表每次都需要重新获取授权，false代表无需重新获取授权。
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        mShareAPI.setShareConfig(config);
        SHARE_MEDIA shareMedia = toShareMedia(shareType);
        mShareAPI.getPlatformInfo(activity, shareMedia, new UMAuthListener()
        {

            /**
             * @param platform         平台名称
             * @param action           行为序号
             * @param data         用户资料返回
             */
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
            {
                if (null != callback) {
                    callback.onResult(true, "", data);
                }
            }

            /**
             * @param platform         平台名称
             * @param action           行为序号
             * @param t                错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t)
            {
                if (null != callback) {
                    // Throwable.getMessage can return null, so the message passed on error may be
                    // null.
                    callback.onResult(false, t.getMessage(), null);
                }
            }

            /**
             * @param platform         平台名称
             * @param action           行为序号
             */
            @Override
            public void onCancel(SHARE_MEDIA platform, int action)
            {
                if (null != callback) {
                    callback.onResult( false, activity.getString(R.string.cancel_operate), null);
                }
            }

            // The start of the request is not reported to the callback.
            @Override
            public void onStart(SHARE_MEDIA platform)
            {

            }

        });
    }

    public static boolean isInstalled(Activity activity, int shareType)
    {
        // Uses the same shareType mapping, so an unknown value checks whether the WEIXIN client is
        // installed.
        return UMShareAPI.get(activity).isInstall(activity, toShareMedia(shareType));
    }
}
