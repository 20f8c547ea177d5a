/*
 * Pairs a package name with its PackageInfo in final fields set once by the constructor.
 */
package app.install;

import android.content.pm.PackageInfo;

/**
 * 安装了的应用信息
 */
public class InstalledPackage {
    public final String packageName;
    public final PackageInfo packageInfo;

    public InstalledPackage(String packageName, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.packageInfo = packageInfo;
    }
}
