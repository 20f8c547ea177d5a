package app.onekey;

import android.util.Log;

import app.config.AuthState;

/**
 * Hands on the results of one-key login authorization. Nothing in the program registers with the
 * bus, so a result goes to the log only: a failure with its message, a success without its token.
 */
public class ActivityResultBus {
    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public void dispatchAuthResult(int code, int operatorType, String result, String detail, String extra,
                                   int processType, int state, long startTime, long totalCostTime, long realCostTime) {
        Log.i("ActivityResultBus", "auth result: code=" + code + ", operatorType=" + operatorType
                + ", process=" + processType + ", state=" + state
                + (state == AuthState.SUCCESS ? "" : ", message=" + result) + ", totalCost=" + totalCostTime + "ms, realCost=" + realCostTime + "ms");
    }
}
