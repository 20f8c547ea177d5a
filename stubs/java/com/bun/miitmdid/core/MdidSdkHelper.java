// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served), with only the members DeviceIdHelper calls; ids are not supported here.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230919;
    /** InitSdk's answer for a device whose maker offers no OAID service. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** The certificate is accepted when it is not empty; it unlocks nothing here. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
