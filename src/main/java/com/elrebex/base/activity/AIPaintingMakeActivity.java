/*
 * Shows AI painting results, either by running a fresh generation from a prompt and an optional
 * reference bitmap or by showing one image that was already produced. The launch helpers pack the
 * settings into the intent and park the bitmap in the AiPaintingManager singleton. onCreate reads
 * both back and sizes the result list. Generation starts from onResume after login and quota
 * checks, at most once per activity because of hasStarted. Each slot is filled by
 * requestPaintingImage, which submits a task, downloads the image with Glide, stores it locally
 * and records it in the database, and finished batches and retries then call consumeQuota.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingMakeListAdapter;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.BaseApplication;
import app.PathConfig;
import app.ResultCallback;
import app.TriCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.AiPaintingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener for the toolbar and action views, and as the adapter's listener
 * for taps on single result cells.
 */
public class AIPaintingMakeActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingMakeListAdapter.OnAIPaintingMakeClickListener {
    private ConstraintLayout topBar;
    private ImageView feedbackView;
    private RecyclerView resultList;
    private LinearLayout extraContent;
    private TextView processDesc;
    private TextView styleNameView;
    private ImageView referenceImageView;
    private EditText promptEdit;

    private AIPaintingMakeListAdapter listAdapter;

    private int useMode = 0; // 0: 生成模式 1: 查看结果模式
    private int genCount = 1; // 生成数量
    private String prompt; // 提示语
    private String referenceImagePath;
    /**
     * Filled by the first reference upload, in startGeneration or in a retry from onDetailClick; a
     * retry uploads again only while it is still empty.
     */
    private String referenceUrl; // 参考图的URL
    private Bitmap referenceBitmap; // 参考图Bitmap
    private int referenceMode = 0; // 参考图生成模式
    private int referenceSimilarity = 2; // 参考图相似度
    private int styleId = 0; // 风格索引
    private float aspectRatio = 1.0f; // 比例
    private String resultImageUrl; // 结果图的URL
    /**
     * Grows with each image that requestPaintingImage writes to the user directory, unsafe ones
     * included, and is handed to the feedback screen; stays null until the first write succeeds.
     */
    private ArrayList<String> violationImages; // 已生成图片的本地路径，用于违规举报

    /**
     * Set once startGeneration has been called in onResume, so returning to this screen, for
     * example from the login page or a permission prompt, does not launch a second batch.
     */
    private boolean hasStarted = false;

    /**
     * Opens the screen in generation mode; the bitmap is not put into the intent but stored in
     * AiPaintingManager, where onCreate picks it up with getMaskBitmap.
     */
    public static void startGenerate(Context context, int genCount, String prompt,
                                     Bitmap referenceBitmap,
                                     int referenceMode, // 参考图生成模式
                                     int referenceSimilarity, // 参考图相似度
                                     int styleId,
                                     float aspectRatio) {
        // With neither a prompt nor a reference there is nothing to generate from, so the activity
        // is never opened.
        if (TextUtils.isEmpty(prompt) && null == referenceBitmap) {
            return;
        }

        AiPaintingManager.getInstance().setMaskBitmap(referenceBitmap);
        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra("EXTRA_USE_MODE", 0);
        intent.putExtra("EXTRA_AI_PAINTING_GEN_NUM", genCount);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_PAINTING_REFERENCE_MODE", referenceMode);
        intent.putExtra("EXTRA_AI_PAINTING_REFERENCE_SIMILARITY", referenceSimilarity);
        intent.putExtra("EXTRA_AI_PAINTING_STYLE", styleId);
        intent.putExtra("EXTRA_AI_PAINTING_ASPECT", aspectRatio);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in viewing mode for one finished image; the generation count is not passed,
     * so onCreate falls back to 1 and the list gets a single cell, while reference mode and
     * similarity keep their defaults.
     */
    public static void startWithResultImage(Context context, String prompt,
                                            Bitmap referenceBitmap,
                                            int styleId,
                                            float aspectRatio,
                                            String resultImageUrl) {
        // Without a result URL viewing mode would have nothing to load, so the screen is not
        // opened.
        if (TextUtils.isEmpty(resultImageUrl)) {
            return;
        }

        AiPaintingManager.getInstance().setMaskBitmap(referenceBitmap);
        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra("EXTRA_USE_MODE", 1);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_PAINTING_STYLE", styleId);
        intent.putExtra("EXTRA_AI_PAINTING_ASPECT", aspectRatio);
        intent.putExtra("EXTRA_AI_PAINTING_RESULT_IMAGE", resultImageUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_make);

        topBar = findViewById(R.id.clayout_topbar);
        feedbackView = findViewById(R.id.imgv_feedback);
        resultList = findViewById(R.id.recyv_make_list);
        extraContent = findViewById(R.id.llayout_extra_content);
        processDesc = findViewById(R.id.txt_process_desc);
        styleNameView = findViewById(R.id.txt_style_name);
        referenceImageView = findViewById(R.id.imgv_reference_image);
        promptEdit = findViewById(R.id.et_prompt);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_copy).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        referenceImageView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);

        // Defaults are restored before reading the intent so each extra's fallback matches the
        // field initialisers; resultImageUrl starts empty, but getStringExtra replaces it with
        // null when the extra is absent, as it is in generation mode.
        useMode = 0;
        genCount = 1;
        referenceMode = 0;
        referenceSimilarity = 2;
        styleId = 0;
        aspectRatio = 1.0f;
        resultImageUrl = "";
        if (null != getIntent()) {
            useMode = getIntent().getIntExtra("EXTRA_USE_MODE", 0);
            genCount = getIntent().getIntExtra("EXTRA_AI_PAINTING_GEN_NUM", 1);
            prompt = getIntent().getStringExtra("EXTRA_AI_PAINTING_PROMPT");
            referenceMode = getIntent().getIntExtra("EXTRA_AI_PAINTING_REFERENCE_MODE", 0);
            referenceSimilarity = getIntent().getIntExtra("EXTRA_AI_PAINTING_REFERENCE_SIMILARITY", 2);
            styleId = getIntent().getIntExtra("EXTRA_AI_PAINTING_STYLE", 0);
            aspectRatio = getIntent().getFloatExtra("EXTRA_AI_PAINTING_ASPECT", 1.0f);
            resultImageUrl = getIntent().getStringExtra("EXTRA_AI_PAINTING_RESULT_IMAGE");
        }

        // The bitmap comes from the singleton set by the launch helpers, not from the intent, and
        // must be read before setupResultList, which takes the image ratio from it.
        referenceBitmap = AiPaintingManager.getInstance().getMaskBitmap();

        topBar.setElevation(DisplayUtils.dpToPx(2.0f));
        setupResultList();

        String modelName = AiPaintingManager.getInstance().getModelName(this, styleId);
        if (!TextUtils.isEmpty(modelName)) {
            styleNameView.setText(String.format(getString(R.string.style_format), modelName));
        }

        if (null != referenceBitmap) {
            referenceImageView.setVisibility(View.VISIBLE);

            // Only generation mode copies the reference to a public file; this path is stored in
            // every AIPaintingRecord written by requestPaintingImage, and stays null in viewing
            // mode.
            if (0 == useMode) {
                String parentDir = CacheKeyUtil.getPublicDirectory(PathConfig.paintingDir);
                CacheKeyUtil.createDir(parentDir);
                String fileName = UUID.randomUUID().toString();
                referenceImagePath = String.format("%s%s.jpg", parentDir, fileName);
                ImageUtil.saveBitmapDefault(referenceBitmap, referenceImagePath, false);
            }

        } else {
            referenceImageView.setVisibility(View.GONE);
        }

        // The prompt box is display only: it takes no focus and shows no cursor, yet stays
        // clickable.
        promptEdit.setFocusable(false); // 设置是否能获取焦点
        promptEdit.setClickable(true); // 设置是否可点击
        promptEdit.setCursorVisible(false); // 设置是否显示光标
        if (!TextUtils.isEmpty(prompt)) {
            promptEdit.setText(prompt);
        }

        // The login page is opened on top without finishing this screen; onResume checks login
        // again, so generation begins only once the user returns logged in.
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 10170 is the one sent by the save button in onClick, so saving carries on
        // once every requested permission is granted.
        boolean result = PermissionUtil.isAllGranted(permissions, grantResults);
        if (10170 == requestCode && result) {
            saveSelectedImages();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Generation runs here rather than in onCreate so it can begin after the user returns from
        // login; nothing happens while logged out.
        if (UserCache.getInstance().isUserLogin()) {
            if (0 == useMode) {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                int maxQuota = null == userInfo ? 0 : userInfo.getTxt2ImageQuota();
                // Members skip the quota check, while others need a positive text-to-image quota;
                // with a quota of 0 the toast is shown, the membership page opens and this screen
                // closes.
                if (UserCache.getInstance().isVip() || maxQuota > 0) {
                    if (TextUtils.isEmpty(prompt) && null == referenceBitmap) {
                        return;
                    }

                    // 避免重复请求
                    if (!hasStarted) {
                        processDesc.setVisibility(View.VISIBLE);
                        extraContent.setVisibility(View.INVISIBLE);

                        // hasStarted is set right after the call, and the guard keeps later
                        // onResume calls from submitting the batch again.
                        startGeneration();
                        hasStarted = true;
                    }

                } else {
                    ToastUtils.showToastById(R.string.no_quota);
                    NavigationUtils.openVipDefault(this, "vippage_ai_painting");
                    finish();
                }

            } else if (1 == useMode) {
                // Unlike generation mode, viewing mode has no start flag, so the result image is
                // downloaded again on every resume.
                if (TextUtils.isEmpty(resultImageUrl)) {
                    return;
                }

                processDesc.setVisibility(View.INVISIBLE);
                extraContent.setVisibility(View.VISIBLE);

                Glide.with(BaseApplication.getInstance())
                        .asBitmap()
                        .load(resultImageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The single cell created by setupResultList is marked succeeded
                                // with the downloaded bitmap; the two flags are false and true,
                                // the same values generation passes for a safe image.
                                listAdapter.updateDetail(0, AIPaintingMakeDetail.MAKE_STATUS_SUCCEED,
                                        resource, resultImageUrl, false, true);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }
    }

    @Override
    public void onEventResult(int type, Intent data) {
        super.onEventResult(type, data);
        // Event types 4 and 6 close the screen; any other type only reaches the base class
        // handler.
        if (4 == type || 6 == type) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and each branch returns, so at most one action runs
        // per click.
        if (R.id.imgv_back == v.getId()) {
            finish();
            return;
        }

        if (R.id.imgv_reference_image == v.getId()) {
            // Tapping the thumbnail opens a one-image preview of the in-memory reference bitmap.
            if (null == referenceBitmap) {
                return;
            }

            // 预览参考图
            ImagePreviewDialog.showWithBitmaps(
                    getSupportFragmentManager(),
                    "",
                    Arrays.asList(referenceBitmap),
                    0,
                    true,
                    true
            );
            return;
        }

        if (R.id.imgv_copy == v.getId()) {
            // Copies what the prompt box shows, which holds the prompt set in onCreate when one
            // was passed; an empty box copies nothing and shows no toast.
            String newPrompt = promptEdit.getText().toString();
            if (TextUtils.isEmpty(newPrompt)) {
                return;
            }

            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", newPrompt);
            cm.setPrimaryClip(mClipData);
            ToastUtils.showToastById(R.string.copy_succeed);
            return;
        }

        if (R.id.llayout_continue == v.getId()) {
            // In generation mode the continue button just closes this screen, while in viewing
            // mode it first opens the advanced painting screen with the same prompt.
            if (0 == useMode) {
                finish();

            } else if (1 == useMode) {
                AIPaintingAdvancedActivity.start(this, 0, prompt);
                finish();
            }

            return;
        }

        if (R.id.llayout_save == v.getId()) {
            // When PermissionUtil reports that a request is needed, the request is sent with code
            // 10170 and saving continues in onRequestPermissionsResult; otherwise saving starts at
            // once.
            if (PermissionUtil.needRequestPermission()) {
                PermissionUtil.requestPermission(this, 10170);
                return;
            }
            saveSelectedImages();
            return;
        }

        if (R.id.imgv_feedback == v.getId()) {
            reportViolations();
        }
    }

    /**
     * Tapping a succeeded cell previews all safe succeeded images, and tapping a failed cell
     * retries that one slot in place; cells in any other status are ignored.
     */
    @Override
    public void onDetailClick(int position, AIPaintingMakeDetail item) {
        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == item.status) {
            List<String> urls = new ArrayList<>();
            int currentIndex = -1;

            // Unsafe and unfinished cells are left out of the preview, so the start index is
            // counted among the kept entries. E.g. with cells [A ok, B failed, C ok but unsafe, D
            // ok] and a tap on D, urls becomes [A, D] and currentIndex is 1; a tap on C leaves it
            // at -1 because C is never added.
            for (AIPaintingMakeDetail tempItem : listAdapter.getDetails()) {
                if (null != tempItem &&
                        AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == tempItem.status &&
                        !tempItem.isUnsafeResult) {
                    urls.add(tempItem.resultUrl);

                    // currentIndex is the position of the entry just added when the URL matches.
                    // If nothing matches, it stays -1.
                    if (TextUtils.equals(item.resultUrl, tempItem.resultUrl)) {
                        currentIndex = urls.size() - 1;
                    }
                }
            }

            // Leaves when the tapped item is not in the preview list.
            if (currentIndex < 0 || currentIndex >= urls.size()) {
                return;
            }

            ImagePreviewDialog.showWithUrls(
                    getSupportFragmentManager(),
                    "",
                    urls,
                    currentIndex,
                    true,
                    true
            );

            return;
        }

        if (AIPaintingMakeDetail.MAKE_STATUS_FAILED == item.status) {
            /**
             * 没有参考图或者已经上传过，直接请求
             * 还没上传传过，则先上传生成请求
             */
            if (null != listAdapter) {
                // The cell is switched to the processing status before any request goes out; the
                // reply later overwrites the same position.
                listAdapter.updateDetail(position, AIPaintingMakeDetail.MAKE_STATUS_PROCESSING, null, null, true, false);
            }

            // A reference that has no URL yet, because the first upload has not returned or gave
            // an empty result, is uploaded here before the retry and its URL kept in referenceUrl.
            if (TextUtils.isEmpty(referenceUrl) && null != referenceBitmap) {
                AiPaintingManager.getInstance().uploadReferenceImage(referenceBitmap, false, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        referenceUrl = result;

                        requestPaintingImage(referenceUrl, new TriCallback<Bitmap, String, Boolean>() {
                            @Override
                            public void onResult(Bitmap bitmap, String imageUrl, Boolean isUnsafe) {
                                // A missing bitmap or URL marks the cell failed; consumeQuota runs
                                // whatever the outcome, and it only lowers the quota when every
                                // cell holds a bitmap.
                                int status = null == bitmap || TextUtils.isEmpty(imageUrl) ?
                                        AIPaintingMakeDetail.MAKE_STATUS_FAILED : AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                                if (null != listAdapter) {
                                    listAdapter.updateDetail(position, status, bitmap, imageUrl, isUnsafe, !isUnsafe);
                                }

                                if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                                    extraContent.setVisibility(View.VISIBLE);
                                }

                                // 更新会员信息
                                consumeQuota();
                            }
                        });
                    }
                });

            } else {
                // This branch covers both prompt-only generation and an already uploaded
                // reference, and in both cases submits the task with an empty reference URL.
                requestPaintingImage("", new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String imageUrl, Boolean isUnsafe) {
                        int status = null == bitmap || TextUtils.isEmpty(imageUrl) ?
                                AIPaintingMakeDetail.MAKE_STATUS_FAILED : AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                        if (null != listAdapter) {
                            listAdapter.updateDetail(position, status, bitmap, imageUrl, isUnsafe, !isUnsafe);
                        }

                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                            extraContent.setVisibility(View.VISIBLE);
                        }

                        // 更新会员信息
                        consumeQuota();
                    }
                });
            }

            return;
        }
    }

    /**
     * Chooses the list layout and pixel size from the generation count and the image ratio, then
     * fills the adapter with one empty detail per requested image; it needs genCount, aspectRatio
     * and referenceBitmap set first.
     */
    private void setupResultList() {
        /**
         * 生成一张或两张时单列显示，否则显示双列
         */
        LinearLayoutManager linearLayoutManager;
        // One or two images are stacked in a single column; any other count, 3 included, uses a
        // two-column grid.
        if (1 == genCount || 2 == genCount) {
            linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            resultList.setLayoutManager(linearLayoutManager);

        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
            resultList.setLayoutManager(gridLayoutManager);
        }

        listAdapter = new AIPaintingMakeListAdapter();
        listAdapter.setOnAIPaintingMakeClickListener(this);
        resultList.setAdapter(listAdapter);

        // A reference bitmap's own width-to-height ratio overrides the chosen aspect ratio, so the
        // cells match the reference's shape.
        float imageRatio =
                null == referenceBitmap ? aspectRatio : (float) referenceBitmap.getWidth() / referenceBitmap.getHeight();

        // 根据图片数量计算布局高宽
        float scaledWidth = 0.896f * DisplayUtils.getScreenWidth(this);
        // The box starts at 89.6% of the screen width and at the screen height minus 330dp; two
        // images halve the height and four halve both, giving the space a single cell may take.
        float scaledHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(330.0f);
        if (2 == genCount) {
            scaledHeight /= 2;
        } else if (4 == genCount) {
            scaledWidth /= 2;
            scaledHeight /= 2;
        }
        // The box is shrunk along one side to fit the ratio. E.g. a 967.68 by 1350 px box with
        // ratio 1.0 gives 967.68/1350 ≈ 0.72, below 1, so the height becomes 967.68; with genCount
        // 4 the halves 483.84 by 675 give a 483.84 px square cell.
        if (scaledWidth / scaledHeight < imageRatio) {
            scaledHeight = scaledWidth / imageRatio;
        } else {
            scaledWidth = scaledHeight * imageRatio;
        }

        LinearLayout.LayoutParams listLayoutParams = (LinearLayout.LayoutParams) resultList.getLayoutParams();
        // The list is sized to hold the cells exactly; the cast happens before the doubling, so
        // 483.84 becomes 483 and the four-image list is 966 px each way. Other counts such as 3
        // keep the size set in the layout.
        if (1 == genCount) {
            listLayoutParams.width = (int) scaledWidth;
            listLayoutParams.height = (int) scaledHeight;

        } else if (2 == genCount) {
            listLayoutParams.width = (int) scaledWidth;
            listLayoutParams.height = (int) scaledHeight * 2;

        } else if (4 == genCount) {
            listLayoutParams.width = (int) scaledWidth * 2;
            listLayoutParams.height = (int) scaledHeight * 2;
        }

        resultList.setLayoutParams(listLayoutParams);
        // Every cell gets the fitted width, truncated the same way as the list size above.
        listAdapter.setItemWidth((int) scaledWidth);

        // One placeholder per requested image, each carrying the ratio, so the slots exist before
        // any request returns; generateResults and retries address them by index.
        List<AIPaintingMakeDetail> details = new ArrayList<>();
        for (int i = 0; i < genCount; i++) {
            details.add(new AIPaintingMakeDetail(imageRatio));
        }
        listAdapter.setDetails(details);
    }

    /**
     * With a reference bitmap the upload must finish first, since its URL goes into every request;
     * the batch callback shows the extra actions when at least one image succeeded and then calls
     * consumeQuota once.
     */
    private void startGeneration() {
        /**
         * 有参考图：
         * 1. 先上传参考图
         * 2. 再生成图片
         * 无参考图，直接生成图片
         */

        if (null != referenceBitmap) {
            // 上传参考图片
            AiPaintingManager.getInstance().uploadReferenceImage(referenceBitmap, false, new ResultCallback<String>() {
                @Override
                public void onComplete(String result) {
                    referenceUrl = result;

                    generateResults(referenceUrl, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            extraContent.setVisibility(result ? View.VISIBLE : View.INVISIBLE);

                            // 更新会员信息
                            consumeQuota();
                        }
                    });
                }
            });

        } else {
            generateResults("", new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    extraContent.setVisibility(result ? View.VISIBLE : View.INVISIBLE);

                    // 更新会员信息
                    consumeQuota();
                }
            });
        }
    }

    /**
     * Sends genCount separate single-image requests and reports once after the last reply. The
     * one-element arrays serve as counters the callbacks can change, since captured locals must be
     * effectively final. allSucceed turns true as soon as any one request succeeds, so the
     * callback gets false only when every request failed.
     */
    private void generateResults(String referenceUrl, ResultCallback<Boolean> callback) {
        final int[] requestCount = new int[]{0};
        final boolean[] allSucceed = new boolean[]{false};

        for (int i = 0; i < genCount; i++) {
            // 结果按完成顺序依次填入列表
            requestPaintingImage(referenceUrl, new TriCallback<Bitmap, String, Boolean>() {
                @Override
                public void onResult(Bitmap bitmap, String imageUrl, Boolean isUnsafe) {
                    int status = null == bitmap || TextUtils.isEmpty(imageUrl) ?
                            AIPaintingMakeDetail.MAKE_STATUS_FAILED : AIPaintingMakeDetail.MAKE_STATUS_SUCCEED;
                    if (null != listAdapter) {
                        // Slots are filled in order of arrival, not by loop index: the first reply
                        // goes into cell 0 and the second into cell 1, so cell order can differ
                        // from send order.
                        listAdapter.updateDetail(requestCount[0], status, bitmap, imageUrl, isUnsafe, !isUnsafe);
                    }

                    if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                        allSucceed[0] = true;
                    }

                    requestCount[0]++;
                    if (requestCount[0] >= genCount) {
                        // The caller is told, and in generation mode the report button shown, only
                        // when the count reaches genCount; failures count too, so one reply per
                        // request ends the batch.
                        callback.onComplete(allSucceed[0]);

                        if (0 == useMode) {
                            feedbackView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Hidden on the first reply, even while other requests are still running.
                    processDesc.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Asks AiPaintingManager for one image with the current settings and replies through callback
     * with the bitmap, its URL and an unsafe flag; each failure path replies with null, null and
     * true, which callers turn into a failed cell.
     */
    private void requestPaintingImage(String referenceUrl, TriCallback<Bitmap, String, Boolean> callback) {
        AiPaintingManager.getInstance().submitImageTask(prompt, 1, styleId, referenceUrl, referenceMode, referenceSimilarity, aspectRatio, false, new ResultCallback<AIPaintingResult.AIPaintingData>() {
            @Override
            public void onComplete(AIPaintingResult.AIPaintingData result) {
                // No task data or no images counts as a failure at once, without starting a
                // download.
                if (null == result || null == result.result_images || result.result_images.isEmpty()) {
                    if (null != callback) {
                        callback.onResult(null, null, true);
                    }

                    return;
                }

                // Only the first returned image is used, matching the count of 1 passed above.
                Glide.with(BaseApplication.getInstance())
                        .asBitmap()
                        .load(result.result_images.get(0).imageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (null != callback) {
                                    // The caller is told before the local copy is written, so the
                                    // cell updates without waiting for disk work; any nonzero
                                    // isUnsafe value marks the image unsafe.
                                    callback.onResult(resource, result.result_images.get(0).imageUrl, result.result_images.get(0).isUnsafe != 0);
                                }

                                // 保存图片到私有目录进行管理
                                if (null != resource) {
                                    // Each image is written under a fresh UUID name in the current
                                    // user's directory; only when that write reports success is a
                                    // database record created and the path added to
                                    // violationImages, so the report list holds only files that
                                    // were written.
                                    String fileName = UUID.randomUUID().toString();
                                    String parentDir = CacheKeyUtil.getUserDirectory(PathConfig.paintingDir, UserCache.getInstance().getUserId());
                                    CacheKeyUtil.createDir(parentDir);

                                    String paintingPath = String.format("%s%s.jpg", parentDir, fileName);
                                    if (ImageUtil.saveBitmapDefault(resource, paintingPath, false)) {
                                        AIPaintingRecord paintingData = new AIPaintingRecord(fileName,
                                                UserCache.getInstance().getUserId(),
                                                styleId,
                                                prompt,
                                                referenceImagePath,
                                                paintingPath,
                                                resource.getWidth(),
                                                resource.getHeight());
                                        paintingData.saveToDB();

                                        if (null == violationImages) {
                                            violationImages = new ArrayList<>();
                                        }
                                        violationImages.add(paintingPath);
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            // A failed download replies like an empty result, leaving the cell
                            // failed.
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (null != callback) {
                                    callback.onResult(null, null, true);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Lowers the cached quota for non-members after a batch or retry. Members return at once, and
     * any cell still without a bitmap skips the update, so the local quota stays unchanged until
     * retries fill every cell.
     */
    private void consumeQuota() {
        // 如果是会员，不用更新会员信息
        if (UserCache.getInstance().isVip()) {
            return;
        }

        // 生成图片没有失败的
        boolean hasFailed = false;
        for (AIPaintingMakeDetail detail : listAdapter.getDetails()) {
            if (null == detail.resultBitmap) {
                hasFailed = true;
                break;
            }
        }

        if (!hasFailed) {
            // The local count is lowered only after this call returns a successful response; the
            // response body is not read otherwise, and null user info leaves maxQuota at 0, so the
            // setter is never reached on null.
            ApiManager.getInstance().getInviteCodeInfo().subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (null == response || !response.isSucceed()) {
                        return;
                    }

                    UserInfo userInfo = UserCache.getInstance().getUserInfo();
                    int maxQuota = null == userInfo ? 0 : userInfo.getTxt2ImageQuota();
                    // One unit per call whatever genCount is, and never below 0: a quota of 1
                    // becomes 0, while 0 is left as is.
                    if (maxQuota > 0) {
                        maxQuota = maxQuota - 1;
                        userInfo.setTxt2ImageQuota(maxQuota);
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                }
            });
        }
    }

    /**
     * Saves every selected, safe, succeeded cell through ImageUtil with NONE_MARKER, showing a
     * loading dialog until every cell has been counted. Skipped cells are counted at once and
     * saved cells when their async save reports back, and whichever count reaches the list size
     * closes the dialog.
     */
    private void saveSelectedImages() {
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        final int[] taskCount = new int[]{0};
        final boolean[] saveFailed = new boolean[]{false};

        for (int i = 0; i < listAdapter.getDetails().size(); i++) {
            AIPaintingMakeDetail item = listAdapter.getDetails().get(i);
            // Unfinished and unsafe cells are never saved; like the two checks below, they only
            // advance the counter. E.g. with 4 cells where cells 0 and 2 are selected, cells 1 and
            // 3 count at once and the second save callback brings the count to 4.
            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED != item.status || item.isUnsafeResult) {
                taskCount[0]++;

                // 结束处理
                if (taskCount[0] >= listAdapter.getDetails().size()) {
                    ToastUtils.showToastById(R.string.save_succeed);
                    LoadingDialogUtils.dismiss();
                }
                continue;
            }

            if (!item.isSelected) {
                taskCount[0]++;

                // 结束处理
                if (taskCount[0] >= listAdapter.getDetails().size()) {
                    ToastUtils.showToastById(R.string.save_succeed);
                    LoadingDialogUtils.dismiss();
                }
                continue;
            }

            if (null == item.resultBitmap) {
                taskCount[0]++;

                // 结束处理
                if (taskCount[0] >= listAdapter.getDetails().size()) {
                    ToastUtils.showToastById(R.string.save_succeed);
                    LoadingDialogUtils.dismiss();
                }
                continue;
            }

            ImageUtil.saveWatermarkedAsync(this, item.resultBitmap, false, 100, ImageUtil.WatermarkMode.NONE_MARKER, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean present) {
                    taskCount[0]++;
                    if (!Boolean.TRUE.equals(present)) {
                        saveFailed[0] = true;
                    }

                    // 结束处理
                    if (taskCount[0] >= listAdapter.getDetails().size()) {
                        // A single failed save suppresses the success toast, yet the dialog is
                        // closed either way.
                        if (!saveFailed[0]) {
                            ToastUtils.showToastById(R.string.save_succeed);
                        }
                        LoadingDialogUtils.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until at least one generated image has been written locally; the feedback
     * screen then gets the whole list of paths.
     */
    private void reportViolations() {
        if (null != violationImages && !violationImages.isEmpty()) {
            FeedbackActivity.start(this, getString(R.string.report_ai_image_violations), violationImages);
        }
    }
}
