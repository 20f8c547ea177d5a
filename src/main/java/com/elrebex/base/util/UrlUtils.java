/*
 * Builds URL strings for the app. Image and video links get an x-oss-process query appended, web
 * page links get token, device and user query parameters, and legal pages get company and product
 * parameters. Four methods either skip the added parameters or return a fixed URL when
 * DeviceUtil.isEnglishVersion() is true. Methods that need a Context but take none use the top
 * activity from BaseApplication and fall back to the application itself. The remaining getters
 * return fixed strings, and the last three methods forward to others.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.BaseApplication;

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;

/**
 * Url工具类
 */
public class UrlUtils {

    /**
     * 获取OSS图片重新设置大小后的Url
     */
    public static String getResizedImageUrl(String imgUrl, int displayWidth, int imgWidth, int imgHeight, int imgQuality) {
        // Picks whichever of 360 or 540 is closer to displayWidth, and a tie goes to 540. Example:
        // 480 is 120 from 360 and 60 from 540, so the 540 URL is built; 450 is 90 from each and
        // also gets 540.
        int w360 = Math.abs(displayWidth - 360);
        int w540 = Math.abs(displayWidth - 540);
        String url;
        if (displayWidth < 360 || w360 < w540) {
            url = getImageUrl360(imgUrl, imgWidth, imgHeight, imgQuality);
        } else {
            url = getImageUrl540(imgUrl, imgWidth, imgHeight, imgQuality);
        }

        return url;
    }

    /**
     * 非http开头的Url拼接上基础地址
     */
    public static String resolveUrl(String baseUrl, String url) {
        // Any url beginning with http, which covers https too, is kept; otherwise baseUrl is
        // prefixed with no separator added, so baseUrl must end with any slash that is needed.
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            url = baseUrl + url;
        }
        return url;
    }

    //获取360宽度的oss图片
    public static String getImageUrl360(String icon, int imgWidth, int imgHeight, int quality) {
        //gif不处理
        if (icon.endsWith(".gif")) {
            return icon;
        }
        // 如果图片实际宽度不超过目标宽度，则不对图片进行压缩处理
        if (imgWidth <= 360) {
            return icon + "?x-oss-process=image/quality,Q_" + quality;
        }

        // Height keeps the aspect ratio at width 360: for 1080x1920, 1080/360 = 3.0 and 1920/3.0 =
        // 640, giving w_360,h_640; the result is truncated to an int.
        int height = (int) (imgHeight / ((imgWidth * 1.0f) / 360));
        return icon + "?x-oss-process=image/resize,m_mfit,w_" + 360 + ",h_" + height + "/quality,Q_" + quality;
    }

    //获取540宽度的oss图片
    public static String getImageUrl540(String icon, int imgWidth, int imgHeight, int quality) {
        //gif不处理
        if (icon.endsWith(".gif")) {
            return icon;
        }

        // 如果图片实际宽度不超过目标宽度，则不对图片进行压缩处理
        if (imgWidth <= 540) {
            return icon + "?x-oss-process=image/quality,Q_" + quality;
        }

        // Same scaling at width 540: for 1080x1920 the factor is 2.0, giving h_960.
        int height = (int) (imgHeight / ((imgWidth * 1.0f) / 540));
        return icon + "?x-oss-process=image/resize,m_mfit,w_" + 540 + ",h_" + height + "/quality,Q_" + quality;
    }

    /**
     * 构建图片尺寸Url
     */
    public static String buildResizedImageUrl(String srcUrl, int destWidth, int destHeight, int destQuality) {
        //gif不处理
        if (srcUrl.endsWith(".gif")) {
            return srcUrl;
        }

        // Unlike the 360 and 540 variants, the given sizes are used without any comparison to the
        // source image size.
        return srcUrl + "?x-oss-process=image/resize,m_mfit,w_" + destWidth + ",h_" + destHeight + "/quality,Q_" + destQuality;
    }

    /**
     * 构建用户WebUrl
     */
    public static String buildWebUrlWithUser(String url) {
        String token = UserCache.getInstance().getToken();
        String ua = AppUtils.getUserAgent();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Built before the parameters below are appended, so the userId check reads only the query
        // of the original url.
        Uri uri = builder.build();

        // appendQueryParameter encodes each value and adds it even if the url already carries that
        // key.
        builder.appendQueryParameter("token", token)
                .appendQueryParameter("ua", ua)
                .appendQueryParameter("packageName", BaseApplication.getInstance().getPackageName())
                .appendQueryParameter("versionCode", AppUtils.getVersionCode() + "")
                .appendQueryParameter("platform", "android");

        // 用户userId
        if (TextUtils.isEmpty(uri.getQueryParameter("userId"))) {
            long userId = UserCache.getInstance().getUserId();
            // userId is added only when the url has none and the cached id is positive; a zero or
            // negative id adds nothing.
            if (userId > 0) {
                builder.appendQueryParameter("userId", String.valueOf(userId));
            }
        }

        uri = builder.build();

        return uri.toString();
    }

    /**
     * 获取代理页链接
     */
    public static String getAgentUrl() {
        return "https://share.app.example/other/agent/index.html";
    }

    /**
     * 获取CC0许可协议链接
     */
    public static String getCreativeCommonsUrl() {
        return "https://creativecommons.org/publicdomain/zero/1.0/legalcode";
    }

    /**
     * 获取个人主页链接
     */
    public static String buildHomepageShareUrl(String code) {
        String url = getHomepageShareUrl();
        // Logged-out users and an empty code both get the bare share URL, with no code parameter.
        if (!UserCache.getInstance().isUserLogin()) {
            return url;
        }

        if (TextUtils.isEmpty(code)) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("code", code);

        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * 构建隐私政策页Url
     */
    public static String buildPrivacyPageUrl(Context context) {
        // When this is true, a fixed URL with company and product already encoded is returned and
        // context is not used.
        if (DeviceUtil.isEnglishVersion()) {
            return "https://cdn.app.example/web/private2_en.html?company=Example%20Corp&product=SampleApp";
        }

        Uri.Builder builder = Uri.parse("https://cdn.app.example/web/private2.html").buildUpon();
        String company = "Example Corp";
        String packageName = BaseApplication.getInstance().getPackageName();
        // Two package names switch the company parameter to a different value; every other package
        // keeps the default.
        if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
            company = "Sample Corp";
        }
        builder.appendQueryParameter("company", company)
                .appendQueryParameter("product", context.getString(R.string.app_name));
        builder.build().toString();
        return builder.build().toString();
    }

    /**
     * 获取隐私保护政策Url
     */
    public static String getPrivacyPolicyUrl() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        // The top activity is used as the Context, with the application as fallback when no
        // activity is on top.
        return buildPrivacyPolicyUrl(activity != null ? activity : BaseApplication.getInstance());
    }

    /**
     * 构建个人隐私保护政策Url
     */
    public static String buildPrivacyPolicyUrl(Context context) {
        // The base URL comes from the privacy_policy_url string resource of the given context.
        String url = context.getString(R.string.privacy_policy_url);
        if (DeviceUtil.isEnglishVersion()) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        String company = "Example Corp";
        String packageName = BaseApplication.getInstance().getPackageName();
        if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
            company = "Sample Corp";
        }
        builder.appendQueryParameter("company", company)
                .appendQueryParameter("product", context.getString(R.string.app_name));
        url = builder.build().toString();
        return url;
    }

    /**
     * 获取VIP链接
     */
    public static String getVipUrl() {
        if (DeviceUtil.isEnglishVersion()) {
            return "https://img.assets.example/upload_file/admin_upload/photolab_service_agreement_en.html";
        }

        Uri.Builder builder = Uri.parse("https://cdn.app.example/web/vip.html").buildUpon();
        Activity activity = BaseApplication.getInstance().getTopActivity();
        // Without a top activity, a literal product name is used in place of the app_name
        // resource.
        builder.appendQueryParameter("product", activity != null ? activity.getString(R.string.app_name) : "示例应用");

        return builder.build().toString();
    }

    /**
     * 获取用户使用协议链接
     */
    public static String getUserAgreementUrl() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        return buildUserAgreementUrl(activity != null ? activity : BaseApplication.getInstance());
    }

    public static String buildUserAgreementUrl(Context context) {
        String url = context.getString(R.string.user_agreement_url);
        if (DeviceUtil.isEnglishVersion()) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        String company = "Example Corp";
        String packageName = BaseApplication.getInstance().getPackageName();
        if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.pinma.poster")) {
            company = "Sample Corp";
        }
        // Unlike the privacy URLs, only company is appended, with no product parameter.
        builder.appendQueryParameter("company", company);
        url = builder.build().toString();
        return url;
    }

    /**
     * 获取微信公众号介绍链接
     */
    public static String getWechatHomepageUrl() {
        return "https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_BIZ_ID&hid=1&sn=YOUR_SN";
    }

    /**
     * 获取分享页链接
     */
    public static String getShareUrl() {
        return "https://share.app.example/other/share1/index.html";
    }

    /**
     * 获取个人主页分享链接
     */
    public static String getHomepageShareUrl() {
        return "https://share.app.example/other/homepageShare/index.html";
    }

    /**
     * 获取遇到问题Url
     */
    public static String getQuestionUrl() {
        return "https://cdn.app.example/web/question/index.html";
    }

    /**
     * 获取OSS视频首帧Url
     *
     * @param videoUrl 视频Url
     */
    public static String getVideoSnapshotUrl(String videoUrl) {
        // The processing query is appended after a leading ?, so videoUrl must not carry a query
        // of its own.
        return videoUrl + "?x-oss-process=video/snapshot,t_0,f_jpg,w_0,h_0,m_fast";
    }

    /**
     * 获取素材页Url
     */
    public static String getMaterialContentUrl() {
        return "https://team.app.example/material/content";
    }

    /**
     * Web版主页
     */
    public static String getTeamMainUrl() {
        return "https://team.app.example/team/main";
    }

    /**
     * Web版团队列表
     */
    public static String getTeamContentUrl() {
        return "https://team.app.example/team/main?tab=content";
    }

    /**
     * Web版团队信息
     */
    public static String getTeamInfoUrl() {
        return "https://team.app.example/team/main?tab=info";
    }

    /**
     * 获取企业定制Url
     */
    public static String getEnterpriseCustomUrl() {
        return "https://share.app.example/other/enterpriseCustom/index.html";
    }

    /**
     * 获取签名服务Url
     */
    public static String getSignUrl() {
        return "https://sign.app.example";
    }

    /**
     * 获取支持页Url
     */
    public static String getSupportUrl() {
        return "https://support.qq.com/product/YOUR_PRODUCT_ID";
    }

    /**
     * These three aliases forward their arguments unchanged to resolveUrl, buildPrivacyPolicyUrl
     * and getCreativeCommonsUrl.
     */
    public static String join(String baseUrl, String url) { return resolveUrl(baseUrl, url); }

    public static String buildPrivacyUrl(Context context) { return buildPrivacyPolicyUrl(context); }

    public static String getCc0LicenseUrl() { return getCreativeCommonsUrl(); }
}
