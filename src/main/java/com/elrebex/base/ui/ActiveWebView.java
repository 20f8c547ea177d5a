/*
 * Compound view around one WebView inflated from a layout and set up for JavaScript, DOM storage,
 * a custom user agent and hardware rendering, with an H5Bridge exposed to page scripts as
 * bkDesign. Page title, page completion and SSL errors go to one optional listener. File chooser
 * requests from the page store their callback and launch an image picker through the parent
 * activity with request code 3006; the activity then reads the callback through the getters here.
 * setParentActivity must come first, because the chooser launches nothing without an activity and
 * the bridge gets the activity only then.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;
import app.h5.H5Bridge;

import com.elrebex.base.R;
import com.elrebex.base.util.AppUtils;

import java.lang.reflect.Method;

public class ActiveWebView extends LinearLayout
{
    private WebView webView;
    /**
     * Created once in the constructor and given to page scripts; it receives the activity only
     * when setParentActivity runs.
     */
    private H5Bridge jsBridge;

    /**
     * Filled by the openFileChooser overloads, which pass a single-Uri callback, while
     * onShowFileChooser fills uploadCallBackAboveL; the host activity reads whichever one is set
     * when the picker returns.
     */
    private ValueCallback<Uri> uploadCallBack;
    private ValueCallback<Uri[]> uploadCallBackAboveL;

    private FragmentActivity activity;

    private OnActiveWebViewListener listener;

    public ActiveWebView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ActiveWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflating attaches the layout's children to this view, so the WebView lookup must follow
        // it and come before every settings call below.
        inflate(context, R.layout.view_active_web, this);
        webView = findViewById(R.id.webv_content);

        // CookieManager is a process-wide singleton, so this turns on cookie acceptance for every
        // WebView in the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);
        init();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(AppUtils.getUserAgent());
        // 不允许 https 与 http 混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setWebViewClient(new WebViewClientImpl());

        jsBridge = new H5Bridge();
        // Scripts in loaded pages reach the bridge as the global object bkDesign.
        webView.addJavascriptInterface(jsBridge, "bkDesign");
    }

    private void init()
    {
    }

    private void setAccessibilityEnabled(boolean enabled)
    {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        Method setAccessibilityState = null;
        try
        {
            // Finds the hidden setAccessibilityState method by reflection and calls it with the
            // flag; any failure, such as the method being absent, is printed and otherwise
            // ignored.
            setAccessibilityState = accessibilityManager.getClass().getDeclaredMethod("setAccessibilityState", new Class[]{boolean.class});
            setAccessibilityState.setAccessible(true);
            setAccessibilityState.invoke(accessibilityManager, new Object[]{enabled});
            setAccessibilityState.setAccessible(false);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public ValueCallback<Uri> getUploadCallBack()
    {
        return uploadCallBack;
    }

    public ValueCallback<Uri[]> getUploadCallBackAboveL()
    {
        return uploadCallBackAboveL;
    }

    /**
     * After this, getUploadCallBackAboveL returns null until a page opens the chooser again.
     */
    public void clearUploadCallBackAboveL()
    {
        this.uploadCallBackAboveL = null;
    }

    public void setParentActivity(FragmentActivity activity)
    {
        this.activity = activity;
        if(jsBridge != null)
        {
            jsBridge.setActivity(activity);
        }
    }

    /**
     * 执行Js
     */
    public void evaluateJs(String javaScript)
    {
        // Null or empty scripts are ignored; the empty callback below discards the script's
        // result, so callers get no return value.
        if (TextUtils.isEmpty(javaScript) || webView == null)
        {
            return;
        }
        webView.evaluateJavascript(javaScript, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {

            }
        });
    }

    public boolean canGoBack()
    {
        if (webView != null)
        {
            return webView.canGoBack();
        }
        return false;
    }

    public void destroyWebView()
    {
        if (webView != null)
        {
            webView.destroy();
        }
    }

    public void goBack()
    {
        if (webView != null)
        {
            webView.goBack();
        }
    }

    public void loadUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        if (webView != null)
        {
            webView.loadUrl(url);
        }
    }

    /**
     * Pauses the page, then requests transient music-stream audio focus with no listener so the
     * current focus holder gets a transient-loss notice; the loop retries at once until focus is
     * granted and stops after 10 denials, since count reaches 10 on the tenth.
     */
    public void pauseWebView()
    {
        if (webView != null)
        {
            webView.onPause();
            int count = 0;
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            while (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                if (++count >= 10)
                {
                    break;
                }
            }
        }
    }

    public void postUrl(String url, String postData)
    {
        if (TextUtils.isEmpty(url) || postData == null)
        {
            return;
        }
        if (webView != null)
        {
            // getBytes() encodes with the platform default charset; an empty postData is still
            // posted, and only null is rejected above.
            webView.postUrl(url, postData.getBytes());
        }
    }

    public void resumeWebView()
    {
        if (webView != null)
        {
            webView.onResume();
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
            {
                // Gives back the focus requested in pauseWebView; both calls pass a null listener,
                // and that listener is what ties this release to the earlier request.
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    public void setOnActiveWebViewListener(OnActiveWebViewListener listener)
    {
        this.listener = listener;
    }

    private class WebViewClientImpl extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if(listener != null)
            {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Cancelling stops loading any page that has a certificate error; the listener is only
            // told about it and cannot let the load go on.
            handler.cancel();
            if(listener != null)
            {
                listener.onSslError(error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The super result is ignored; only the return values below decide whether the WebView
            // loads the URL itself.
            super.shouldOverrideUrlLoading(view, url);

            if (TextUtils.isEmpty(url))
            {
                return false;
            }
            try
            {
                // 返回了跳转APP, 跳转外部浏览器的地址， 应该直接 return true
                if (url.startsWith("androidchineseallh5://"))
                {
                    // Started from the application context, which is not an activity and so needs
                    // FLAG_ACTIVITY_NEW_TASK; FLAG_ACTIVITY_MULTIPLE_TASK gives each launch its
                    // own task.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    BaseApplication.getInstance().startActivity(intent);
                    return true;
                }

                // 交给微信处理
                if (url.startsWith("weixin://"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e)
            {
                // Any failure, for example no installed app for the scheme, still reports the URL
                // as handled, so the WebView does not try to load it.
                return true;
            }


            // Every other non-empty URL, http and https included, loads inside this WebView.
            return false;
        }
    }

    private class WebChromeClientImpl extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);

            if(listener != null)
            {
                listener.onReceivedTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams)
        {
            // Returning true below tells the WebView this callback will be answered later; it
            // stays stored until the activity's result handling delivers the picked Uris through
            // getUploadCallBackAboveL.
            uploadCallBackAboveL = filePathCallback;

            launchFileChooser();

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
        {
            uploadCallBack = uploadFile;

            launchFileChooser();
        }

        public void openFileChooser(ValueCallback uploadFile, String acceptType)
        {
            uploadCallBack = uploadFile;

            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile)
        {
            uploadCallBack = uploadFile;

            launchFileChooser();
        }

        private void launchFileChooser()
        {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for images that can be opened as
            // a stream; wrapping it in ACTION_CHOOSER shows the app picker titled File Chooser
            // every time.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);

            // Without a parent activity nothing is launched, and the stored callback is not
            // answered by this view.
            if (activity != null)
            {
                // The activity's onActivityResult must recognise request code 3006 and pass the
                // result to whichever upload callback is set.
                activity.startActivityForResult(chooserIntent, 3006);
            }
        }
    }

    /**
     * Implemented by the host; each method is called from the WebView clients above, and only
     * while a listener is set.
     */
    public interface OnActiveWebViewListener
    {
        void onReceivedTitle(String title);

        void onPageFinished(String url);

        void onSslError(SslError error);
    }
}
