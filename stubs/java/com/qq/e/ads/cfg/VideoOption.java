// Stand-in for the Tencent GDT ad SDK (com.qq.e, not served), with only the members ExitAdDialog uses; it loads no ad.
package com.qq.e.ads.cfg;

public class VideoOption {
    public final int autoPlayPolicy;
    public final boolean autoPlayMuted, detailPageMuted, needCoverImage, needProgressBar, enableDetailPage, enableUserControl;

    private VideoOption(Builder b) {
        autoPlayPolicy = b.autoPlayPolicy;
        autoPlayMuted = b.autoPlayMuted;
        detailPageMuted = b.detailPageMuted;
        needCoverImage = b.needCoverImage;
        needProgressBar = b.needProgressBar;
        enableDetailPage = b.enableDetailPage;
        enableUserControl = b.enableUserControl;
    }

    public static class Builder {
        private int autoPlayPolicy;
        private boolean autoPlayMuted, detailPageMuted, needCoverImage, needProgressBar, enableDetailPage, enableUserControl;

        public Builder setAutoPlayPolicy(int policy) { autoPlayPolicy = policy; return this; }

        public Builder setAutoPlayMuted(boolean muted) { autoPlayMuted = muted; return this; }

        public Builder setDetailPageMuted(boolean muted) { detailPageMuted = muted; return this; }

        public Builder setNeedCoverImage(boolean need) { needCoverImage = need; return this; }

        public Builder setNeedProgressBar(boolean need) { needProgressBar = need; return this; }

        public Builder setEnableDetailPage(boolean enable) { enableDetailPage = enable; return this; }

        public Builder setEnableUserControl(boolean enable) { enableUserControl = enable; return this; }

        public VideoOption build() { return new VideoOption(this); }
    }
}
