// Stand-in for the Umeng Push OPPO vendor channel (org.android.agoo.oppo, not served). The channel needs the maker's push
// service, which is not present here, so registering does nothing and pushes keep the Umeng channel.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
