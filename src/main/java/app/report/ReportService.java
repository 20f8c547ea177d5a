package app.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * Contract for the two report calls. upload may block the caller; logCollect may throw when the
 * server reply is not valid JSON.
 */
public interface ReportService {
    /**
     * 上报静态数据
     *
     * @param request 数据
     * @return 上报结果
     * @throws InterruptedException 异常
     */
    DataReportResult upload(final DataReportRequest request) throws InterruptedException;


    /**
     * 日志收集
     *
     * @param logJsonData 日志
     * @return 上报结果
     */
    boolean logCollect(final String logJsonData) throws JSONException;
}
