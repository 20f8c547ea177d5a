// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
package com.umeng.socialize;

/** The platform keys and the FileProvider authorities through which shared files are handed to other apps. */
public class PlatformConfig {
    public static String weixinAppId, weixinAppKey, weixinFileProvider;
    public static String qqAppId, qqAppKey, qqFileProvider;

    public static void setWeixin(String appId, String appKey) {
        weixinAppId = appId;
        weixinAppKey = appKey;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
