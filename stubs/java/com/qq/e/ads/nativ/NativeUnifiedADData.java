// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served), with only the members ExitAdDialog uses; it loads no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    int getAdPatternType();

    String getImgUrl();

    boolean isAppAd();

    boolean isValid();

    void setVideoMute(boolean mute);

    void destroy();
}
