// Stand-in for the UTDID device-id SDK (com.ta.utdid2, not served), with only the members UTDevice calls.
// The device id is made on this device once (18 random bytes as 24 Base64 characters) and kept in SharedPreferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UtdidStorage {
    private static UtdidStorage instance;
    private final SharedPreferences prefs;

    private UtdidStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("utdid", Context.MODE_PRIVATE);
    }

    public static synchronized UtdidStorage getInstance(Context context) {
        if (instance == null) {
            instance = new UtdidStorage(context);
        }
        return instance;
    }

    public synchronized String getValueForUpdate() {
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }
}
