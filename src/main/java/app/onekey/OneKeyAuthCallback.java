/*
 * Receives the Shanyan SDK's one-key login outcome and stores SUCCESS or FAILED in the shared
 * AuthState.currentState. It then hands the result to the ActivityResultBus singleton, together
 * with two elapsed times measured against SystemClock.uptimeMillis at the moment the callback
 * runs.
 */
package app.onekey;

import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.listener.AuthCallbacks;

import app.config.AuthState;

import util.AuthErrorFormatter;

public class OneKeyAuthCallback implements AuthCallbacks {
    @Override
    public void authSuccessed(int code, int operatorType, String operatorToken, String reqId, int costTime, String jsonString, long authRequsetTime, long authResultCallbackTime, long authTime) {
        // Both durations are the current uptime minus a timestamp the SDK supplies, so they are
        // only consistent if the SDK reports its times on the same uptime clock; for example,
        // authTime 1000 with an uptime of 1600 gives 600 ms.
        long realCostTime = SystemClock.uptimeMillis() - authTime;
        long totalCostTime = SystemClock.uptimeMillis() - authResultCallbackTime;
        AuthState.currentState.set(AuthState.SUCCESS);
        ActivityResultBus.getInstance().dispatchAuthResult(code, operatorType, operatorToken, reqId, jsonString, 11, AuthState.SUCCESS, authRequsetTime, totalCostTime,realCostTime);
    }

    @Override
    public void authFailed(int index, int type, String errorCode, String jsonString, int authRequsetTime, String logId, long authResultCallbackTime, long timerStarttime, long timerFinishTime) {
        String errorMsg = AuthErrorFormatter.format(type, jsonString, errorCode);
        long realCostTime = SystemClock.uptimeMillis() - timerFinishTime;
        long totalCostTime = SystemClock.uptimeMillis() - timerStarttime;
        AuthState.currentState.set(AuthState.FAILED);
        ActivityResultBus.getInstance().dispatchAuthResult(index, type, errorMsg, jsonString, logId, 11, AuthState.FAILED, authResultCallbackTime, totalCostTime,realCostTime);
    }
}
