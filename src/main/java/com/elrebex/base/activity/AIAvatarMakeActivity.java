/*
 * Shows the AI avatar entry screen: a two-column staggered grid of sample previews picked by CJK
 * or non-CJK locale, a records button with a reminder badge, and a make button that shows a
 * requirements dialog before the camera picker. startWithId stores the request time in the
 * AiAvatarManager singleton before launching, so the screen reads nothing from its Intent. Opening
 * records needs a login; a logged-out tap saves ACTION_CROP in PendingToolStore, and onFlowResult
 * later consumes that pending action. For logged-in users the badge appears only when the server
 * reports a positive count.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPreviewListAdapter;
import com.elrebex.base.model.AIAvatarFinishTagCount;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.AIAvatarRequirementsDialog;
import com.elrebex.base.ui.dialog.BaseDialogFragment;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

import app.editor.AiAvatarManager;
import app.editor.PendingToolStore;

public class AIAvatarMakeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RecyclerView previewRecyclerView;
    private AIAvatarPreviewListAdapter previewAdapter;

    private ImageView recordsRemindImage;

    /**
     * Updated on every tap, including ignored ones, so the debounce window restarts with each tap.
     */
    private long lastClickTime;
    /**
     * Minimum gap in milliseconds between accepted taps.
     */
    private final int clickInterval = 1000;

    /**
     * The id goes to the shared AiAvatarManager rather than into the Intent; a non-Activity
     * context would need FLAG_ACTIVITY_NEW_TASK, which this Intent does not set.
     */
    public static void startWithId(Context context, long requestId) {
        AiAvatarManager.getInstance().setRequestTime(requestId);
        Intent intent = new Intent(context, AIAvatarMakeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Worked example: taps at 5000 and 5600 give 600, below 1000, so the second is dropped;
        // lastClickTime is already 5600, so a tap at 6400 gives 800 and is dropped too. The first
        // tap always passes because lastClickTime starts at 0.
        float value = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (value < clickInterval) {
            return;
        }

        final int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_records == id) {
            if (!UserCache.getInstance().isUserLogin()) {
                // Remembers the request so that onFlowResult result 0 opens the records list once
                // the login flow reports back.
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_CROP);
                NavigationUtils.openLogin(this);
            } else {
                AICreationRecordListActivity.launch(this, 3);
                // The badge is hidden as soon as the records list is opened, without waiting for a
                // new count.
                recordsRemindImage.setVisibility(View.GONE);
            }
        } else if (R.id.txt_make_ai_avatar == id) {
            // The camera picker starts from the dismiss callback, so it follows the dialog closing
            // rather than running alongside it.
            AIAvatarRequirementsDialog.show(getSupportFragmentManager(), new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialogFragment dialogFragment) {
                    PhotoPickerAndImportActivity.startForAiAvatar(AIAvatarMakeActivity.this);
                }
            });
        } else if (R.id.txt_ai_make_policy == id) {
            // Opens the web page with an empty title.
            WebViewActivity.start(this, "", UrlUtils.buildPrivacyUrl(this));
        }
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_avatar_make);

        previewRecyclerView = (RecyclerView) findViewById(R.id.recyv_preview_list);
        recordsRemindImage = (ImageView) findViewById(R.id.imgv_maked_records_remind);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.txt_make_ai_avatar).setOnClickListener(this);
        findViewById(R.id.txt_ai_make_policy).setOnClickListener(this);

        // Two vertical columns; item heights may differ, which the staggered layout allows.
        previewRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        previewAdapter = new AIAvatarPreviewListAdapter();
        // Worked example: a 1080 px wide screen at density 3 gives dpToPx(60) = 180, so each image
        // is (1080 - 180) / 2 = 450 px.
        int imageSize = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(60.0F)) / 2;
        previewAdapter.setImageSize(imageSize);
        previewRecyclerView.setAdapter(previewAdapter);

        previewRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 6 dp on both sides and 12 dp below, so two neighbouring columns
                // sit 12 dp apart; no top offset is added.
                outRect.set(DisplayUtils.dpToPx(6.0F), 0, DisplayUtils.dpToPx(6.0F), DisplayUtils.dpToPx(12.0F));
            }
        });

        // 填充示例图片
        List<AIAvatarPreview> previewList = new ArrayList<>();

        // The locale decides which of two fixed drawable sets is shown; both hold 18 pairs.
        boolean isCjkLanguage = DeviceUtil.isCjkLanguage();
        if (isCjkLanguage) {
            // Each entry pairs a preview with an origin drawable, and several previews share one
            // origin; list order is display order.
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_1), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_2), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_3), getDrawable(R.drawable.ai_avatar_origin_2)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_4), getDrawable(R.drawable.ai_avatar_origin_4)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_5), getDrawable(R.drawable.ai_avatar_origin_3)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_6), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_7), getDrawable(R.drawable.ai_avatar_origin_2)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_8), getDrawable(R.drawable.ai_avatar_origin_2)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_9), getDrawable(R.drawable.ai_avatar_origin_4)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_10), getDrawable(R.drawable.ai_avatar_origin_4)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_11), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_12), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_13), getDrawable(R.drawable.ai_avatar_origin_2)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_14), getDrawable(R.drawable.ai_avatar_origin_3)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_15), getDrawable(R.drawable.ai_avatar_origin_3)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_16), getDrawable(R.drawable.ai_avatar_origin_4)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_17), getDrawable(R.drawable.ai_avatar_origin_1)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_18), getDrawable(R.drawable.ai_avatar_origin_3)));
        } else {
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_1_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_2_en), getDrawable(R.drawable.ai_avatar_origin_3_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_3_en), getDrawable(R.drawable.ai_avatar_origin_3_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_4_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_5_en), getDrawable(R.drawable.ai_avatar_origin_4_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_6_en), getDrawable(R.drawable.ai_avatar_origin_2_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_7_en), getDrawable(R.drawable.ai_avatar_origin_3_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_8_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_9_en), getDrawable(R.drawable.ai_avatar_origin_2_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_10_en), getDrawable(R.drawable.ai_avatar_origin_4_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_11_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_12_en), getDrawable(R.drawable.ai_avatar_origin_3_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_13_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_14_en), getDrawable(R.drawable.ai_avatar_origin_2_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_15_en), getDrawable(R.drawable.ai_avatar_origin_4_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_16_en), getDrawable(R.drawable.ai_avatar_origin_1_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_17_en), getDrawable(R.drawable.ai_avatar_origin_2_en)));
            previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_18_en), getDrawable(R.drawable.ai_avatar_origin_3_en)));
        }
        // Handed to the adapter only after the list is complete.
        previewAdapter.setPreviews(previewList);

        // 是否有未读数量, 仅对登录用户有效
        if (UserCache.getInstance().isUserLogin()) {
            // Subscribed through w with a ResponseSubscriber; the callbacks only toggle the badge.
            ApiManager.getInstance().getAvatarTagCounts().subscribe(new ResponseSubscriber<BaseResponse<AIAvatarFinishTagCount>>() {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // Any request error hides the badge rather than leaving it in its layout
                    // state.
                    recordsRemindImage.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(BaseResponse<AIAvatarFinishTagCount> response) {
                    // Hidden on a null response, a failed one, or a count of zero or less; a count
                    // of 2 shows it.
                    if (response == null || !response.isSucceed() || response.getResult().count <= 0) {
                        recordsRemindImage.setVisibility(View.GONE);
                        return;
                    }
                    recordsRemindImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }
            });
        }
    }

    @Override
    public void onEventResult(int resultId, Intent data) {
        super.onEventResult(resultId, data);
        switch (resultId) {
            case 0: {
                // Result 0 opens the records list only when this screen saved ACTION_CROP, then
                // resets the action so it fires once.
                final int action = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_CROP == action) {
                    AICreationRecordListActivity.launch(this, 3);
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                }
                break;
            }

            case 4: {
                // Result 4 only clears a pending ACTION_CROP, without navigating.
                int action = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_CROP == action) {
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                }
                break;
            }

            // 71 is also the event number that AIAvatarPaymentActivity sends after creating a
            // task; here it closes this screen.
            case 71:
                finish();
                break;
        }
    }
}
