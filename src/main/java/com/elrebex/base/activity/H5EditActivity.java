/*
 * Hosts an ActiveWebView that loads the design page for a design code and passes image crops
 * between that page and native screens. A photo path and crop JSON arriving with request 3011 go
 * to openPhotoTransform, which decodes and normalises the photo into mBitmap and opens
 * PhotoTransformActivity. That screen's request-3004 result drives a transform, save and upload,
 * and the returned URL is pushed back to the page through Biku.updateImage. mCropId, mCropType,
 * mIsPng and mBitmap carry state from openPhotoTransform to that later result, so the crop result
 * must arrive before the transform result. A loading dialog spans both page loads and uploads.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import app.bitmap.BitmapUtils;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Func1;
import rx.functions.Action1;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.UUID;

/**
 * H5编辑画布
 */
public class H5EditActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener{
    private static final String EXTRA_CODE = "EXTRA_CODE";
    private static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";

    private ActiveWebView mWebView;

    //设计编号
    private String mDesignCode;
    private String mWebUrl;
    /**
     * Crop id read from the crop JSON in openPhotoTransform and sent back to the page in
     * Biku.updateImage, like mCropType below; both are reset to null on each new crop.
     */
    private String mCropId;
    private String mCropType;
    /**
     * Set from the source file's extension; it is the format flag passed to getImageFilePath and
     * saveBitmap when the transformed image is written.
     */
    private boolean mIsPng;
    /**
     * Decoded, rotated and size-capped source image, kept because the request-3004 result
     * transforms this same bitmap.
     */
    private Bitmap mBitmap;

    public static void start(Context context, String code, String webUrl)
    {
        Intent intent = new Intent(context, H5EditActivity.class);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_WEB_URL, webUrl);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws.
        if(!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_h5_edit);

        mWebView = findViewById(R.id.customv_active_webview);
        mWebView.setParentActivity(this);
        mWebView.setOnActiveWebViewListener(this);

        loadUrlFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        loadUrlFromIntent();
    }

    private void loadUrlFromIntent()
    {
        if(getIntent() == null)
        {
            return;
        }

        String code = getIntent().getStringExtra(EXTRA_CODE);
        String webUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        // Both extras are required; a missing code or URL closes the screen instead of loading a
        // page.
        if(TextUtils.isEmpty(code) || TextUtils.isEmpty(webUrl))
        {
            finish();
            return;
        }

        mDesignCode = code;
        mWebUrl = webUrl;

        // 加载网页
        mWebView.loadUrl(UrlUtils.buildWebUrlWithUser(webUrl));
        // The dialog is dismissed by onPageFinished, onSslError, onPause or onDestroy, whichever
        // comes first.
        LoadingDialogUtils.showLoading(this, "", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mWebView != null) {
            mWebView.resumeWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mWebView != null) {
            mWebView.pauseWebView();
        }

        LoadingDialogUtils.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mWebView != null) {
            mWebView.destroyWebView();
        }
        LoadingDialogUtils.dismiss();
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onPageFinished(String url) {
        // Dismissal is skipped once finishing, because onDestroy dismisses the dialog anyway.
        if(!isFinishing()) {
            LoadingDialogUtils.dismiss();
        }
    }

    @Override
    public void onSslError(SslError error) {
        LoadingDialogUtils.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when the page has
        // no history left.
        if(mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3006 hands the picked file to the WebView's pending upload callback: a cancelled
        // pick delivers null and a successful one a one-element array. The callback is cleared
        // afterwards so it is answered only once.
        if(3006 == requestCode) {
            Uri result = null;
            if(RESULT_OK == resultCode) {
                result = data.getData();
            }
            if(mWebView != null && mWebView.getUploadCallBackAboveL() != null) {
                if(result == null) {
                    mWebView.getUploadCallBackAboveL().onReceiveValue(null);
                } else {
                    mWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                }

                mWebView.clearUploadCallBackAboveL();
            }
        } else if(3011 == requestCode) {
            if(Activity.RESULT_OK != resultCode) {
                return;
            }

            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String cropDatas = data.getStringExtra("EXTRA_DATAS");
            if(photoPathList == null || photoPathList.isEmpty() || TextUtils.isEmpty(cropDatas)) {
                return;
            }

            String photoPath = photoPathList.get(0);
            openPhotoTransform(photoPath, cropDatas);
        } else if(3004 == requestCode) {
            if(RESULT_OK != resultCode) {
                return;
            }

            // The defaults form an identity transform: ratio 1, no translation, unit scale and no
            // rotation.
            float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1);
            float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
            float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
            float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1);
            float scaleY = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_Y", 1);
            float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);

            // webView图片变换并且上传
            LoadingDialogUtils.showLoading(this, getString(R.string.uploading), 1);
            // The mapping function builds and saves the final image, the first consumer uploads
            // the saved file, and the second consumer closes the dialog and reports any error from
            // the chain.
            rx.Observable.just(mBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Bitmap, String>() {
                        @Override
                        public String call(Bitmap bitmap) {
                            if(bitmap == null) {
                                return null;
                            }

                            // The user's scale and rotation are applied about the bitmap centre,
                            // then the user's translation, all in the bitmap's own pixel space.
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
                            matrix.postRotate(rotate, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
                            matrix.postTranslate(transX, transY);

                            // The target size fits areaRatio (width over height) inside the
                            // bitmap, trying full height first and limiting by width if that is
                            // too wide. For 1000x2000 with ratio 1, 2000 > 1000, so the target
                            // becomes 1000x1000; for 2000x1000 the height branch gives 1000x1000.
                            float documentWidth = bitmap.getHeight() * areaRatio;
                            float documentHeight = bitmap.getHeight();
                            if (documentWidth > bitmap.getWidth()) {
                                // 以宽度为基准
                                documentWidth = bitmap.getWidth();
                                documentHeight = bitmap.getWidth() / areaRatio;
                            }

                            // 目标宽高按照以下缩放
                            float widthToScale = documentWidth / bitmap.getWidth();
                            float heightToScale = documentHeight / bitmap.getHeight();
                            float scale = Math.max(widthToScale, heightToScale);
                            matrix.postScale(scale, scale);

                            // 平移到目标区域中心
                            matrix.postTranslate((documentWidth - bitmap.getWidth() * scale) / 2, (documentHeight - bitmap.getHeight() * scale) / 2);

                            // The preceding centring shift for 1000x2000 into 1000x1000 is (0,
                            // -500), cutting equally from top and bottom. The image is then
                            // rendered into a target-sized bitmap and saved at quality 90 under a
                            // random UUID name.
                            Bitmap resultBitmap = ImageUtil.transformBitmap(bitmap, (int) documentWidth, (int) documentHeight, matrix);
                            String outputPath = CacheKeyUtil.getImageFilePath(UUID.randomUUID().toString(), mIsPng);
                            // A failed save yields null, which the consumer treats as an error.
                            if (!ImageUtil.saveBitmap(resultBitmap, outputPath, mIsPng, 90)) {
                                return null;
                            }
                            return outputPath;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String outputPath) {
                            // Upload needs a design code and an existing output file; otherwise
                            // the dialog is closed and an error toast shown.
                            if(TextUtils.isEmpty(mDesignCode) || TextUtils.isEmpty(outputPath) || !FileUtils.exists(outputPath)) {
                                ToastUtils.showToastById(R.string.unknown_error);
                                LoadingDialogUtils.dismiss();
                                return;
                            }

                            ApiManager.getInstance().uploadFileWithCode(mDesignCode, outputPath)
                                    .subscribe(new ResponseSubscriber<BaseResponse<H5UrlInfo>>() {
                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                            LoadingDialogUtils.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            ToastUtils.showToastById(R.string.unknown_error);
                                            LoadingDialogUtils.dismiss();
                                        }

                                        @Override
                                        public void onResponse(BaseResponse<H5UrlInfo> response) {
                                            // A null response is ignored, and the dialog is still
                                            // closed by onCompleted or onError.
                                            if(response == null) {
                                                return;
                                            }

                                            if(response.isSucceed()) {
                                                // Each argument is JSON-quoted by toJsString, and
                                                // areaRatio is sent as a string such as "1.0".
                                                if(mWebView != null && !TextUtils.isEmpty(response.getResult().url)) {
                                                    // 更新成功
                                                    String js = String.format("Biku.updateImage(%s, %s, %s, %s)",
                                                            toJsString(mCropId), toJsString(mCropType),
                                                            toJsString(response.getResult().url), toJsString(String.valueOf(areaRatio)));
                                                    mWebView.evaluateJs(js);
                                                }
                                            } else {
                                                ToastUtils.showToastWithAppContext(response.getMsg());
                                            }
                                        }
                                    });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToastById(R.string.unknown_error);
                        }
                    });
        }
    }

    /**
     * Returns the value as a quoted, escaped JSON string literal for embedding in script; null
     * becomes the quoted text "null", not a script null.
     */
    private static String toJsString(String value)
    {
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    // 图片变换
    private void openPhotoTransform(String path, String cropDatas)
    {
        // The ids are cleared first so a parse failure cannot reuse ids from an earlier crop.
        // Parse errors are swallowed, leaving null ids and ratio 1.
        mCropId = null;
        mCropType = null;
        float areaRatio = 1;
        try {
            // 解析参数
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(cropDatas).getAsJsonObject();
            if(jsonObject != null)
            {
                if(jsonObject.has("cropId"))
                {
                    mCropId =  jsonObject.get("cropId").getAsString();
                }
                if(jsonObject.has("cropType"))
                {
                    mCropType =  jsonObject.get("cropType").getAsString();
                }
                if(jsonObject.has("cropRatio"))
                {
                    areaRatio =  jsonObject.get("cropRatio").getAsFloat();
                }
            }
        } catch (Exception e){
        }

        // The photo is decoded with a sample size; a failed decode ends the flow without opening
        // the transform screen.
        mBitmap = BitmapUtils.decodeSampledFile(path, BitmapUtils.calculateInSampleSize(path));
        if(mBitmap == null) {
            return;
        }

        // 变换矩阵
        Matrix matrix = null;
        // Rotation and downscaling are gathered into one matrix, so at most one extra bitmap is
        // created.
        int angle = ImageUtil.getRotationDegree(path);
        if(angle != 0) {
            matrix = new Matrix();
            matrix.postRotate(angle);
        }

        // Caps the longer side at 2000 px while keeping the aspect ratio: 4000x3000 gives min(0.5,
        // 0.667) = 0.5, so the result is 2000x1500. The scale is uniform, so applying the rotation
        // first does not change the result size.
        if(mBitmap.getWidth() > 2000 || mBitmap.getHeight() > 2000) {
            if(matrix == null) {
                matrix = new Matrix();
            }

            float scale = Math.min(2000.0F / (float)mBitmap.getWidth(), 2000.0F / (float)mBitmap.getHeight());
            matrix.postScale(scale, scale);
        }

        if(matrix != null) {
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }

        // RGBA_F16转为ARGB_8888
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mBitmap.getConfig().equals(Bitmap.Config.RGBA_F16)) {
            // RGBA_F16 exists only from API 26, hence the version check; the copy is a mutable
            // ARGB_8888 bitmap.
            mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888,true);
        }

        // This is an exact, case-sensitive match on "png"; any other extension saves in the
        // non-PNG format.
        mIsPng = TextUtils.equals(StringUtils.getFileExtension(path), "png");
        int styleType;
        // A cropRatio of 0 means keep the photo's own ratio with style 2, so 3000x2000 gives 1.5;
        // any other ratio uses style 3.
        if( 0f == areaRatio) {
            // 原始比例
            areaRatio = mBitmap.getWidth() / (float)mBitmap.getHeight();
            styleType = 2;
        } else {
            styleType = 3;
        }
        // Request 3004 routes the result to the transform-and-upload branch in onActivityResult.
        PhotoTransformActivity.startForResult(H5EditActivity.this, 3004, mBitmap, areaRatio, 0, 0, 1, 0, true, styleType);
    }

    /**
     * h5下载设计中进入个人空间
     */
    private void navigateToPersonalSpace(String code) {
        // Finishes only if not already finishing, so this screen leaves the back stack once the
        // personal space opens.
        PersonalSpaceActivity.startWithExtras(this, 0, 0L, code);
        //销毁当前Activity
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onEventResult(int action, Intent dataBundle) {
            switch (action) {
                // Action 3 carries the saved design's code, and other actions are ignored.
                // Navigation is posted 500 ms later on the current thread's looper.
                case 3:
                    //根据code进入个人空间
                    String designCode = dataBundle.getStringExtra("EXTRA_H5_DESIGN_CODE");
                    if (!TextUtils.isEmpty(designCode)) {
                        //设计下载保存成功
                        new Handler().postDelayed(() -> {
                            navigateToPersonalSpace(designCode);
                        }, 500);
                    } else {
                        ToastUtils.showToastById(R.string.save_failed);
                    }
                    break;
            }
    }
}
