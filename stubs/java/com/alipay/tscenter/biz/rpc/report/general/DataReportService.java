// Stand-in for the Alipay security RPC interfaces (com.alipay.tscenter.biz.rpc, not served), with only the members the program calls.
// The Alipay security servers cannot be had here; the services come from the mrpc stand-in, whose calls fail.
package com.alipay.tscenter.biz.rpc.report.general;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface DataReportService {
    DataReportResult reportData(DataReportRequest request);
}
