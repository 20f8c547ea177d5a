/*
 * Holds the payment launch parameters read from a WeChat order reply.
 */
package com.elrebex.base.response;

import com.google.gson.annotations.SerializedName;

/**
 * 微信统一下单返回的调起支付参数
 */
public class WxPrePayResponse {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is the Java keyword package, so Gson maps it onto mPackage.
     */
    @SerializedName("package")
    private String mPackage;
    private String noncestr;
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getmPackage() {
        return mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    /**
     * The primitive is boxed on return, so this never yields null, and a missing key reads as 0.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
