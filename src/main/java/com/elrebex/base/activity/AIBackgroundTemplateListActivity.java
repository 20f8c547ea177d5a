/*
 * Shows a vertical list of AI background entries for a cut-out subject and drives the generation
 * of each one. launch checks login and background quota, then parks the images in the
 * MattingManager singleton. onCreate reads them back, crops the subject, builds the two upload
 * bitmaps and loads categories and templates. Once templates arrive, remakeDetails uploads the
 * bitmap pair, caches the returned keys and starts one making task per entry; each result comes
 * back through makeDetail's callback into its adapter row. Repair and resize results in
 * onActivityResult rebuild the source bitmaps, clear the cached keys and rerun every entry.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIBackgroundEntryAdapter;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

import app.BiCallback;
import app.QuintCallback;
import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.AiBackgroundMaker;
import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;
import app.editor.MattingManager;
import app.editor.PendingToolStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the adapter's entry listener, so every user action on this
 * screen lands in onClick or one of the on...Click methods below, and each of those checks quota
 * before doing anything else.
 */
public class AIBackgroundTemplateListActivity extends BaseFragmentActivity implements View.OnClickListener, AIBackgroundEntryAdapter.OnAIBackgroundEntryListener {

    /**
     * Returns silently when any image is missing. A logged-out user is sent to login, and the
     * three arguments are stored in PendingToolStore under ACTION_MOMENT_MATERIAL in the same
     * order as this method's parameters. A non-VIP user with zero or negative quota gets the quota
     * prompt and the screen is not opened.
     */
    public static void launch(FragmentActivity activity, Bitmap originalBitmap, boolean isOriginal, MattingResult mattingResult)
    {
        if (null == originalBitmap || null == mattingResult || null == mattingResult.resultBitmap)
        {
            return;
        }

        if (!UserCache.getInstance().isUserLogin())
        {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_MOMENT_MATERIAL);
            List<Object> pendingArgs = new ArrayList<>();
            pendingArgs.add(originalBitmap);
            pendingArgs.add(isOriginal);
            pendingArgs.add(mattingResult);
            PendingToolStore.getInstance().setPendingArgs(pendingArgs);
            NavigationUtils.openLogin(activity);
            return;
        }

        // Missing user info counts as zero quota, so such a user passes only by being VIP.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int backgroundQuota = 0;
        if (null != userInfo)
        {
            backgroundQuota = userInfo.getBackgroundQuota();
        }
        if(!UserCache.getInstance().isVip() && backgroundQuota <= 0){
            QuotaPromptDialog.showQuotaPrompt(activity.getSupportFragmentManager(), activity.getString(R.string.ai_background_quota_used_up));
            return;
        }
        // The images reach the new activity through the MattingManager singleton rather than the
        // Intent, so these two calls must come before startActivity; onCreate reads them back.
        MattingManager.getInstance().setImage(originalBitmap, isOriginal);
        MattingManager.getInstance().setMattingResult(mattingResult);

        Intent intent = new Intent(activity, AIBackgroundTemplateListActivity.class);
        activity.startActivity(intent);
    }

    private ConstraintLayout mTopBarLayout;
    private ImageView mRepairButton;
    private ImageView mDimensionButton;
    private RecyclerView mEntryList;
    private AIBackgroundEntryAdapter mAdapter;

    /**
     * Copies of the MattingManager state taken in onCreate; originalBitmap and originalFlag are
     * handed unchanged to the editor and make screens.
     */
    private Bitmap originalBitmap;
    private boolean originalFlag;
    private MattingResult mattingResult;

    /**
     * Package-private, like drawRect, secondBitmap and the output size, because ImageResultTarget
     * reads them through the listener's activity to build previews.
     */
    Bitmap croppedBitmap;
    /**
     * Area of the output canvas the subject is fitted into: the maker's default rect at first, and
     * the edited bitmap's contour bounds after a resize.
     */
    private Rect cropRect;
    /**
     * Where the subject sits on the output canvas, fitted into cropRect; every placeholder preview
     * and overlay draws croppedBitmap here.
     */
    Rect drawRect;
    /**
     * The two bitmaps from cropAndRotate, uploaded together as the A and B pair; firstBitmap's
     * size also sets the size of every placeholder preview.
     */
    private Bitmap firstBitmap;
    /**
     * Keys from uploadImagePair. While both are non-empty, retries and remakes reuse them instead
     * of uploading again, so any change to the source bitmaps must reset them to empty.
     */
    private String uploadKeyA, uploadKeyB;
    Bitmap secondBitmap;
    /**
     * Read only in onDestroy; a null map means no task is cancelled.
     */
    Map<String, Integer> statusMap;
    /**
     * Output canvas size in pixels: 1200 by 1200 until a resize result replaces it with the edited
     * bitmap's size rounded down to multiples of 8.
     */
    int outputWidth = 1200, outputHeight = 1200;

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    /**
     * The MattingManager fields must be read before prepareSourceImage, which needs mattingResult
     * and may finish the activity when quota is gone. The adapter must exist before either network
     * request is sent, because their callbacks fill it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_template_list);
        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mRepairButton = findViewById(R.id.imgv_repair);
        mDimensionButton = findViewById(R.id.imgv_dimension);
        mEntryList = findViewById(R.id.recyv_entry_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mRepairButton.setOnClickListener(this);
        mDimensionButton.setOnClickListener(this);

        mTopBarLayout.setElevation(DisplayUtils.dpToPx(2.0f));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mEntryList.setLayoutManager(layoutManager);
        mAdapter = new AIBackgroundEntryAdapter();
        mAdapter.setOnAIBackgroundEntryListener(this);
        mEntryList.setAdapter(mAdapter);
        // Spacing by adapter position: the first row gets 5dp above and 8dp below, every other row
        // 12dp above only.
        mEntryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0)
                {
                    outRect.top = DisplayUtils.dpToPx(5.0f);
                    outRect.bottom = DisplayUtils.dpToPx(8.0f);
                }
                else
                {
                    outRect.top = DisplayUtils.dpToPx(12.0f);
                }
            }
        });

        // Reset here so that the default cropRect computed in prepareSourceImage always starts
        // from a 1200 by 1200 canvas.
        outputWidth = 1200;
        outputHeight = 1200;

        originalBitmap = MattingManager.getInstance().getResultBitmap();
        originalFlag = MattingManager.getInstance().isOriginal();
        mattingResult = MattingManager.getInstance().getMattingResult();

        // Categories load independently of the templates; their result only fills the adapter's
        // category list.
        loadCategories();

        prepareSourceImage();
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
    }

    /**
     * Cancels only entries whose work id is non-empty and whose recorded status is processing;
     * succeeded or failed tasks are left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != statusMap)
        {
            for (Map.Entry<String, Integer> entry : statusMap.entrySet())
            {
                String workId = entry.getKey();
                int status = entry.getValue();
                if (!TextUtils.isEmpty(workId) && AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == status)
                {
                    AiBackgroundMaker.getInstance().cancelTask(workId);
                }
            }
        }
    }

    /**
     * Result code 77 closes this screen; any other code only reaches the base class.
     */
    @Override
    public void onEventResult(int code, Intent data) {
        super.onEventResult(code, data);
        if (code == 77)
        {
            finish();
        }
    }

    /**
     * Quota rule shared by every action: VIP users always pass, others need a background quota
     * above zero, and null user info counts as zero.
     */
    private boolean hasBackgroundQuota() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int backgroundQuota = 0;
        if (null != userInfo)
        {
            backgroundQuota = userInfo.getBackgroundQuota();
        }
        if(UserCache.getInstance().isVip() || backgroundQuota > 0){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            finish();
        }
        else if (R.id.imgv_repair == id)
        {
            // Quota is checked before the image checks, so a user without quota sees the prompt
            // even when the images are not ready.
            if(!hasBackgroundQuota()){
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            if (null == mattingResult || null == mattingResult.resultBitmap)
            {
                return;
            }

            // The editor gets the matting result tinted black as its mask, under request code
            // 3003; onActivityResult then reads the edited bitmap from BitmapCache's result
            // bitmap.
            Bitmap maskBitmap = ImageUtil.tintBitmap(mattingResult.resultBitmap, Color.BLACK);
            PhotoEditActivity.launchEditor(this, 3003, originalBitmap, originalFlag, maskBitmap,
                    null, null, null, null, false);
        }
        else if (R.id.imgv_dimension == id)
        {
            if(!hasBackgroundQuota()){
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            // Resize needs the cropped subject and a non-empty draw rect, which exist only after
            // prepareSourceImage or an earlier result got that far.
            if (null == croppedBitmap || null == drawRect || drawRect.isEmpty())
            {
                return;
            }

            // Request code 3014 routes the edited bitmap back through BitmapCache's extra bitmap.
            EditDimensionActivity.start(this, 3014, outputWidth, outputHeight,
                    croppedBitmap, true, drawRect);
        }
    }

    /**
     * A succeeded entry opens the make screen for it. A failed entry is retried in place, reusing
     * the cached upload keys when both are set and uploading the pair first otherwise.
     */
    @Override
    public void onMakeItemClick(int position, AIBackgroundMakeDetail detail) {
        if (null != detail && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == detail.status)
        {
            if(!hasBackgroundQuota()){
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
                return;
            }

            // An entry flagged unsafe is not passed on as a detail to remake, so the make screen
            // receives only its name, style and prompts.
            AIBackgroundMakeDetail remakeDetail = detail.isUnsafeResult ? null : detail;
            AIBackgroundMakeActivity.start(this, outputWidth, outputHeight,
                    croppedBitmap, cropRect, drawRect, detail.name, detail.styleId,
                    detail.prompt, detail.negativePrompt, remakeDetail, originalBitmap,
                    originalFlag, mattingResult);
        }
        else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == detail.status)
        {
            if (null != mAdapter)
            {
                // The placeholder is a transparent bitmap of firstBitmap's size with the cropped
                // subject drawn into drawRect, the same preview remakeDetails builds for every
                // entry.
                Bitmap previewBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if (null != croppedBitmap && null != drawRect)
                {
                    Canvas canvas = new Canvas(previewBitmap);
                    canvas.drawBitmap(croppedBitmap, null, drawRect, null);
                }
                // Shows the entry as processing, with an empty file path and the unsafe flag
                // cleared, until the retry's callback replaces it.
                mAdapter.updateMakeResult(position, AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null, previewBitmap, "", false);
            }
            if (!TextUtils.isEmpty(uploadKeyA) && !TextUtils.isEmpty(uploadKeyB))
            {
                makeDetail(position, uploadKeyA, uploadKeyB, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                    @Override
                    public void onResult(Integer index, Bitmap resultBitmap, Bitmap resultPreviewBitmap, String filePath, Boolean isUnsafe) {
                        // A result counts as succeeded only when both bitmaps and the file path
                        // are present; anything else marks the entry failed.
                        int makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        if (null != resultBitmap && null != resultPreviewBitmap && !TextUtils.isEmpty(filePath))
                        {
                            makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                        }

                        if (null != mAdapter)
                        {
                            mAdapter.updateMakeResult(index, makeStatus, resultBitmap, resultPreviewBitmap, filePath, isUnsafe);
                        }
                    }
                });
            }
            else
            {
                // The keys are cached only when both come back non-empty, so later retries and
                // remakes reuse this upload.
                AiBackgroundMaker.getInstance().uploadImagePair(firstBitmap, secondBitmap, new BiCallback<String, String>() {
                    @Override
                    public void onResult(String cosKeyA, String cosKeyB) {
                        if (TextUtils.isEmpty(cosKeyA) || TextUtils.isEmpty(cosKeyB))
                        {
                            if (null != mAdapter)
                            {
                                mAdapter.updateMakeResult(position, AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null, null, "", false);
                            }
                            return;
                        }

                        uploadKeyA = cosKeyA;
                        uploadKeyB = cosKeyB;
                        makeDetail(position, uploadKeyA, uploadKeyB, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                            @Override
                            public void onResult(Integer index, Bitmap resultBitmap, Bitmap resultPreviewBitmap, String filePath, Boolean isUnsafe) {
                                int makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                                if (null != resultBitmap && null != resultPreviewBitmap && !TextUtils.isEmpty(filePath))
                                {
                                    makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                                }

                                if (null != mAdapter)
                                {
                                    mAdapter.updateMakeResult(index, makeStatus, resultBitmap, resultPreviewBitmap, filePath, isUnsafe);
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Opens the custom screen with the current canvas size, crop and draw rects and the matting
     * images; no template, prompt or earlier detail is passed.
     */
    @Override
    public void onCustomGenerateClick() {
        if(!hasBackgroundQuota()){
            QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
            return;
        }

        AIBackgroundCustomActivity.start(this, outputWidth, outputHeight,
                croppedBitmap, cropRect, drawRect, originalBitmap, originalFlag,
                mattingResult);
    }

    /**
     * The template's title and style go to the make screen with empty prompts and no detail to
     * remake.
     */
    @Override
    public void onTemplateClick(AIBackgroundTemplateContent template) {
        if(!hasBackgroundQuota()){
            QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
            return;
        }

        if (null == template)
        {
            return;
        }

        AIBackgroundMakeActivity.start(this, outputWidth, outputHeight,
                croppedBitmap, cropRect, drawRect, template.title, template.style,
                "", "", null, originalBitmap, originalFlag, mattingResult);
    }

    /**
     * Starts one making task with a count of 1. The row index travels inside
     * BackgroundMakeResultListener, so each callback updates the right adapter row even when tasks
     * finish out of order.
     */
    private void makeDetail(int index, String cosKeyA, String cosKeyB, String prompt, String negativePrompt, long styleId, QuintCallback<Integer, Bitmap, Bitmap, String, Boolean> callback)
    {
        AiBackgroundMaker.getInstance().startMaking(cosKeyA, cosKeyB, prompt, negativePrompt, 1, styleId,
                new BackgroundMakeResultListener(this, callback, index));
    }

    /**
     * Starts a task for every entry and counts the callbacks; the completion callback fires once
     * the count reaches the list size and reports whether any entry succeeded. With an empty list
     * it returns without calling the callback, which is why remakeDetails checks for an empty list
     * before hiding the buttons.
     */
    private void makeAllDetails(String cosKeyA, String cosKeyB, ResultCallback<Boolean> callback)
    {
        List<AIBackgroundMakeDetail> makeDetails = mAdapter.getMakeDetails();
        if (null == makeDetails || makeDetails.isEmpty())
        {
            return;
        }

        // One-element arrays let the anonymous callbacks change the counters, since captured
        // locals must be effectively final. For three entries reporting failed, succeeded, failed,
        // the third callback sees a count of 3 and completes with true.
        int[] processCount = {0};
        boolean[] hasSucceed = {false};
        for (int i = 0; i < makeDetails.size(); i++)
        {
            AIBackgroundMakeDetail detail = makeDetails.get(i);
            makeDetail(i, cosKeyA, cosKeyB, detail.prompt, detail.negativePrompt, detail.styleId, new QuintCallback<Integer, Bitmap, Bitmap, String, Boolean>() {
                @Override
                public void onResult(Integer index, Bitmap resultBitmap, Bitmap resultPreviewBitmap, String filePath, Boolean isUnsafe) {
                    int makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                    if (null != resultBitmap && null != resultPreviewBitmap && !TextUtils.isEmpty(filePath))
                    {
                        makeStatus = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                    }

                    if (null != mAdapter)
                    {
                        mAdapter.updateMakeResult(index, makeStatus, resultBitmap, resultPreviewBitmap, filePath, isUnsafe);
                    }
                    if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == makeStatus)
                    {
                        hasSucceed[0] = true;
                    }
                    processCount[0]++;
                    if (processCount[0] >= makeDetails.size())
                    {
                        callback.onComplete(hasSucceed[0]);
                    }
                }
            });
        }
    }

    /**
     * Drops categories whose itemId is -1 and hands the rest to the adapter; an unsuccessful, null
     * or empty response leaves the adapter untouched.
     */
    private void loadCategories()
    {
        ApiManager.getInstance().getBackgroundCategories(1, 30).subscribe(new ResponseSubscriber<BaseListResponse<AIBackgroundTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<AIBackgroundTemplateCategory> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList())
                {
                    return;
                }

                List<AIBackgroundTemplateCategory> categoryList = response.getResultList().getList();
                if (null == categoryList || categoryList.isEmpty())
                {
                    return;
                }
                if (null != mAdapter)
                {
                    List<AIBackgroundTemplateCategory> filtered = new ArrayList<>();
                    for (AIBackgroundTemplateCategory item : categoryList) {
                        if (-1L == item.itemId) {
                            continue;
                        }
                        filtered.add(item);
                    }
                    mAdapter.setCategories(filtered);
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
     * Turns each template into a make detail with its title and style and empty prompts, replaces
     * the adapter's details, then calls remakeDetails to start generating all of them. An
     * unsuccessful, null or empty response stops before any entry is created.
     */
    private void loadTemplateContents()
    {
        ApiManager.getInstance().getBackgroundTemplates(-1L).subscribe(new ResponseSubscriber<BaseListResponse<AIBackgroundTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<AIBackgroundTemplateContent> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList())
                {
                    return;
                }

                List<AIBackgroundTemplateContent> contentList = response.getResultList().getList();
                if (null == contentList || contentList.isEmpty())
                {
                    return;
                }

                List<AIBackgroundMakeDetail> details = new ArrayList<>();
                for (AIBackgroundTemplateContent content : contentList)
                {
                    details.add(new AIBackgroundMakeDetail(content.title, content.style, "", "", 1.0f));
                }
                if (null != mAdapter)
                {
                    mAdapter.setMakeDetails(details);
                }
                remakeDetails();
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
     * Finishes the activity when quota is gone. Otherwise it crops the subject to the matting crop
     * area, fits it into the default rect of the canvas and splits it into the two upload bitmaps.
     * A missing input or a result other than exactly two bitmaps stops before any template is
     * loaded.
     */
    private void prepareSourceImage() {
        if(!hasBackgroundQuota()){
            finish();
            return;
        }

        if (null == mattingResult || null == mattingResult.resultBitmap || null == mattingResult.cropArea || mattingResult.cropArea.isEmpty())
        {
            return;
        }
        croppedBitmap = ImageUtil.cropRect(mattingResult.resultBitmap, mattingResult.cropArea);

        cropRect = AiBackgroundMaker.getInstance().getDefaultRect(outputWidth, outputHeight);
        drawRect = AiBackgroundMaker.getInstance().calculateFitRect(croppedBitmap.getWidth(), croppedBitmap.getHeight(), cropRect);

        List<Bitmap> resultBitmaps = AiBackgroundMaker.getInstance().cropAndRotate(croppedBitmap, drawRect, 0.0f, outputWidth, outputHeight);
        // Exactly two bitmaps are required because they are uploaded as the A and B pair.
        if (null == resultBitmaps || 2 != resultBitmaps.size())
        {
            return;
        }

        firstBitmap = resultBitmaps.get(0);
        secondBitmap = resultBitmaps.get(1);

        //直接开始处理模板
        loadTemplateContents();
    }

    /**
     * Both results rebuild croppedBitmap, drawRect and the two upload bitmaps, clear the upload
     * keys so the next run uploads fresh images, and remake every entry; any failing step returns
     * without remaking.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3003 == requestCode)
        {
            if (RESULT_OK != resultCode)
            {
                return;
            }

            Bitmap resultBitmap = BitmapCache.getInstance().getResultBitmap();
            if (null == resultBitmap)
            {
                return;
            }

            // The code reads roi as left, top, width and height, adding width and height to the
            // origin: for roi 100, 50, 300, 400 the crop area is the Rect (100, 50, 400, 450).
            int[] roi = new int[]{0, 0, 0, 0};
            if (!NativeImageUtils.getWholeCoutoursROI(resultBitmap, roi))
            {
                return;
            }
            Rect cropArea = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
            if (cropArea.isEmpty())
            {
                return;
            }
            // mattingResult is changed in place, so later launches of the editor, the make screen
            // and the custom screen receive the repaired mask.
            mattingResult.resultBitmap = resultBitmap;
            mattingResult.cropArea = cropArea;
            croppedBitmap = ImageUtil.cropRect(resultBitmap, cropArea);

            // cropRect is kept as it was, so the repaired subject is fitted into the same canvas
            // area.
            drawRect = AiBackgroundMaker.getInstance().calculateFitRect(croppedBitmap.getWidth(), croppedBitmap.getHeight(), cropRect);

            List<Bitmap> resultBitmaps = AiBackgroundMaker.getInstance().cropAndRotate(croppedBitmap, drawRect, 0.0f, outputWidth, outputHeight);
            if (null == resultBitmaps || 2 != resultBitmaps.size())
            {
                return;
            }

            firstBitmap = resultBitmaps.get(0);
            secondBitmap = resultBitmaps.get(1);
            // Clearing the keys makes remakeDetails upload the new pair instead of reusing the
            // earlier upload.
            uploadKeyA = "";
            uploadKeyB = "";
            remakeDetails();
        }
        else if (3014 == requestCode)
        {
            if (RESULT_OK != resultCode)
            {
                return;
            }

            Bitmap rotateBitmap = BitmapCache.getInstance().getExtraBitmap();
            if (null == rotateBitmap)
            {
                return;
            }

            //调整为8像素整数倍
            int newWidth = rotateBitmap.getWidth() / 8 * 8;
            int newHeight = rotateBitmap.getHeight() / 8 * 8;
            // Integer division rounds each side down, so 1205 by 803 becomes 1200 by 800, and a
            // side under 8 pixels becomes 0 and ends the handling here.
            if (newWidth <= 0 || newHeight <= 0)
            {
                return;
            }

            //如果改变了大小，做一次裁剪
            if (newWidth != rotateBitmap.getWidth() || newHeight != rotateBitmap.getHeight())
            {
                // The trim is centred: for 1205 by 803, left is 2.5 and top is 1.5, so the kept
                // area runs from 2.5 to 1202.5 across and 1.5 to 801.5 down, with no rotation.
                float left = (rotateBitmap.getWidth() - newWidth) / 2.0f;
                float top = (rotateBitmap.getHeight() - newHeight) / 2.0f;
                rotateBitmap = ImageUtil.cropRotated(rotateBitmap, left, top, left + newWidth, top + newHeight, 0.0f);
                if (null == rotateBitmap)
                {
                    return;
                }
            }

            // From here on the output canvas takes the edited size, so the upload bitmaps and
            // every entry's aspect use it instead of 1200 by 1200.
            outputWidth = rotateBitmap.getWidth();
            outputHeight = rotateBitmap.getHeight();

            int[] roi = new int[]{0, 0, 0, 0};
            // When contours are found and their bounds are non-empty, those bounds become the new
            // cropRect; otherwise the previous cropRect is applied to the new bitmap.
            if (NativeImageUtils.getWholeCoutoursROI(rotateBitmap, roi))
            {
                Rect cropArea = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
                if (!cropArea.isEmpty())
                {
                    cropRect = cropArea;
                }
            }
            // Unlike the repair path, the subject is cut from the edited canvas using cropRect,
            // and drawRect is then refitted into that same rect.
            croppedBitmap = ImageUtil.cropRect(rotateBitmap, cropRect);

            drawRect = AiBackgroundMaker.getInstance().calculateFitRect(croppedBitmap.getWidth(), croppedBitmap.getHeight(), cropRect);

            List<Bitmap> resultBitmaps = AiBackgroundMaker.getInstance().cropAndRotate(croppedBitmap, drawRect, 0.0f, outputWidth, outputHeight);
            if (null == resultBitmaps || 2 != resultBitmaps.size())
            {
                return;
            }

            firstBitmap = resultBitmaps.get(0);
            secondBitmap = resultBitmaps.get(1);
            uploadKeyA = "";
            uploadKeyB = "";
            remakeDetails();
        }

    }

    /**
     * Resets every entry to processing with a shared placeholder preview and the current aspect,
     * hides the repair and resize buttons, and starts generation, uploading first unless both
     * cached keys are set. The buttons return once every entry has reported, or straight away when
     * the upload returns an empty key.
     */
    private void remakeDetails()
    {
        // These early returns come before the buttons are hidden, so they leave the buttons
        // visible.
        if (null == firstBitmap || null == secondBitmap)
        {
            return;
        }

        List<AIBackgroundMakeDetail> makeDetails = mAdapter.getMakeDetails();
        if (null == makeDetails || makeDetails.isEmpty())
        {
            return;
        }

        // One placeholder bitmap is shared by all entries rather than one per entry.
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (null != croppedBitmap && null != drawRect)
        {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(croppedBitmap, null, drawRect, null);
        }
        for (AIBackgroundMakeDetail detail : makeDetails)
        {
            if (null != bitmap)
            {
                detail.resultPreviewBitmap = bitmap;
            }

            detail.status = AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING;
            // Aspect is canvas width over height: 1.0 for the default 1200 by 1200, 1.5 for 1200
            // by 800.
            detail.aspect = outputWidth / (float) outputHeight;
        }

        if (null != mAdapter)
        {
            mAdapter.notifyItemChanged(0);
        }

        mRepairButton.setVisibility(View.GONE);
        mDimensionButton.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(uploadKeyA) && !TextUtils.isEmpty(uploadKeyB))
        {
            makeAllDetails(uploadKeyA, uploadKeyB, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean succeed) {
                    mRepairButton.setVisibility(View.VISIBLE);
                    mDimensionButton.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            AiBackgroundMaker.getInstance().uploadImagePair(firstBitmap, secondBitmap, new BiCallback<String, String>() {
                @Override
                public void onResult(String cosKeyA, String cosKeyB) {
                    // With an empty key no task is started, so every entry is marked failed and
                    // the buttons are restored here.
                    if (TextUtils.isEmpty(cosKeyA) || TextUtils.isEmpty(cosKeyB))
                    {
                        for (AIBackgroundMakeDetail detail : makeDetails)
                        {
                            detail.status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        }
                        if (null != mAdapter)
                        {
                            mAdapter.notifyItemChanged(0);
                        }

                        mRepairButton.setVisibility(View.VISIBLE);
                        mDimensionButton.setVisibility(View.VISIBLE);
                        return;
                    }

                    uploadKeyA = cosKeyA;
                    uploadKeyB = cosKeyB;
                    makeAllDetails(uploadKeyA, uploadKeyB, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean succeed) {
                            mRepairButton.setVisibility(View.VISIBLE);
                            mDimensionButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }
}
