/*
 * Shares designs, images, videos and links from an activity to a target chosen by an integer
 * shareType. share() applies a review gate and the storage permission check, then routes by design
 * type: to shareImages, to a server lookup of a web link followed by shareWebLink and
 * shareThumbnail, or to shareVideo. The other public share methods first run checkInstalled. They
 * then either hand off to BaseApplication or build intents for Instagram, Messenger or a system
 * chooser. Remote images and videos are downloaded to cache files behind a loading dialog first.
 * When a permission request interrupts a share, its arguments are kept through setShareParams and
 * can be read back by the getters.
 */
package app.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareHelper {
    private static ShareHelper instance;
    /**
     * These fields hold the arguments of the last share that a permission request interrupted.
     * Each setShareParams call overwrites all of them, and nothing here clears them.
     */
    private DesignContent content;
    private List<String> imagePaths;
    private ImageUtil.WatermarkMode listener;
    /**
     * When shareVideo saves its parameters, this holds the video path, not a title.
     */
    private String title;
    private int shareType;
    private String extraText;
    private String extraDesc;

    /**
     * Shows an install prompt and returns false when the target app for shareType is missing.
     * Types 0 and 1 are checked through interceptAction(activity, 0), types 2 and 3 through
     * interceptAction(activity, 2), and types 6 and 7 by package name. Every other type, including
     * 4, 5 and 100, passes without a check.
     */
    private boolean checkInstalled(FragmentActivity activity, int shareType) {
        if ((shareType == 0 || shareType == 1)
                && !BaseApplication.getInstance().interceptAction(activity, 0)) {
            ToastUtils.showToastById(R.string.please_install_wechat_first);
            return false;
        }

        if ((shareType == 2 || shareType == 3)
                && !BaseApplication.getInstance().interceptAction(activity, 2)) {
            ToastUtils.showToastById(R.string.please_install_qq);
            return false;
        }

        if (shareType == 6 && !DeviceUtil.isAppInstalled(activity, "com.instagram.android")) {
            ToastUtils.showToastWithAppContext("Please install Instagram");
            return false;
        }


              if (shareType == 7  && !DeviceUtil.isAppInstalled(activity, "com.facebook.orca")) {
            ToastUtils.showToastWithAppContext("Please install Messenger");
            return false;
        }


        return true;
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Each path is decoded, made mutable, watermarked and inserted into MediaStore, so the
     * receiving app gets a content URI. If any file cannot be decoded, the method returns and
     * nothing is shared. Only the first URI is attached, as a single EXTRA_STREAM.
     */
    private void shareToInstagram(FragmentActivity activity, List<String> imagePaths, ImageUtil.WatermarkMode listener) {
        if (activity==null||imagePaths==null||imagePaths.isEmpty()) {
            return;

        }
        ArrayList<Uri> shareImgs = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            Bitmap watermark = BitmapFactory.decodeFile(imagePaths.get(i));
            if (null == watermark) {
                return;
            }
            // BitmapFactory returns immutable bitmaps by default, so the copy gives addWatermark
            // an ARGB_8888 bitmap that can be written to.
            Bitmap mutablebitmap = watermark.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap shareBitmap= ImageUtil.addWatermark(activity,mutablebitmap,listener);
                     // insertImage returns the new content URI as a string, which is parsed back
                     // into a Uri for the intent.
                     Uri uri  = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),shareBitmap, null, null));
            shareImgs.add(uri);

        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, shareImgs.get(0));
        intent.putExtra(Intent.EXTRA_TITLE, "");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.instagram.android");
        activity.startActivity(intent);

    }

    /**
     * Prepares the images the same way as shareToInstagram, but attaches every URI through
     * putParcelableArrayListExtra instead of only the first.
     */
    private void shareToMessenger(FragmentActivity activity, List<String> imagePaths, ImageUtil.WatermarkMode listener) {
        if (activity==null||imagePaths==null||imagePaths.isEmpty()) {
            return;

        }
        ArrayList<Uri> shareImgs = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            Bitmap watermark = BitmapFactory.decodeFile(imagePaths.get(i));
            if (null == watermark) {
                return;
            }
            Bitmap mutablebitmap = watermark.copy(Bitmap.Config.ARGB_8888, true);

            Bitmap shareBitmap= ImageUtil.addWatermark(activity,mutablebitmap,listener);
            Uri uri  = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),shareBitmap, null, null));

            shareImgs.add(uri);

        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImgs);
        intent.putExtra(Intent.EXTRA_TITLE, "");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.facebook.orca");
        activity.startActivity(intent);

    }

    /**
     * Only the first path is shared. The authority must match a FileProvider declared by the app,
     * and getUriForFile throws IllegalArgumentException for a file outside that provider's
     * configured paths.
     */
    private void shareViaChooser(final FragmentActivity activity, List<String> imagePaths) {
        if (activity == null || imagePaths == null || imagePaths.isEmpty()) {
            return;
        }
        String path = imagePaths.get(0);
        String authority = activity.getPackageName() + ".provider.PhotoFileProvider";

               Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        if (uri == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
    }
    /**
     * Parameter order differs from the callers' argument order. share() passes (type, content,
     * null, NONE_MARKER, null, subject, text). shareImages passes the image list and its watermark
     * mode. shareVideo puts the video path in the title slot and subject and body into extraText
     * and extraDesc.
     */
    public void setShareParams(int shareType, DesignContent content,List<String> imagePaths, ImageUtil.WatermarkMode listener,String title,String extraText, String extraDesc){
        this.content=content;
        this.imagePaths=imagePaths;
        this.listener=listener;
        this.title=title;
        this.shareType=shareType;
        this.extraText=extraText;
        this.extraDesc=extraDesc;
    }

    /**
     * 检测是否有权限，然后选择分享平台
     */
    public void share(FragmentActivity activity, int shareType, DesignContent content, String shareSubject, String shareText) {
        if (activity == null || content == null) {
            return;
        }

        // Sharing is refused only when the feature flag is off, the content is a
        // DesignWorksContent and its shareContr is 0. Any other content, such as a template,
        // passes.
        boolean shareReview = BaseApplication.getInstance().isFeatureEnabled() || (!(content instanceof DesignWorksContent)) || (((DesignWorksContent) content).shareContr != 0);

        if (!shareReview) {
            ToastUtils.showToastWithAppContext(activity.getString(R.string.works_sharing_review_prompt));
            return;
        }

        // The permission check comes before the item list check, so a share with an empty list
        // still triggers a permission request. The request codes tell the entry points apart:
        // 10172 here, 10173 in shareImages, 10174 in shareVideo and 10100 in shareThumbnail.
        if (PermissionUtil.needsPermission()) {
            // 申请权限前保存分享参数
            getInstance().setShareParams( shareType,  content, null,ImageUtil.WatermarkMode.NONE_MARKER, null, shareSubject, shareText);
            PermissionUtil.requestPermission(activity, 10172);
            return;
        }

        if (content.getItemList() == null || content.getItemList().isEmpty()) {    //分享失败
            ToastUtils.showToastById(R.string.unknown_error);
            return;
        }

        // Type 1 shares every item's image URL, type 3 asks the server for a web link, and type 2
        // shares the first item's video. Any other design type does nothing.
        if (1 == content.getDesignType()) {
            List<String> imagePathList = new ArrayList<>();
            for (DesignContentItem item : content.getItemList()) {
                imagePathList.add(item.getImageURL());
            }
            // The watermark mode comes from the content's VIP and purchase flags. The chooser path
            // (shareType 100) never receives it.
            shareImages(activity, shareType, imagePathList, shareSubject, shareText, ImageUtil.getWatermarkMode(content.isVip(),content.isBuy()));
        } else if (3 == content.getDesignType()) {       //H5分享
            ResponseSubscriber<BaseResponse<H5ShareUrl>> resultSubscriber = new ResponseSubscriber<BaseResponse<H5ShareUrl>>() {

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    ToastUtils.showToastWithAppContext(e.getMessage());
                }

                @Override
                public void onResponse(BaseResponse<H5ShareUrl> response) {
                    // A null response is ignored silently. An unsuccessful one shows the server's
                    // message.
                    if (response == null) {
                        return;
                    }

                    if (response.isSucceed()) {
                        H5ShareUrl h5ShareUrl = response.getResult();
                        if (h5ShareUrl == null || TextUtils.isEmpty(h5ShareUrl.shareUrl)) {
                            ToastUtils.showToastById(R.string.unknown_error);
                            return;
                        }
                        // The link's name and description become shareWebLink's title and
                        // description, which that method passes on as the subject and text.
                        shareWebLink(activity, shareType, h5ShareUrl.shareUrl, h5ShareUrl.thumbnail, h5ShareUrl.name, h5ShareUrl.desc);
                    } else {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }
            };

            // A collected design is first converted to its underlying content, so the template and
            // works branches also apply to it. Content that is neither a template nor works after
            // this conversion sends no request and shows nothing.
            DesignContent tempContent = content instanceof DesignCollectContent ? ((DesignCollectContent) content).detailToDesignContent() : content;
            if (tempContent instanceof DesignTemplateContent) {
                ApiManager.getInstance().getH5ShareUrl(tempContent.getTemplateID(), "")
                        .subscribe(resultSubscriber);
            } else if (tempContent instanceof DesignWorksContent) {
                DesignWorksContent designWorksContent = (DesignWorksContent) tempContent;
                if (designWorksContent.itemList == null
                        || designWorksContent.itemList.isEmpty()
                        || TextUtils.isEmpty(designWorksContent.itemList.get(0).code)) {
                    ToastUtils.showToastById(R.string.unknown_error);
                    return;
                }
                // Works content is looked up by its first item's code with -1 as the template id.
                // Templates are looked up by their id with an empty code.
                ApiManager.getInstance().getH5ShareUrl(-1L, designWorksContent.itemList.get(0).code)
                        .subscribe(resultSubscriber);
            }
        } else if (2 == content.getDesignType()) {
            DesignContentItem item = content.getItemList().get(0);
            if (item == null || TextUtils.isEmpty(item.getVideoURL())) {
                ToastUtils.showToastById(R.string.unknown_error);
                return;
            }
            shareVideo(activity, shareType, item.getVideoURL(), shareSubject, shareText);
        }
    }



    /**
     * 分享图片
     *
     * @param shareType     分享平台id
     * @param imgPathList   图片地址，本地或网络
     * @param shareSubject  分享的标题
     * @param shareText     分享的文案
     */
    public void shareImages(final FragmentActivity activity, int shareType, final List<String> imgPathList, final String shareSubject,
                            final String shareText, final ImageUtil.WatermarkMode listener) {
        // The order matters: install check first, then the permission request (code 10173, with
        // parameters saved), then the type filter below. A type outside the listed set passes the
        // first two steps and then does nothing.
        if (activity == null || imgPathList == null || imgPathList.isEmpty()) {
            return;
        }
        if (!checkInstalled(activity, shareType)) {
            return;
        }

        if (PermissionUtil.needsPermission()) {
            // 申请权限前保存分享参数
            getInstance().setShareParams( shareType,  null, imgPathList,listener, null, shareSubject, shareText);
            PermissionUtil.requestPermission(activity, 10173);
            return;
        }

        if (shareType == 0 || shareType == 1
                || shareType == 2 || shareType == 3
                || shareType == 4 || shareType == 100
                || shareType == 5 || shareType == 7
                 || shareType == 6) {
            // One cache destination per source is created up front, so index i of filePathList
            // pairs with index i of imgPathList for the downloaders. The png flag is set only for
            // an exact, case-sensitive "png" extension.
            final List<String> filePathList = new ArrayList<>();
            for (int i = 0; i < imgPathList.size(); i++) {
                String extension = StringUtils.getFileExtension(imgPathList.get(i));
                String filePath = CacheKeyUtil.getPicturePath(UUID.randomUUID().toString(), TextUtils.equals(extension, "png"));
                filePathList.add(filePath);
            }

            LoadingDialogUtils.showLoading(activity, activity.getString(R.string.sharing), 0);

            final FileDownloader.ProgressCallback callback = new FileDownloader.ProgressCallback() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        // Same dispatch as the local branch below, but it works on the downloaded
                        // copies in filePathList.
                        if (100 == shareType) {
                            shareViaChooser(activity, filePathList);
                        }  else if (7 == shareType) {
                            shareToMessenger(activity, filePathList,listener);
                        }  else if (6 == shareType) {
                            shareToInstagram(activity,filePathList,listener);
                        }else {
                            BaseApplication.getInstance().shareImagesToPlatform(activity, shareType, filePathList, shareSubject, shareText, listener);
                        }


                        // Downloaded copies are deleted only when they were already copied into
                        // MediaStore, since other receivers may read the file later.
                        if (6 == shareType || 7 == shareType) {
                            for (String filePath : filePathList) {
                                FileUtils.deleteFile(filePath);
                            }
                        }
                    } else {
                        ToastUtils.showToastById(R.string.download_file_failed);
                    }

                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onProgress(float progress) {

                }
            };

            //判断文件是本地还是网络路径
            if (!imgPathList.get(0).startsWith("http") && !imgPathList.get(0).startsWith("https")) {
                // Only the first path decides the branch, so a mixed list is treated as all local
                // or all remote. Local files are shared in place, and the dialog shown above is
                // dismissed at once.
                LoadingDialogUtils.dismiss();
                if (100 == shareType) {
                    shareViaChooser(activity, imgPathList);
                }  else if (7 == shareType) {
                    shareToMessenger(activity, imgPathList,listener);
                }  else if (6 == shareType) {
                    shareToInstagram(activity,imgPathList,listener);
                }else {
                    BaseApplication.getInstance().shareImagesToPlatform(activity, shareType, imgPathList, shareSubject, shareText, listener);
                }
            } else {
                // Both downloaders report to the same callback, which shares the copies only when
                // the whole download succeeded.
                if (1 == imgPathList.size()) {
                    FileDownloader.downloadFile(imgPathList.get(0), filePathList.get(0), callback);
                } else {
                    FileDownloader.downloadFiles(imgPathList, filePathList, callback);
                }
            }
        }
    }

    /**
     * 分享文字
     */
    public void shareToPlatform(FragmentActivity activity, int shareType, String shareText) {
        // Types 2 and 4 pass the checks but share nothing. Every other type that passes
        // checkInstalled goes straight to BaseApplication.
        if (activity == null || TextUtils.isEmpty(shareText)) {
            return;
        }
        if (!checkInstalled(activity, shareType)) {
            return;
        }

        switch (shareType) {
            case 2:
            case 4:
                break;
            default:
                BaseApplication.getInstance().shareToPlatformDirect(activity, shareType, shareText);
        }
    }

    /**
     * 分享视频
     */
    public void shareVideo(FragmentActivity activity, int shareType, final String videoPath, final String subject, final String body) {
        if (activity == null || TextUtils.isEmpty(videoPath)) {
            return;
        }

        if (!checkInstalled(activity, shareType)) {
            return;
        }


        // Types 0 to 3 pass the given path or URL to BaseApplication without downloading. Type 4
        // downloads first, after the permission check. Every other type does nothing.
        switch (shareType) {
            case 0:
            case 1:
            case 2:
            case 3:
                List<String> pathList = new ArrayList<>();
                pathList.add(videoPath);
                BaseApplication.getInstance().shareVideoFiles(activity, shareType, pathList, subject, body);
                break;
            case 4:
                if (PermissionUtil.needsPermission()) {
                    // 申请权限前保存分享参数
                    getInstance().setShareParams( shareType,  null, null, ImageUtil.WatermarkMode.NONE_MARKER,videoPath, subject, body);
                    PermissionUtil.requestPermission(activity, 10174);
                    return;
                }

        // Each download gets a fresh UUID-named cache file, which this method never deletes.
        final String videoFile = CacheKeyUtil.getVideoPath(UUID.randomUUID().toString());
                LoadingDialogUtils.showLoading(activity, activity.getString(R.string.sharing), 0);
                FileDownloader.downloadFile(videoPath, videoFile, new FileDownloader.ProgressCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            List<String> pathList = new ArrayList<>();
                            pathList.add(videoFile);
                            BaseApplication.getInstance().shareVideoFiles(activity, shareType, pathList, subject, body);
                        } else {
                            ToastUtils.showToastById(R.string.download_file_failed);
                        }

                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
                break;
        }
    }

    /**
     * 直接以bitmap分享
     */
    public void shareBitmapDirect(FragmentActivity activity, String title, String description, String url, Bitmap bitmap, String shareSubject, String shareText) {
        // Title, description and bitmap are required, but url may be empty. The install check
        // always uses type 0, whatever target BaseApplication then shares to.
        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || bitmap == null) {
            return;
        }

        if (!checkInstalled(activity, 0)) {
            return;
        }

        BaseApplication.getInstance().shareBitmapDirect(activity, title, description, url, bitmap, shareSubject, shareText);
    }

    /**
     * 分享带缩略图的链接
     */
    public void shareWithThumbnailUrl(final FragmentActivity activity, final String title, final String description, final String url,
                                      String thumbnailUrl, final String shareSubject, final String shareText) {

        if (activity == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            return;
        }

        if (!checkInstalled(activity, 0)) {
            return;
        }

        if (TextUtils.isEmpty(thumbnailUrl)) {  //使用默认图标
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            shareBitmapDirect(activity, title, description, url, bitmap, shareSubject, shareText);
        } else {
            // The downloaded thumbnail goes through shareBitmapDirect, which repeats the argument
            // and install checks.
            Glide.with(activity)
                    .asBitmap()
                    .load(thumbnailUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            shareBitmapDirect(activity, title, description, url, resource, shareSubject, shareText);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            ToastUtils.showToastById(R.string.unknown_error);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * Requires a URL and a bitmap. Type 4 is dropped after the install check. Types 2 and 3 need
     * the storage permission, requested with code 10100 without saving any share parameters.
     */
    public void shareThumbnail(final FragmentActivity activity, int shareType, String url, Bitmap thumbnail, String shareSubject, String shareText) {
        if (activity == null || TextUtils.isEmpty(url) || thumbnail == null) {
            return;
        }

        if (!checkInstalled(activity, shareType)) {
            return;
        }

        if (4 == shareType) {
            return;
        }

        if (3 == shareType || 2 == shareType) {
            if (PermissionUtil.needsPermission()) {
                PermissionUtil.requestPermission(activity, 10100);
                return;
            }
        }

        BaseApplication.getInstance().shareThumbnail(activity, shareType, url, thumbnail, shareSubject, shareText);

    }
    /**
     * 分享带缩略图的链接
     */
    public void shareWebLink(final FragmentActivity activity, final int shareType, final String url,
                             String thumbnailUrl, final String title, final String description) {
        // Unlike shareWithThumbnailUrl, there is no default icon here: an empty thumbnailUrl ends
        // the share before the dialog is shown.
        if (activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(thumbnailUrl)) {
            return;
        }


        if (!checkInstalled(activity, shareType)) {
            return;
        }

        if (4 == shareType) {
            return;
        }


            // The loading dialog is dismissed in onResourceReady, or in onLoadFailed when the
            // thumbnail cannot be loaded.
            LoadingDialogUtils.showLoading(activity, activity.getString(R.string.sharing), 0);
            Glide.with(activity)
                    .asBitmap()
                    .load(thumbnailUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // title and description become shareThumbnail's subject and text, and
                            // checkInstalled runs again there with the same type.
                            shareThumbnail(activity, shareType, url, resource, title, description);
                            LoadingDialogUtils.dismiss();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastById(R.string.unknown_error);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
    }

    public String getExtraDesc() {
        return extraDesc;
    }

    public DesignContent getContent() {
        return content;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public int getShareType() {
        return shareType;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Watermark mode saved with the parameters. share() and shareVideo always save NONE_MARKER, so
     * only shareImages stores a caller's mode.
     */
    public ImageUtil.WatermarkMode getListener() {
        return listener;
    }
}
