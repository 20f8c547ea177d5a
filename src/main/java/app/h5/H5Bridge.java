/*
 * Exposes native actions to JavaScript in a WebView page: navigation, login and VIP screens, album
 * saving, photo picking, sharing and app events. The one piece of shared state is the activity
 * field, set through setActivity; most methods return silently while it is null, and a few fall
 * back to the current activity or the application context. Design payloads arrive as JSON text.
 * toDesignContent turns them into model objects for the editor and preview. Network-backed methods
 * show a loading dialog first and dismiss it in the subscriber's completion or error callback.
 */
package app.h5;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.R;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.InviteCodeShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.BaseApplication;
import app.ResultCallback;

import app.network.ResponseSubscriber;
import app.network.ApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.ShareHelper;

public class H5Bridge {
    protected FragmentActivity activity;

    /**
     * Converts a JavaScript payload into a design model by content type. Types 1 and 4 take the
     * same path: content must parse as a JSON object, or JsonParser throws to the caller, and it
     * becomes the detail of a collect wrapper. Type 3 is deserialized with Gson, and any exception
     * there is printed and ends in null. Every other type returns null, which callers treat as
     * nothing to do.
     */
    private DesignContent toDesignContent(int contentType, String content) {
        if (contentType == 1 || contentType == 4) {
            DesignCollectContent designCollectContent = new DesignCollectContent();
            designCollectContent.collectId = -1;
            designCollectContent.type = 2;

            // The raw JSON object is kept as the wrapper's detail, so it can be turned into a
            // concrete design below.
            designCollectContent.detail = new JsonParser().parse(content).getAsJsonObject();

            // The converted design is used only to copy its concrete ID into typeId. The wrapper
            // itself is returned even when conversion yields null, and typeId is then left unset.
            DesignContent designContent = designCollectContent.detailToDesignContent();
            if (designContent != null) {
                designCollectContent.typeId = designContent.getConcreteID();
            }

            return designCollectContent;
        } else if (contentType == 3) {
            DesignTemplateContent designTemplateContent = null;
            try {
                designTemplateContent = new Gson().fromJson(content, DesignTemplateContent.class);
                return designTemplateContent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @JavascriptInterface
    public void closeActivePage() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 获取原生客户端信息
     */
    @JavascriptInterface
    public String getClientInfos() {
        // Every value is added as a string, versionCode included, so the page receives a flat JSON
        // object of strings.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", UserCache.getInstance().getToken());
        jsonObject.addProperty("ua", AppUtils.getUa());
        jsonObject.addProperty("User-Agent", AppUtils.getUserAgent());
        // An empty string is sent when no push device token has been stored.
        jsonObject.addProperty("deviceId", PreferenceUtils.getString("PREF_PUSH_DEVICE_TOKEN", ""));
        jsonObject.addProperty("versionCode", String.valueOf(AppUtils.getVersionCode()));
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("packageName", BaseApplication.getInstance().getPackageName());
        jsonObject.addProperty("channel", BaseApplication.getInstance().getChannel());

        return jsonObject.toString();
    }

    @JavascriptInterface
    public void launchAccountManagerActivity() {
        // Tries three targets in turn: the bound activity, then the application's current
        // activity, then the application context itself.
        if (activity != null) {
            NavigationUtils.openAccountManager(activity);
        } else {
            Activity curActivity = BaseApplication.getInstance().getCurrentActivity();
            if (curActivity != null) {
                NavigationUtils.openAccountManager(curActivity);
            } else {
                NavigationUtils.openAccountManager(BaseApplication.getInstance());
            }
        }
    }

    @JavascriptInterface
    public void launchEditActivity(int contentType, String content) {
        // An unsupported content type also ends quietly, because toDesignContent returns null and
        // no loading dialog is shown.
        if (activity == null || TextUtils.isEmpty(content)) {
            return;
        }

        DesignContent designContent = toDesignContent(contentType, content);
        if (designContent != null) {
            LoadingDialogUtils.showLoading(activity, "", 0);
            // The loading dialog stays up until this callback runs. A false result adds a failure
            // toast, while a true result only dismisses the dialog.
            DesignEditManager.getInstance().openSplicedDesign(activity, 0, designContent, true, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean success) {
                    LoadingDialogUtils.dismiss();
                    if (!success) {
                        ToastUtils.showToastById(R.string.open_failed);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void launchLoginActivity() {
        if (activity != null) {
            NavigationUtils.openLogin(activity);
        } else {
            NavigationUtils.openLogin(BaseApplication.getInstance());
        }
    }

    @JavascriptInterface
    public void launchVipActivity(int vipType, String vipFrom, String groupId) {
        if (activity != null) {
            NavigationUtils.openVipWithSource(activity, vipType, vipFrom, groupId);
        } else {
            NavigationUtils.openVipWithSource(BaseApplication.getInstance(), vipType, vipFrom, groupId);
        }
    }

    /**
     * Same as the three-argument form with an empty group ID.
     */
    @JavascriptInterface
    public void launchVipActivity(int vipType, String vipFrom) {
        launchVipActivity(vipType, vipFrom, "");
    }

    /**
     * The team variant fixes the VIP type at 1 and the source at "vippage_team", and passes the
     * team ID as the group ID.
     */
    @JavascriptInterface
    public void launchVipActivityFromTeam(String teamId) {
        launchVipActivity(1, "vippage_team", teamId);
    }

    /**
     * 保存H5活动设计到本地的回调
     *
     * @param result
     * @param eventId 通知保存结果，"1" 表示成功
     */
    @JavascriptInterface
    public void notifySaveH5DesignResult(String result, String eventId) {
        // Both arguments must be non-empty, even when the save failed.
        if (activity == null || TextUtils.isEmpty(result) || TextUtils.isEmpty(eventId)) {
            return;
        }

        Intent intent = new Intent();
        // The design code is attached only when eventId is exactly "1". For eventId "0" with
        // result "abc", an empty intent is still dispatched under event 3, so listeners have to
        // check whether the extra is present.
        if (TextUtils.equals("1", eventId)) {
            intent.putExtra("EXTRA_H5_DESIGN_CODE", result);
        }
        BroadcastEventDispatcher.getInstance().sendEvent(intent, 3);
    }

    @JavascriptInterface
    public void notifyTokenInvalid() {
        // The cached user data is cleared before the broadcast and before the login screen opens,
        // so both happen while the cache is already empty.
        UserCache.getInstance().clearUserInfo();
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);

        launchLoginActivity();
    }

    @JavascriptInterface
    public void openAppDetailSettings() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Opens the system settings page for this app, found by its package name in a "package:"
        // URI.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void saveDesignContentToAlbum(int contentType, String designId) {
        if (activity == null || TextUtils.isEmpty(designId)) {
            return;
        }

        // The dialog is shown before designId is parsed. designId has to be decimal text that fits
        // in a long, or Long.parseLong throws.
        LoadingDialogUtils.showLoading(activity, activity.getString(R.string.saving), 0);
        // Content type 1 fetches a template detail. Any other value fetches a works detail. The
        // two branches differ only in the request and the model type.
        if (1 == contentType) {
            ApiManager.getInstance().getTemplateDetail(Long.parseLong(designId)).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> data) {
                    // A missing or unsuccessful response ends without a message. The dialog is
                    // still closed by onCompleted.
                    if (data == null || !data.isSucceed()) {
                        return;
                    }
                    DesignTemplateContent templateContent = data.getResult();
                    DesignExporter.saveDesignToAlbum(activity, templateContent, false);
                }
            });
        } else {
            ApiManager.getInstance().getWorksDetail(Long.parseLong(designId)).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> data) {
                    if (data == null || !data.isSucceed()) {
                        return;
                    }
                    DesignWorksContent designWorksContent = data.getResult();
                    DesignExporter.saveDesignToAlbum(activity, designWorksContent, false);
                }
            });
        }
    }

    @JavascriptInterface
    public void saveMultiImageToAlbum(String images, int hasWaterMark) {
        if (activity == null || TextUtils.isEmpty(images)) {
            return;
        }

        List<String> imgList = new ArrayList<>();
        // images must be a JSON array of strings, such as ["a.png","b.png"]. Any other JSON shape
        // makes the parse or getAsString throw.
        JsonArray imgArray = new JsonParser().parse(images).getAsJsonArray();
        for (int i = 0; i < imgArray.size(); i++) {
            imgList.add(imgArray.get(i).getAsString());
        }
        // Any nonzero hasWaterMark turns the watermark on, negative values included.
        DesignExporter.saveImagesToAlbum(activity, imgList, false, (hasWaterMark != 0));
    }

    @JavascriptInterface
    public void saveSingleImageToAlbum(String image, int hasWaterMark) {
        if (activity == null || TextUtils.isEmpty(image)) {
            return;
        }

        // Hands the URL straight to the exporter. Any nonzero hasWaterMark turns the watermark on.
        DesignExporter.saveUrlToAlbum(activity, image, false, (hasWaterMark != 0));
    }

    @JavascriptInterface
    public void saveToAlbum(String urlString) {
        if (activity == null || TextUtils.isEmpty(urlString)) {
            return;
        }

        String extraName = StringUtils.getFileExtension(urlString);
        String storePath = "";
        if (TextUtils.equals(extraName, "png") || TextUtils.equals(extraName, "jpg") || TextUtils.equals(extraName, "jpeg")) {
            storePath = CacheKeyUtil.getPicturesDirectory() + File.separator + UUID.randomUUID().toString() + "." + extraName;
        } else if (TextUtils.equals(extraName, "mp4")) {
            storePath = CacheKeyUtil.getMoviesDirectory() + File.separator + UUID.randomUUID().toString() + "." + "mp4";
        }

        // Unsupported extensions return here, before the loading dialog is shown and with no
        // message to the page.
        if (TextUtils.isEmpty(storePath)) {
            return;
        }

        // The anonymous callback can only capture effectively final locals, and storePath is
        // reassigned above, so a final copy is made.
        String finalStorePath = storePath;
        LoadingDialogUtils.showLoading(activity, activity.getString(R.string.saving), 0);
        FileDownloader.downloadFile(urlString, storePath, new FileDownloader.ProgressCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFinished(boolean isSucc) {
                LoadingDialogUtils.dismiss();
                if (isSucc) {
                    ToastUtils.showToastById(R.string.save_succeed);
                    // The finished file is scanned so the media store indexes it and it shows up
                    // in the gallery.
                    MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{finalStorePath}, null, null);
                } else {
                    ToastUtils.showToastById(R.string.save_failed);
                }
            }
        });
    }

    @JavascriptInterface
    public void selectAndCropPhotoForH5Design(String cropId, String tabId, String ratio) {
        // Only the ratio is required. cropId and tabId are put into the extras as given, and tabId
        // is stored under the key "cropType".
        if (activity == null || TextUtils.isEmpty(ratio)) {
            return;
        }

        JsonObject extra = new JsonObject();
        extra.addProperty("cropId", cropId);
        extra.addProperty("cropType", tabId);
        extra.addProperty("cropRatio", ratio);
        String jsonString = extra.toString();
        // Single-selection picking (false, with a count of 0) for cropping, with the crop settings
        // passed as a JSON string.
        PhotoPickerActivity.launchPicker(activity, 3011,
                false, 0, jsonString);
    }

    @JavascriptInterface
    public void selectAndUploadPhotosToMoment(String momentId, String teamId, int maxCount) {
        if (activity == null || TextUtils.isEmpty(momentId)) {
            return;
        }

        JsonObject extra = new JsonObject();
        extra.addProperty("momentId", momentId);
        extra.addProperty("teamId", teamId);
        String jsonString = extra.toString();
        // Multi-selection picking. maxCount is passed through unchecked, and the moment and team
        // IDs travel as a JSON extra.
        PhotoPickerActivity.launchPicker(activity, 3008, true, maxCount, jsonString);
    }

    @JavascriptInterface
    public void selectAndUploadPhotosToTeamAlbum(String teamId, String teamAlbumId, int maxCount) {
        // Both the team ID and the album ID are required. The picker then uses multi-selection up
        // to maxCount.
        if (activity == null || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(teamAlbumId)) {
            return;
        }

        JsonObject extra = new JsonObject();
        extra.addProperty("teamId", teamId);
        extra.addProperty("teamAlbumId", teamAlbumId);
        String jsonString = extra.toString();
        PhotoPickerActivity.launchPicker(activity, 3009, true, maxCount, jsonString);
    }

    @JavascriptInterface
    public void selectSinglePhoto() {
        if (activity == null) {
            return;
        }

        // The plainest picker call: one photo, no count and an empty extra string.
        PhotoPickerActivity.launchPicker(activity, 3007, false, 0, "");
    }

    @JavascriptInterface
    public void shareDesignContent(int shareType, int contentType, String designId, String title, String thumbnailUrl) {
        if (activity == null || TextUtils.isEmpty(designId)) {
            return;
        }

        // Follows the same fetch pattern as saveDesignContentToAlbum. Content type 1 loads a
        // template and any other value loads a works detail, and the dialog closes in onCompleted
        // or onError. designId must parse as a long.
        LoadingDialogUtils.showLoading(activity, activity.getString(R.string.sharing), 0);

        if (1 == contentType) {
            ApiManager.getInstance().getTemplateDetail(Long.parseLong(designId)).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> data) {
                    // A failed or empty response skips sharing without telling the page.
                    if (data == null || !data.isSucceed()) {
                        return;
                    }
                    DesignTemplateContent templateContent = data.getResult();
                    ShareHelper.getInstance().share(activity, shareType, templateContent, title, thumbnailUrl);
                }
            });
        } else {
            ApiManager.getInstance().getWorksDetail(Long.parseLong(designId)).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> data) {
                    if (data == null || !data.isSucceed()) {
                        return;
                    }
                    DesignWorksContent designWorksContent = data.getResult();
                    ShareHelper.getInstance().share(activity, shareType, designWorksContent, title, thumbnailUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void shareImage(int shareType, String images, String title, String thumbnailUrl, int useWaterMark, int hasAppIcon) {
        if (activity == null || TextUtils.isEmpty(images)) {
            return;
        }

        List<String> imgList = new ArrayList<>();
        JsonArray imgArray = new JsonParser().parse(images).getAsJsonArray();
        for (int i = 0; i < imgArray.size(); i++) {
            imgList.add(imgArray.get(i).getAsString());
        }
        // Only positive flags enable these options. A value of -1 disables the watermark here,
        // although the album-saving methods treat any nonzero value as on.
        boolean isApplyWatermarkAndLogo = (useWaterMark > 0);
        boolean isApplyAppIcon = (hasAppIcon > 0);
        // The two flags are combined into one watermark mode before the images are handed to the
        // share helper.
        ImageUtil.WatermarkMode watermarkMode = ImageUtil.getWatermarkMode(isApplyWatermarkAndLogo, isApplyAppIcon);
        ShareHelper.getInstance().shareImages(activity, shareType, imgList, title, thumbnailUrl, watermarkMode);
    }

    @JavascriptInterface
    public void shareText(int shareType, String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }

        ShareHelper.getInstance().shareToPlatform(activity, shareType, text);
    }

    @JavascriptInterface
    public void shareToGetVip(String channel) {
        // Uses the application's current activity, not the bound field, and shows the dialog only
        // when that activity is a FragmentActivity, because it needs a support fragment manager.
        Activity curActivity = BaseApplication.getInstance().getCurrentActivity();
        if (curActivity != null && curActivity instanceof FragmentActivity) {
            InviteCodeShareDialog.show(((FragmentActivity) curActivity).getSupportFragmentManager());
        }
    }

    @JavascriptInterface
    public void shareToWechat(String urlString, String title, String desc) {
        if (activity == null || TextUtils.isEmpty(urlString)) {
            return;
        }

        // A single URL is wrapped in a list because the application's share methods take lists.
        List<String> imgList = new ArrayList<>();
        imgList.add(urlString);

        String extraName = StringUtils.getFileExtension(urlString);
        // The extension picks image or video sharing. Any other extension does nothing. Images are
        // shared without a watermark.
        if (TextUtils.equals(extraName, "png") || TextUtils.equals(extraName, "jpg") || TextUtils.equals(extraName, "jpeg")) {
            BaseApplication.getInstance().shareImages(activity, 0, imgList, title, desc, ImageUtil.WatermarkMode.NONE_MARKER);
        } else if (TextUtils.equals(extraName, "mp4")) {
            BaseApplication.getInstance().shareVideos(activity, 0, imgList, title, desc);
        }
    }

    @JavascriptInterface
    public void shareVideo(int shareType, String urlString, String title, String thumbnailUrl) {
        if (activity == null || TextUtils.isEmpty(urlString)) {
            return;
        }
        ShareHelper.getInstance().shareVideo(activity, shareType, urlString, title, thumbnailUrl);
    }

    @JavascriptInterface
    public void shareWXMiniProgram(String webpageUrl, String miniProgramType, String title, String desc, String webpageCoverUrl, String miniProgramImgUrl) {
        // Both the page URL and the mini-program type are required. The other fields are passed
        // through as given, even if empty.
        if (activity == null || TextUtils.isEmpty(webpageUrl) || TextUtils.isEmpty(miniProgramType)) {
            return;
        }
        ShareHelper.getInstance().shareWithThumbnailUrl(activity, webpageUrl, miniProgramType, title, desc, webpageCoverUrl, miniProgramImgUrl);
    }

    @JavascriptInterface
    public void shareWeb(int shareType, String urlString, String title, String desc, String thumbnailUrl) {
        // Sharing a web link needs both a URL and a title. desc and thumbnailUrl may be empty.
        if (activity == null || TextUtils.isEmpty(urlString) || TextUtils.isEmpty(title)) {
            return;
        }

        // The helper takes thumbnailUrl before title and desc, which is not the order of this
        // method's parameters.
        ShareHelper.getInstance().shareWebLink(activity, shareType, urlString, thumbnailUrl, title, desc);
    }

    @JavascriptInterface
    public void showDesignContentPreviewDialog(int contentType, String content) {
        if (activity == null || TextUtils.isEmpty(content)) {
            return;
        }

        // Payloads that toDesignContent cannot convert end here quietly. Content that is not valid
        // JSON can still throw from the parser first.
        DesignContent designContent = toDesignContent(contentType, content);
        if (designContent == null) {
            return;
        }

        if (activity instanceof FragmentActivity) {
            // Shows the default preview for the converted design through the activity's support
            // fragment manager, with no callback.
            DesignEditManager.getInstance().showDesignPreviewDefault(activity.getSupportFragmentManager(), designContent, 0, 0, false, true, null);
        }
    }

    @JavascriptInterface
    public void startVipDialog(int vipType, String vipFrom, String groupId) {
        if (activity != null) {
            NavigationUtils.showVipDialog(activity, vipType, vipFrom, groupId);
        } else {
            NavigationUtils.showVipDialog(BaseApplication.getInstance(), vipType, vipFrom, groupId);
        }
    }

    @JavascriptInterface
    public void startVipDialogFromTeam(String teamId) {
        // The team variant of the dialog uses VIP type 3, while launchVipActivityFromTeam uses
        // type 1. Both pass "vippage_team" and the team ID.
        startVipDialog(3, "vippage_team", teamId);
    }

    /**
     * Binds the host activity that most bridge methods need. Until it is called, or after it is
     * set to null, those methods return without doing anything.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getNotificationsEnable() {
        // Works without a bound activity by falling back to the application context. The page
        // receives the text "true" or "false", not a boolean.
        boolean isEnable = NotificationManagerCompat.from(activity != null ? activity : BaseApplication.getInstance()).areNotificationsEnabled();
        return String.valueOf(isEnable);
    }

    @JavascriptInterface
    public void openWechat() {
        DeviceUtil.openWechat();
    }

    /**
     * H5通知app更新用户信息
     */
    @JavascriptInterface
    public void updateUserInfo() {
        // Sends the same event number as notifyTokenInvalid, but does not clear the cached user or
        // open the login screen.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
    }
}
