// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
package com.umeng.socialize.bean;

/** The share platforms, each with the package of the app that serves it. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
