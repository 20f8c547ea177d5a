/*
 * Runnable started by ReportServiceImpl.upload on its own thread: it sends the request through the
 * service's DataReportService and stores the reply with setLastResult, which keeps it only while
 * this thread is the current worker.
 */
package app.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import app.util.CommonUtils;

public class ReportTask implements Runnable {
    public final ReportServiceImpl serviceImpl;
    public final DataReportRequest request;

    public ReportTask(ReportServiceImpl serviceImpl, DataReportRequest dataReportRequest) {
        this.serviceImpl = serviceImpl;
        this.request = dataReportRequest;
    }

    @Override
    public void run() {
        try {
            ReportServiceImpl.setLastResult(ReportServiceImpl.getDataReportService(
                    serviceImpl).reportData(request));
        } catch (Throwable throwable) {
            // Any throwable becomes a failed result carrying its message, so the polling upload
            // gets a value instead of waiting out its timeout.
            DataReportResult result = new DataReportResult();
            result.success = false;
            result.resultCode = "static data rpc upload error, " + CommonUtils.getThrowableMessage(throwable);
            ReportServiceImpl.setLastResult(result);
            CommonUtils.getThrowableMessage(throwable);
        }
    }
}
