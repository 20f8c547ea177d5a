// Stand-in for the Umeng Push Huawei vendor channel (org.android.agoo.huawei, not served). The channel needs the maker's push
// service, which is not present here, so registering does nothing and pushes keep the Umeng channel.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
