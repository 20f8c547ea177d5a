/*
 * Shows a web page in an ActiveWebView with an optional title bar and acts as the native side of a
 * JavaScript bridge. The launch intent supplies the URL, the title, title-bar visibility, whether
 * to pass the URL through UrlUtils.buildWebUrlWithUser, an optional POST body and an optional
 * extra JSON payload. loadFromIntent reads these on create and again on each new intent. When a
 * page finishes, the extra payload may be pushed into the team main page. Results from photo
 * pickers become base64 data URIs or server uploads, and their outcome is reported back by calling
 * Hybrid functions in the page.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.UrlUtils;
import com.elrebex.base.util.ImageUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView页面
 */
public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener {
    private TitleBar titleBar;
    private ActiveWebView webView;
    /**
     * Raw EXTRA_DATAS JSON from the last loaded intent, read in onPageFinished; when it is null
     * or empty, nothing is injected into the page.
     */
    private String extraData;

    /**
     * Shows the title bar, leaves the URL unchanged and sends no POST body or extra data;
     * startWithOptions drops the empty strings.
     */
    public static void start(Context context, String title, String url) {
        WebViewActivity.startWithOptions(context, title, url, true, false, "","");
    }
    public static void startWithOptions(Context context, String title, String url, boolean showTitleBar, boolean appendToken, String postData, String Datas) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_TITLE", title);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", showTitleBar);
        intent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", appendToken);
        if(!TextUtils.isEmpty(postData)) {
            intent.putExtra("EXTRA_WEB_POSTDATA", postData);
        }
        if (!TextUtils.isEmpty(Datas)){
            intent.putExtra("EXTRA_DATAS", Datas);
        }
        // Starting an activity from a non-Activity context fails without FLAG_ACTIVITY_NEW_TASK;
        // setFlags also replaces any other flags on this intent.
        if (!(context instanceof Activity)) {
            // 如果context不是activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called from onCreate and onNewIntent. An empty URL finishes the screen before any view is
     * changed. The loading dialog is shown last and stays up until onPageFinished, onPause or
     * onSslError dismisses it.
     */
    private void loadFromIntent() {
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("EXTRA_WEB_URL");
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }

            boolean appendToken = getIntent().getBooleanExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", false);

            String postData = getIntent().getStringExtra("EXTRA_WEB_POSTDATA");
            // A non-empty POST body switches the load to postUrl. In both branches the URL goes
            // through UrlUtils.buildWebUrlWithUser only when the append flag is set.
            if (TextUtils.isEmpty(postData)) {
                webView.loadUrl(appendToken ? UrlUtils.buildWebUrlWithUser(url) : url);
            } else {
                webView.postUrl(appendToken ? UrlUtils.buildWebUrlWithUser(url) : url, postData);
            }

            // Defaults to visible when the extra is absent, and the title is set only while the
            // bar is shown.
            boolean showTitleBar = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_TITLEBAR", true);
            titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
            if (showTitleBar) {
                String title = getIntent().getStringExtra("EXTRA_WEB_TITLE");
                titleBar.setTitle(title);
            }

            extraData = getIntent().getStringExtra("EXTRA_DATAS");
            LoadingDialogUtils.showLoading(this, "", 0);
        }
    }

    /**
     * Wraps the value as a JSON string literal, so quotes and backslashes are escaped before it is
     * spliced into a JS call. For example, null becomes the quoted text "null", and a"b becomes
     * "a\"b".
     */
    private static String toJsString(Object value) {
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    /**
     * Reads momentId and teamId from the momentInfo JSON, each defaulting to -1. Malformed JSON
     * leaves both at -1, and the upload is then skipped without any callback. Only momentId must
     * be found; teamId may stay -1 and is still sent.
     */
    private void uploadMomentPhotos(List<String> urlList, String momentInfo) {
        long momentId = -1, teamId = -1;
        try {
            JsonObject dataJsonObject = new JsonParser().parse(momentInfo).getAsJsonObject();
            if (dataJsonObject != null) {
                momentId = dataJsonObject.has("momentId") ? dataJsonObject.get("momentId").getAsLong() : -1;
                teamId = dataJsonObject.has("teamId") ? dataJsonObject.get("teamId").getAsLong() : -1;
            }
        } catch (Exception e) {
            // Do nothing
        }
        if(momentId != -1) {
            LoadingDialogUtils.showLoading(this, getString(R.string.uploading), 0);

            // Copies the ids into effectively final locals so the anonymous subscriber can capture
            // them.
            long _momentId = momentId;
            long _teamId = teamId;
            ApiManager.getInstance().uploadMomentFiles(momentId, teamId, urlList)
                    .subscribe(new ResponseSubscriber<BaseListResponse<String>>() {
                        // A null response sends no callback. Otherwise the page receives
                        // Hybrid.uploadToMomentComplete(ret, msg, data). On success, data is a
                        // JSON string such as {"momentId":5,"teamId":2,"photoList":[...]}; on
                        // failure it is an empty string.
                        @Override
                        public void onResponse(BaseListResponse<String> response) {
                            if(response == null) {
                                return;
                            }
                            String dataJsonData = "";
                            if(response.isSucceed()) {
                                JsonObject resultJsonData = new JsonObject();
                                resultJsonData.addProperty("momentId", _momentId);
                                resultJsonData.addProperty("teamId", _teamId);
                                JsonArray photoArray = new JsonArray();
                                // This local list shadows the urlList parameter, so photoList
                                // holds the URLs returned in the response, not the paths passed
                                // in.
                                List<String> urlList = response.getResultList().getList();
                                if(urlList != null && !urlList.isEmpty()) {
                                    for(String url : urlList) {
                                        photoArray.add(url);
                                    }
                                }

                                resultJsonData.add("photoList" , photoArray);
                                dataJsonData = resultJsonData.toString();
                            }

                            if(webView != null) {
                                webView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, %s, %s)",
                                        response.getRet(), toJsString(response.getMsg()), toJsString(dataJsonData)));
                            }
                        }

                        // Both completion and error dismiss the dialog that was shown before the
                        // request.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            LoadingDialogUtils.dismiss();
                        }

                        // Errors report ret -100 with the exception message and empty data, so the
                        // page still gets a callback when no response arrives.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingDialogUtils.dismiss();

                            if(webView != null) {
                                webView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, %s, %s)",
                                        -100, toJsString(e.getMessage()), toJsString("")));
                            }
                        }
                    });
        }
    }

    /**
     * Follows the same flow as uploadMomentPhotos, except that both teamId and teamAlbumId must be
     * found. The success payload carries only those two ids, for example
     * {"teamId":2,"teamAlbumId":7}.
     */
    private void uploadTeamAlbumPhotos(List<String> urlList, String momentInfo) {
        long teamId = -1, teamAlbumId = -1;
        try {
            JsonObject dataJsonObject = new JsonParser().parse(momentInfo).getAsJsonObject();
            if (dataJsonObject != null) {
                teamId = dataJsonObject.has("teamId") ? dataJsonObject.get("teamId").getAsLong() : -1;
                teamAlbumId = dataJsonObject.has("teamAlbumId") ? dataJsonObject.get("teamAlbumId").getAsLong() : -1;

            }
        } catch (Exception e) {
            // Do nothing
        }
        if(teamId != -1 && teamAlbumId != -1) {
            LoadingDialogUtils.showLoading(this, getString(R.string.uploading), 0);

            long _teamId = teamId;
            long _teamAlbumId = teamAlbumId;
            ApiManager.getInstance().uploadTeamAlbumFiles(teamId, teamAlbumId, urlList)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if(response == null) {
                                return;
                            }
                            String dataJsonData = "";
                            if(response.isSucceed()) {
                                JsonObject resultJsonData = new JsonObject();
                                resultJsonData.addProperty("teamId", _teamId);
                                resultJsonData.addProperty("teamAlbumId", _teamAlbumId);

                                dataJsonData = resultJsonData.toString();
                            }

                            if(webView != null) {
                                webView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, %s, %s)",
                                        response.getRet(), toJsString(response.getMsg()), toJsString(dataJsonData)));
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            LoadingDialogUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingDialogUtils.dismiss();

                            if(webView != null) {
                                webView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, %s, %s)",
                                        -100, toJsString(e.getMessage()), toJsString("")));
                            }
                        }
                    });
        }
    }

    // 接收相册选的图片
    private void handleSelectedPhoto(String photoPath) {
        // Builds a data URI such as data:image/jpeg;base64,.... The extension jpg maps to jpeg and
        // any other extension is used as is, so png gives data:image/png. If encoding yields an
        // empty string, the callback still fires, with an empty photo value.
        String fileExt = StringUtils.getFileExtension(photoPath);
        String photoEncodeBase64 = ImageUtil.encodeFileBase64(photoPath);
        String photoBase64Data = "";
        if (!TextUtils.isEmpty(photoEncodeBase64)) {
            photoBase64Data = "data:image/" + (TextUtils.equals(fileExt, "jpg") ? "jpeg" : fileExt) + ";base64,";
            photoBase64Data += photoEncodeBase64;
        }

        // 回调js
        JsonObject photoJsonData = new JsonObject();
        photoJsonData.addProperty("photo", photoBase64Data);
        if (webView != null) {
            // The JsonObject's string form is inserted directly as the JS argument, for example
            // Hybrid.selectPhotoCallback({"photo":"data:image/png;base64,..."}).
            webView.evaluateJs(String.format("Hybrid.selectPhotoCallback(%s)", photoJsonData));
        }
    }

    @Override
    public void onPageFinished(String url) {
        // Does nothing once the screen is finishing. Injection happens only for URLs that start
        // with the team main URL and only when the intent carried extra data. Types 1 and 2 select
        // the two Hybrid setters, and any other type or empty content is ignored.
        if (!isFinishing()) {
            LoadingDialogUtils.dismiss();
            if (url.startsWith(UrlUtils.getTeamMainUrl()) && !TextUtils.isEmpty(extraData)) {
                int type = -1;
                String content = null;
                try {
                    // A parse failure leaves type at -1, which blocks injection below.
                    JsonObject jsonData = new JsonParser().parse(extraData).getAsJsonObject();
                    type = jsonData.has("type") ? jsonData.get("type").getAsInt() : -1;
                    content = jsonData.has("content") ? jsonData.get("content").getAsString() : null;
                } catch (Exception e) {
                    // Do nothing
                }
                if (webView != null && type != -1 && !TextUtils.isEmpty(content)) {
                    // 邀请同事入队
                    if (1 == type) {
                        webView.evaluateJs(String.format("Hybrid.setInviteCode(%s)", toJsString(content)));
                    } else if (2 == type){
                        // 设置分享的团队信息
                        webView.evaluateJs(String.format("Hybrid.setShareTeamInfo(%s)", toJsString(content)));
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedTitle(String titleName) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3006 delivers a file-chooser result to the web view's pending upload callback. A
        // cancelled result sends null, so the page's chooser is released. The callback is then
        // cleared so it cannot be answered twice.
        if (3006 == requestCode) {
            Uri result = RESULT_OK == resultCode ? data.getData() : null;
            if (webView != null && webView.getUploadCallBackAboveL() != null) {
                if(result == null) {
                    webView.getUploadCallBackAboveL().onReceiveValue(null);
                }else {
                    webView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                }
                webView.clearUploadCallBackAboveL();
            }
        } else if(3007 == requestCode) {
            if(RESULT_OK != resultCode) {
                return;
            }

            // 接收相册选的图片
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if(pathList == null || pathList.isEmpty()) {
                return;
            }
            handleSelectedPhoto(pathList.get(0));
        }else if (3008 == requestCode || 3009 == requestCode) {
            // Requests 3008 and 3009 both need at least one path plus the momentInfo JSON returned
            // with the result; otherwise nothing is uploaded.
            if(RESULT_OK != resultCode) {
                return;
            }

            // 接收相册选的图片
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String momentInfo = data.getStringExtra("EXTRA_DATAS");
            if(pathList == null || pathList.isEmpty() || TextUtils.isEmpty(momentInfo)) {
                return;
            }

            if(3008 == requestCode) {
                // 上传团队圈图片
                uploadMomentPhotos(pathList, momentInfo);
            }else if(3009 == requestCode) {
                // 上传团队相册图片
                uploadTeamAlbumPhotos(pathList, momentInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the screen only when the web view has no
        // history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        titleBar = findViewById(R.id.titlebar);
        webView = findViewById(R.id.customv_active_webview);
        webView.setParentActivity(this);
        webView.setOnActiveWebViewListener(this);
        loadFromIntent();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadFromIntent();
    }

    @Override
    protected void onPause() {
        // Pausing the web view and dismissing the dialog keeps a spinner from outliving the
        // visible screen.
        super.onPause();
        if (webView != null) {
            webView.pauseWebView();
        }
        LoadingDialogUtils.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeWebView();
        }
    }

    @Override
    public void onSslError(SslError error) {
        // Only the loading dialog is dismissed on an SSL error.
        LoadingDialogUtils.dismiss();
    }
}
