// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served), with only the members ExitAdDialog uses; it loads no ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError adError);
}
