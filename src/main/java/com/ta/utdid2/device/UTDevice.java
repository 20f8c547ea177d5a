/*
 * Returns a device identifier, either through UtdidFactory or from UtdidStorage's value for
 * update; each path substitutes 24 'f' characters when nothing usable comes back, so neither
 * public method returns null.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.common.utils.StringUtils;

public class UTDevice {
    private static String loadUtdid(Context context) {
        UtdidInfo utdidInfo = UtdidFactory.getDeviceInfo(context);
        // A null info object and an empty id both fall back to the placeholder.
        if (utdidInfo == null || StringUtils.isEmpty(utdidInfo.getUtdid())) {
            return "ffffffffffffffffffffffff";
        }
        return utdidInfo.getUtdid();
    }

    private static String loadUtdidForUpdate(Context context) {
        String utdid = UtdidStorage.getInstance(context).getValueForUpdate();
        if (utdid == null || StringUtils.isEmpty(utdid)) {
            return "ffffffffffffffffffffffff";
        }
        return utdid;
    }

    @Deprecated
    public static String getUtdid(Context context) {
        return loadUtdid(context);
    }

    @Deprecated
    public static String getUtdidForUpdate(Context context) {
        return loadUtdidForUpdate(context);
    }
}
