/*
 * Read-only holder of an update offer: dialog texts, target version name and code, channel,
 * download URL and force flag. It has no setters or constructor, so its fields can only be filled
 * reflectively, for example by a JSON deserializer.
 */
package com.elrebex.base.response;

/**
 * 应用升级信息
 */
public class AppUpdateModel {
    private String title;
    private String remark;
    private String btnText;
    private String versionName;
    private int versionCode;
    private String channel;
    private String apkUrl;
    // 1为强制升级
    private int forceUpgrade;

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }
}
