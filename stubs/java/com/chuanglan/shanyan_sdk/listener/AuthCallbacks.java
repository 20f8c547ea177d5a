// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, not served), with only the members the program calls.
package com.chuanglan.shanyan_sdk.listener;

public interface AuthCallbacks {
    void authSuccessed(int code, int operatorType, String operatorToken, String reqId, int costTime, String jsonString, long authRequsetTime, long authResultCallbackTime, long authTime);

    void authFailed(int index, int type, String errorCode, String jsonString, int authRequsetTime, String logId, long authResultCallbackTime, long timerStarttime, long timerFinishTime);
}
