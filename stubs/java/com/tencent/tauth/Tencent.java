// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (not served), with only the member the program calls.
// The QQ SDK is not present, so the granted-permission flag is only kept.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
