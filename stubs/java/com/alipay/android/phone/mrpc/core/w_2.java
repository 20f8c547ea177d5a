// Stand-in for the Alipay mobile-RPC client (com.alipay.android.phone.mrpc.core, not served), with only the members the program calls.
// Its server, the Alipay security servers, cannot be had here: every call through a service it makes fails with IOException("no RPC server").
package com.alipay.android.phone.mrpc.core;

/** An RPC client: makes a service of the given interface. */
public abstract class w_2 {
    public abstract <T> T a(Class<T> service, aa config);
}
