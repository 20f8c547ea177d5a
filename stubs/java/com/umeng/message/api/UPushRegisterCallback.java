// Stand-in for Umeng Push (com.umeng.message, not served), with only the members the program calls.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
