/*
 * Hosts a page in an ActiveWebView and acts as the native side of a page bridge, sending results
 * back by evaluating calls on the page's Hybrid object. The URL, title, title bar visibility,
 * token flag, optional POST body and optional JSON extra come from the intent. loadUrlFromIntent
 * reads them on creation and on each new intent. When the invite page finishes loading, the stored
 * extra becomes an invite-code or team-info call. Photo picks and uploads return through
 * onActivityResult under separate request codes, and each result goes back to the page as a Hybrid
 * callback.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.g.ApiClient;
import com.dalnevel.poster.g.ResponseSubscriber;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.UriPathUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.ActiveWebView;
import com.dalnevel.poster.ui.TitleBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.ActiveWebViewListener{
  // 网址
  public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
  // 标题
  public static final String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";
  // 是否显示标题栏
  public static final String EXTRA_WEB_SHOW_TITLEBAR = "EXTRA_WEB_SHOW_TITLEBAR";
  // 是否拼接token
  public static final String EXTRA_WEB_APPEND_TOKEN_TO_URL = "EXTRA_WEB_APPEND_TOKEN_TO_URL";

  /**
   * When this is non-empty, the URL is loaded with a POST of this body instead of a GET.
   */
  public static final String EXTRA_WEB_POSTDATA = "EXTRA_WEB_POSTDATA";

  /**
   * A JSON string. It is read from the starting intent for the invite page, and from picker result
   * intents for the moment and team album uploads.
   */
  public static final String EXTRA_DATAS = "EXTRA_DATAS";

  @BindView(R.id.webView)
  ActiveWebView mActiveWebView;
  @BindView(R.id.titlebar)
  TitleBar mTitleBar;

  /**
   * Copy of the EXTRA_DATAS value from the last loadUrlFromIntent call, read in onPageFinished2.
   */
  private String extraData;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    ButterKnife.bind(this);

    // The web view gets its parent activity and listener before any load, so its page events reach
    // onPageFinished2 and onSslError.
    mActiveWebView.setParentActivity(this);
    mActiveWebView.setOnActiveWebViewListener(this);

    loadUrlFromIntent();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    loadUrlFromIntent();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mActiveWebView != null) {
      mActiveWebView.resumeWebView();
    }
  }

  @Override
  public void onBackPressed() {
    // Back first walks the page's own history and leaves the activity only when there is nothing
    // left to go back to.
    if (mActiveWebView != null && mActiveWebView.canWebViewGoBack()) {
      mActiveWebView.webViewGoBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mActiveWebView != null) {
      mActiveWebView.pauseWebView();
    }
    // The loading dialog is also dismissed here, so it does not outlive the screen when the user
    // leaves before the page finishes.
    LoadingUtils.dismiss();
  }

  @Override
  protected int getStatusBarColor() {
    return Color.WHITE;
  }

  @Override
  protected boolean isStatusBarTintEnabled() {
    return true;
  }

  /**
   * Every finished page closes the loading dialog, but only the invite page with a non-empty extra
   * gets further handling. For example, the extra {"type":1,"content":"ABC"} produces
   * Hybrid.setInviteCode('ABC') and type 2 produces Hybrid.setShareTeamInfo. Any other type does
   * nothing.
   */
  @Override
  public void onPageFinished2(String url) {
    // A page that finishes while the activity is closing gets no dialog or script work.
    if (isFinishing()) {
      return;
    }

    LoadingUtils.dismiss();
    if (url.startsWith(UrlConfig.getInvitePageUrl()) && !TextUtils.isEmpty(extraData)) {
      int type = -1;
      String content = null;
      // Malformed JSON or a field of the wrong kind is swallowed. Type then keeps -1 or content
      // stays null, and the check below returns without calling the page.
      try {
        JsonObject jsonObject = new JsonParser().parse(extraData).getAsJsonObject();
        type = jsonObject.has("type") ? jsonObject.get("type").getAsInt() : -1;
        content = jsonObject.has("content") ? jsonObject.get("content").getAsString() : null;
      } catch (Exception e) {
        // do nothing
      }
      if (mActiveWebView == null || type == -1 || TextUtils.isEmpty(content)) {
        return;
      }

      if (1 == type) {
        // Content is escaped because it is inserted between single quotes in the script.
        mActiveWebView.evaluateJs(String.format("Hybrid.setInviteCode('%s')", escapeJs(content)));
      } else if (2 == type) {
        mActiveWebView.evaluateJs(String.format("Hybrid.setShareTeamInfo('%s')", escapeJs(content)));
      }
    }
  }

  @Override
  public void onReceivedTitle2(String title) {

  }

  /**
   * An SSL error only hides the loading dialog here.
   */
  @Override
  public void onSslError(SslError error) {
    LoadingUtils.dismiss();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 3006 completes a file chooser opened by the page. From Lollipop on, the web view
    // holds a callback that expects a Uri array; earlier versions hold one that expects a single
    // Uri. A cancelled pick delivers null.
    if (3006 == requestCode) {
      // h5上传
      Uri result = Activity.RESULT_OK == resultCode ? data.getData() : null;
      if (mActiveWebView != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          if (mActiveWebView.getUploadCallBackAboveL() != null) {
            if (result == null) {
              mActiveWebView.getUploadCallBackAboveL().onReceiveValue(null);
            } else {
              mActiveWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
            }
            // The callback is cleared after its single delivery so that a later result cannot
            // reach it again.
            mActiveWebView.clearUploadCallbackAboveL();
          }
        } else {
          if (mActiveWebView.getUploadCallBack() != null) {
            mActiveWebView.getUploadCallBack().onReceiveValue(result);
            mActiveWebView.clearUploadCallback();
          }
        }
      }
    } else if (3007 == requestCode) {
      // 选择图片
      if (Activity.RESULT_OK != resultCode) {
        return;
      }

      // Only the first selected path is sent back to the page.
      ArrayList<String> list = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
      if (list == null || list.isEmpty()) {
        return;
      }

      handleSelectedPhoto(list.get(0));
    } else if (3008 == requestCode) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }

      ArrayList<String> list = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
      // The JSON extra for this upload comes back on the picker's result intent, not from the
      // extraData field. The upload needs both this extra and a non-empty path list.
      String datas = data.getStringExtra(EXTRA_DATAS);
      if (list != null && !list.isEmpty() && !TextUtils.isEmpty(datas)) {
        uploadPhotosToMoment(list, datas);
      }
    } else if (3009 == requestCode) {
      if (Activity.RESULT_OK != resultCode) {
        return;
      }

      ArrayList<String> list = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
      String datas = data.getStringExtra(EXTRA_DATAS);
      if (list != null && !list.isEmpty() && !TextUtils.isEmpty(datas)) {
        uploadPhotosToTeamAlbum(list, datas);
      }
    }
  }

  /**
   * Parses momentId and teamId from the JSON extra, uploads the photos, and reports back through
   * Hybrid.uploadToMomentComplete(ret, msg, data). momentId is required; if teamId is missing, it
   * is sent as -1. A loading dialog covers the request until onCompleted or onError.
   */
  private void uploadPhotosToMoment(List<String> imageList, String extra) {
    long momentId = -1;
    long teamId = -1;
    try {
      JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
      if (jsonObject == null) {
        return;
      }

      momentId = jsonObject.has("momentId") ? jsonObject.get("momentId").getAsLong() : -1;
      teamId = jsonObject.has("teamId") ? jsonObject.get("teamId").getAsLong() : -1;
    } catch (Exception e) {
      // do nothing
    }

    if (momentId == -1) {
      return;
    }

    LoadingUtils.show(this, getString(R.string.loading_uploading), 0);
    // The anonymous subscriber can capture only effectively final locals, and momentId and teamId
    // are reassigned above, so final copies are taken.
    long finalMomentId = momentId;
    long finalTeamId = teamId;
    ApiClient.getInstance().uploadMomentPhotos(momentId, teamId, imageList)
        .subscribe(new ResponseSubscriber<BaseListResponse<String>>() {
          @Override
          public void onResponse(BaseListResponse<String> response) {
            if (response == null) {
              return;
            }

            // On failure, data stays empty and the page still gets ret and msg. On success it
            // looks like {"momentId":5,"teamId":-1,"photoList":["u1"]} and is escaped before it
            // goes between quotes.
            String data = "";
            if (response.isSucceed()) {
              JsonObject jsonObject = new JsonObject();
              jsonObject.addProperty("momentId", finalMomentId);
              jsonObject.addProperty("teamId", finalTeamId);
              JsonArray photoList = new JsonArray();
              List<String> list = response.getResultList().getList();
              if (list != null && !list.isEmpty()) {
                for (String url : list) {
                  photoList.add(url);
                }
              }
              jsonObject.add("photoList", photoList);
              data = jsonObject.toString();
            }

            if (mActiveWebView != null) {
              mActiveWebView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", response.getRet(), escapeJs(response.getMsg()), escapeJs(data)));
            }
          }

          @Override
          public void onCompleted() {
            super.onCompleted();
            LoadingUtils.dismiss();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            LoadingUtils.dismiss();
            if (mActiveWebView != null) {
              // A thrown error is reported with ret -100 and the exception message, so the page
              // hears back even when no response arrived.
              mActiveWebView.evaluateJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
            }
          }
        });
  }

  /**
   * Follows the same flow as the moment upload, but both teamId and teamAlbumId are required, and
   * a successful result carries only those two ids back to the page.
   */
  private void uploadPhotosToTeamAlbum(List<String> imageList, String extra) {
    long teamId = -1;
    long teamAlbumId = -1;
    try {
      JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
      if (jsonObject == null) {
        return;
      }

      teamId = jsonObject.has("teamId") ? jsonObject.get("teamId").getAsLong() : -1;
      teamAlbumId = jsonObject.has("teamAlbumId") ? jsonObject.get("teamAlbumId").getAsLong() : -1;
    } catch (Exception e) {
      // do nothing
    }

    if (teamId == -1 || teamAlbumId == -1) {
      return;
    }

    LoadingUtils.show(this, getString(R.string.loading_uploading), 0);
    long finalTeamId = teamId;
    long finalTeamAlbumId = teamAlbumId;
    ApiClient.getInstance().uploadTeamAlbumPhotos(teamId, teamAlbumId, imageList).subscribe(new ResponseSubscriber<BaseResponse>() {
      @Override
      public void onResponse(BaseResponse response) {
        if (response == null) {
          return;
        }

        String data = "";
        if (response.isSucceed()) {
          JsonObject jsonObject = new JsonObject();
          jsonObject.addProperty("teamId", finalTeamId);
          jsonObject.addProperty("teamAlbumId", finalTeamAlbumId);
          data = jsonObject.toString();
        }
        if (mActiveWebView != null) {
          mActiveWebView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", response.getRet(), escapeJs(response.getMsg()), escapeJs(data)));
        }
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
        LoadingUtils.dismiss();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        LoadingUtils.dismiss();
        if (mActiveWebView != null) {
          mActiveWebView.evaluateJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
        }
      }
    });
  }

  // Escapes text placed inside a single-quoted JavaScript string literal
  private static String escapeJs(String text) {
    // Null passes through, and String.format then writes the word null into the script.
    if (text == null) {
      return null;
    }
    // Backslashes are doubled first. If they were handled after the quotes, the backslash added
    // before each quote would be doubled too. For example, a'b\c becomes a\'b\\c.
    return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  /**
   * Sends the chosen image to the page as a data URI inside {"photo": ...}. If encoding returns
   * nothing, photo is an empty string. An extension of jpg gives the prefix
   * data:image/jpeg;base64, because the JPEG MIME type is image/jpeg; other extensions are used as
   * given.
   */
  private void handleSelectedPhoto(String photoPath) {
    String format = UriPathUtils.getFileExtension(photoPath);
    String encode = BitmapUtils.encodeToBase64(photoPath);
    String base64 = "";
    if (!TextUtils.isEmpty(encode)) {
      base64 = "data:image/" + (TextUtils.equals(format, "jpg") ? "jpeg" : format);
      base64 += ";base64,";
      base64 += encode;
    }

    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("photo", base64);
    if (mActiveWebView != null) {
      // The JSON object is written straight into the call as an object literal, so it needs no
      // quoting or escaping.
      mActiveWebView.evaluateJs(String.format("Hybrid.selectPhotoCallback(%s)", jsonObject));
    }
  }

  /**
   * web显示标题栏，不拼接token
   */
  public static void startWebView(Context context, String title, String url) {
    // Shorthand that shows the title bar and adds no token, POST body or extra.
    startWebViewWithOptions(context, title, url, true, false, "", "");
  }

  public static void startWebViewWithOptions(Context context, String title, String url,
                                             boolean showTitlebar, boolean appendToken,
                                             String postData, String extraData) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra(EXTRA_WEB_TITLE, title);
    intent.putExtra(EXTRA_WEB_URL, url);
    intent.putExtra(EXTRA_WEB_SHOW_TITLEBAR, showTitlebar);
    intent.putExtra(EXTRA_WEB_APPEND_TOKEN_TO_URL, appendToken);
    // An empty post body or extra is left out of the intent, so loadUrlFromIntent reads it as null
    // and loads by plain GET.
    if (!TextUtils.isEmpty(postData)) {
      intent.putExtra(EXTRA_WEB_POSTDATA, postData);
    }
    if (!TextUtils.isEmpty(extraData)) {
      intent.putExtra(EXTRA_DATAS, extraData);
    }

    // Starting an activity from a non-Activity context, such as the application context, requires
    // the new-task flag.
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  /**
   * Called from onCreate and onNewIntent. A missing or empty URL closes the activity. Otherwise
   * the URL, with a token appended when requested, is loaded by GET or by POST with the body, and
   * the title bar is set from the extras. The loading dialog then stays open until the page
   * finishes, an SSL error occurs, or onPause runs.
   */
  private void loadUrlFromIntent() {
    if (getIntent() == null) {
      return;
    }

    String url = getIntent().getStringExtra(EXTRA_WEB_URL);
    if (TextUtils.isEmpty(url)) {
      finish();
    } else {
      boolean addToken = getIntent().getBooleanExtra(EXTRA_WEB_APPEND_TOKEN_TO_URL, false);
      String postData = getIntent().getStringExtra(EXTRA_WEB_POSTDATA);
      if (TextUtils.isEmpty(postData)) {
        mActiveWebView.loadUrl(addToken ? UrlConfig.appendToken(url) : url);
      } else {
        mActiveWebView.postUrl(addToken ? UrlConfig.appendToken(url) : url, postData);
      }
      // The title bar is shown by default when the extra is absent.
      boolean showTitlebar = getIntent().getBooleanExtra(EXTRA_WEB_SHOW_TITLEBAR, true);
      mTitleBar.setVisibility(showTitlebar ? View.VISIBLE : View.GONE);
      if (showTitlebar) {
        String title = getIntent().getStringExtra(EXTRA_WEB_TITLE);
        mTitleBar.setTitle(title);
      }

      extraData = getIntent().getStringExtra(EXTRA_DATAS);
      LoadingUtils.show(this, "", 0);
    }
  }
}
