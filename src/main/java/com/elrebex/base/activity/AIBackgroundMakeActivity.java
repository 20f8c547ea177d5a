/*
 * Generates AI backgrounds for a cut-out subject and shows them in a two-column grid. start() puts
 * the bitmaps, rects and make detail in the MattingManager and AiBackgroundMaker singletons and
 * passes only the size and prompt text as extras; onCreate reads both back, turns the subject into
 * a base and mask pair with cropAndRotate, and starts the first batch. Each batch in
 * generateBackgrounds adds placeholder items up to the next multiple of four, uploads the pair
 * once and caches its URLs, and then runMakeTasks sends one make request per item and re-enables
 * the controls when all of them have answered. Matting repair and canvas size open editors whose
 * results (request codes 3003 and 3014) rebuild the pair, clear the cached URLs and start a new
 * batch. Tapping a succeeded item previews all safe results, and tapping a failed item retries it
 * alone.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.elrebex.base.adapter.AIBackgroundMakeListAdapter;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.DisplayUtils;

import app.BiCallback;
import app.QuintCallback;
import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.AiBackgroundMaker;
import app.editor.BitmapCache;
import app.editor.MattingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AIBackgroundMakeActivity extends BaseFragmentActivity implements View.OnClickListener
                            ,AIBackgroundMakeListAdapter.OnMakeClickListener
{
    private ConstraintLayout mTopBar;
    private TextView mNameText;
    private ImageView mFeedbackView;

    private RecyclerView mMakeListView;
    private AIBackgroundMakeListAdapter mListAdapter;
    private TextView mMatRepairText;
    private TextView mCanvasSizeText;
    private LinearLayout mGenerateMoreLayout;
    private TextView mQuotaText;

    /**
     * Prompt data from the launch extras, copied into every AIBackgroundMakeDetail a batch
     * creates; mStyleId falls back to 0 when the extra is missing.
     */
    private String mBackgroundName;
    private long mStyleId = 0;
    private String mPrompt;
    private String mNegativePrompt;
    
    /**
     * URLs of the last uploaded base and mask pair. Empty or null means the pair must be uploaded
     * again; both are cleared whenever an editor result rebuilds the pair, so batches and retries
     * reuse them only while the pair is unchanged.
     */
    private String mImageUrl;
    private String mMaskUrl;
    /**
     * Base image sent for generation, paired with mMaskBitmap; both come from cropAndRotate, and
     * generateBackgrounds does nothing while either is null.
     */
    private Bitmap mBaseBitmap;
    /**
     * Package-private, like mCropBitmap, mDrawRect and the canvas size below, because
     * MakeResultTarget reads them directly to mask each result and overlay the subject.
     */
    Bitmap mMaskBitmap;
    /**
     * Cut-out subject and the rectangle it is drawn into on the canvas; together they also render
     * the placeholder preview shown while an item is processing.
     */
    Bitmap mCropBitmap;
    Rect mDrawRect;
    /**
     * Region of the subject in the full image, used to fit the draw rect; a canvas-size result
     * replaces it only when a non-empty contour ROI is found.
     */
    private Rect mCropArea;
    /**
     * Task ids mapped to their status; onDestroy cancels the ones still processing and does
     * nothing when the map is null.
     */
    Map<String, Integer> mStatusMap;

    /**
     * Matting input and result taken from MattingManager in onCreate; matting repair needs both
     * mSourceBitmap and mMattingResult.resultBitmap.
     */
    private Bitmap mSourceBitmap;
    private boolean mCutoutFlag;
    private MattingResult mMattingResult;

    /**
     * Output canvas size in pixels; 1200 applies only until onCreate reads the launch extras, and
     * a canvas-size result overwrites it with the rounded size.
     */
    int mCanvasWidth = 1200;
    int mCanvasHeight = 1200;

    /**
     * Launches the screen only when both sizes are positive, srcBitmap is present and both rects
     * are non-empty; otherwise it returns before touching any shared state.
     */
    public static void start(Context context, int width, int height, Bitmap srcBitmap, Rect cropArea, Rect targetRect, String name, long styleId, String prompt, String negativePrompt
            , AIBackgroundMakeDetail makeDetail, Bitmap initBitmap, boolean originalFlag, MattingResult mattingResult)
    {
        if(width <= 0 || height <= 0)
        {
            return;
        }

        if(null == srcBitmap)
        {
            return;
        }

        if(null == cropArea || cropArea.isEmpty() || null == targetRect || targetRect.isEmpty())
        {
            return;
        }

        // Bitmaps, rects and the make detail travel through the shared singletons rather than the
        // Intent, so they must be set before startActivity for onCreate to read them back.
        MattingManager.getInstance().setImage(initBitmap, originalFlag);
        MattingManager.getInstance().setMattingResult(mattingResult);
        AiBackgroundMaker.getInstance().setSourceBitmap(srcBitmap);
        AiBackgroundMaker.getInstance().setRects(cropArea, targetRect);
        AiBackgroundMaker.getInstance().setMakeDetail(makeDetail);

        // The extra keys must match the ones onCreate reads; a missing width or height falls back
        // to 1200 there.
        Intent intent = new Intent(context, AIBackgroundMakeActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_AI_BACKGROUND_NAME", name);
        intent.putExtra("EXTRA_AI_BACKGROUND_STYLE", styleId);
        intent.putExtra("EXTRA_AI_BACKGROUND_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT", negativePrompt);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the matting-repair editor launched from onClick; the edited cut-out is read
        // from BitmapCache, not from the Intent.
        if(3003 == requestCode)
        {
            if(RESULT_OK != resultCode)
            {
                return;
            }

            Bitmap resultBitmap = BitmapCache.getInstance().getEditedBitmap();

            if(null == resultBitmap)
            {
                return;
            }

            // The native call fills roiValue as x, y, width, height of the subject's contours; for
            // example {10, 20, 100, 50} becomes Rect(10, 20, 110, 70).
            final int[] roiValue = new int[]{0, 0, 0, 0};
            boolean success = NativeImageUtils.getWholeCoutoursROI(resultBitmap, roiValue);
            if (!success)
            {
                return;
            }

            Rect cropArea = new Rect(roiValue[0], roiValue[1], roiValue[0] + roiValue[2], roiValue[1] + roiValue[3]);
            if (cropArea.isEmpty()) {
                return;
            }

            // The repaired bitmap and its bounds replace the stored matting result, so the next
            // repair starts from this one.
            mMattingResult.resultBitmap = resultBitmap;
            mMattingResult.cropArea = cropArea;

            mCropBitmap = ImageUtil.cropRect(resultBitmap, cropArea);
            // The fit rect is computed against mCropArea, the stored subject region, not the
            // cropArea just found.
            mDrawRect = AiBackgroundMaker.getInstance().calculateFitRect(mCropBitmap.getWidth(), mCropBitmap.getHeight(), mCropArea);
            // Rotation is 0; exactly two bitmaps, base then mask, must come back, or no new pair
            // is stored and no batch starts.
            List<Bitmap> bitmaps = AiBackgroundMaker.getInstance().cropAndRotate(mCropBitmap, mDrawRect, 0, mCanvasWidth, mCanvasHeight);
            if (null != bitmaps && 2 == bitmaps.size()) {
                mBaseBitmap = bitmaps.get(0);
                mMaskBitmap = bitmaps.get(1);

                // Clearing the URLs forces generateBackgrounds to upload the new pair instead of
                // reusing the old one.
                mImageUrl = "";
                mMaskUrl = "";

                generateBackgrounds();
            }
        }
        else if(3014 == requestCode)
        {
            if(RESULT_OK != resultCode)
            {
                return;
            }

            Bitmap resultBitmap = BitmapCache.getInstance().getDimensionBitmap();

            if(null == resultBitmap)
            {
                return;
            }

            // round the size down to a multiple of 8
            int newWidth = resultBitmap.getWidth() / 8 * 8;
            int newHeight = resultBitmap.getHeight() / 8 * 8;
            // A side under 8 pixels rounds to 0 and the result is dropped.
            if(newWidth <= 0 || newHeight <= 0)
            {
                return;
            }

            if(newWidth != resultBitmap.getWidth() || newHeight != resultBitmap.getHeight())
            {
                // The trimmed pixels are split evenly on both sides; for example 1203x1205 becomes
                // 1200x1200 with left 1.5 and top 2.5.
                float left = (resultBitmap.getWidth() - newWidth) / 2.0f;
                float right = left + newWidth;
                float top = (resultBitmap.getHeight() - newHeight) / 2.0f;
                float bottom = top + newHeight;
                resultBitmap = ImageUtil.cropBitmap(resultBitmap, left, top, right, bottom, 0);
                if (null == resultBitmap)
                {
                    return;
                }
            }

            // The canvas takes the rounded size, so later batches and previews use it.
            mCanvasWidth = resultBitmap.getWidth();
            mCanvasHeight = resultBitmap.getHeight();

            final int[] roiValue = new int[]{0, 0, 0, 0};
            boolean success = NativeImageUtils.getWholeCoutoursROI(resultBitmap, roiValue);
            // When the ROI cannot be found or is empty, the previous mCropArea stays in use.
            if (success)
            {
                Rect cropArea = new Rect(roiValue[0], roiValue[1], roiValue[0] + roiValue[2], roiValue[1] + roiValue[3]);
                if (!cropArea.isEmpty())
                {
                    mCropArea = cropArea;
                }
            }

            // From here the steps mirror the repair branch: crop, fit into mCropArea, rebuild the
            // base and mask pair, drop the cached URLs and generate.
            mCropBitmap = ImageUtil.cropRect(resultBitmap, mCropArea);
            mDrawRect = AiBackgroundMaker.getInstance().calculateFitRect(mCropBitmap.getWidth(), mCropBitmap.getHeight(), mCropArea);
            List<Bitmap> bitmaps = AiBackgroundMaker.getInstance().cropAndRotate(mCropBitmap, mDrawRect, 0, mCanvasWidth, mCanvasHeight);
            if(null != bitmaps && 2 == bitmaps.size())
            {
                mBaseBitmap = bitmaps.get(0);
                mMaskBitmap = bitmaps.get(1);

                mImageUrl = "";
                mMaskUrl = "";

                generateBackgrounds();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.imgv_feedback == id)
        {
            FeedbackActivity.start(this);
        }
        else if(R.id.txt_matting_repair == id)
        {
            // Matting repair, canvas size and generate more each check the quota first and show
            // the quota prompt instead when none is left.
            if(!hasQuota())
            {
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            if(null == mSourceBitmap || null == mMattingResult || null == mMattingResult.resultBitmap)
            {
                return;
            }

            Bitmap previewBitmap = ImageUtil.tintBitmap(mMattingResult.resultBitmap, Color.BLACK);
            // Request code 3003 routes the edited cut-out back to onActivityResult; the preview
            // passed in is the current cut-out tinted black.
            PhotoEditActivity.launchEditor(this, 3003, mSourceBitmap, mCutoutFlag, previewBitmap, null, null, null, null, false);
        }
        else if(R.id.txt_canvas_size == id)
        {
            if(!hasQuota())
            {
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            if(null == mCropBitmap || null == mDrawRect || mDrawRect.isEmpty())
            {
                return;
            }

            // Request code 3014 routes the new canvas back to onActivityResult; the editor gets
            // the current size, the subject and its draw rect.
            EditDimensionActivity.start(this, 3014, mCanvasWidth, mCanvasHeight, mCropBitmap, true, mDrawRect);
        }
        else if(R.id.llayout_generate_more == id)
        {
            if(!hasQuota())
            {
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            generateBackgrounds();
        }
    }

    /**
     * Starts a batch: appends placeholder items, disables the three edit controls, refreshes the
     * quota, then uploads the pair if no URLs are cached and runs one make task per new item. The
     * controls come back when the upload fails or when every task of the batch has answered.
     */
    private void generateBackgrounds()
    {
        if(null == mBaseBitmap || null == mMaskBitmap)
        {
            return;
        }

        // New items are appended after the current ones, so their adapter positions start at the
        // current count.
        int startPosition = null != mListAdapter.getDetails() ? mListAdapter.getDetails().size() : 0;

        // Placeholder preview: a transparent canvas the size of the base with the subject drawn
        // into mDrawRect; all items of the batch share this one bitmap.
        Bitmap srcBitmap = Bitmap.createBitmap(mBaseBitmap.getWidth(), mBaseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if(null != mCropBitmap && null != mDrawRect)
        {
            Canvas canvas = new Canvas(srcBitmap);
            canvas.drawBitmap(mCropBitmap, null, mDrawRect, null);
        }

        // fill up the current group of four items
        int count = 4;
        if(null != mListAdapter.getDetails())
        {
            // For example 1 existing item gives 3 new ones, 4 gives 4 and 6 gives 2, so the count
            // is between 1 and 4 and the list ends on a multiple of four.
            count = 4 - mListAdapter.getDetails().size() % 4;
        }
        List<AIBackgroundMakeDetail> details = new ArrayList<>();
        for(int i = 0; i < count; i++)
        {
            // The aspect ratio is width over height as a float, for example 1200 by 800 gives 1.5.
            AIBackgroundMakeDetail detail = new AIBackgroundMakeDetail(mBackgroundName, mStyleId, mPrompt,mNegativePrompt, (float) mCanvasWidth / mCanvasHeight);
            if(null != srcBitmap)
            {
                detail.resultPreviewBitmap = srcBitmap;
            }
            details.add(detail);
        }

        mListAdapter.addDetails(details);
        // Scrolls to the last new item, at startPosition + count - 1.
        mMakeListView.scrollToPosition(startPosition + count - 1);

        // These stay disabled until the upload fails or every task of the batch reports back, so
        // no new edit or batch can start in between.
        mMatRepairText.setEnabled(false);
        mCanvasSizeText.setEnabled(false);
        mGenerateMoreLayout.setEnabled(false);

        // The quota is refreshed when the batch starts, not when results arrive.
        refreshQuota();

        if(TextUtils.isEmpty(mImageUrl) || TextUtils.isEmpty(mMaskUrl))
        {
            AiBackgroundMaker.getInstance().uploadImagePair(mBaseBitmap, mMaskBitmap, new BiCallback<String, String>() {
                @Override
                public void onResult(String imageUrl, String maskUrl) {
                    // On upload failure every new item is marked failed and the controls are
                    // enabled again. The refresh range covers this batch, starting at startPosition.
                    if(TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(maskUrl)) {
                        for (int i = 0; i < details.size(); i++) {
                            AIBackgroundMakeDetail detail = details.get(i);
                            detail.status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        }
                        if (mListAdapter != null) {
                            mListAdapter.notifyItemRangeChanged(startPosition, details.size());
                        }
                        mMatRepairText.setEnabled(true);
                        mCanvasSizeText.setEnabled(true);
                        mGenerateMoreLayout.setEnabled(true);
                        return;
                    }

                    // Caching the URLs lets later batches and retries skip the upload until an
                    // editor result clears them.
                    mImageUrl = imageUrl;
                    mMaskUrl = maskUrl;

                    runMakeTasks(imageUrl, maskUrl, details, startPosition, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean hasResult) {
                            mMatRepairText.setEnabled(true);
                            mCanvasSizeText.setEnabled(true);
                            mGenerateMoreLayout.setEnabled(true);
                        }
                    });
                }
            });
        }
        else
        {
            // Cached URLs are reused, so only the make requests are sent.
            runMakeTasks(mImageUrl, mMaskUrl, details, startPosition, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean hasResult) {
                    mMatRepairText.setEnabled(true);
                    mCanvasSizeText.setEnabled(true);
                    mGenerateMoreLayout.setEnabled(true);
                }
            });
        }
    }

    /**
     * Sends one make request per detail at adapter position startPosition + i and calls callback
     * once after all of them have answered, passing true if at least one succeeded. One-element
     * arrays hold the counter and flag because the anonymous callbacks can only capture
     * effectively final locals. With an empty list the callback never fires.
     */
    private void runMakeTasks(String imageUrl, String maskUrl, List<AIBackgroundMakeDetail> details, int startPosition, ResultCallback<Boolean> callback)
    {
        int[] count = new int[]{0};
        boolean[] hasResult = new boolean[]{false};
        for(int i = 0; i < details.size(); i++)
        {
            AIBackgroundMakeDetail detail = details.get(i);
            requestMake(startPosition + i, imageUrl, maskUrl, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                @Override
                public void onResult(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafeResult) {
                    // An item counts as succeeded only with both bitmaps and a non-empty result
                    // URL; anything else, including a failed image load, is marked failed.
                    int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                    if(null != resultBitmap && null != previewBitmap && !TextUtils.isEmpty(resultUrl))
                    {
                        status =  AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                    }

                    if(null != mListAdapter)
                    {
                        mListAdapter.updateResult(position, status, resultBitmap, previewBitmap, resultUrl, isUnsafeResult);
                    }

                    if(AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status)
                    {
                        hasResult[0] = true;
                    }

                    // Failures are counted too, so the callback fires on the last answer whatever
                    // its outcome; with 3 requests it fires on the third.
                    count[0]++;
                    if(count[0] >= details.size())
                    {
                        callback.onComplete(hasResult[0]);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_make);

        mTopBar = findViewById(R.id.clayout_topbar);
        mNameText = findViewById(R.id.txt_name);
        mFeedbackView = findViewById(R.id.imgv_feedback);
        mMakeListView = findViewById(R.id.recyv_make_list);
        mMatRepairText = findViewById(R.id.txt_matting_repair);
        mCanvasSizeText = findViewById(R.id.txt_canvas_size);
        mGenerateMoreLayout = findViewById(R.id.llayout_generate_more);
        mQuotaText = findViewById(R.id.txt_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mMatRepairText.setOnClickListener(this);
        mCanvasSizeText.setOnClickListener(this);
        mGenerateMoreLayout.setOnClickListener(this);

        mTopBar.setElevation(DisplayUtils.dp2px(2));

        // The adapter must exist before the launch detail is added below.
        initList();

        // The style id is reset first so it stays 0 when the Intent or the extra is missing.
        mStyleId = 0;
        if(null != getIntent())
        {
            mCanvasWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mCanvasHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
            mBackgroundName = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_NAME");
            mStyleId = getIntent().getLongExtra("EXTRA_AI_BACKGROUND_STYLE", 0);
            mPrompt = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_PROMPT");
            mNegativePrompt = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT");
        }

        if(!TextUtils.isEmpty(mBackgroundName))
        {
            mNameText.setText(mBackgroundName);
        }

        // State left by start() in the singletons is read back here; the matting values are only
        // checked later, when repair is tapped.
        mSourceBitmap = MattingManager.getInstance().getResultBitmap();
        mCutoutFlag = MattingManager.getInstance().isOriginal();
        mMattingResult = MattingManager.getInstance().getMattingResult();

        // A make detail from the launcher becomes the first grid item, so the first batch adds
        // three more to complete a group of four.
        AIBackgroundMakeDetail detail = AiBackgroundMaker.getInstance().getMakeDetail();
        if(null != detail)
        {
            List<AIBackgroundMakeDetail> details = new ArrayList<>();
            details.add(detail);
            mListAdapter.setDetails(details);
        }

        mCropBitmap = AiBackgroundMaker.getInstance().getSourceBitmap();
        mCropArea = AiBackgroundMaker.getInstance().getCropRect();
        mDrawRect = AiBackgroundMaker.getInstance().getTargetRect();

        // Without a subject or a non-empty draw rect, the screen shows only that item and no batch
        // starts.
        if(null == mCropBitmap || null == mDrawRect || mDrawRect.isEmpty())
        {
            return;
        }

        // The base and mask are built at the launch canvas size; exactly two bitmaps are required
        // before the first batch runs.
        List<Bitmap> bitmaps = AiBackgroundMaker.getInstance().cropAndRotate(mCropBitmap, mDrawRect, 0, mCanvasWidth, mCanvasHeight);
        if(null != bitmaps && 2 == bitmaps.size())
        {
            mBaseBitmap = bitmaps.get(0);
            mMaskBitmap = bitmaps.get(1);

            generateBackgrounds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(null == mStatusMap)
        {
            return;
        }

        // Only entries with a non-empty task id that are still marked processing are cancelled.
        for(Map.Entry<String, Integer> entry : mStatusMap.entrySet())
        {
            String taskId = entry.getKey();
            Integer status = entry.getValue();
            if(!TextUtils.isEmpty(taskId) && AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == status)
            {
                AiBackgroundMaker.getInstance().cancelTask(taskId);
            }
        }
    }

    private void initList()
    {
        mMakeListView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        mListAdapter = new AIBackgroundMakeListAdapter();
        // Each cell is half of the screen width minus 40dp; for example, on a 1080 px screen where
        // 40dp is 120 px, items are 480 px wide.
        mListAdapter.setItemWidth((int) ((DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(40)) / 2.0f));
        mListAdapter.setTitleVisible(false);
        mListAdapter.setOnAIBackgroundMakeClickListener(this);
        mMakeListView.setAdapter(mListAdapter);

        mMakeListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Each cell gets 4dp of space on every side.
                int pixel = DisplayUtils.dp2px(4);
                outRect.set(pixel, pixel, pixel, pixel);
            }
        });
    }

    /**
     * Shows the cached quota without a network call; VIP users see no quota, and a missing user
     * counts as 0.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(UserCache.getInstance().isVip())
        {
            mQuotaText.setVisibility(View.GONE);
        }
        else
        {
            mQuotaText.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int freeQuota =  0;
            if(null != userInfo)
            {
                freeQuota = userInfo.getBackgroundQuota();
            }
            mQuotaText.setText(String.format(getString(R.string.quota_format2), freeQuota));
        }
    }

    /**
     * Fetches user info, then lowers the cached background quota by one when it is above 0 and
     * shows it, counting the batch just started. VIP users only get the label hidden, and an error
     * or unsuccessful response leaves the label as it was.
     */
    private void refreshQuota()
    {
        if(UserCache.getInstance().isVip())
        {
            mQuotaText.setVisibility(View.GONE);
            return;
        }

        ApiManager.getInstance().fetchUserInfo().subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if(baseResponse != null && baseResponse.isSucceed())
                {
                    UserInfo userInfo = UserCache.getInstance().getUserInfo();
                    int freeQuota =  0;
                    if(null != userInfo)
                    {
                        freeQuota = userInfo.getBackgroundQuota();
                    }
                    if(freeQuota > 0)
                    {
                        userInfo.setBackgroundQuota(freeQuota - 1);
                    }
                    mQuotaText.setVisibility(View.VISIBLE);
                    mQuotaText.setText(String.format(getString(R.string.quota_format2), null != userInfo ? userInfo.getBackgroundQuota() : 0));
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    /**
     * VIP users always pass; others need a cached background quota above 0, with no user info
     * counting as 0.
     */
    private boolean hasQuota()
    {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int freeQuota =  0;
        if(null != userInfo)
        {
            freeQuota = userInfo.getBackgroundQuota();
        }

        return UserCache.getInstance().isVip() || freeQuota > 0;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * -1 is the int ARGB value 0xFFFFFFFF, which is opaque white.
     */
    @Override
    protected int getStatusBarColor() {
        return - 1;
    }

    /**
     * Event 78 closes this screen; every event goes to the base class first.
     */
    @Override
    public void onEvent(int event, Intent intent) {
        super.onEvent(event, intent);

        if(78 == event)
        {
            finish();
        }
    }

    /**
     * Succeeded items open a preview of all shown results, and failed items are retried alone at
     * their position; clicks on items with any other status do nothing.
     */
    @Override
    public void onMakeClick(int position, AIBackgroundMakeDetail detail) {
        if(mCanvasWidth <= 0 || mCanvasHeight <= 0)
        {
            return;
        }

        if(null != detail && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == detail.status)
        {
            // Results flagged unsafe are not opened.
            if(detail.isUnsafeResult)
            {
                return;
            }

            int currentIndex = 0;
            List<Bitmap> bitmaps = new ArrayList<>();
            for(AIBackgroundMakeDetail makeDetail : mListAdapter.getDetails())
            {
                // Only succeeded, safe results with a preview are collected; previews that are not
                // at the canvas size are fitted within it first.
                if(null != makeDetail && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == makeDetail.status && !makeDetail.isUnsafeResult && null != makeDetail.resultPreviewBitmap)
                {
                    Bitmap bitmap = makeDetail.resultPreviewBitmap;
                    if(mCanvasWidth != bitmap.getWidth() || mCanvasHeight != makeDetail.resultPreviewBitmap.getHeight())
                    {
                        bitmap = ImageUtil.fitWithinBounds(makeDetail.resultPreviewBitmap, mCanvasWidth, mCanvasHeight);
                    }
                    bitmaps.add(bitmap);
                }

                // The clicked item is matched by result URL, and the index is that of the last
                // bitmap collected at that point.
                if(TextUtils.equals(detail.resultUrl, makeDetail.resultUrl))
                {
                    currentIndex = bitmaps.size() - 1;
                }
            }

            // Checks the index against the collected list, for example when no bitmap was
            // collected and the index is still 0.
            if(currentIndex >= bitmaps.size())
            {
                return;
            }

            ImagePreviewDialog.showWithBitmaps(getSupportFragmentManager(), "", bitmaps, currentIndex, hasQuota(), true);
        }
        else if(AIBackgroundMakeDetail.MAKE_STATUS_FAILED == detail.status)
        {
            if(null != mListAdapter)
            {
                // The retried item goes back to processing with a fresh placeholder of the subject
                // on a transparent canvas.
                Bitmap srcBitmap = Bitmap.createBitmap(mBaseBitmap.getWidth(), mBaseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if(null != mCropBitmap && null != mDrawRect)
                {
                    Canvas canvas = new Canvas(srcBitmap);
                    canvas.drawBitmap(mCropBitmap, null, mDrawRect, null);
                }
                mListAdapter.updateResult(position, AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null, srcBitmap, "", false);
            }

            // Unlike a batch, a retry sends one request, leaves the edit controls enabled and does
            // not refresh the quota.
            if (TextUtils.isEmpty(mImageUrl) || TextUtils.isEmpty(mMaskUrl)) {
                AiBackgroundMaker.getInstance().uploadImagePair(mBaseBitmap, mMaskBitmap, new BiCallback<String, String>() {
                    @Override
                    public void onResult(String imageUrl, String maskUrl) {
                        // If the upload fails here, the item is marked failed so it can be retried.
                        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(maskUrl)) {
                            if (null != mListAdapter) {
                                mListAdapter.updateResult(position, AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null, detail.resultPreviewBitmap, "", false);
                            }
                            return;
                        }

                        mImageUrl = imageUrl;
                        mMaskUrl = maskUrl;

                        requestMake(position, mImageUrl, mMaskUrl, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                            @Override
                            public void onResult(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafeResult) {
                                int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                                if (null != resultBitmap && null != previewBitmap && !TextUtils.isEmpty(resultUrl)) {
                                    status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                                }

                                if (null != mListAdapter) {
                                    mListAdapter.updateResult(position, status, resultBitmap, previewBitmap, resultUrl, isUnsafeResult);
                                }
                            }
                        });
                    }
                });
            }
            else
            {
                requestMake(position, mImageUrl, mMaskUrl, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafeResult) {
                        int status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        if(null != resultBitmap && null != previewBitmap && !TextUtils.isEmpty(resultUrl))
                        {
                            status =  AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                        }

                        if(null != mListAdapter)
                        {
                            mListAdapter.updateResult(position, status, resultBitmap, previewBitmap, resultUrl, isUnsafeResult);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks AiBackgroundMaker for one image with the given prompts and style; MakeResultCallback
     * carries this activity, the listener and the adapter position, so the answer reaches the
     * right item.
     */
    private void requestMake(int position, String imageUrl, String maskUrl, String prompt, String negativePrompt, long styleId, QuintCallback<Integer, Bitmap, Bitmap, String, Boolean> listener)
    {
        AiBackgroundMaker.getInstance().startMaking(imageUrl, maskUrl, prompt, negativePrompt, 1, styleId, new MakeResultCallback(this, listener, position));
    }
}
