/*
 * Implements ReportService over an RPC client whose constructor builds proxies for data reporting
 * and log collection from one service context carrying the device id. upload starts a ReportTask
 * thread and polls the static lastResult until that worker stores a result through setLastResult
 * or the wait runs out. currentWorker, written under the class monitor, decides which thread's
 * result is kept, so a late worker from an abandoned upload cannot overwrite a newer one.
 */
package app.report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h_2;
import com.alipay.android.phone.mrpc.core.w_2;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import app.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Uploads run one at a time, and only the worker of the current upload
 * can set lastResult.
 */
public class ReportServiceImpl implements ReportService {
    public static ReportServiceImpl instance = null;
    public w_2 rpcClient = null;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService dataReportService = null;
    public static volatile DataReportResult lastResult = null;
    private static final Object UPLOAD_LOCK = new Object();
    private static Thread currentWorker = null;

    public ReportServiceImpl(Context context, String deviceId) {
        aa rpcServiceContext = new aa();
        rpcServiceContext.a(deviceId);
        this.rpcClient = new h_2(context);
        this.bugTrackService = this.rpcClient.a(BugTrackMessageService.class, rpcServiceContext);
        this.dataReportService = this.rpcClient.a(DataReportService.class, rpcServiceContext);
    }

    /**
     * Only the first call's context and deviceId are used; later calls return the existing
     * instance whatever arguments they pass.
     */
    public synchronized static ReportServiceImpl getInstance(Context context, String deviceId) {
        if (instance == null) {
            instance = new ReportServiceImpl(context, deviceId);
        }
        return instance;
    }

    @Override
    public  DataReportResult upload(DataReportRequest request) throws InterruptedException {
        if (request == null){
            return null;
        }

        synchronized (UPLOAD_LOCK) {
        if (this.dataReportService != null) {
            Thread worker = new Thread(new ReportTask(this, request));
            // This is the same monitor as the static synchronized setLastResult, so a stale worker
            // cannot store its result between these two assignments.
            synchronized (ReportServiceImpl.class) {
                currentWorker = worker;
                lastResult = null;
            }
            worker.start();
            // 最多等待 300 秒，每 50 毫秒检查一次结果
            for(int timeout = 300000; lastResult == null && timeout >= 0; timeout -= 50) {
                Thread.sleep(50L);
            }
        }
        // When dataReportService is null, no worker runs and lastResult is not cleared, so the
        // previous upload's value, or null, comes back.
        return lastResult;
        }
    }

    @Override
    public boolean logCollect(String logJsonData) throws JSONException {
        boolean success = false;
        String result = null;
        if (CommonUtils.isBlank(logJsonData)) {
            return false;
        } else {
            if (null != this.bugTrackService) {
                try {
                    result = this.bugTrackService.logCollect(CommonUtils.formatLogData(logJsonData));
                } catch (Throwable ignored) {

                }

                // A failed or blank RPC reply leaves success false; a reply without a success key
                // makes JSONObject.get throw JSONException to the caller.
                if (!CommonUtils.isBlank(result)) {
                    JSONObject resultJson = new JSONObject(result);
                    success = (Boolean)resultJson.get("success");
                }
            }

            return success;
        }
    }

    public static DataReportService getDataReportService(ReportServiceImpl serviceImpl) {
        return serviceImpl.dataReportService;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }

    public synchronized static DataReportResult setLastResult(DataReportResult dataReportResult) {
        if (Thread.currentThread() != currentWorker) {
            return lastResult;
        }
        lastResult = dataReportResult;
        return lastResult;
    }

}
