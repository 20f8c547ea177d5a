// Stand-in for the Umeng Push Xiaomi vendor channel (org.android.agoo.xiaomi, not served). The channel needs the maker's push
// service, which is not present here, so registering does nothing and pushes keep the Umeng channel.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
