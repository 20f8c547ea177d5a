/*
 * Lets the user fill the image slots of a video template, taking pictures from a media pool shown
 * above a horizontal strip of numbered slots. All state is shared through the VideoTemplateManager
 * singleton: its config's imageParam list holds one entry per slot, and a null entry means the
 * slot is still empty. The selectedIndex field tracks the first empty slot. Picking a media item
 * fills that slot, the delete button empties one, and the Next button is enabled only once no slot
 * is empty. For type 1 templates, tapping a filled slot opens the single-photo editor, and the
 * returned transform is written back into that slot's ImageBean.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.List;

import app.dialog.ExitConfirmDialog;

import app.editor.VideoTemplateManager;

import album.MediaItem;

public class VideoPhotoSelectionActivity extends BaseFragmentActivity implements View.OnClickListener, MediaSelectionView.MediaSelectionListener, ExitConfirmDialog.ExitConfirmListener {
    private final String tag = getClass().getName();
    private MediaSelectionView mediaSelectionView = null;
    private TextView uploadDescText = null;
    private RecyclerView recyclerView = null;
    private Button nextButton = null;

    /**
     * Stays 1 when the template config or its assets are missing. Any value other than 1 takes the
     * login-then-make path in onNextClicked.
     */
    private int type = 1;
    /**
     * Index of the first null entry in imageParam, or -1 when every slot is filled. It drives the
     * slot highlight, where the next picked item lands, and whether Next is enabled.
     */
    private int selectedIndex = 0;

    private ExitConfirmDialog exitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setupWindow(getWindow());
        setContentView(R.layout.activity_video_photo_selection);

        mediaSelectionView = findViewById(R.id.ctrl_photo_selection_media_pool);
        uploadDescText = findViewById(R.id.txt_photo_selection_upload_desc);
        recyclerView = findViewById(R.id.recyv_photo_selection_handle_content);
        nextButton = findViewById(R.id.btn_photo_selection_next);

        findViewById(R.id.imgv_photo_selection_back).setOnClickListener(this);
        nextButton.setOnClickListener(this);

        String uploadDescFormat = getString(R.string.upload_photos_format);
        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // The description is only filled in when assets exist, and its single placeholder receives
        // the asset count, not the imageParam size.
        if (null != videoTemplateConfig && null != videoTemplateConfig.assets) {
            type = videoTemplateConfig.type;
            if (2 == type) {
                uploadDescFormat = getString(R.string.upload_face_photos_format);
            } else if (5 == type){
                uploadDescFormat = getString(R.string.upload_person_photos_format);
            }
            String uploadDesc = String.format(uploadDescFormat, videoTemplateConfig.assets.size());
            uploadDescText.setText(uploadDesc);
        }

        // Types 2 and 5 go straight to making in onNextClicked, so the button reads "make" rather
        // than "next".
        if (2 == type || 5 == type) {
            nextButton.setText(R.string.make);
        } else {
            nextButton.setText(R.string.next);
        }

        mediaSelectionView.setListener(this);
        // With [bean, null, null] this yields 1 and Next stays disabled; with [bean, bean] it
        // yields -1 and Next is enabled. If imageParam is null, the index stays 0 and Next stays
        // disabled.
        if (null != videoTemplateConfig && null != videoTemplateConfig.imageParam) {
            selectedIndex = videoTemplateConfig.imageParam.indexOf(null);
        }
        nextButton.setEnabled(-1 == selectedIndex);

        initRecyclerView();
    }

    /**
     * Lays the slots out in one horizontal row, with 2dp of space on each side of every item and
     * none above or below.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PhotoAdapter());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dp2px(2.0f), DisplayUtils.dp2px(0.0f), DisplayUtils.dp2px(2.0f), DisplayUtils.dp2px(0.0f));
            }
        });
    }

    /**
     * A null content is ignored without launching anything. The content is stored in the singleton
     * before starting, because the activity reads its template only from the manager.
     */
    public static void start(Context context, DesignContent designContent) {
        if (null == designContent) {
            return;
        }
        VideoTemplateManager.getInstance().setContent(designContent);
        context.startActivity(new Intent(context, VideoPhotoSelectionActivity.class));
    }

    /**
     * Rebinds every slot so changes written while another screen was in front show up. On Android,
     * onActivityResult runs before onResume, so edits returned from the single-photo editor are
     * already in imageParam here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (null != recyclerView.getAdapter()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation only when at least one slot holds an image; with all slots empty it
     * finishes at once. The dialog is created once, reused, and not shown a second time while
     * already visible.
     */
    public void confirmExit() {
        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        boolean shouldConfirm = false;
        if (null != videoTemplateConfig && null != videoTemplateConfig.imageParam) {
            for (int i = 0; i < videoTemplateConfig.imageParam.size(); i++) {
                VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(i);
                if (null != imageBean) {
                    shouldConfirm = true;
                    break;
                }
            }
        }
        if (shouldConfirm) {
            if (null == exitDialog) {
                exitDialog = new ExitConfirmDialog(this);
                exitDialog.setListener(this);
            }
            if (null != exitDialog && !exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgv_photo_selection_back) {
            // 返回
            confirmExit();
        } else if (id == R.id.btn_photo_selection_next) {
            // 下一步
            onNextClicked();
        }
    }

    /**
     * Type 1 continues to the multi-photo editor. Other types need a logged-in user; without one
     * the login screen opens and this screen stays, so the user can press the button again
     * afterwards.
     */
    public void onNextClicked() {
        if (1 == type) {
            openMultiPhotoEdit();
        } else {
            if (UserCache.getInstance().isUserLogin()) {
                startActivity(new Intent(this, VideoMakingActivity.class));
                finish();
            } else {
                NavigationUtils.openLogin(this);
            }
        }
    }

    /**
     * Finishing removes this screen, so back from the editor does not return here.
     */
    public void openMultiPhotoEdit() {
        startActivity(new Intent(this, VideoMultiPhotoEditActivity.class));
        finish();
    }

    /**
     * Request code 3001 is the one onActivityResult matches. The slot index is passed so the
     * editor can send it back with the result.
     */
    public void openSinglePhotoEdit(int index) {
        Intent intent = new Intent(this, VideoSinglePhotoEditActivity.class);
        intent.putExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_ASSET_EDIT_INDEX, index);
        startActivityForResult(intent, 3001);
    }

    /**
     * Fills the currently selected empty slot with the picked item. Nothing happens when there is
     * no config, no list, or no empty slot left (selectedIndex -1).
     */
    @Override
    public void onItemSelected(MediaItem mediaItem) {
        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        if (null == videoTemplateConfig) {
            return;
        }
        List<VideoTemplateConfig.ImageBean> imageBeanList = videoTemplateConfig.imageParam;
        if (null == imageBeanList || -1 == selectedIndex || selectedIndex >= imageBeanList.size()) {
            return;
        }

        // 获取图片宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are read, so no pixels are decoded. The width and height are
        // stored with the path in the new ImageBean.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaItem.getPath(), options);
        imageBeanList.set(selectedIndex, new VideoTemplateConfig.ImageBean(mediaItem.getPath(), options.outWidth, options.outHeight));

        // 刷新相关显示
        selectedIndex = videoTemplateConfig.imageParam.indexOf(null);
        nextButton.setEnabled(-1 == selectedIndex);
        if (null != recyclerView.getAdapter()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scrollToPosition(selectedIndex);
        // Marks the picked path as used in the media pool.
        mediaSelectionView.updateSelection(mediaItem.getPath(), true);
    }

    /**
     * Applies the single-photo editor's result to the slot it was opened for. A missing index
     * defaults to -1 and fails the range check, a missing rotation defaults to 0, and a missing
     * scale defaults to 1.0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3001 == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                int index = data.getIntExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_ASSET_EDIT_INDEX, -1);
                String imagePath = data.getStringExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_IMAGE_PATH);
                PointF imageTranslate = data.getParcelableExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM);
                float imageRotation = data.getFloatExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM, 0);
                float imageScale = data.getFloatExtra(VideoSinglePhotoEditActivity.EXTRA_TEMPLATE_IMAGE_SCALE_PARAM, 1.0f);

                VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
                if (null != videoTemplateConfig && null != videoTemplateConfig.imageParam && index >= 0 && index < videoTemplateConfig.imageParam.size()) {
                    VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(index);
                    if (null != imageBean) {
                        // When the editor returned a different path, the old path is deselected in
                        // the pool and the new one selected, keeping pool marks in step with the
                        // slots.
                        if (!imageBean.fileName.equals(imagePath)) {
                            mediaSelectionView.updateSelection(imageBean.fileName, false);
                            mediaSelectionView.updateSelection(imagePath, true);
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, options);
                        // Bounds are re-read because the returned path may point to a different
                        // image. Translation and rotation are truncated to int, so a rotation of
                        // 89.7 is stored as 89.
                        imageBean.set(imagePath, (int)imageTranslate.x, (int)imageTranslate.y, options.outWidth, options.outHeight, imageScale, (int)imageRotation);
                    }
                }
            }
        }
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    /**
     * Shows one item per imageParam entry. The list is re-read from the manager on every bind and
     * count, so it always reflects the shared config.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView = null;
            /**
             * Soft reference to the same image view; Glide loads into it and clears it through
             * this reference.
             */
            SoftReference<ImageView> imageViewRef = null;
            View selectBox = null;
            TextView numberText = null;
            ImageView deleteButton = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgv_photo_item2_content);
                selectBox = itemView.findViewById(R.id.view_photo_item2_select_box);
                imageViewRef = new SoftReference<>(imageView);
                numberText = itemView.findViewById(R.id.txt_photo_item2_number);
                deleteButton = itemView.findViewById(R.id.imgv_photo_item2_delete);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (null == videoTemplateConfig) {
                return;
            }
            if (null == videoTemplateConfig.imageParam || position >= videoTemplateConfig.imageParam.size()) {
                holder.deleteButton.setVisibility(View.GONE);
                return;
            }

            // Only the slot at selectedIndex shows the selection box. Numbers are 1-based, so
            // position 0 shows "1".
            holder.selectBox.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            holder.numberText.setText(String.valueOf(position + 1));
            VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(position);
            // Empty slots hide the delete button and skip the image load and click listeners.
            if (null == imageBean) {
                holder.deleteButton.setVisibility(View.GONE);
                return;
            }

            holder.deleteButton.setVisibility(View.VISIBLE);
            // 圆角
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dp2px(6.0f)));
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (null != holder.imageViewRef && null != holder.imageViewRef.get()) {
                Glide.with(recyclerView).load(imageBean.fileName).apply(options).into(holder.imageViewRef.get());
            }

            // 图片点击
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (1 == type) {
                        openSinglePhotoEdit(position);
                    }
                }
            });
            // Empties the slot and selects the first empty slot, which can be earlier than this
            // one. For example, deleting index 1 of [A, B, C] gives [A, null, C], selectedIndex 1,
            // and Next disabled. The removed path is then deselected in the pool.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position < videoTemplateConfig.imageParam.size()) {
                        videoTemplateConfig.imageParam.set(position, null);
                    }
                    selectedIndex = videoTemplateConfig.imageParam.indexOf(null);
                    nextButton.setEnabled(-1 == selectedIndex);
                    notifyDataSetChanged();
                    recyclerView.scrollToPosition(selectedIndex);
                    mediaSelectionView.updateSelection(imageBean.fileName, false);
                }
            });
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_2, parent, false);
            return new PhotoViewHolder(itemView);
        }

        /**
         * Clears any Glide load on a recycled holder so a reused view does not show another slot's
         * image.
         */
        @Override
        public void onViewRecycled(@NonNull PhotoViewHolder holder) {
            super.onViewRecycled(holder);
            if (null != holder.imageViewRef && null != holder.imageViewRef.get()) {
                Glide.with(recyclerView).clear(holder.imageViewRef.get());
            }
        }

        /**
         * Returns 0 when there is no config or no imageParam list, otherwise one item per slot.
         */
        @Override
        public int getItemCount() {
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (null == videoTemplateConfig) {
                return 0;
            }
            if (null == videoTemplateConfig.imageParam) {
                return 0;
            }
            return videoTemplateConfig.imageParam.size();
        }
    }
}
