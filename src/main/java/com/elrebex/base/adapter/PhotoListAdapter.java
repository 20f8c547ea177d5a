/*
 * Shows MediaItem objects as square grid cells. An item with id -1 is drawn as a camera tile;
 * other items are loaded as thumbnails, and http paths are first rewritten into a resized URL
 * through UrlUtils. Selection is kept as a separate list of paths and is drawn only when
 * multiSelect is on: selectMode 0 shows a checkbox whose selected state follows that list, and
 * mode 1 shows import text only on selected cells. setSelectedPaths and setPhotoSelected update
 * the list and refresh only the cells whose paths match. Clicks go to OnPhotoClickListener; the
 * adapter does not change the selection on click.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import album.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表的适配器
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoListViewHolder> {

    private List<MediaItem> photoList;
    private List<String> selectedPaths;
    private OnPhotoClickListener listener;
    /**
     * Computed once at construction: a quarter of the real screen width minus dpToPx(8f). It is
     * used only when no positive override is set.
     */
    private int itemSize = DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()) / 4 - DisplayUtils.dpToPx(8f);
    private int itemSizeOverride = 0;
    private boolean multiSelect = false;
    /**
     * Only 0 and 1 are handled in bind; with any other value both markers keep whatever visibility
     * the recycled view last had.
     */
    private int selectMode = 0;

    @NonNull
    @Override
    public PhotoListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_5, parent, false);
        return new PhotoListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoListViewHolder holder, int position) {
        if (photoList == null || position >= photoList.size()) {
            return;
        }

        MediaItem photo = photoList.get(position);
        if (photo != null) {
            holder.bind(photo);
        }
    }

    /**
     * 强制覆盖图片列表中每个item的尺寸（单位为px）
     *
     * @param size item尺寸
     */
    public void setItemSizeOverride(int size) {
        this.itemSizeOverride = size;
        notifyDataSetChanged();
    }

    /**
     * 设置图片列表
     *
     * @param photoList 图片列表
     */
    public void setPhotos(List<MediaItem> photoList) {
        if (this.photoList == null) {
            this.photoList = new ArrayList<>();
        }
        this.photoList.clear();
        // The caller's items are copied into the adapter's own list, and a null argument empties
        // it.
        if (photoList != null) {
            this.photoList.addAll(photoList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photoList == null ? 0 : photoList.size();
    }

    /**
     * 设置是否可多选
     *
     * @param multiSelect 是否可多选
     */
    public void setMultiSelect(boolean multiSelect) {
        // Takes effect only on the next bind, because no refresh is triggered here; the same holds
        // for setSelectMode.
        this.multiSelect = multiSelect;
    }

    /**
     * 设置选择模式
     *
     * @param selectModel 0-显示复选框模式，1-显示导入文字模式
     */
    public void setSelectMode(int selectModel) {
        this.selectMode = selectModel;
    }

    /**
     * 设置选中的图片列表
     *
     * @param selectedPathList 图片列表
     */
    public void setSelectedPaths(List<String> selectedPathList) {
        if (selectedPathList == null) {
            // A null list is ignored and leaves the current selection unchanged.
            return;
        }

        if (this.selectedPaths == null) {
            this.selectedPaths = new ArrayList<>();
        }

        // The old and new paths are merged so that cells being deselected and cells being selected
        // are both refreshed. For example, old [a, b] and new [b, c] refresh the cells for a, b, b
        // and c.
        List<String> pathList = new ArrayList<>();
        pathList.addAll(this.selectedPaths);
        pathList.addAll(selectedPathList);
        this.selectedPaths.clear();
        this.selectedPaths.addAll(selectedPathList);
        // The new selection is stored even when no photos are set yet, and it is applied when they
        // are bound.
        if (photoList == null) {
            return;
        }

        for (int i = 0; i < pathList.size(); ++i) {
            for (int j = 0; j < photoList.size(); ++j) {
                if (TextUtils.equals(photoList.get(j).getPath(), pathList.get(i))) {
                    notifyItemChanged(j);
                    // Only the first cell with a matching path is refreshed for each path.
                    break;
                }
            }
        }
    }

    /**
     * 设置选中的图片
     *
     * @param photoPath 图片的路径
     */
    public void setPhotoSelected(String photoPath, boolean selected) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        if (this.selectedPaths == null) {
            this.selectedPaths = new ArrayList<>();
        }

        boolean needUpdate = false;
        // Changes the list only when the state really flips. Selecting a path that is already
        // selected, or deselecting one that is not, causes no refresh.
        if (this.selectedPaths.contains(photoPath) && !selected) {
            this.selectedPaths.remove(photoPath);
            needUpdate = true;
        } else if (!this.selectedPaths.contains(photoPath) && selected) {
            this.selectedPaths.add(photoPath);
            needUpdate = true;
        }
        if (!needUpdate || photoList == null) {
            return;
        }

        for (int i = 0; i < photoList.size(); ++i) {
            if (TextUtils.equals(photoList.get(i).getPath(), photoPath)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    class PhotoListViewHolder extends RecyclerView.ViewHolder {

        private CardView cameraCard;
        private CardView photoCard;
        private ImageView previewImage;
        private ImageView selectImage;
        private TextView importText;

        public PhotoListViewHolder(@NonNull View itemView) {
            super(itemView);

            cameraCard = itemView.findViewById(R.id.cardv_camera);
            photoCard = itemView.findViewById(R.id.cardv_photo);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            selectImage = itemView.findViewById(R.id.imgv_select);
            importText = itemView.findViewById(R.id.txt_import);
        }

        public void bind(MediaItem photo) {
            if (photo == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A positive override wins over the computed default size.
            int imageSize = itemSizeOverride > 0 ? itemSizeOverride : itemSize;
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            itemView.setLayoutParams(layoutParams);

            if (-1 == photo.getId()) {
                cameraCard.setVisibility(View.VISIBLE);
                photoCard.setVisibility(View.GONE);
            } else {
                cameraCard.setVisibility(View.GONE);
                photoCard.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(photo.getPath())) {
                    RequestOptions requestOptions = new RequestOptions();
                    // 网络图片处理
                    if (photo.getPath().startsWith("http")) {
                        String originUrl = photo.getPath();
                        String previewUrl = UrlUtils.buildResizedImageUrl(originUrl, 512, 512, 90);
                        Glide.with(itemView).load(previewUrl).apply(requestOptions.centerCrop()).into(previewImage);
                    } else {
                        Glide.with(itemView).load(photo.getPath()).apply(requestOptions.centerCrop()).into(previewImage);
                    }
                }
            }

            // The camera tile never shows selection markers, even in multi-select mode.
            if (!multiSelect || photo.getId() == -1) {
                selectImage.setVisibility(View.GONE);
                importText.setVisibility(View.GONE);
            } else {
                if (0 == selectMode) {
                    importText.setVisibility(View.GONE);
                    selectImage.setVisibility(View.VISIBLE);
                    // Membership is checked by path string, so a cell is shown as selected if its
                    // exact path is in selectedPaths.
                    if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                        selectImage.setSelected(true);
                    } else {
                        selectImage.setSelected(false);
                    }
                } else if (1 == selectMode) {
                    selectImage.setVisibility(View.GONE);
                    if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                        importText.setVisibility(View.VISIBLE);
                    } else {
                        importText.setVisibility(View.GONE);
                    }
                }
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives the click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoClick(photo);
                    }
                }
            });
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(MediaItem photo);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }
}
