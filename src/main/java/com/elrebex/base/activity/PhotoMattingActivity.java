/*
 * Runs background matting on one photo and lets the user compare the original, the matted result
 * and an edited version, then save, return or continue with the chosen image. The entry methods
 * put the crop mode, usage and any bitmap into the MattingManager singleton; onCreate reads them
 * back and either loads a URL with Glide or takes the stored bitmap. Both paths end in
 * setupPreview, which sizes the preview and calls startMatting, whose callback stores the matted
 * bitmap and shows the bottom bar or, in the background flow, confirms at once. mDisplayState
 * records which bitmap is on screen, and buildMattingResult, openEditor and handleConfirm all
 * choose their image from it.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.BiCallback;

import app.ResultCallback;

import app.image.MarkerTransformation;

import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;
import app.editor.MattingManager;

public class PhotoMattingActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Intent keys: the URL and MD5 extras choose the download path in onCreate, and startMatting
     * checks the same pair again to choose between loadResult and matte.
     */
    private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    private static final String EXTRA_MD5 = "EXTRA_MD5";
    private static final String EXTRA_USAGE = "EXTRA_USAGE";

    /**
     * Passed to PhotoEditActivity.launchEditor; onActivityResult picks up the edited bitmap only
     * for this code with RESULT_OK.
     */
    private final static int REQUEST_CODE_EDITOR = 3003;
    /**
     * Used when requesting storage permission; onRequestPermissionsResult resumes saveToAlbum only
     * for this code once it is granted.
     */
    private final static int REQUEST_CODE_STORAGE_PERMISSION = 10170;

    // 裁切模式：按轮廓裁切
    private static final int CROP_MODE_TRIM = 1;

    private FrameLayout mContentLayout;
    private ImageView mPreviewImage;
    private LottieAnimationView mScanAnimView;

    private TextView mEditTxt;
    private TextView mOriginImageTxt;
    private TextView mMattingTxt;
    private ImageView mConfirmImage;
    private ImageView mVipImage;
    private ConstraintLayout mBottomBar;

    private String mImageUrl;
    private String mImageMd5;

    // 原始的输入图片
    private Bitmap mSourceBitmap = null;
    /**
     * Value of the isOriginal flag given at launch; it is passed on unchanged to the editor and to
     * the background template screen.
     */
    private boolean mSourceBitmapFromEditor = false;

    // 抠图后的图片
    private Bitmap mMattedBitmap = null;

    // 编辑以后的图片
    private Bitmap mEditedBitmap = null;

    // 裁切模式
    private int mCropMode = 0;

    // 预览类型
    public static final int DISPLAY_STATE_SOURCE_IMAGE = 0x06;
    /**
     * The three display states are only compared for equality, so their values carry no meaning
     * beyond being distinct.
     */
    public static final int DISPLAY_STATE_MATTING_IMAGE = 0x42;
    public static final int DISPLAY_STATE_EDITED_IMAGE = 0x29a;

    // 默认保存到相册作为功能
    public static final int ACTION_SAVE_TO_ALBUM = 100;
    // 把当前的抠图状态返回外部
    public static final int ACTION_RETURN_TO_EXTERNAL_DATA = 101;
    // 跳转到背景模板的抠图流程
    public static final int ACTION_GOTO_BACKGROUND_FLOW = 102;
    /**
     * One of the three ACTION_ values; setupPreview overwrites it with the state read from
     * MattingManager, and startMatting and handleConfirm branch on it.
     */
    private int mAction = ACTION_SAVE_TO_ALBUM;

    // 显示类型
    private int mDisplayState = DISPLAY_STATE_SOURCE_IMAGE;

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_matting);

        mContentLayout = findViewById(R.id.flayout_content);
        mPreviewImage = findViewById(R.id.imgv_preview);
        mScanAnimView = findViewById(R.id.lottiev_anim_scan);
        mEditTxt = findViewById(R.id.txt_edit);
        mOriginImageTxt = findViewById(R.id.txt_origin_image);
        mMattingTxt = findViewById(R.id.txt_matting);
        mConfirmImage = findViewById(R.id.imgv_confirm);
        mVipImage = findViewById(R.id.imgv_vip);
        mBottomBar = findViewById(R.id.clayout_bottombar);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mEditTxt.setOnClickListener(this);
        mOriginImageTxt.setOnClickListener(this);
        mMattingTxt.setOnClickListener(this);
        mConfirmImage.setOnClickListener(this);

        // Local copy of the crop mode read from MattingManager; the field of the same name is set
        // from it only when setupPreview runs.
        final int mCropMode = MattingManager.getInstance().getCropMode();

        // The usage is read from MattingManager.getState(), which both start methods set, rather
        // than from the intent extra.
        final int action = MattingManager.getInstance().getState();
        if (ACTION_SAVE_TO_ALBUM == action) {
            // The VIP badge appears only when saving to the album and the user is not VIP;
            // onEventResult repeats this check when event 0 arrives.
            mVipImage.setVisibility(!UserCache.getInstance().isVip() ? View.VISIBLE : View.GONE);
        } else {
            mVipImage.setVisibility(View.GONE);
        }

        // 如果是直接传递图片url的方式
        if (getIntent() != null) {
            mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
            mImageMd5 = getIntent().getStringExtra(EXTRA_MD5);
        }

        // 如果是通过url和md5漫查询的方式
        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
            // Memory and disk caching are both off, so every launch downloads the image again; a
            // failed load shows a toast and leaves through onBack.
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mImageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            setupPreview(resource, false, mCropMode, action);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            ToastUtils.showToastById(R.string.matting_failed);
                            onBack();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            // Bitmap path: uses the image stored by startWithBitmap; if it is null, setupPreview
            // returns and nothing is shown or matted.
            setupPreview(MattingManager.getInstance().getResultBitmap(), MattingManager.getInstance().isOriginal(), mCropMode, action);
        }
    }

    /**
     * Picks the bitmap that matches mDisplayState and wraps it; returns null when that bitmap has
     * not been produced yet, for example the matting state before a result arrives.
     */
    private MattingResult buildMattingResult() {
        Bitmap result = null;
        boolean isCrop = false;
        switch (mDisplayState) {
            case DISPLAY_STATE_SOURCE_IMAGE: {
                result = mSourceBitmap;
                break;
            }
            case DISPLAY_STATE_MATTING_IMAGE: {
                result = mMattedBitmap;
                isCrop = true;
                break;
            }
            case DISPLAY_STATE_EDITED_IMAGE: {
                result = mEditedBitmap;
                // updatePreview does not change the toggle texts for the edited state, so the
                // original-image text is still visible only if the matting view was shown before
                // editing; only then is the edited image trimmed.
                if (mOriginImageTxt.getVisibility() == View.VISIBLE)
                    isCrop = true;
                break;
            }
            default: break;
        }

        if (result == null) {
            return null;
        }
        MattingResult mattingResult = new MattingResult();
        mattingResult.resultBitmap = result;

        // The contour region is computed only in trim mode and only for matted output; if the
        // native call fails, cropArea stays unset and callers use the whole bitmap.
        if (CROP_MODE_TRIM == mCropMode && isCrop) {
            int[] roi = new int[]{0, 0, 0, 0};
            boolean ok = NativeImageUtils.getWholeCoutoursROI(result, roi);
            if (ok) {
                // The native call fills roi as x, y, width, height; for example {10, 20, 100, 50}
                // becomes Rect(10, 20, 110, 70).
                mattingResult.cropArea = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
            }
        }
        return mattingResult;
    }

    /**
     * A cropMode of CROP_MODE_TRIM turns on contour trimming.
     */
    private void setupPreview(Bitmap bitmap, boolean isOriginal,int cropMode, int action) {
        // A null bitmap leaves every field and view untouched, and matting never starts.
        if (bitmap == null) {
            return;
        }

        mSourceBitmap = bitmap;
        mSourceBitmapFromEditor = isOriginal;
        mCropMode = cropMode;
        mAction = action;

        // 根据图片长宽比设置content布局的长宽比
        float showDesHeight = DisplayUtils.getScreenRealWidth(this) - DisplayUtils.dpToPx(30.0f);
        // showDesHeight starts as the screen width less 30dp and becomes the layout width;
        // showDesWidth starts as the screen height less the status bar, navigation bar and 200dp,
        // and becomes the layout height.
        float showDesWidth = DisplayUtils.getScreenRealHeight(this) -
                DisplayUtils.getStatusBarHeight(this) -
                DisplayUtils.getNavBarHeight(this) -
                DisplayUtils.dpToPx(200.0f);
        // Fits the image inside that box while keeping its aspect ratio. With a 990 by 2000 box, a
        // 500 by 1500 image (0.33 < 0.495) gets width 0.33 × 2000 = 666, while a 1000 by 2000
        // image (0.5) gets height 2 × 990 = 1980.
        if (((float) mSourceBitmap.getWidth() / mSourceBitmap.getHeight()) < (showDesHeight / showDesWidth)) {
            showDesHeight = ((float) mSourceBitmap.getWidth() / mSourceBitmap.getHeight()) * showDesWidth;
        }
        else {
            showDesWidth = ((float) mSourceBitmap.getHeight() / mSourceBitmap.getWidth()) * showDesHeight;
        }
        // The cast assumes the content layout sits inside a LinearLayout; any other parent would
        // throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.width = (int) showDesHeight;
        layoutParams.height = (int) showDesWidth;
        mContentLayout.setLayoutParams(layoutParams);

        // The original is shown first so the scan animation plays over it while matting runs.
        updatePreview(DISPLAY_STATE_SOURCE_IMAGE);

        startMatting();
    }

    /**
     * @param cropMode 是否裁切
     * @param usage 使用场景
     */
    public static void startWithBitmap(Context context, Bitmap bitmap, boolean isOriginal, int cropMode, int usage) {
        // A null bitmap returns silently without launching the screen.
        if (bitmap == null) {
            return;
        }

        // Also clears any earlier matting result, so a screen that reads MattingManager afterwards
        // cannot pick up output from a previous session.
        MattingManager.getInstance().setImage(bitmap, isOriginal);
        MattingManager.getInstance().setCropMode(cropMode);
        MattingManager.getInstance().setMattingResult(null);
        MattingManager.getInstance().setState(usage);
        Intent intent = new Intent(context, PhotoMattingActivity.class);
        intent.putExtra(EXTRA_USAGE, usage);
        context.startActivity(intent);
    }

    /**
     * Both URL and MD5 must be non-empty, because onCreate and startMatting pick the URL path only
     * when both are set. No bitmap is stored here; onCreate downloads the image itself.
     */
    public static void startWithUrl(Context context, String imageUrl, String imageMd5,int cropMode, int usage) {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageMd5)) {
            return;
        }

        MattingManager.getInstance().setCropMode(cropMode);
        MattingManager.getInstance().setMattingResult(null);
        MattingManager.getInstance().setState(usage);
        Intent intent = new Intent(context, PhotoMattingActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_MD5, imageMd5);
        intent.putExtra(EXTRA_USAGE, usage);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        // Each click is sent to one handler by view id; ids not listed are ignored.
        final int id = v.getId();
        if (R.id.imgv_back == id) {
            onBack();
        } else if (R.id.txt_edit == id) {
            openEditor();
        } else if (R.id.txt_origin_image == id) {
            showOriginal();
        } else if (R.id.txt_matting == id) {
            showMattingResult();
        } else if (R.id.imgv_confirm == id) {
            onConfirmClick();
        }
    }

    // 开始执行抠图算法
    private void startMatting()
    {
        // The scan animation runs until the callback stops it, on success and on failure alike.
        mScanAnimView.setVisibility(View.VISIBLE);
        mScanAnimView.playAnimation();

        BiCallback<Integer, Bitmap> matteCallback = new BiCallback<Integer, Bitmap>() {
            @Override
            public void onResult(Integer errCode, Bitmap bitmap) {
                mScanAnimView.cancelAnimation();
                mScanAnimView.setVisibility(View.GONE);
                // Any non-zero code is a failure. -2 shows its own message and every other code is
                // shown in the toast text; the background flow then closes, while other flows keep
                // the original and still show the bottom bar.
                if (errCode != 0) {
                    if (-2 == errCode) {
                        ToastUtils.showToastById(R.string.image_size_not_match_request);
                    } else {
                        ToastUtils.showToastWithAppContext(getString(R.string.matting_failed) + ", code: " + errCode);
                    }
                    if (ACTION_GOTO_BACKGROUND_FLOW == mAction) {
                        finish();
                    } else {
                        // 显示解锁及编辑栏
                        mBottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The destroyed check is done only on success, so a result that arrives after
                    // the screen is gone does not update the preview or continue the flow.
                    if(isDestroyed()) {
                        return;
                    }
                    // 缓存抠图结果
                    mMattedBitmap = bitmap;
                    // 更新预览，显示抠图结果
                    updatePreview(DISPLAY_STATE_MATTING_IMAGE);
                    // 显示解锁及编辑栏
                    if (ACTION_GOTO_BACKGROUND_FLOW == mAction) {
                        // In the background flow, confirming right away hands the new matting
                        // result on without waiting for the user.
                        handleConfirm();
                    } else {
                        mBottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mImageMd5)) {
            // URL path: after a one second delay the result is fetched from MattingManager by MD5
            // rather than computed from the downloaded bitmap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestMatting(matteCallback);
                }
            }, 1000L);
        }
        else {
            // Bitmap path: matting runs on mSourceBitmap; the same callback handles both paths.
            MattingManager.getInstance().matte(mSourceBitmap, matteCallback);
        }
    }

    private void onBack()
    {
        // Event 68 is sent before finishing; handleConfirm and saveToAlbum send the same event
        // when they close the screen.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 68);
        finish();
    }

    private void openEditor() {
        if (mSourceBitmap == null) {
            return;
        }

        // The values left null here tell the editor that no earlier edit state exists.
        Bitmap sourceBitmap = null;
        CanvasTransform transform = null;
        CanvasEffectStyle effectStyle = null;
        int[] roi = null;
        CanvasBackground background = null;
        switch (mDisplayState) {
            case DISPLAY_STATE_SOURCE_IMAGE: {
                // For the original and matted states the editor gets ImageUtil.tintBitmap with
                // Color.BLACK of the shown bitmap. If the matted bitmap is still null, the editor
                // is launched with a null second bitmap.
                sourceBitmap = ImageUtil.tintBitmap(mSourceBitmap, Color.BLACK);
                break;
            }
            case DISPLAY_STATE_MATTING_IMAGE: {
                if (mMattedBitmap != null) {
                    sourceBitmap = ImageUtil.tintBitmap(mMattedBitmap, Color.BLACK);
                }
                break;
            }
            case DISPLAY_STATE_EDITED_IMAGE: {
                // The edited state reopens the editor with the bitmap, transform, style, ROI and
                // background kept in BitmapCache, so earlier edits can be continued.
                sourceBitmap = BitmapCache.getInstance().getBitmap();
                transform = BitmapCache.getInstance().getTransform();
                effectStyle = BitmapCache.getInstance().getStyle();
                roi = BitmapCache.getInstance().getRoi();
                background = BitmapCache.getInstance().getBackground();
                break;
            }
            default: break;
        }
        // The last argument is true whenever the crop mode is not trim.
        PhotoEditActivity.launchEditor(this, REQUEST_CODE_EDITOR,
                mSourceBitmap, mSourceBitmapFromEditor, sourceBitmap, transform, effectStyle, roi, background, mCropMode != CROP_MODE_TRIM);
    }

    private void showMattingResult() {
        // A missing result, for example after a failed matting, runs matting again instead of
        // switching the view.
        if(mMattedBitmap != null) {
            updatePreview(DISPLAY_STATE_MATTING_IMAGE);
        } else {
            startMatting();
        }
    }

    private void showOriginal()
    {
        if (mSourceBitmap != null) {
            updatePreview(DISPLAY_STATE_SOURCE_IMAGE);
        }
    }

    private void handleConfirm() {
        // The result is built from the currently shown image, so the user's choice of view decides
        // what is saved or returned.
        final MattingResult mattingResult = buildMattingResult();
        if (mattingResult == null || mattingResult.resultBitmap == null) {
            return;
        }

        if (ACTION_SAVE_TO_ALBUM == mAction) {
            // Login and VIP checks come before the permission check; each one leaves and waits,
            // and event 0 in onEventResult calls handleConfirm again.
            if(!UserCache.getInstance().isUserLogin()) {
                NavigationUtils.openLogin(PhotoMattingActivity.this);
                return;
            }
            if (!UserCache.getInstance().isVip()) {
                NavigationUtils.openVipDefault(this, "vippage_save_pop_hd");
                return;
            }
            // When PermissionUtil.hasPermission() returns true, permission is requested and saving
            // continues from onRequestPermissionsResult instead of here.
            if(PermissionUtil.hasPermission()) {
                PermissionUtil.requestPermission(this, REQUEST_CODE_STORAGE_PERMISSION);
                return;
            }

            saveToAlbum();
        } else if (ACTION_RETURN_TO_EXTERNAL_DATA == mAction) {
            // save
            MattingManager.getInstance().setMattingResult(mattingResult);
            // Stores the result for other screens to read, then sends events 70, 66 and 68 in that
            // order before closing.
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 70);
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 68);
            finish();
        }else if (ACTION_GOTO_BACKGROUND_FLOW == mAction) {
            // go to the background template flow
            AIBackgroundTemplateListActivity.launch(this, mSourceBitmap, mSourceBitmapFromEditor, mattingResult);
            finish();
        }
    }

    private void saveToAlbum() {
        // The result is built again here, since this can also run later from the permission
        // callback.
        MattingResult mattingResult = buildMattingResult();
        if(mattingResult == null || mattingResult.resultBitmap == null) {
            return;
        }

        // Crops to the contour area only when one was found and is not empty; otherwise the whole
        // bitmap is saved.
        final Bitmap bitmap = mattingResult.cropArea != null && !mattingResult.cropArea.isEmpty() ?
                ImageUtil.cropRect(mattingResult.resultBitmap, mattingResult.cropArea) :
                mattingResult.resultBitmap;
        // The confirm button stays disabled until the save callback runs, so a second tap cannot
        // start another save.
        mConfirmImage.setEnabled(false);
        LoadingDialogUtils.showLoading(PhotoMattingActivity.this, getString(R.string.saving), 1);
        ImageUtil.saveWatermarkedAsync(this, bitmap, true, 100, ImageUtil.WatermarkMode.NONE_MARKER,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        LoadingDialogUtils.dismiss();
                        mConfirmImage.setEnabled(true);
                        // On success events 66 and 68 are sent and the screen closes; on failure
                        // the screen stays open and the button is enabled again.
                        if (result) {
                            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 68);
                            ToastUtils.showToastById(R.string.image_save_album_succeed);
                            finish();
                        } else {
                            ToastUtils.showToastById(R.string.save_failed);
                        }
                    }
                });
    }

    /**
     * 更新预览图片
     */
    private void updatePreview(int displayState) {
        // The state is stored even when its bitmap is null, so buildMattingResult may then find
        // nothing and return null.
        mDisplayState = displayState;
        if (DISPLAY_STATE_SOURCE_IMAGE == displayState) {
            if (mSourceBitmap != null) {
                Glide.with(this)
                        .load(mSourceBitmap)
                        .transform(new MarkerTransformation())
                        .into(mPreviewImage);
            }
            // The original and matting texts are toggled so that only the view not on screen can
            // be selected; the edited state leaves both as they were.
            mOriginImageTxt.setVisibility(View.GONE);
            mMattingTxt.setVisibility(View.VISIBLE);
        } else if (DISPLAY_STATE_MATTING_IMAGE == displayState) {
            if (mMattedBitmap != null) {
                Glide.with(this)
                        .load(mMattedBitmap)
                        .transform(new MarkerTransformation())
                        .into(mPreviewImage);
            }
            mOriginImageTxt.setVisibility(View.VISIBLE);
            mMattingTxt.setVisibility(View.GONE);

        } else if (DISPLAY_STATE_EDITED_IMAGE == displayState) {
            if (mEditedBitmap != null) {
                Glide.with(this)
                        .load(mEditedBitmap)
                        .transform(new MarkerTransformation())
                        .into(mPreviewImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_EDITOR == requestCode && RESULT_OK == resultCode) {
            // The edited bitmap is taken from BitmapCache, not from the result intent; a null
            // bitmap keeps the current view.
            mEditedBitmap = BitmapCache.getInstance().getEditedBitmap();
            if (mEditedBitmap != null) {
                updatePreview(DISPLAY_STATE_EDITED_IMAGE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared edit state so a later session does not reopen the editor with this
        // session's edits.
        BitmapCache.getInstance().setEditState(null, null, null,null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code with a granted permission resumes the save; a denial does
        // nothing.
        boolean granted = PermissionUtil.checkGranted(permissions, grantResults);
        if(REQUEST_CODE_STORAGE_PERMISSION == requestCode && granted) {
            saveToAlbum();
        }
    }

    @Override
    public void onEventResult(int resultCode, Intent intent) {
        super.onEventResult(resultCode, intent);
        // Event codes arriving through BaseFragmentActivity: 0 refreshes the VIP badge and retries
        // confirm, 20 opens the invite dialog, 69 closes the screen, and any other code is
        // ignored.
        switch (resultCode) {
            case 0: {
                if(ACTION_SAVE_TO_ALBUM == mAction) {
                    mVipImage.setVisibility(!UserCache.getInstance().isVip() ? View.VISIBLE : View.GONE);
                } else {
                    mVipImage.setVisibility(View.GONE);
                }
                handleConfirm();
                break;
            }
            case 20: {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
            }
            case 69: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through onBack, so event 68 is sent on this path as well.
        onBack();
    }

    private void onConfirmClick() {
        handleConfirm();
    }

    /**
     * 发起抠图请求
     */
    private void requestMatting(final BiCallback<Integer, Bitmap> callback) {
        // Looks up a result by the image MD5 and hands it to the same callback that startMatting
        // built.
        MattingManager.getInstance().loadResult(mImageMd5, callback);
    }
}
