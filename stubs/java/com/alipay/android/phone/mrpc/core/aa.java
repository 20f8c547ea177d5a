// Stand-in for the Alipay mobile-RPC client (com.alipay.android.phone.mrpc.core, not served), with only the members the program calls.
// Its server, the Alipay security servers, cannot be had here: every call through a service it makes fails with IOException("no RPC server").
package com.alipay.android.phone.mrpc.core;

/** The settings a service is made with: the one string the caller gives. */
public class aa {
    private String value;

    public void a(String value) {
        this.value = value;
    }
}
