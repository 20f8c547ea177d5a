/*
 * Builds a client-info update request whose map holds identifier-derived values and a space id,
 * then hands it to ao to send as a Notification-type message; the map is passed to ba after the
 * identifier entry but before space_id is added.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.ba;
import com.xiaomi.push.bp;
import com.xiaomi.push.hj;
import com.xiaomi.push.ht;
import com.xiaomi.push.ii;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

final class MiPushClient$3 implements Runnable {
    MiPushClient$3() {
    }

    @Override
    public void run() {
        // Does nothing while m.d_4() is true; otherwise it needs a non-null j_2.d value or a true
        // flag from ba.
        if (!com.xiaomi.push.m.d_4() && (com.xiaomi.push.j_2.d(MiPushClient.sContext) != null || ba.a(MiPushClient.sContext).a())) {
            ii updateRequest = new ii();
            updateRequest.b(b_2.a_5(MiPushClient.sContext).a_6());
            updateRequest.c(ht.ClientInfoUpdate.a_5);
            updateRequest.a(bd.a());
            updateRequest.a(new HashMap());
            String str = "";
            String id = com.xiaomi.push.j_2.d(MiPushClient.sContext);
            if (!TextUtils.isEmpty(id)) {
                str = str + bp.a(id);
            }
            id = com.xiaomi.push.j_2.f(MiPushClient.sContext);
            // The j_2.f value is appended only after a non-empty first part: "h" and "x" give
            // "h,x", while an empty first part leaves no entry.
            if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(id))) {
                str = str + "," + id;
            }
            if (!TextUtils.isEmpty(str)) {
                updateRequest.a_6().put("imei_md5", str);
            }
            ba.a(MiPushClient.sContext).a(updateRequest.a_6());
            int spaceId = com.xiaomi.push.j_2.a();
            // A negative space id leaves no space_id entry.
            if (spaceId >= 0) {
                updateRequest.a_6().put("space_id", Integer.toString(spaceId));
            }
            ao.a(MiPushClient.sContext).a(updateRequest, hj.Notification, false, null);
        }
    }
}
