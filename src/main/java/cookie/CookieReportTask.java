/*
 * Records a monitoring stat when a request to the tracked cookie's domain was sent without that
 * cookie. It reads the shared CookieManager.record and does nothing until a record exists.
 */
package cookie;

import android.text.TextUtils;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.CookieMonitorStat;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;

import java.net.HttpCookie;

final class CookieReportTask implements Runnable {
    final String url;
    final String cookieHeader;

    CookieReportTask(String url, String cookieHeader) {
        this.url = url;
        this.cookieHeader = cookieHeader;
    }

    @Override
    public void run() {
        if (CookieManager.record == null) {
            return;
        }
        try {
            // All three must hold: the record has a name, its domain matches the url's host, and
            // the request has a cookie header. Any exception, such as one from parsing the url, is
            // logged and no stat is sent.
            if (!TextUtils.isEmpty(CookieManager.record.name) && HttpCookie.domainMatches(CookieManager.record.domain, HttpUrl.parse(url).host()) && !TextUtils.isEmpty(cookieHeader)) {
                // This is a plain substring test. With the name sid, the header a=1; b=2 lacks
                // sid= and is reported, while a=1; sid=x is not.
                if (!cookieHeader.contains(CookieManager.record.name + "=")) {
                    CookieMonitorStat stat = new CookieMonitorStat(url);
                    stat.cookieName = CookieManager.record.name;
                    stat.cookieText = CookieManager.record.cookieText;
                    stat.setCookie = CookieManager.record.setCookie;
                    stat.missType = 1;
                    AppMonitor.getInstance().commitStat(stat);
                }
            }
        } catch (Exception e) {
            ALog.e("anet.CookieManager", "cookieMonitorReport error.", null, e);
        }
    }
}
