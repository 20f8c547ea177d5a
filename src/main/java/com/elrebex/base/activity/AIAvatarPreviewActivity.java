/*
 * Shows the images of one successfully generated AI-avatar record in a two-column staggered grid
 * and can save all of them to the gallery. The record is not put in the Intent: start stores it in
 * the AiAvatarManager singleton and onCreate reads it back, so start must run before this screen
 * is created. Only the initial scroll position travels as the "EXTRA_DATAS" extra. Tapping a tile
 * opens ImagePreviewDialog over the full URL list, and the save-all button downloads each URL with
 * Glide and writes the bitmaps to the gallery.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPreviewListAdapter;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import app.editor.AiAvatarManager;

/**
 * AI头像预览界面
 */
public class AIAvatarPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarPreviewListAdapter.OnPreviewClickListener {
    private TextView mTxtTitle;
    private RecyclerView mAiAvatarList;
    private AIAvatarPreviewListAdapter mAvatarListAdapter;

    private AIAvatarDetail mAvatarDetail;

    /**
     * Records that are missing or not in the succeeded state never open this screen and never
     * replace the detail held by AiAvatarManager.
     */
    public static void start(Context context, AIAvatarDetail avatarDetail, int selectPos) {
        if (avatarDetail == null || avatarDetail.status != AIAvatarDetail.GENERATE_STATUS_SUCCEED) {
            return;
        }
        AiAvatarManager.getInstance().setAvatarDetail(avatarDetail);

        Intent intent = new Intent(context, AIAvatarPreviewActivity.class);
        intent.putExtra("EXTRA_DATAS", selectPos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_preview);

        mTxtTitle = findViewById(R.id.txt_title);
        mAiAvatarList = findViewById(R.id.recyv_preview_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_save_all).setOnClickListener(this);

        // 从管理器中取出AI头像详情信息
        mAvatarDetail = AiAvatarManager.getInstance().getAvatarDetail();
        // Without a stored detail the screen stays empty: no title, no adapter, no list.
        if (mAvatarDetail == null) {
            return;
        }

        int selectedPosition = 0;
        if (getIntent() != null) {
            selectedPosition = getIntent().getIntExtra("EXTRA_DATAS", 0);
        }

        if (!TextUtils.isEmpty(mAvatarDetail.title)) {
            mTxtTitle.setText(mAvatarDetail.title);
        }

        // 列表
        mAiAvatarList.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mAvatarListAdapter = new AIAvatarPreviewListAdapter();
        mAvatarListAdapter.setOnAIAvatarClickListener(this);
        mAiAvatarList.setAdapter(mAvatarListAdapter);
        mAiAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(0));
                // Every tile gets 6dp on each side and 12dp above; only the last adapter position
                // also gets 12dp below, so the grid ends with a bottom margin.
                int position = parent.getChildAdapterPosition(view);
                if (parent.getAdapter().getItemCount() - 1 == position) {
                    outRect.bottom = DisplayUtils.dpToPx(12);
                }
            }
        });
        mAiAvatarList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Tile size is recomputed only when the list width changes, not on every layout
                // pass. For example, a width of 1080px at density 3 gives (1080 - 108) / 2 = 486px
                // per image.
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth) {
                    mAvatarListAdapter.setImageSize((width - DisplayUtils.dpToPx(36)) / 2);
                }
            }
        });

        // 生成列表
        if (mAvatarDetail.images != null && !mAvatarDetail.images.isEmpty()) {
            List<AIAvatarPreview> avatarList = new ArrayList<>();
            // Each URL becomes a preview with an empty second argument; the list keeps the order
            // of mAvatarDetail.images, so adapter positions equal image indices.
            for (String fileUrl : mAvatarDetail.images) {
                AIAvatarPreview aiAvatar = new AIAvatarPreview(fileUrl, "");
                avatarList.add(aiAvatar);
            }
            mAvatarListAdapter.setPreviews(avatarList);

            // Position 0 is already the top, so only a later position that is inside the image
            // list triggers a scroll; out-of-range values are ignored.
            if (selectedPosition > 0 && selectedPosition < mAvatarDetail.images.size()) {
                mAiAvatarList.scrollToPosition(selectedPosition);
            }
        }
    }

    private void saveAllImages() {
        if (mAvatarDetail == null || mAvatarDetail.images == null || mAvatarDetail.images.isEmpty()) {
            return;
        }

        // The modal saving dialog is dismissed from the load callbacks, not from this method.
        LoadingDialogUtils.show(this, getString(R.string.saving), 0, false, false, -1, null);
        int[] savedCount = {0}; // 使用数组，以便在匿名内部类的回调中累加计数
        int[] failedCount = {0};
        for (String imageUrl : mAvatarDetail.images) {
            // Caches are skipped so each image is fetched again at full size. All loads run at
            // once, and their callbacks can arrive in any order.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .skipMemoryCache(true)// 不走内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)// 不走磁盘缓存
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            savedCount[0]++;
                            ImageUtil.saveWatermarkedToGallery(AIAvatarPreviewActivity.this, resource, false, 100, ImageUtil.WatermarkMode.NONE_MARKER);
                            // The dialog closes and the success toast appears only when the count
                            // of ready bitmaps reaches the number of URLs, so the last callback to
                            // arrive ends the operation.
                            if (savedCount[0] + failedCount[0] >= mAvatarDetail.images.size()) {
                                LoadingDialogUtils.dismiss();
                                if (failedCount[0] == 0) {
                                    ToastUtils.showToastById(R.string.image_save_album_succeed);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            failedCount[0]++;
                            if (savedCount[0] + failedCount[0] >= mAvatarDetail.images.size()) {
                                LoadingDialogUtils.dismiss();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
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
    public void onPreviewClick(int position, AIAvatarPreview avatarPreview) {
        // Tiles map to image indices, so the viewer opens on the full URL list at the tapped
        // position, titled with the record title.
        if (mAvatarDetail.images == null || mAvatarDetail.images.isEmpty()) {
            return;
        }

        ImagePreviewDialog.showWithUrls(
                getSupportFragmentManager(),
                mAvatarDetail.title,
                mAvatarDetail.images,
                position,
                true,
                true
        );
    }

    @Override
    public void onClick(View v) {
        if (R.id.imgv_back == v.getId()) {
            finish();
        } else if (R.id.txt_save_all == v.getId()) {
            if (PermissionUtil.hasWriteStoragePermission()) {
                PermissionUtil.requestWriteStoragePermission(this, 10170);
                return;
            }
            saveAllImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 10170 is the one issued from the save button; the save runs only when every
        // requested permission was granted.
        boolean result = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        if (10170 == requestCode && result) {
            saveAllImages();
        }
    }
}
