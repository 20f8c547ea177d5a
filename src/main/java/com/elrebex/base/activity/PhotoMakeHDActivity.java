/*
 * Shows a source image fitted to the screen, sends it for HD processing, shows the before and
 * after in a compare view, and lets the user save or report the result. The input comes either
 * from a URL and md5 passed as intent extras, or from a bitmap placed in BitmapCache before
 * launch. onCreate checks login, then loadInputImage runs showResult and processImage once.
 * processImage either requests by md5 after a delay, or uploads the source once and requests by
 * the returned id. The shared callback stores resultBitmap, which saving and reporting both need.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ResultCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.ui.PhotoCompareView;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;


import java.util.ArrayList;
import java.util.UUID;

/**
 * 图片高清化
 */
public class PhotoMakeHDActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Intent extra keys read in onCreate; startWithUrl only launches when both values are
     * non-empty.
     */
    private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    private static final String EXTRA_MD5 = "EXTRA_MD5";
    /**
     * Matched in onRequestPermissionsResult, which saves only when this code comes back with every
     * permission granted.
     */
    private static final int REQUEST_CODE_WRITE_STORAGE_PERMISSION_SAVE = 10170;

    private ConstraintLayout topBarLayout;
    private ImageView feedbackView;
    private FrameLayout contentLayout;
    private PhotoCompareView compareView;
    private LottieAnimationView scanAnimView;
    private LinearLayout continueSaveLayout;
    private ImageView vipImage;

    // 原始图片
    private Bitmap sourceBitmap = null;
    /**
     * Set from the alpha flag in showResult; it picks PNG over JPEG for the upload, the feedback
     * temp file and the saved output.
     */
    private boolean usePng = false;
    // 处理后的结果图
    private Bitmap resultBitmap = null;
    // 服务端图片Id
    private String remoteImageId;
    // 生成的临时文件夹目录名
    private String tempFileName;
    // 有问题的图片列表
    private ArrayList<String> violationImages;
    private String imageUrl;
    private String imageMd5;
    /**
     * Guards against running the load pipeline twice, since both onCreate and onResultReceived
     * call loadInputImage; it is set before an async Glide load has finished.
     */
    private boolean inputLoaded = false;

    /**
     * The bitmap travels through the BitmapCache singleton, not the intent; loadInputImage reads
     * it back when no URL extras are present. A null bitmap returns without launching.
     */
    public static void startWithBitmap(Context context, Bitmap bitmap, boolean isHasAlpha)
    {
        if (bitmap == null)
        {
            return;
        }

        BitmapCache.getInstance().setAlphaBitmap(bitmap, isHasAlpha);
        Intent startIntent = new Intent(context, PhotoMakeHDActivity.class);
        context.startActivity(startIntent);
    }

    public static void startWithUrl(Context context, String imageUrl, String imageMd5)
    {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageMd5))
        {
            return;
        }

        Intent intent = new Intent(context, PhotoMakeHDActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_MD5, imageMd5);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_make_hd);
        topBarLayout = findViewById(R.id.clayout_topbar);
        feedbackView = findViewById(R.id.imgv_feedback);
        contentLayout = findViewById(R.id.flayout_content);
        compareView = findViewById(R.id.customv_compare_view);
        scanAnimView = findViewById(R.id.lottiev_anim_scan);
        continueSaveLayout = findViewById(R.id.llayout_continue_and_save);
        vipImage = findViewById(R.id.imgv_vip);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        topBarLayout.setElevation(DisplayUtils.dpToPx(2.0f));

        // Each instance gets its own UUID-named subdirectory; reportViolations appends a file name
        // directly to this path, and onDestroy deletes the whole directory.
        tempFileName = CacheKeyUtil.getSubDirectory(UUID.randomUUID().toString());
        if (getIntent() != null)
        {
            imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
            imageMd5 = getIntent().getStringExtra(EXTRA_MD5);
        }

        // When logged out, loading is deferred; it only starts later, when onResultReceived gets
        // request code 0.
        if (!UserCache.getInstance().isUserLogin())
        {
            NavigationUtils.openLogin(this);
        }
        else
        {
            loadInputImage();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 删除临时文件夹
        FileUtils.deleteRecursively(tempFileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = PermissionUtil.allPermissionsGranted(permissions, grantResults);

        if (REQUEST_CODE_WRITE_STORAGE_PERMISSION_SAVE == requestCode && granted)
        {
            saveResult();
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data)
    {
        super.onEventResult(requestCode, data);
        // Request code 0 runs the input load skipped in onCreate (the inputLoaded flag makes
        // repeats no-ops), 4 and 6 close the screen, 20 opens the VIP invite dialog, and other
        // codes are ignored.
        switch (requestCode)
        {
            case 0:
            {
                loadInputImage();
                break;
            }
            case 4:
            case 6:
            {
                finish();
                break;
            }
            case 20:
            {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
            }
        }
    }

    private void loadInputImage()
    {
        if (inputLoaded)
        {
            return;
        }

        // The URL route needs both values; otherwise the bitmap stored by startWithBitmap is used,
        // and a null one makes showResult return early.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5))
        {
            // 不使用缓存加载图片
            Glide.with(this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(imageUrl).into(new CustomTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    // URL images are always treated as having no alpha, so their results are
                    // uploaded and saved as JPEG.
                    showResult(resource, false);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable)
                {
                    ToastUtils.showToastById(R.string.image_download_failed);
                    finish();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder)
                {

                }
            });
        }
        else
        {
            showResult(BitmapCache.getInstance().getAlphaBitmap(), BitmapCache.getInstance().getAlphaEnabled());
        }
        // Set unconditionally, so a failed Glide load is not retried by a later call.
        inputLoaded = true;
    }

    private void reportViolations()
    {
        // Nothing can be reported until processing has produced a result.
        if (resultBitmap == null)
        {
            return;
        }

        // The list is built only on the first tap, so later taps reuse the same file; if writing
        // fails the list stays empty, no feedback screen opens, and the write is not tried again.
        if (violationImages == null)
        {
            violationImages = new ArrayList<>();
            // 将结果图保存到临时文件
            String violationImageFilePath = tempFileName + UUID.randomUUID().toString() + (usePng ? ".png" : ".jpg");
            if (ImageUtil.saveBitmapDefault(resultBitmap, violationImageFilePath, usePng))
            {
                violationImages.add(violationImageFilePath);
            }
        }

        // 跳转到反馈界面
        if (violationImages != null && !violationImages.isEmpty())
        {
            FeedbackActivity.start(this, getString(R.string.report_ai_image_violations), violationImages);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return -1;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // Back and continue both just close the screen, discarding any unsaved result.
        if (R.id.imgv_back == viewId || R.id.llayout_continue == viewId)
        {
            finish();
        }
        else if (R.id.llayout_save == viewId)
        {
            // Saving is gated in order: a logged-out user goes to login, a non-VIP user goes to
            // the VIP page, and only a logged-in VIP reaches the permission and save step.
            if (!UserCache.getInstance().isUserLogin())
            {
                NavigationUtils.openLogin(this);
            }
            else if (!UserCache.getInstance().isVip())
            {
                NavigationUtils.openVipDefault(this, "vippage_photo_hd");
            }
            else
            {
                // 保存
                if (PermissionUtil.hasWriteStoragePermission())
                {
                    PermissionUtil.requestWriteStoragePermission(this, REQUEST_CODE_WRITE_STORAGE_PERMISSION_SAVE);
                }
                else
                {
                    saveResult();
                }
            }
        }
        else if (R.id.imgv_feedback == viewId)
        {
            reportViolations();
        }
    }

    private void processImage()
    {
        // The scan animation shows while the request is pending; the callback hides it whatever
        // the outcome.
        scanAnimView.setVisibility(View.VISIBLE);
        scanAnimView.playAnimation();
        // 处理完成回调
        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>()
        {
            @Override
            public void onComplete(Bitmap bitmap)
            {
                scanAnimView.cancelAnimation();
                scanAnimView.setVisibility(View.GONE);
                // A null result, including a failed upload, shows the failure toast and leaves the
                // save and feedback controls hidden.
                if (bitmap == null)
                {
                    ToastUtils.showText(getString(R.string.inpaint_failed));
                    return;
                }

                // Checked before touching any view so a late callback does not update a destroyed
                // activity.
                if (isDestroyed())
                {
                    return;
                }

                resultBitmap = bitmap;
                if (compareView != null)
                {
                    compareView.setCompareBitmap(resultBitmap);
                    compareView.setLabelBitmaps(BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image),
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_after_restore));
                    // Starts the comparison split at the middle of the view.
                    compareView.setComparePercent(0.5f, true);
                }
                continueSaveLayout.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.VISIBLE);
                // 非VIP用户显示VIP标志
                vipImage.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
            }
        };

        // Posts on a Handler bound to the calling thread's looper, so the md5 request starts 1000
        // ms later on that thread.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5))
        {
            // 延迟后通过md5请求处理结果
            new Handler().postDelayed(() -> requestInpaintByMd5(callback), 1000);
        }
        else
        {
            // The upload happens only once; remoteImageId is cached so a repeat call goes straight
            // to requestHDImage.
            if (TextUtils.isEmpty(remoteImageId))
            {
                BitmapCache.getInstance().uploadImage(sourceBitmap, usePng, new ResultCallback<String>()
                {
                    @Override
                    public void onComplete(String remoteImageId)
                    {
                        if (!TextUtils.isEmpty(remoteImageId))
                        {
                            PhotoMakeHDActivity.this.remoteImageId = remoteImageId;
                            // 上传成功后请求处理
                            BitmapCache.getInstance().requestHDImage(remoteImageId, callback);
                        }
                        else
                        {
                            // An empty id is reported as a null result so the animation stops and
                            // the failure toast appears.
                            callback.onComplete(null);
                        }
                    }
                });
            }
            else
            {
                // 已上传过图片直接请求处理
                BitmapCache.getInstance().requestHDImage(remoteImageId, callback);
            }
        }
    }

    private void requestInpaintByMd5(ResultCallback<Bitmap> callback)
    {
        // Uses the md5 from the intent extras, not an uploaded id.
        BitmapCache.getInstance().requestHDImageByMd5(imageMd5, callback);
    }

    private void showResult(Bitmap bitmap, boolean isHasAlpha)
    {
        // A missing input leaves the screen empty and starts no processing.
        if (bitmap == null)
        {
            return;
        }

        sourceBitmap = bitmap;
        usePng = isHasAlpha;
        // The image is fitted inside a box: the screen width minus 30dp, by the screen height
        // minus the status bar, the navigation bar and 200dp.
        float contentMaxWidth = DisplayUtils.getScreenRealWidth(this) - DisplayUtils.dpToPx(30.0f);
        // 计算内容的高度: 屏幕高度减去系统栏高度和各个控件间的距离
        float contentHeight = DisplayUtils.getScreenRealHeight(this) - DisplayUtils.getStatusBarHeight(this) - DisplayUtils.getNavigationBarHeight(this) - DisplayUtils.dpToPx(200.0f);

        float contentRatio = contentMaxWidth / contentHeight;
        float contentWidth;
        float contentHeightNew;

        float bitmapRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        // Example with a 1000 by 1500 box (ratio 0.667): an 800 by 1600 image (ratio 0.5) takes
        // the full height, 1500, and gets width 750; a 2000 by 1000 image (ratio 2) takes the full
        // width, 1000, and gets height 500.
        if (bitmapRatio < contentRatio)
        {
            contentHeightNew = contentHeight;
            contentWidth = bitmapRatio * contentHeightNew;
        }
        else
        {
            contentWidth = contentMaxWidth;
            contentHeightNew = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth() * contentWidth;
        }

        // These casts require contentLayout's parent to be a LinearLayout and compareView's parent
        // to be a FrameLayout; any other parent throws ClassCastException.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.width = (int) contentWidth;
        contentLayoutParams.height = (int) contentHeightNew;
        contentLayout.setLayoutParams(contentLayoutParams);

        FrameLayout.LayoutParams compareLayoutParams = (FrameLayout.LayoutParams) compareView.getLayoutParams();
        compareLayoutParams.width = (int) contentWidth;
        compareLayoutParams.height = (int) contentHeightNew;
        compareView.setLayoutParams(compareLayoutParams);
        // The original must be set on the compare view before processing starts, because the
        // callback later only adds the compare bitmap over it.
        compareView.setBitmap(sourceBitmap);
        processImage();
    }

    // 保存结果
    private void saveResult()
    {
        // Reached before processing finishes, a save does nothing.
        if (resultBitmap == null)
        {
            return;
        }

        // The loading dialog stays up until the async save reports back, and is dismissed on both
        // success and failure.
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        // Saves at quality 100 without a watermark, in the format chosen by usePng.
        ImageUtil.saveWatermarkedAsync(this, resultBitmap, usePng, 100, ImageUtil.WatermarkMode.NONE_MARKER, new ResultCallback<Boolean>()
        {
            @Override
            public void onComplete(Boolean succeed)
            {
                LoadingDialogUtils.dismiss();
                if (succeed)
                {
                    ToastUtils.showTextRes(R.string.save_succeed);
                    // Sends an empty intent as event 66 to BroadcastEventDispatcher listeners
                    // before the screen closes; on failure the screen stays open so the user can
                    // retry.
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                    finish();
                }
                else
                {
                    ToastUtils.showTextRes(R.string.save_failed);
                }
            }
        });
    }
}
