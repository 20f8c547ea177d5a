/*
 * Updates the shared CookieManager.record from a Set-Cookie header and saves it, and does nothing
 * until a record exists.
 */
package cookie;

import anet.channel.util.ALog;

import java.net.HttpCookie;
import java.util.List;

final class CookieSaveTask implements Runnable {
    final String setCookieHeader;

    CookieSaveTask(String setCookieHeader) {
        this.setCookieHeader = setCookieHeader;
    }

    @Override
    public void run() {
        if (CookieManager.record == null) {
            return;
        }
        try {
            // HttpCookie.parse throws on a malformed header; the exception is logged and the
            // record is left unchanged.
            List<HttpCookie> cookies = HttpCookie.parse(setCookieHeader);
            for (HttpCookie cookie : cookies) {
                // Names are compared case-sensitively. Only the first cookie with the tracked name
                // is stored, together with its domain and the whole header.
                if (cookie.getName().equals(CookieManager.record.name)) {
                    CookieManager.record.cookieText = cookie.toString();
                    CookieManager.record.domain = cookie.getDomain();
                    CookieManager.record.setCookie = setCookieHeader;
                    CookieManager.record.save();
                    break;
                }
            }
        } catch (Exception e) {
            ALog.e("anet.CookieManager", "cookieMonitorSave error.", null, e);
        }
    }
}
