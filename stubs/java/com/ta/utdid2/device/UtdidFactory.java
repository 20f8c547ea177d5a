// Stand-in for the UTDID device-id SDK (com.ta.utdid2, not served), with only the members UTDevice calls.
package com.ta.utdid2.device;

import android.content.Context;

public class UtdidFactory {
    public static UtdidInfo getDeviceInfo(Context context) {
        return new UtdidInfo(UtdidStorage.getInstance(context).getValueForUpdate());
    }
}
