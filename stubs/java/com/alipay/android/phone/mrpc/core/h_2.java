// Stand-in for the Alipay mobile-RPC client (com.alipay.android.phone.mrpc.core, not served), with only the members the program calls.
// Its server, the Alipay security servers, cannot be had here: every call through a service it makes fails with IOException("no RPC server").
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.Proxy;

/** The default RPC client: its services reach no server, so each call fails. */
public class h_2 extends w_2 {
    public h_2(Context context) {
    }

    @Override
    public <T> T a(Class<T> service, aa config) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            throw new IOException("no RPC server");
        }));
    }
}
