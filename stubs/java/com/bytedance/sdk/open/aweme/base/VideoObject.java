// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served), with only the members the program calls.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
