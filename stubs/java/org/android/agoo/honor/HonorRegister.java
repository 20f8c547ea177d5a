// Stand-in for the Umeng Push Honor vendor channel (org.android.agoo.honor, not served). The channel needs the maker's push
// service, which is not present here, so registering does nothing and pushes keep the Umeng channel.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
