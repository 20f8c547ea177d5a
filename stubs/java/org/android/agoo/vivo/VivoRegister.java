// Stand-in for the Umeng Push vivo vendor channel (org.android.agoo.vivo, not served). The channel needs the maker's push
// service, which is not present here, so registering does nothing and pushes keep the Umeng channel.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
