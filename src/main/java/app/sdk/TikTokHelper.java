/*
 * Shares local images or videos to Douyin through DouYinOpenApi: initTikTok registers the client
 * key from manifest metadata once, and shareMedia builds a Share.Request from the given paths.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.ToastUtils;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.dalnevel.poster.R;

import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.List;

public class TikTokHelper {
    private static boolean initialized = false;

    public static String getClientKey() {
        return DeviceUtil.getMetaDataValue("TIKTOK_CLIENT_KEY");
    }

    public static void initTikTok(Context context) {
        if (initialized) {
            return;
        }

        // A missing key returns before initialized is set, so a later call retries; once set, init
        // never runs again.
        String clientKey = getClientKey();
        if (TextUtils.isEmpty(clientKey)) {
            return;
        }

        DouYinOpenApiFactory.init(new DouYinOpenConfig(getClientKey()));

        initialized = true;
    }

    public static void shareMedia(Activity activity, int mediaType, List<String> paths) {
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        DouYinOpenApi tiktokOpenApi = DouYinOpenApiFactory.create(activity);
        if (tiktokOpenApi == null) {
            return;
        }

        // When the app is absent the user gets a toast and nothing is shared.
        if (!tiktokOpenApi.isAppInstalled()) {
            ToastUtils.showToastById(R.string.please_install_tiktok);
            return;
        }

        // The paths are copied unchanged, in order, into a new ArrayList that the media object
        // holds.
        ArrayList<String> mediaUris = new ArrayList<>();
        if (!paths.isEmpty()) {
            for (String path : paths) {
                mediaUris.add(path);
            }
        }

        // mediaType 0 shares the paths as images and 1 as videos; any other value sends the
        // request with no media object set.
        Share.Request request = new Share.Request();
        request.mMediaContent = new MediaContent();
        // 如果待分享的媒体类型为图片
        if (mediaType == 0) {
            // 构建分享图片的媒体对象并传入待分享的图片本地路径
            ImageObject image = new ImageObject();
            image.mImagePaths = mediaUris;
            request.mMediaContent.mMediaObject = image;
        }
        // 如果待分享的媒体类型为视频
        else if (1 == mediaType) {
            // 构建分享视频的媒体对象并传入待分享的视频本地路径
            VideoObject video = new VideoObject();
            video.mVideoPaths = mediaUris;
            request.mMediaContent.mMediaObject = video;
        }

        tiktokOpenApi.share(request);
    }
}
