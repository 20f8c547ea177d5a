// Stand-in for Umeng Share (com.umeng.socialize, not served), with only the members the program calls.
// share() hands the content to the system share chooser: text and links as text, images and local videos as
// files (bitmaps are written to the cache first) through the FileProvider set in PlatformConfig. A failure goes to
// the listener's onError, or to the log when no listener is set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private final List<BaseMediaObject> medias = new ArrayList<>();
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        medias.add(media);
        return this;
    }

    public ShareAction withMedias(BaseMediaObject... medias) {
        this.medias.addAll(Arrays.asList(medias));
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The platform set by setPlatform only picks the FileProvider authority and is handed to the
     * listener. The user picks the target app in the system chooser, whereas Umeng Share opens
     * that platform's app directly. Thumbnails and the UMMin path and user name are not used; a
     * UMMin goes out only as its URL text.
     */
    public void share() {
        if (callback != null) callback.onStart(platform);
        try {
            List<String> words = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) words.add(text);
            ArrayList<Uri> streams = new ArrayList<>();
            String subject = null;
            String mime = null;
            for (BaseMediaObject media : medias) {
                if (subject == null) subject = media.title;
                if (!TextUtils.isEmpty(media.description)) words.add(media.description);
                File file = media instanceof UMImage && ((UMImage) media).bitmap != null ? cache(((UMImage) media).bitmap)
                        : media.url != null && new File(media.url).isFile() ? new File(media.url) : null;
                if (file == null) {
                    if (!TextUtils.isEmpty(media.url)) words.add(media.url);
                    continue;
                }
                String type = media instanceof UMVideo ? "video/*" : "image/*";
                mime = mime == null || mime.equals(type) ? type : "*/*";
                streams.add(FileProvider.getUriForFile(activity, authority(), file));
            }
            Intent send = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            send.setType(streams.isEmpty() ? "text/plain" : mime);
            if (streams.size() > 1) send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            else if (streams.size() == 1) send.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (!words.isEmpty()) send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", words));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, subject));
            // onResult fires as soon as the chooser is shown, and onCancel is never called. Umeng
            // Share reports the outcome that the target platform returns.
            if (callback != null) callback.onResult(platform);
        } catch (Exception e) {
            if (callback != null) callback.onError(platform, e);
            else Log.e("ShareAction", "share to " + platform + " failed", e);
        }
    }

    private String authority() {
        boolean qq = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE;
        String authority = qq && PlatformConfig.qqFileProvider != null ? PlatformConfig.qqFileProvider
                : PlatformConfig.weixinFileProvider != null ? PlatformConfig.weixinFileProvider : PlatformConfig.qqFileProvider;
        if (authority == null) throw new IllegalStateException("no FileProvider authority was set in PlatformConfig");
        return authority;
    }

    private File cache(Bitmap bitmap) throws IOException {
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "umeng_share");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, "share_" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
