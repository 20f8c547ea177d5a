/*
 * Loads the stored cookie header and, if it is not empty, makes it the shared CookieManager.record
 * that the report and save tasks read; any exception is logged, and record stays as it was.
 */
package cookie;

import android.text.TextUtils;

import anet.channel.util.ALog;

final class CookieLoadTask implements Runnable {
    @Override
    public void run() {
        try {
            if(!TextUtils.isEmpty(CookieManager.loadCookieHeader())) {
                CookieManager.record = new CookieManager.CookieRecord(CookieManager.loadCookieHeader());
            }

        } catch (Exception e) {
            ALog.e("anet.CookieManager", "", null, e);
        }
    }
}
