/*
 * Lets the user mark parts of a photo, have them removed by a remote inpainting call through
 * BitmapCache, and save the result to the album. The image comes either as a bitmap stored in
 * BitmapCache by start() or as a URL plus md5 passed to startWithUrl(), and is capped at 2048
 * pixels per side before PhotoInpaintView gets it. Mode tabs switch the view between free
 * scribbling, erasing and three kinds of AI segments (person, text, item), whose lists are fetched
 * once and then kept on the view. The view reports undo and redo changes back through its
 * listener, and these drive the toolbar state and the found-object count. runInpaint blocks all
 * input until the edited bitmap returns, and saving requires login and VIP status.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.ui.PhotoInpaintView;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.PathConfig;
import app.ResultCallback;
import app.BiCallback;

import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller that wires every toolbar and bottom-bar control to one PhotoInpaintView. It
 * also listens to the view for undo, redo and compare changes, to the seek bar for brush
 * thickness, and to touches on the compare button.
 */
public class PhotoInpaintActivity extends BaseFragmentActivity implements View.OnClickListener, PhotoInpaintView.OnPhotoInpaintListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private TextView undoText;
    private TextView redoText;
    private LinearLayout saveLayout;
    private TextView saveText;
    private ImageView vipImage;
    private FrameLayout topbarMask;
    private PhotoInpaintView inpaintView;
    private LottieAnimationView scanAnimation;
    private ImageView compareImage;

    private LinearLayout bottomBar;
    private FrameLayout bottomMask;

    private TextView scribbleMarkText;
    private TextView personMarkText;
    private TextView textMarkText;
    private TextView itemMarkText;

    private LinearLayout inpaintLayout;
    private ImageView inpaintImage;
    private TextView inpaintText;

    private LinearLayout brushEraserLayout;
    private FrameLayout brushFrame;
    private ImageView brushImage;
    private FrameLayout eraserFrame;
    private ImageView eraserImage;

    private SeekBar thicknessSeekBar;
    private TextView thicknessValueText;

    private LinearLayout objectFoundLayout;
    private TextView foundObjectsText;
    private TextView selectAllText;

    /**
     * Opens the editor for an in-memory bitmap. The bitmap is not put in the Intent; it goes into
     * the BitmapCache singleton together with enableOverlay, and onCreate reads both back from
     * there, so this call must come before the activity is created. A null bitmap starts nothing.
     */
    public static void start(Context context, Bitmap bitmap, boolean enableOverlay) {
        if (bitmap == null) {
            return;
        }
        // 将 Bitmap 设置到缓存器中
        BitmapCache.getInstance().setOverlay(bitmap, enableOverlay);

        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the editor for a remote image. Both values travel as Intent extras, and nothing starts
     * if either is empty, because onCreate takes the URL path only when both are present and the
     * md5 is the key later passed to segmentImage.
     */
    public static void startWithUrl(Context context, String imgUrl, String md5) {
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(md5)) {
            return;
        }
        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imgUrl);
        intent.putExtra("EXTRA_MD5", md5);
        context.startActivity(intent);
    }

    /**
     * Filled from the Intent extras. When both are non-empty the activity runs in URL mode, which
     * changes both how the image is loaded and how segmentation is requested.
     */
    private String imageUrl;
    private String imageMd5;
    /**
     * URL returned by the first upload of the working bitmap in session mode. It is kept so that
     * later person, item or text polls reuse it instead of uploading again.
     */
    private String uploadedUrl;
    /**
     * Forwarded as the overlay flag to both the inpaint request and the album save. It is false in
     * URL mode, and in session mode it mirrors the flag given to start().
     */
    private boolean fromSession = false;
    /**
     * Raw seek bar progress, not pixels; toThickness converts it before it reaches the view.
     */
    private int thickness = 0;

    /**
     * Binds the views, puts the controls in their initial disabled state and prepares a scratch
     * folder for the view. It then loads the image from whichever source the launch used. The
     * session image load and the first mode selection are both posted, so they run after onCreate
     * returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_inpaint);

        undoText = (TextView) findViewById(R.id.txt_undo);
        redoText = (TextView) findViewById(R.id.txt_redo);
        saveLayout = (LinearLayout) findViewById(R.id.llayout_save);
        saveText = (TextView) findViewById(R.id.txt_save);
        vipImage = (ImageView) findViewById(R.id.imgv_vip);
        topbarMask = (FrameLayout) findViewById(R.id.flayout_topbar_mask);
        inpaintView = (PhotoInpaintView) findViewById(R.id.customv_inpaint_view);
        scanAnimation = (LottieAnimationView) findViewById(R.id.lottiev_anim_scan);
        compareImage = (ImageView) findViewById(R.id.imgv_compare);

        bottomBar = (LinearLayout) findViewById(R.id.llayout_bottombar);
        bottomMask = (FrameLayout) findViewById(R.id.flayout_bottombar_mask);

        scribbleMarkText = (TextView) findViewById(R.id.txt_scribble_mark);
        personMarkText = (TextView) findViewById(R.id.txt_person_mark);
        textMarkText = (TextView) findViewById(R.id.txt_text_mark);
        itemMarkText = (TextView) findViewById(R.id.txt_item_mark);

        inpaintLayout = (LinearLayout) findViewById(R.id.llayout_inpaint);
        inpaintImage = (ImageView) findViewById(R.id.imgv_inpaint);
        inpaintText = (TextView) findViewById(R.id.txt_inpaint);

        brushEraserLayout = (LinearLayout) findViewById(R.id.llayout_brush_and_eraser);
        brushFrame = (FrameLayout) findViewById(R.id.flayout_brush);
        brushImage = (ImageView) findViewById(R.id.imgv_brush);
        eraserFrame = (FrameLayout) findViewById(R.id.flayout_eraser);
        eraserImage = (ImageView) findViewById(R.id.imgv_eraser);

        thicknessSeekBar = (SeekBar) findViewById(R.id.sb_thickness);
        thicknessValueText = (TextView) findViewById(R.id.txt_thickness_value);

        objectFoundLayout = (LinearLayout) findViewById(R.id.llayout_object_found_and_select);
        foundObjectsText = (TextView) findViewById(R.id.txt_found_objects_prompt);
        selectAllText = (TextView) findViewById(R.id.txt_select_all_objects);

        findViewById(R.id.imgv_back).setOnClickListener(this);

        undoText.setOnClickListener(this);
        redoText.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        scribbleMarkText.setOnClickListener(this);
        personMarkText.setOnClickListener(this);
        textMarkText.setOnClickListener(this);
        itemMarkText.setOnClickListener(this);

        inpaintLayout.setOnClickListener(this);

        brushFrame.setOnClickListener(this);
        eraserFrame.setOnClickListener(this);

        thicknessSeekBar.setOnSeekBarChangeListener(this);

        selectAllText.setOnClickListener(this);

        compareImage.setOnTouchListener(this);

        // Nothing can be undone, redone, saved or inpainted until the view reports scribbles, or a
        // finished result arrives.
        undoText.setEnabled(false);
        redoText.setEnabled(false);
        setSaveEnabled(false);
        setInpaintEnabled(false);

        // Vip标志
        vipImage.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);

        // 临时文件路径
        String tmpPath = PathConfig.rootDir + "image_inpaint/";
        // Scratch folder handed to the view. onDestroy deletes it, so each launch has to create it
        // again here.
        File destFile = new File(tmpPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        inpaintView.setRootPath(tmpPath);

        inpaintView.setOnPhotoInpaintListener(this);

        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            imageMd5 = getIntent().getStringExtra("EXTRA_MD5");
        }
        // URL mode. Glide skips both the memory and the disk cache, so the image is fetched fresh
        // on every launch. The result becomes both the origin bitmap and the working bitmap, so
        // the two start out as the same image.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            Glide.with(this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        Bitmap retBitmap = resource;
                        // Only the longer overflow decides the scale, so the aspect ratio is kept.
                        // Example: 4096x3072 gives min(0.5, 0.667) = 0.5, which yields 2048x1536.
                        // Images already within 2048 on both sides pass through unchanged.
                        if (resource.getWidth() > 2048 || resource.getHeight() > 2048) {
                            float scale = Math.min(2048.0F / resource.getWidth(), 2048.0F / resource.getHeight());
                            retBitmap = ImageUtil.resizeBitmap(resource, scale, scale);
                        }
                        inpaintView.setOriginBitmap(retBitmap);
                        inpaintView.setBitmap(retBitmap);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ToastUtils.showToastById(R.string.image_download_failed);
                    finish();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            fromSession = false;
        } else {
            // Session mode. The load is posted to the view's queue rather than run now, and the
            // overlay flag is read from BitmapCache, where start() stored it.
            inpaintView.post(this::loadSessionBitmap);
            fromSession = BitmapCache.getInstance().getOverlayEnabled();
        }

        // Default brush size. The seek bar listener is already registered, so setProgress moving
        // away from its initial 0 fires onProgressChanged. That callback pushes the converted
        // thickness to the view and updates the value label.
        thickness = 35;
        if (thicknessSeekBar != null) {
            thicknessSeekBar.setProgress(35);
        }

        // The default mode is applied through a post, so it runs after onCreate has finished.
        bottomBar.post(this::enterInitialMode);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * Removes the scratch folder the view wrote to, with everything in it, so its temporary files
     * do not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inpaintView != null) {
            FileUtils.deleteRecursively(inpaintView.getRootPath());
        }
    }

    /**
     * Runs both for user drags and for the setProgress call in onCreate. It stores the raw
     * progress, shows it as text and hands the converted thickness to the view.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        thickness = progress;
        if (thicknessValueText != null) {
            thicknessValueText.setText(String.valueOf(progress));
        }
        if (inpaintView != null) {
            inpaintView.setScribbleThickness(toThickness(thickness));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Retries the save only when request code 10170, the one onSaveClick uses, comes back with
     * every permission granted. Any other outcome ends the save flow without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isValid = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        if (10170 == requestCode && isValid) {
            saveImage();
        }
    }

    /**
     * While the compare button is held, the view shows state 1 (the original); on release it shows
     * state 0 (the latest). Returning true consumes ACTION_DOWN, which is what lets this listener
     * receive the matching ACTION_UP. Touches on any other view return false and fall through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.imgv_compare) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // 显示原图
                    if (inpaintView != null) {
                        inpaintView.setShowState(1);
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // 显示最新图片
                    if (inpaintView != null) {
                        inpaintView.setShowState(0);
                    }
                }
                break;
            }

            return true;
        }

        return false;
    }

    /**
     * Result of the VIP page opened by onSaveClick. Code 0 refreshes the VIP badge and re-enters
     * onSaveClick, which checks login and VIP again before saving. Code 20 shows the invite
     * dialog, and other codes are ignored.
     */
    @Override
    public void onEventResult(int code, Intent data) {
        super.onEventResult(code, data);
        switch (code) {
            case 0: {
                vipImage.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);

                onSaveClick();
            }
            break;

            case 20: {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
            }
            break;
        }
    }

    /**
     * Passes the raw progress, together with the bounds 0.04 and 0.2, to
     * FormatUtils.interpolatePx. The pixel value it returns becomes the brush width.
     */
    private int toThickness(int percentage) {
        return FormatUtils.interpolatePx(0.04F, 0.2F, percentage);
    }

    /**
     * A redo can restore or drop removed segments, so the found-object count is refreshed here
     * too.
     */
    @Override
    public void onRedoEnabledChanged(boolean enable) {
        redoText.setEnabled(enable);
        redoText.setSelected(enable);

        updateObjectCount();
    }

    /**
     * The inpaint button's look follows whether the view holds a scribble bitmap, not the undo
     * flag itself. The count is refreshed because an undo can bring back a removed segment.
     */
    @Override
    public void onUndoEnabledChanged(boolean enable) {
        undoText.setEnabled(enable);
        undoText.setSelected(enable);

        setInpaintEnabled(inpaintView.hasScribbleBitmap());

        updateObjectCount();
    }

    /**
     * The platform calls an OnTouchListener only while its view is enabled, so disabling this
     * button also stops the compare toggling.
     */
    @Override
    public void onMultipleImagesChanged(boolean allowed) {
        if (compareImage != null) {
            compareImage.setEnabled(allowed);
        }
    }

    /**
     * One dispatcher for all click listeners registered in onCreate, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_save == id) {
            onSaveClick();
        } else if (R.id.txt_undo == id) {
            undo();
        } else if (R.id.txt_redo == id) {
            redo();
        } else if (R.id.txt_scribble_mark == id) {
            selectScribbleMode();
        } else if (R.id.txt_person_mark == id) {
            selectPersonMode();
        } else if (R.id.txt_text_mark == id) {
            selectTextMode();
        } else if (R.id.txt_item_mark == id) {
            selectItemMode();
        } else if (R.id.llayout_inpaint == id) {
            runInpaint();
        } else if (R.id.flayout_brush == id) {
            selectBrush();
        } else if (R.id.flayout_eraser == id) {
            selectEraser();
        } else if (R.id.txt_select_all_objects == id) {
            selectAllObjects();
        }
    }

    /**
     * Checks run in this order. A logged-out user goes to login and stops there. A VIP user goes
     * through the permission step and then saveImage. Anyone else goes to the VIP page, whose
     * outcome returns through onVipResult.
     */
    private void onSaveClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.toLogin(this);
            return;
        }

        if (UserCache.getInstance().isVip()) {
            // When this helper check returns true, a request with code 10170 is made, and the save
            // resumes from onRequestPermissionsResult instead of here.
            if (PermissionUtil.hasWriteStoragePermission()) {
                PermissionUtil.requestWriteStoragePermission(this, 10170);
                return;
            }

            saveImage();
        } else {
            NavigationUtils.toVipPage(this, "vippage_save_pop_hd");
        }
    }

    /**
     * Fetches person and item segments with one request and reports them to callback as (persons,
     * items). Entries whose cls_name equals "person" go to the first list and all others to the
     * second; for example, person, dog, person, cup gives 2 persons and 2 items. A null response
     * or a failed upload reports (null, null), which callers treat as failure.
     */
    private void runInstanceSegmentation(BiCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>> callback) {
        ResultCallback<AISegmentResult.AISegmentData> segmentCallback = new ResultCallback<AISegmentResult.AISegmentData>() {
            @Override
            public void onComplete(AISegmentResult.AISegmentData data) {
                if (data != null) {
                    List<AIInstanceSegmentContent> personSegmentList = new ArrayList<>();
                    List<AIInstanceSegmentContent> itemSegmentList = new ArrayList<>();
                    for (AIInstanceSegmentContent content : data.instance_seg) {
                        if (TextUtils.equals(content.cls_name, "person")) {
                            personSegmentList.add(content);
                        } else {
                            itemSegmentList.add(content);
                        }
                    }

                    if (callback != null) {
                        callback.onResult(personSegmentList, itemSegmentList);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null, null);
                    }
                }
            }
        };
        // URL mode queries type 1 by md5 after a 1000 ms delay and never uploads anything.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            new Handler().postDelayed(() -> requestInstanceSegments(segmentCallback), 1000);
            return;
        }
        // Session mode. The first call uploads the current working bitmap and remembers the
        // returned URL; later calls poll type 1 directly with the cached URL.
        if (TextUtils.isEmpty(uploadedUrl)) {
            BitmapCache.getInstance().uploadBitmap(inpaintView.getBitmap(), new ResultCallback<String>() {
                @Override
                public void onComplete(String uploadedUrl) {
                    if (!TextUtils.isEmpty(uploadedUrl)) {
                        PhotoInpaintActivity.this.uploadedUrl = uploadedUrl;
                        // 轮询获取数据
                        BitmapCache.getInstance().pollSegmentResult(uploadedUrl, 1, segmentCallback);
                    } else {
                        if (callback != null) {
                            callback.onResult(null, null);
                        }
                    }
                }
            });
        } else {
            BitmapCache.getInstance().pollSegmentResult(uploadedUrl, 1, segmentCallback);
        }
    }

    /**
     * Uses the same three-way routing as runInstanceSegmentation but with type 2. It passes
     * data.text_seg through as it is, and a null response or a failed upload passes null.
     */
    private void runTextSegmentation(ResultCallback<List<AITextSegmentContent>> callback) {
        ResultCallback<AISegmentResult.AISegmentData> segmentCallback = new ResultCallback<AISegmentResult.AISegmentData>() {
            @Override
            public void onComplete(AISegmentResult.AISegmentData data) {
                List<AITextSegmentContent> segmentList = null;
                if (data != null) {
                    segmentList = data.text_seg;
                }
                if (callback != null) {
                    callback.onComplete(segmentList);
                }
            }
        };
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            new Handler().postDelayed(() -> requestTextSegments(segmentCallback), 1000);
            return;
        }
        if (TextUtils.isEmpty(uploadedUrl)) {
            BitmapCache.getInstance().uploadBitmap(inpaintView.getBitmap(), new ResultCallback<String>() {
                @Override
                public void onComplete(String uploadedUrl) {
                    if (!TextUtils.isEmpty(uploadedUrl)) {
                        PhotoInpaintActivity.this.uploadedUrl = uploadedUrl;
                        BitmapCache.getInstance().pollSegmentResult(uploadedUrl, 2, segmentCallback);
                    } else {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    }
                }
            });
        } else {
            BitmapCache.getInstance().pollSegmentResult(uploadedUrl, 2, segmentCallback);
        }
    }

    /**
     * 选择画笔功能
     */
    private void selectScribbleMode() {
        scribbleMarkText.setSelected(true);
        personMarkText.setSelected(false);
        textMarkText.setSelected(false);
        itemMarkText.setSelected(false);

        // Free-hand marking shows the brush and eraser tools instead of the found-objects row. All
        // four tab flags are set on every switch, so exactly one tab is highlighted.
        brushEraserLayout.setVisibility(View.VISIBLE);
        objectFoundLayout.setVisibility(View.GONE);

        // 初始化选中画笔
        selectBrush();

        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(1);
        }
    }

    /**
     * 选择人像模式
     */
    private void selectPersonMode() {
        // Same tab bookkeeping as scribble mode, but this mode shows the found-objects row.
        scribbleMarkText.setSelected(false);
        personMarkText.setSelected(true);
        textMarkText.setSelected(false);
        itemMarkText.setSelected(false);

        brushEraserLayout.setVisibility(View.GONE);
        objectFoundLayout.setVisibility(View.VISIBLE);

        // Segments are fetched only on first entry: null on the view means not yet fetched, while
        // an empty list from a finished request is kept and not fetched again. A single request
        // fills both the person and the item lists, so entering item mode later needs no network
        // call. A loading dialog covers the wait.
        if (inpaintView.getPersonSegmentList() == null) {
            LoadingDialogUtils.showLoading(PhotoInpaintActivity.this, "", 1, true, false, -1, null);
            runInstanceSegmentation(new BiCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>() {
                @Override
                public void onResult(List<AIInstanceSegmentContent> personSegmentList, List<AIInstanceSegmentContent> itemSegmentList) {
                    LoadingDialogUtils.dismiss();

                    // 请求实例分割失败
                    if (personSegmentList == null || itemSegmentList == null) {
                        // On failure the lists stay null, so the next tap on this tab tries the
                        // request again.
                        ToastUtils.showText("(doAISegment) " + getString(R.string.request_failed));
                        return;
                    }
                    // 人像检测
                    if (inpaintView != null) {
                        // Both lists are stored even though only persons are shown, so item mode
                        // can use the items later. Mode 3 is the value updateObjectCount maps to
                        // the person list.
                        inpaintView.setPersonSegmentList(personSegmentList);
                        inpaintView.setItemSegmentList(itemSegmentList);

                        inpaintView.setScribbleEnable(true);
                        inpaintView.setScribbleMode(3);
                    }

                    updateObjectCount();
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(3);
            }

            updateObjectCount();
        }
    }

    /**
     * 选择文本模式
     */
    private void selectTextMode() {
        scribbleMarkText.setSelected(false);
        personMarkText.setSelected(false);
        textMarkText.setSelected(true);
        itemMarkText.setSelected(false);

        brushEraserLayout.setVisibility(View.GONE);
        objectFoundLayout.setVisibility(View.VISIBLE);

        // Text segments come from a separate type 2 request and are kept on the view in the same
        // way. Mode 5 is the value updateObjectCount maps to the text list.
        if (inpaintView.getTextSegmentList() == null) {
            LoadingDialogUtils.showLoading(PhotoInpaintActivity.this, "", 1, true, false, -1, null);

            runTextSegmentation(new ResultCallback<List<AITextSegmentContent>>() {
                @Override
                public void onComplete(List<AITextSegmentContent> textSegmentList) {
                    LoadingDialogUtils.dismiss();

                    // 请求文本分割失败
                    if (textSegmentList == null) {
                        ToastUtils.showText("(doAISegment) " + getString(R.string.request_failed));
                        return;
                    }
                    // 文本检测
                    if (inpaintView != null) {
                        inpaintView.setTextSegmentList(textSegmentList);
                        inpaintView.setScribbleEnable(true);
                        inpaintView.setScribbleMode(5);
                    }

                    updateObjectCount();
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(5);
            }

            updateObjectCount();
        }
    }

    /**
     * 选择物品模式
     */
    private void selectItemMode() {
        scribbleMarkText.setSelected(false);
        personMarkText.setSelected(false);
        textMarkText.setSelected(false);
        itemMarkText.setSelected(true);

        brushEraserLayout.setVisibility(View.GONE);
        objectFoundLayout.setVisibility(View.VISIBLE);

        // Item mode shares the instance request with person mode, so this also fills the person
        // list. Mode 4 maps to the item list in updateObjectCount.
        if (inpaintView.getItemSegmentList() == null) {
            LoadingDialogUtils.showLoading(PhotoInpaintActivity.this, "", 1, true, false, -1, null);

            runInstanceSegmentation(new BiCallback<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>() {
                @Override
                public void onResult(List<AIInstanceSegmentContent> personSegmentList, List<AIInstanceSegmentContent> itemSegmentList) {
                    LoadingDialogUtils.dismiss();

                    // 请求实例分割失败
                    if (personSegmentList == null || itemSegmentList == null) {
                        ToastUtils.showText("(doAISegment) " + getString(R.string.request_failed));
                        return;
                    }
                    // 物品检测
                    if (inpaintView != null) {
                        inpaintView.setPersonSegmentList(personSegmentList);
                        inpaintView.setItemSegmentList(itemSegmentList);

                        inpaintView.setScribbleEnable(true);
                        inpaintView.setScribbleMode(4);
                    }

                    updateObjectCount();
                }
            });
        } else {
            if (inpaintView != null) {
                inpaintView.setScribbleEnable(true);
                inpaintView.setScribbleMode(4);
            }

            updateObjectCount();
        }
    }

    /**
     * 选择画笔
     */
    private void selectBrush() {
        // Both the frame and the icon are marked selected, so selector drawables on either show
        // the brush as active. View mode 1 is the same one the scribble tab uses.
        brushFrame.setSelected(true);
        brushImage.setSelected(true);
        eraserFrame.setSelected(false);
        eraserImage.setSelected(false);

        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(1);
        }
    }

    /**
     * 选择橡皮
     */
    private void selectEraser() {
        brushFrame.setSelected(false);
        brushImage.setSelected(false);
        eraserFrame.setSelected(true);
        eraserImage.setSelected(true);

        // The eraser uses view mode 100. updateObjectCount maps this mode to no segment list, so a
        // refresh here counts 0 and hides select-all.
        if (inpaintView != null) {
            inpaintView.setScribbleEnable(true);
            inpaintView.setScribbleMode(100);
        }
    }

    // 全选
    private void selectAllObjects() {
        // Selection is left entirely to the view; no request is made here.
        if (inpaintView != null) {
            inpaintView.selectAllSegments();
        }
    }

    /**
     * Needs the working bitmap, the scribble mask and the shown bitmap, and does nothing if any of
     * them is missing. This check also covers taps while the button only looks disabled, since
     * setInpaintEnabled changes its appearance but not whether it can be clicked.
     */
    private void runInpaint() {
        Bitmap originBitmap = inpaintView.getBitmap();
        Bitmap scribbleBitmap = inpaintView.getScribbleBitmap();
        Bitmap showBitmap = inpaintView.getShowBitmap();
        if (originBitmap == null || scribbleBitmap == null || showBitmap == null) {
            return;
        }

        // The image is centred first, then the scan animation is given the shown bitmap's pixel
        // width and height.
        inpaintView.centerImage();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scanAnimation.getLayoutParams();
        params.width = showBitmap.getWidth();
        params.height = showBitmap.getHeight();

        // 显示扫描动画并屏蔽操作
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        topbarMask.setVisibility(View.VISIBLE);
        bottomMask.setVisibility(View.VISIBLE);
        // The top and bottom masks plus setTouchable(false) block every other edit until the
        // callback. The callback undoes all of them together, whatever the outcome.
        inpaintView.setTouchable(false);

        setInpaintEnabled(false);

        // fromSession is sent as the overlay flag. On success the result replaces the working
        // bitmap and save becomes available. On failure only the inpaint button's look is
        // restored, so the user can retry with the same marks.
        requestInpaint(originBitmap, fromSession, scribbleBitmap, new ResultCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap destBitmap) {
                // 处理完成
                topbarMask.setVisibility(View.GONE);
                bottomMask.setVisibility(View.GONE);
                inpaintView.setTouchable(true);
                scanAnimation.cancelAnimation();
                scanAnimation.setVisibility(View.GONE);

                if (destBitmap != null) {
                    inpaintView.setBitmap(destBitmap);
                    setSaveEnabled(true);
                } else {
                    setInpaintEnabled(true);
                    ToastUtils.showToastById(R.string.inpaint_failed);
                }
            }
        });
    }

    /**
     * Entry point for the default mode, posted from onCreate.
     */
    private void enterInitialMode() {
        selectScribbleMode();
    }

    /**
     * Saves the current working bitmap at quality 100 with no watermark marker, passing the
     * fromSession flag. A loading message covers the asynchronous work.
     */
    private void saveImage() {
        Bitmap saveBitmap = inpaintView.getBitmap();
        if (saveBitmap == null) {
            return;
        }

        LoadingDialogUtils.showMessage(this, getString(R.string.saving), 1);
        ImageUtil.saveWatermarkedAsync(this, saveBitmap, fromSession, 100, ImageUtil.WatermarkMode.NONE_MARKER, new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                LoadingDialogUtils.dismiss();

                if (result) {
                    ToastUtils.showToastById(R.string.image_save_album_succeed);

                    // A successful save sends broadcast event 66 with an empty Intent and closes
                    // the editor. A failed save keeps the screen open so the user can try again.
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                    finish();
                } else {
                    ToastUtils.showToastById(R.string.save_failed);
                }
            }
        });
    }

    /**
     * Reads the bitmap start() stored and applies the same 2048-per-side cap as the URL path. It
     * then gives the result to the view as both the origin and the working image. If the cache
     * holds nothing, the view stays empty and runInpaint always returns early.
     */
    private void loadSessionBitmap() {
        Bitmap bitmap = BitmapCache.getInstance().getOverlayBitmap();
        if (bitmap != null) {
            if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                float scale = Math.min(2048.0F / bitmap.getWidth(), 2048.0F / bitmap.getHeight());
                bitmap = ImageUtil.resizeBitmap(bitmap, scale, scale);
            }
            inpaintView.setOriginBitmap(bitmap);
            inpaintView.setBitmap(bitmap);
        }
    }

    /**
     * A null input returns without calling callback. runInpaint checks these bitmaps before
     * masking the screen, so this early return is never reached from there.
     */
    private void requestInpaint(Bitmap origin, boolean overlay, Bitmap scribble, ResultCallback<Bitmap> callback) {
        if (origin == null || scribble == null) {
            return;
        }
        BitmapCache.getInstance().cutOutWithMask(origin, overlay, scribble, callback);
    }

    /**
     * Type 1 is the instance query that runInstanceSegmentation uses. It is keyed by md5 and
     * called only in URL mode.
     */
    private void requestInstanceSegments(ResultCallback<AISegmentResult.AISegmentData> callback) {
        BitmapCache.getInstance().segmentImage(1, imageMd5, callback);
    }

    /**
     * Type 2 is the text query that runTextSegmentation uses, also keyed by md5 and called only in
     * URL mode.
     */
    private void requestTextSegments(ResultCallback<AISegmentResult.AISegmentData> callback) {
        BitmapCache.getInstance().segmentImage(2, imageMd5, callback);
    }

    /**
     * Public entry point. The view reports the new undo state back through onUndoEnabledChanged,
     * which refreshes the toolbar.
     */
    public void undo() {
        if (inpaintView != null) {
            inpaintView.undo();
        }
    }

    /**
     * The view reports the new redo state back through onRedoEnabledChanged.
     */
    public void redo() {
        if (inpaintView != null) {
            inpaintView.redo();
        }
    }

    /**
     * Only the background, the icon and the text colour change; the click listener stays active,
     * so runInpaint has to guard itself.
     */
    private void setInpaintEnabled(boolean enabled) {
        if (enabled) {
            inpaintLayout.setBackgroundResource(R.drawable.bg_rounded_corner_9dp_6);
            inpaintImage.setImageResource(R.drawable.ic_lighting2);
            inpaintText.setTextColor(Color.parseColor("#1F1F1E"));
        } else {
            inpaintLayout.setBackgroundResource(R.drawable.bg_rounded_corner_9dp_4);
            inpaintImage.setImageResource(R.drawable.ic_lighting);
            inpaintText.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Both the container and its label are toggled so the text style matches. A disabled view gets
     * no click, so saving is impossible until an inpaint succeeds.
     */
    private void setSaveEnabled(boolean enabled) {
        saveLayout.setEnabled(enabled);
        saveText.setEnabled(enabled);
    }

    /**
     * Counts the segments in the current mode's list that have not been removed yet. Example: 5
     * detected, with 2 of their ids in the inpainted list, shows 3. Any mode other than 3, 4 or 5,
     * or a list not yet fetched, counts 0.
     */
    private void updateObjectCount() {
        if (inpaintView == null) {
            return;
        }

        int scribbleMode = inpaintView.getScribbleMode();
        List<PhotoInpaintView.Segment> segmentList = null;
        if (3 == scribbleMode) {
            segmentList = inpaintView.getPersonSegmentList();
        } else if (5 == scribbleMode) {
            segmentList = inpaintView.getTextSegmentList();
        } else if (4 == scribbleMode) {
            segmentList = inpaintView.getItemSegmentList();
        }

        // 所有已经移除的物体
        List<String> inpaintedSegmentList = inpaintView.getInpaintedSegmentList();

        int objectCount = 0;
        if (segmentList != null && !segmentList.isEmpty()) {
            objectCount = segmentList.size();
            for (PhotoInpaintView.Segment segment : segmentList) {
                // Matching is by segment id using contains, so each entry in the segment list
                // whose id appears among the removed ids is subtracted once.
                if (inpaintedSegmentList != null && inpaintedSegmentList.contains(segment.id)) {
                    objectCount--;
                }
            }
        }

        if (foundObjectsText != null) {
            foundObjectsText.setText(String.format(getString(R.string.found_objects_format), objectCount));
        }

        if (selectAllText != null) {
            // Select-all is offered only while at least one object remains.
            selectAllText.setVisibility(objectCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
