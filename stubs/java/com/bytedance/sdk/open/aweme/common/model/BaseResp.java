// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served), with only the members the program calls.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    /** An error code of 0 means the request succeeded. */
    public boolean isSuccess() {
        return errorCode == 0;
    }
}
