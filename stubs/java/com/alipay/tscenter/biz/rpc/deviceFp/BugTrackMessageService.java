// Stand-in for the Alipay security RPC interfaces (com.alipay.tscenter.biz.rpc, not served), with only the members the program calls.
// The Alipay security servers cannot be had here; the services come from the mrpc stand-in, whose calls fail.
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String logData);
}
