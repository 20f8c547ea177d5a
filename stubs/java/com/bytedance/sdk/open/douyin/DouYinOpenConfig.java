// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served), with only the members the program calls.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
