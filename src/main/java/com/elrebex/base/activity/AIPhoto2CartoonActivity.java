/*
 * Shows four cartoon versions of one image, generated in parallel after a single upload, and lets
 * the user preview them, retry failed slots, save the selected ones and report results. start()
 * hands the bitmap over through BitmapCache; onCreate reads it back and builds a 2x2 grid. If the
 * user is logged in, updateQuotaView triggers loadQuotaAndGenerate once. That calls
 * generateCartoons, which uploads the image and then calls requestCartoon for each slot, updating
 * the adapter as each result arrives. Loaded results are also written to a per-instance temp
 * directory, which feeds violation reports and is deleted in onDestroy. Quota state gates saving
 * and previews, and deductQuota lowers the cached quota at most once per activity.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingMakeListAdapter;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.BaseApplication;
import app.PathConfig;
import app.ResultCallback;
import app.TriCallback;
import app.editor.AiPaintingManager;
import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AIPhoto2CartoonActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingMakeListAdapter.OnAIPaintingMakeClickListener {
    private ConstraintLayout mClayoutTopBar;
    private TextView mTxtQuota;
    private ImageView mImgvFeedback;
    private RecyclerView mRecyclerView;
    private TextView mTxtDesc;
    private LinearLayout mLayoutContinueAndSave;
    private ImageView mImgvVip;

    /**
     * Source image read from BitmapCache in onCreate; every upload and retry re-sends this bitmap.
     */
    private Bitmap mUpscaledBitmap = null;
    /**
     * Chooses png over jpg for saved records and is passed to the upload and the watermarked save.
     */
    private boolean mUpscaledFlag = false;
    private AIPaintingMakeListAdapter mAdapter;
    /**
     * Ensures generation is started only by the first updateQuotaView call.
     */
    private boolean mLoadedQuota = false;
    /**
     * Captured before generation, so a later quota deduction does not revoke saving or full
     * previews for this session's results.
     */
    private boolean mHasQuota = false;
    /**
     * Set when a member-info request starts and cleared if it fails, so deductQuota charges at
     * most once per activity.
     */
    private boolean mQuotaDeducted = false;
    /**
     * Upload result kept so retries can skip re-uploading; it may hold an empty string after a
     * failed upload, which makes a retry upload again.
     */
    private String mUploadUrl;
    /**
     * Temp files of every loaded result, including flagged ones, attached when reporting a
     * violation; created lazily on the first result.
     */
    private ArrayList<String> mSavedFiledList;

    /**
     * Unique per instance through a random UUID; file names are appended directly to this string.
     */
    private String mTempPath;

    /**
     * Returns silently on a null bitmap, so no screen opens; the bitmap travels through the cache
     * singleton because the Intent carries no extras.
     */
    public static void start(Context context, Bitmap bitmap, boolean isUpscaled) {
        if (null == bitmap) {
            return;
        }

        BitmapCache.getInstance().setUpscaled(bitmap, isUpscaled);
        Intent intent = new Intent(context, AIPhoto2CartoonActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_photo2cartoon);

        mClayoutTopBar = findViewById(R.id.clayout_topbar);
        mTxtQuota = findViewById(R.id.txt_quota);
        mImgvFeedback = findViewById(R.id.imgv_feedback);
        mRecyclerView = findViewById(R.id.recyv_make_list);
        mTxtDesc = findViewById(R.id.txt_process_desc);
        mLayoutContinueAndSave = findViewById(R.id.llayout_continue_and_save);
        mImgvVip = findViewById(R.id.imgv_vip);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        mImgvFeedback.setOnClickListener(this);

        mClayoutTopBar.setElevation(DisplayUtils.dpToPx(2.0f));
        // If the cache holds no bitmap, the grid and adapter are never built and generateCartoons
        // reports false without uploading.
        mUpscaledBitmap = BitmapCache.getInstance().getUpscaledBitmap();
        mUpscaledFlag = BitmapCache.getInstance().getUpscaledFlag();
        if (null != mUpscaledBitmap) {
            initResultList();
        }

        // Random directory name keeps this instance's temp files apart from others; onDestroy
        // removes the whole directory.
        mTempPath = CacheKeyUtil.getSubDirectory(UUID.randomUUID().toString());
        // Without a login, generation only starts once updateQuotaView runs later, for example
        // through event code 0 in onEventResult.
        if (UserCache.getInstance().isUserLogin()) {
            updateQuotaView();
        } else {
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.deleteRecursively(mTempPath);
    }

    /**
     * 初始化生成结果展示列表
     */
    private void initResultList() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        mAdapter = new AIPaintingMakeListAdapter();
        mAdapter.setOnAIPaintingMakeClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        //更新结果显示列表尺寸
        float bitmapRatio = 1.f * mUpscaledBitmap.getWidth() / mUpscaledBitmap.getHeight();
        float recycleViewWidth = DisplayUtils.getScreenWidth(this) * 0.896f;
        float recycleViewHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(190.0f);
        float drawWidth;
        float drawHeight;
        if (recycleViewWidth / 2 / (recycleViewHeight / 2) < bitmapRatio) {
            drawWidth = recycleViewWidth / 2;
            drawHeight = drawWidth / bitmapRatio;
        } else {
            drawHeight = recycleViewHeight / 2;
            drawWidth = drawHeight * bitmapRatio;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.width = (int) drawWidth * 2;
        layoutParams.height = (int) drawHeight * 2;
        mRecyclerView.setLayoutParams(layoutParams);
        mAdapter.setItemWidth((int) drawWidth);

        // Four placeholders sharing the source ratio; list index equals the slot position later
        // passed to requestCartoon.
        List<AIPaintingMakeDetail> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.add(new AIPaintingMakeDetail(bitmapRatio));
        }

        mAdapter.setDetails(list);
    }


    // 生成卡通化
    private void generateCartoons(ResultCallback<Boolean> callback) {
        // Without a source image nothing is uploaded and the caller is told generation failed.
        if (null == mUpscaledBitmap) {
            callback.onComplete(false);
            return;
        }

        AiPaintingManager.getInstance().uploadReferenceImage(mUpscaledBitmap, mUpscaledFlag, new ResultCallback<String>() {
            @Override
            public void onComplete(String uri) {
                mUploadUrl = uri;
                // A failed upload marks all four slots failed and reports false. deductQuota then
                // returns early because no slot holds a bitmap.
                if (TextUtils.isEmpty(uri)) {
                    if (null != mAdapter) {
                        mAdapter.updateDetail(0, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        mAdapter.updateDetail(1, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        mAdapter.updateDetail(2, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                        mAdapter.updateDetail(3, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                    }
                    mTxtDesc.setVisibility(View.INVISIBLE);
                    callback.onComplete(false);
                    return;
                }

                // Single-element arrays let the four anonymous callbacks share a counter and a
                // flag. The completion callback fires once all four slots have reported, in any
                // order, and succeeds if at least one slot did.
                final int[] finishCount = {0};
                final boolean[] isSuccess = {false};

                requestCartoon(0, uri, new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                        // A slot succeeds only with both a bitmap and a URL. Failures arrive with
                        // isUnSafe true, so they get the same true/false pair as the
                        // upload-failure path.
                        int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (null != mAdapter) {
                            mAdapter.updateDetail(0, status, bitmap, url, isUnSafe, !isUnSafe);
                        }

                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                            isSuccess[0] = true;
                        }

                        finishCount[0]++;
                        if (finishCount[0] >= 4) {
                            callback.onComplete(isSuccess[0]);
                        }

                        // The processing description is hidden as soon as the first slot reports.
                        mTxtDesc.setVisibility(View.INVISIBLE);
                    }
                });

                // Same handling as slot 0, for slot 1; whichever slot reports fourth fires the
                // completion callback.
                requestCartoon(1, uri, new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                        int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (null != mAdapter) {
                            mAdapter.updateDetail(1, status, bitmap, url, isUnSafe, !isUnSafe);
                        }

                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                            isSuccess[0] = true;
                        }

                        finishCount[0]++;
                        if (finishCount[0] >= 4) {
                            callback.onComplete(isSuccess[0]);
                        }

                        mTxtDesc.setVisibility(View.INVISIBLE);
                    }
                });

                // Same handling for slot 2.
                requestCartoon(2, uri, new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                        int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (null != mAdapter) {
                            mAdapter.updateDetail(2, status, bitmap, url, isUnSafe, !isUnSafe);
                        }

                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                            isSuccess[0] = true;
                        }

                        finishCount[0]++;
                        if (finishCount[0] >= 4) {
                            callback.onComplete(isSuccess[0]);
                        }

                        mTxtDesc.setVisibility(View.INVISIBLE);
                    }
                });

                // Same handling for slot 3.
                requestCartoon(3, uri, new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                        int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (null != mAdapter) {
                            mAdapter.updateDetail(3, status, bitmap, url, isUnSafe, !isUnSafe);
                        }

                        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == status) {
                            isSuccess[0] = true;
                        }

                        finishCount[0]++;
                        if (finishCount[0] >= 4) {
                            callback.onComplete(isSuccess[0]);
                        }

                        mTxtDesc.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Maps slot to style: position 1 gives 5, 2 gives 4, 3 gives 10, and 0 or any other value
     * keeps 1. Each slot is therefore always requested with the same style.
     */
    private void requestCartoon(int position, String uri, TriCallback<Bitmap, String, Boolean> callback) {
        int cartoonStyle = 1;
        if (1 == position) {
            cartoonStyle = 5;
        } else if (2 == position) {
            cartoonStyle = 4;
        } else if (3 == position) {
            cartoonStyle = 10;
        }

        AiPaintingManager.getInstance().submitImageTask("", 1,
                cartoonStyle, uri, 2, 4, 1.0f, false,
                new ResultCallback<AIPaintingResult.AIPaintingData>() {
                    @Override
                    public void onComplete(AIPaintingResult.AIPaintingData data) {
                        // Missing data or an empty image list is reported as (null, null, true),
                        // which callers turn into a failed status.
                        if (null == data || null == data.result_images || data.result_images.isEmpty()) {
                            if (null != callback) {
                                callback.onResult(null, null, true);
                            }
                            return;
                        }

                        // Loaded with the application context, so the request follows the
                        // application lifecycle rather than this activity's. Only the first result
                        // image is used.
                        Glide.with(BaseApplication.getInstance())
                                .asBitmap()
                                .load(data.result_images.get(0).imageUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (null != callback) {
                                            // Any nonzero isUnsafe value counts as flagged.
                                            callback.onResult(resource, data.result_images.get(0).imageUrl, data.result_images.get(0).isUnsafe == 0 ? false : true);
                                        }

                                        // 缓存起来
                                        if (null != resource) {
                                            // The temp copy is written after the callback has
                                            // updated the slot; a failed write is simply not
                                            // listed for reporting.
                                            if (null == mSavedFiledList) {
                                                mSavedFiledList = new ArrayList<>();
                                            }
                                            String path = mTempPath + UUID.randomUUID().toString() + ".jpg";
                                            if (ImageUtil.saveBitmapDefault(resource, path, false)) {
                                                mSavedFiledList.add(path);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        if (null != callback) {
                                            callback.onResult(null, null, true);
                                        }
                                    }

                                    // The target holds no view, so there is nothing to release
                                    // when the load is cleared.
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                    }
                }
        );
    }

    private void reportViolation() {
        // With no stored results, the feedback button does nothing.
        if (null == mSavedFiledList || mSavedFiledList.isEmpty()) {
            return;
        }

        FeedbackActivity.start(this, getString(R.string.report_ai_image_violations), mSavedFiledList);
    }

    @Override
    public void onDetailClick(int position, AIPaintingMakeDetail detail) {
        // 点击图片查看
        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status) {
            // Builds the preview list from safe, succeeded slots only. Example: slots 0 and 2
            // safe, slot 1 flagged, and slot 2 clicked gives list [u0, u2]; when slot 2 is reached
            // the size is 2, so targetIndex is 1.
            List<String> list = new ArrayList<>();
            int targetIndex = 0;
            for (AIPaintingMakeDetail detail1 : mAdapter.getDetails()) {
                if (null != detail1 && AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail1.status && !detail1.isUnsafeResult) {
                    list.add(detail1.resultUrl);
                }
                if (TextUtils.equals(detail.resultUrl, detail1.resultUrl)) {
                    targetIndex = list.size() - 1;
                }
            }

            // Guard before opening the preview; the fifth argument is true for VIP users or when
            // quota existed at generation time.
            if (targetIndex < 0 || targetIndex >= list.size()) {
                return;
            }

            ImagePreviewDialog.showWithUrls(getSupportFragmentManager(), "", list, targetIndex, UserCache.getInstance().isVip() || mHasQuota, true);
            return;
        }

        // 生成失败，重新请求
        if (AIPaintingMakeDetail.MAKE_STATUS_FAILED == detail.status) {
            if (null != mAdapter) {
                mAdapter.updateDetail(position, AIPaintingMakeDetail.MAKE_STATUS_PROCESSING, null, null, true, false);
            }
            if (!TextUtils.isEmpty(mUploadUrl)) {
                requestCartoon(position, mUploadUrl, new TriCallback<Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                        int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        if (null != mAdapter) {
                            mAdapter.updateDetail(position, status, bitmap, url, isUnSafe, !isUnSafe);
                        }
                        deductQuota();
                    }
                });
            } else {
                AiPaintingManager.getInstance().uploadReferenceImage(mUpscaledBitmap, mUpscaledFlag, new ResultCallback<String>() {
                    @Override
                    public void onComplete(String uri) {
                        // The new URL is kept so further retries skip the upload.
                        mUploadUrl = uri;
                        if (TextUtils.isEmpty(uri)) {
                            if (null != mAdapter) {
                                mAdapter.updateDetail(position, AIPaintingMakeDetail.MAKE_STATUS_FAILED, null, null, true, false);
                            }
                            return;
                        }

                        requestCartoon(position, uri, new TriCallback<Bitmap, String, Boolean>() {
                            @Override
                            public void onResult(Bitmap bitmap, String url, Boolean isUnSafe) {
                                int status = (null != bitmap && !TextUtils.isEmpty(url)) ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                                if (null != mAdapter) {
                                    mAdapter.updateDetail(position, status, bitmap, url, isUnSafe, !isUnSafe);
                                }

                                deductQuota();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * VIP users see no counter. Others see the cached photo2cartoon quota, or 0 without user info.
     * Later calls only refresh the text because mLoadedQuota blocks another generation.
     */
    private void updateQuotaView() {
        int quota = 0;

        if (UserCache.getInstance().isVip()) {
            mTxtQuota.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (null != userInfo) {
                quota = userInfo.getPhoto2cartoonQuota();
            }
            mTxtQuota.setVisibility(View.VISIBLE);
            mTxtQuota.setText(String.format(getString(R.string.quota_format), quota));
        }

        if (!mLoadedQuota) {
            loadQuotaAndGenerate();
            mLoadedQuota = true;
        }
    }

    private void loadQuotaAndGenerate() {
        int quota = 0;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (null != userInfo) {
            quota = userInfo.getPhoto2cartoonQuota();
        }

        // Quota is read from the cache before generation starts, and the same value, finalQuota,
        // later decides whether records are saved.
        mHasQuota = quota > 0;
        // 生成卡通化
        int finalQuota = quota;
        generateCartoons(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isSuccess) {
                // The continue/save bar appears only if at least one slot succeeded; the feedback
                // button always appears.
                mLayoutContinueAndSave.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
                mImgvFeedback.setVisibility(View.VISIBLE);

                // Non-VIP users without quota get the VIP badge and no history records; everyone
                // else gets safe results written to history.
                if (!UserCache.getInstance().isVip() && finalQuota <= 0) {
                    mImgvVip.setVisibility(View.VISIBLE);
                } else {
                    // 保存记录
                    saveRecords();
                    mImgvVip.setVisibility(View.GONE);
                }

                // Runs after every generation attempt; deductQuota itself returns early for VIP
                // users, after a prior deduction, or when no slot has a bitmap.
                deductQuota();
            }
        });
    }

    /**
     * Writes each succeeded, unflagged slot with a bitmap into the user's photo2cartoon directory.
     * A database record is created only when the file write succeeds, using the same UUID as the
     * file name.
     */
    private void saveRecords() {
        if (null == mAdapter) {
            return;
        }
        for (AIPaintingMakeDetail detail : mAdapter.getDetails()) {
            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED != detail.status || detail.isUnsafeResult || null == detail.resultBitmap) {
                continue;
            }

            String uuid = UUID.randomUUID().toString();
            // 创建文件夹
            String dirPath = CacheKeyUtil.getUserDirectory(PathConfig.photo2cartoonDir, UserCache.getInstance().getUserId());
            CacheKeyUtil.createDir(dirPath);
            // 图片保存路径
            String filePath = String.format("%s%s.%s", dirPath, uuid, mUpscaledFlag ? "png" : "jpg");
            // 保存图片到本地
            boolean result = ImageUtil.saveBitmapDefault(detail.resultBitmap, filePath, false);
            if (result) {
                // 保存到数据库
                AIPhoto2CartoonRecord photo2CartoonRecord = new AIPhoto2CartoonRecord(uuid, UserCache.getInstance().getUserId(), filePath, detail.resultBitmap.getWidth(), detail.resultBitmap.getHeight());
                photo2CartoonRecord.saveToDB();
            }
        }
    }

    /**
     * Refreshes member info from the server, then decrements the cached UserInfo quota by one,
     * never below zero. If the request fails, mQuotaDeducted is reset to false, so a later call (for
     * example after a retry) tries again.
     */
    private void deductQuota() {
        if (UserCache.getInstance().isVip() || mQuotaDeducted || null == mAdapter) {
            return;
        }

        boolean success = false;
        for (AIPaintingMakeDetail detail : mAdapter.getDetails()) {
            if (null != detail.resultBitmap) {
                success = true;
                break;
            }
        }
        if (!success) {
            return;
        }

        mQuotaDeducted = true;
        ApiManager.getInstance().getMemberInfo().subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (null == response || !response.isSucceed()) {
                    mQuotaDeducted = false;
                    return;
                }

                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                int quota = 0;
                if (null != userInfo) {
                    quota = userInfo.getPhoto2cartoonQuota();
                }
                // A positive quota implies userInfo was non-null above, so this dereference only
                // runs with a user.
                if (quota > 0) {
                    userInfo.setPhoto2cartoonQuota(quota - 1);
                }

                mQuotaDeducted = true;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mQuotaDeducted = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and continue both just close the screen.
        if (R.id.imgv_back == v.getId() || R.id.llayout_continue == v.getId()) {
            finish();
        } else if (R.id.llayout_save == v.getId()) {
            // Non-VIP users without quota at generation time are sent to the VIP page instead of
            // saving.
            if (!UserCache.getInstance().isVip() && !mHasQuota) {
                NavigationUtils.openVipDefault(this, "vippage_photo2cartoon");
            } else {
                // When hasWriteStoragePermission returns true, a request with code 10170 is made
                // and saving waits for onRequestPermissionsResult; otherwise saving starts at
                // once.
                if (PermissionUtil.hasWriteStoragePermission()) {
                    PermissionUtil.requestWriteStoragePermission(this, 10170);
                    return;
                }
                saveSelected();
            }
        } else if (R.id.imgv_feedback == v.getId()) {
            reportViolation();
        }
    }

    /**
     * Counts every slot, skipped or saved, and finishes when the count reaches the list size.
     * Example: with four slots and only 0 and 2 selected, the loop counts 1 and 3 at once (count
     * 2), and the two async saves bring it to 4. With nothing selected, the loop itself reaches 4
     * and finishes synchronously.
     */
    private void saveSelected() {
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        final int[] saveSucceedCount = {0};

        for (AIPaintingMakeDetail detail : mAdapter.getDetails()) {
            if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED != detail.status || detail.isUnsafeResult || null == detail.resultBitmap || !detail.isSelected) {
                saveSucceedCount[0]++;
                if (saveSucceedCount[0] >= mAdapter.getDetails().size()) {
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToastById(R.string.save_succeed);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                    finish();
                }
                continue;
            }

            ImageUtil.saveWatermarkedAsync(this, detail.resultBitmap, mUpscaledFlag, 100, ImageUtil.WatermarkMode.NONE_MARKER,
                    new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isSucceed) {
                            // Each completed save counts toward the total regardless of isSucceed,
                            // so the success toast and event 66 follow even if a write failed.
                            saveSucceedCount[0]++;
                            if (saveSucceedCount[0] >= mAdapter.getDetails().size()) {
                                ToastUtils.showToastById(R.string.save_succeed);
                                LoadingDialogUtils.dismiss();
                                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saving resumes only for request code 10170 with every permission granted; a denial
        // leaves the user on this screen.
        boolean isGrantedPermission = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        if (10170 == requestCode && isGrantedPermission) {
            saveSelected();
        }
    }

    @Override
    public void onEventResult(int eventCode, Intent intent) {
        super.onEventResult(eventCode, intent);
        // Codes 4 and 6 close the screen, 0 refreshes the quota (and starts generation the first
        // time), and 20 shows the invite dialog.
        switch (eventCode) {
            case 4:
            case 6:
                finish();
                break;
            case 0:
                updateQuotaView();
                break;
            case 20:
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
            default:
                break;
        }
    }
}
