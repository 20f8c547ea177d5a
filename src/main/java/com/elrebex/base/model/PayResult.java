/*
 * Copies the resultStatus and result entries out of a raw payment result map.
 */
package com.elrebex.base.model;

import java.util.Map;

/**
 * 支付宝支付结果，resultStatus为"9000"表示支付成功
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers must handle a null status.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
