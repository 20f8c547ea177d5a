/*
 * Lets the user fill the image slots of the current video template from a media picker, with a
 * horizontal strip of thumbnails for the slots and a Next button. The slots are the imageParam
 * list of the VideoTemplateConfig held by DesignManager, which this activity and its adapter read
 * and write; a null entry is an empty slot. currentIndex is the first empty slot, or -1 when none
 * is left. It is recomputed after each pick or delete, and it drives both the Next button's
 * enabled state and the highlighted thumbnail. Edits from the single-photo editor come back
 * through onActivityResult.
 */
package com.dalnevel.poster.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.albumloader.AlbumImage;
import com.dalnevel.poster.manager.DesignManager;
import com.dalnevel.poster.utils.ChannelUtils;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.VideoTemplateConfig;
import com.dalnevel.poster.ui.MediaSelectionView;
import com.dalnevel.poster.ui.dialog.VideoTemplateUndoEditPrompt;
import com.dalnevel.poster.user.UserCache;

import java.lang.ref.SoftReference;
import java.util.List;

public class VideoPhotoSelectionActivity extends BaseFragmentActivity implements MediaSelectionView.MediaSelectionListener, VideoTemplateUndoEditPrompt.UndoEditListener{
    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(2131230977)
    MediaSelectionView mMediaSelectionCtrl = null;

    @BindView(2131232039)
    TextView mUploadDescTxtView = null;
    @BindView(2131231593)
    RecyclerView mHandleRecyclerView = null;
    @BindView(2131230843)
    Button mNextBtn = null;

    /**
     * Template type copied from the config. Type 1, the default, sends Next to multi-photo editing
     * and allows tapping a thumbnail to edit it. Any other type sends Next straight to video
     * making.
     */
    private int assetType = 1;
    /**
     * Slot the next picked image goes into; -1 means every slot is filled.
     */
    private int currentIndex = 0;
    /**
     * Created on the first back press that finds a photo, then reused.
     */
    private VideoTemplateUndoEditPrompt undoEditPrompt = null;

    /**
     * Null content is ignored and nothing opens. Otherwise the content is stored in the
     * DesignManager singleton before launch, and onCreate reads the template config from there
     * rather than from intent extras.
     */
    public static void start(Context context, DesignContent content) {
        if(content == null){
            return;
        }
        DesignManager.getInstance().setDesignContent(content);
        context.startActivity(new Intent(context, VideoPhotoSelectionActivity.class));
    }

    /**
     * Callback from the undo-edit prompt; it finishes the activity and does not clear imageParam.
     */
    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelUtils.setupWindow(this.getWindow());
        setContentView(2131427394);
        // Binding must follow setContentView, because it looks the views up in the layout that was
        // just inflated.
        ButterKnife.bind(this);

        // 设置相册
        String uploadDesc = getString(2131755567);
        // The description is a format string filled with the number of template assets, for
        // example 6 for a template with six assets. Types 2 and 5 use their own strings. When
        // config or assets is null, the text is left as the layout sets it and assetType stays 1.
        VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
        if(config != null && config.assets != null){
            assetType = config.type;
            if(2 == assetType){
                uploadDesc = getString(2131755564);
            }else if(5 == assetType){
                uploadDesc = getString(2131755566);
            }
            mUploadDescTxtView.setText(String.format(uploadDesc, config.assets.size()));
        }
        // Types 2 and 5 share one label; every other type, including the default 1, gets the
        // other.
        if(2 == assetType || 5 == assetType){
            mNextBtn.setText(2131755287);
        }else{
            mNextBtn.setText(2131755369);
        }

        // 设置相册组件
        mMediaSelectionCtrl.setListener(this);
        // indexOf(null) finds the first empty slot: [a, null, b, null] gives 1, and a full list
        // gives -1. If config or imageParam is null, currentIndex stays 0, so Next stays disabled.
        if(config != null && config.imageParam != null){
            currentIndex = config.imageParam.indexOf(null);
        }
        // 设置按钮状态
        mNextBtn.setEnabled(-1 == currentIndex);

        // 设置照片预览
        setupRecyclerView();
    }

    /**
     * Lays the thumbnails out in one horizontal row. Each item gets 2dp of space on its left and
     * right and none above or below.
     */
    private void setupRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHandleRecyclerView.setLayoutManager(linearLayoutManager);
        mHandleRecyclerView.setAdapter(new ThumbnailAdapter());
        mHandleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DensityUtils.dp2px(2.0f), DensityUtils.dp2px(0.0f), DensityUtils.dp2px(2.0f), DensityUtils.dp2px(0.0f));
            }
        });
    }


    @OnClick(2131231262)
    public void onBackClick() {
        // Back asks for confirmation only if at least one slot holds a photo. The prompt is shown
        // at most once at a time; with every slot empty, the activity simply finishes.
        boolean hasPhoto = false;
        VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
        if(config != null && config.imageParam != null){
            for(int i = 0; i < config.imageParam.size(); i++){
                if(config.imageParam.get(i) != null){
                    hasPhoto = true;
                    break;
                }
            }
        }
        if(hasPhoto){
            if(undoEditPrompt == null){
                undoEditPrompt = new VideoTemplateUndoEditPrompt(this);
                undoEditPrompt.setListener(this);
            }
            if(undoEditPrompt != null && !undoEditPrompt.isShowing()) {
                undoEditPrompt.show();
            }
        }else{
            finish();
        }
    }

    /**
     * Type 1 moves on to multi-photo editing. Other types need a logged-in user: without a login,
     * a toast and the login screen appear and this activity stays open so the user can come back
     * to it. With a login, the video-making screen opens and this one finishes.
     */
    @OnClick(2131230843)
    public void onNextClick() {
        if(1 == assetType){
            openMultiPhotoEdit();
        }else{
            // 需要判断用户是否登录
            if(!UserCache.getInstance().isUserLogin()){
                ToastUtils.showToast(2131755421);
                LoginActivity.start(this);
                return;
            }
            // 直接生成视频
            startActivity(new Intent(this, VideoMakingActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mHandleRecyclerView.getAdapter() != null){
            mHandleRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void openMultiPhotoEdit(){
        Intent intent = new Intent(this, VideoMultiPhotoEditActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The slot index goes out under the same key that onActivityResult reads back for request code
     * 3001.
     */
    public void openSinglePhotoEdit(int index){
        Intent intent = new Intent(this, VideoSinglePhotoEditActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", index);
        startActivityForResult(intent, 3001);
    }


    @Override
    public void onImagePicked(AlbumImage image) {
        VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
        if (config != null && config.imageParam != null && -1 != currentIndex && currentIndex < config.imageParam.size()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getPath(), options);
            config.imageParam.set(currentIndex, new VideoTemplateConfig.ImageBean(image.getPath(), options.outWidth, options.outHeight));
            currentIndex = config.imageParam.indexOf(null);
            mNextBtn.setEnabled(-1 == currentIndex);
            if (mHandleRecyclerView.getAdapter() != null) {
                mHandleRecyclerView.getAdapter().notifyDataSetChanged();
            }
            mHandleRecyclerView.scrollToPosition(currentIndex);
            mMediaSelectionCtrl.setMediaSelected(image.getPath(), true);
        }

    }

    /**
     * One item per slot, empty slots included. Every call reads the config fresh from
     * DesignManager, so changes made elsewhere appear after notifyDataSetChanged.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(2131427504, parent,false);
            ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            // With no config, the holder is left as it was. An out-of-range position or an empty
            // slot hides the delete button and loads no image. A filled slot shows the delete
            // button and loads its file with 6dp rounded corners, skipping the memory cache.
            final VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
            if(config == null) {
                return;
            }
            if(config.imageParam == null || position >= config.imageParam.size()){
                holder.deleteButton.setVisibility(View.GONE);
                return;
            }
            // The mark shows which slot the next pick will fill. The number shown is 1-based:
            // position 0 is labelled 1.
            holder.selectedMark.setVisibility(position == currentIndex ? View.VISIBLE : View.GONE);
            holder.indexText.setText(String.valueOf(position + 1));
            final VideoTemplateConfig.ImageBean bean = config.imageParam.get(position);
            if(bean == null){
                holder.deleteButton.setVisibility(View.GONE);
                return;
            }
            holder.deleteButton.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(6.0f)));
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The load goes through the soft reference; if that has been cleared, no image is
            // requested.
            if(holder.thumbnailRef != null && holder.thumbnailRef.get() != null){
                Glide.with(mHandleRecyclerView).load(bean.fileName).apply(requestOptions).into(holder.thumbnailRef.get());
            }
            // Only type 1 templates open the single-photo editor; for other types, taps do
            // nothing.
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(1 == assetType){
                        openSinglePhotoEdit(position);
                    }
                }
            });
            // Deleting empties the slot, and currentIndex moves to the first empty slot. Example:
            // full slots [a, b, c] have currentIndex -1; deleting b gives [a, null, c], sets
            // currentIndex to 1 and disables Next. The removed file is then unmarked in the
            // picker.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(position < config.imageParam.size()){
                        config.imageParam.set(position, null);
                    }
                    currentIndex = config.imageParam.indexOf(null);
                    mNextBtn.setEnabled(-1 == currentIndex);
                    notifyDataSetChanged();
                    mHandleRecyclerView.scrollToPosition(currentIndex);
                    mMediaSelectionCtrl.setMediaSelected(bean.fileName, false);
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
            super.onViewRecycled(holder);
            if(holder.thumbnailRef != null && holder.thumbnailRef.get() != null){
                Glide.with(mHandleRecyclerView).clear(holder.thumbnailRef.get());
            }
        }

        @Override
        public int getItemCount() {
            VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
            if(config == null || config.imageParam == null){
                return 0;
            }else{
                return config.imageParam.size();
            }
        }

        /**
         * thumbnailRef and thumbnailView point at the same ImageView. Loads and clears go through
         * the reference, while the click listener uses the plain field.
         */
        class ThumbnailViewHolder extends RecyclerView.ViewHolder{
            ImageView thumbnailView = null;
            SoftReference<ImageView> thumbnailRef = null;
            View selectedMark = null;
            TextView indexText = null;
            ImageView deleteButton = null;

            public ThumbnailViewHolder(View view){
                super(view);

                thumbnailView = view.findViewById(2131231256);
                selectedMark = view.findViewById(2131232217);
                thumbnailRef = new SoftReference<ImageView>(thumbnailView);

                indexText = view.findViewById(2131232035);
                deleteButton = view.findViewById(2131231257);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(3001 == requestCode){
            if(RESULT_OK == resultCode && data != null){
                int editIndex = data.getIntExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
                String imagePath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
                PointF imageTranslate = data.getParcelableExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM");
                float imageRotation = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", 0f);
                float imageScale = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", 1f);
                VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
                if(config != null && config.imageParam != null && editIndex >= 0 && editIndex < config.imageParam.size()){
                    VideoTemplateConfig.ImageBean bean = config.imageParam.get(editIndex);
                    if(bean != null){
                        // When the editor switched files, the picker's marks move from the old
                        // file to the new one.
                        if(!bean.fileName.equals(imagePath)){
                            mMediaSelectionCtrl.setMediaSelected(bean.fileName, false);
                            mMediaSelectionCtrl.setMediaSelected(imagePath, true);
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePath, options);

                        // The new file's bounds are read again because the path may have changed.
                        // Translation and rotation are cut to int, so a rotation of 12.7 is stored
                        // as 12.
                        bean.set(imagePath, (int)imageTranslate.x, (int)imageTranslate.y,
                                options.outWidth, options.outHeight, imageScale,(int)imageRotation);
                    }
                }

            }
        }
    }
}
