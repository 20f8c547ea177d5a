/*
 * Static entry points that hand out the shared ReportServiceImpl; both create methods return null
 * for a null context, and once the instance exists their second argument, deviceId or product, is
 * ignored.
 */
package app.report;

import android.content.Context;

public class ReportServiceFactory {

    public static ReportService createReportService(Context context, String deviceId) {
        if (context == null) {
            return null;
        }

        return ReportServiceImpl.getInstance(context, deviceId);
    }

    public static String getEmptyToken() {
        return null;
    }

    public static ReportService createOtherReportService(Context applicationContext,
                                                  String product) {

        if (applicationContext == null) {
            return null;
        }

        return ReportServiceImpl.getInstance(applicationContext, product);
    }
}
