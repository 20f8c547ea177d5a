/*
 * Shows album photos in square cells and passes taps to a listener, without changing any selection
 * itself. In multi-select mode every cell shows a check mark whose state comes from a list of
 * selected paths that callers update through setPhotoSelected. Selection is keyed by path rather
 * than position, so it survives setPhotos replacing the list. Cell size is a quarter-screen
 * default unless setFixedItemSize gives a positive override.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.albumloader.AlbumImage;
import com.dalnevel.poster.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {

    private List<AlbumImage> photos;

    /**
     * Created on the first setPhotoSelected call with a non-empty path; while null, no photo shows
     * as selected.
     */
    private List<String> selectedPaths;

    /**
     * Read only during bind, so a change shows on rows as they are next bound; the setter itself
     * refreshes nothing.
     */
    private boolean multiSelect;

    private OnPhotoClickListener listener;

    /**
     * Computed once when the adapter is built. For example, a 1080 px wide screen with dp2px(8f)
     * giving 24 yields 270 - 24 = 246 px.
     */
    private int itemSize = DensityUtils.getScreenWidth(DesignApplication.getInstance()) / 4 - DensityUtils.dp2px(8f);

    private int fixedItemSize = 0;

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Rebinding every row is what applies the new size, since bind sets the image's layout params
     * each time. Zero or a negative value falls back to itemSize.
     */
    public void setFixedItemSize(int fixedItemSize) {
        this.fixedItemSize = fixedItemSize;
        notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoImage;
        private ImageView checkMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.photo_image);
            checkMark = itemView.findViewById(R.id.check_mark);
        }

        public void bind(AlbumImage image) {
            if(image == null) return;
            ViewGroup.LayoutParams lp = photoImage.getLayoutParams();
            // A positive fixed size overrides the default quarter-screen size
            int size = fixedItemSize > 0 ? fixedItemSize : itemSize;
            lp.width = size;
            lp.height = size;
            photoImage.setLayoutParams(lp);
            if(!TextUtils.isEmpty(image.getPath())) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(itemView).load(image.getPath()).apply(requestOptions.centerCrop()).into(photoImage);
            }
            // The check mark's selected state, not its visibility, shows whether this photo is
            // chosen. Both branches set it so reused holders do not keep a stale state.
            if(multiSelect) {
                checkMark.setVisibility(View.VISIBLE);
                if(selectedPaths != null && selectedPaths.contains(image.getPath())) {
                    checkMark.setSelected(true);
                } else {
                    checkMark.setSelected(false);
                }
            } else {
                checkMark.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onPhotoClick(image);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder photoViewHolder, int i) {
        if(photos == null || i >= photos.size()) return;
        AlbumImage image = photos.get(i);
        if(image == null) return;
        photoViewHolder.bind(image);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        return holder;
    }

    public void setPhotos(List<AlbumImage> photos) {
        if(this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        if(photos != null) {
            this.photos.addAll(photos);
        }
        notifyDataSetChanged();
    }

    public void setPhotoSelected(String imagePath, boolean selected) {
        // A null or empty path is ignored, so it is never stored as selected.
        if(TextUtils.isEmpty(imagePath)) return;
        if(selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        boolean modified = false;
        // Only an actual add or remove counts as a change. Asking for the state the path already
        // has leaves the list alone and refreshes nothing.
        if(selectedPaths.contains(imagePath) && !selected) {
            selectedPaths.remove(imagePath);
            modified = true;
        } else if(!selectedPaths.contains(imagePath) && selected) {
            selectedPaths.add(imagePath);
            modified = true;
        }
        if(modified && photos != null) {
            // The scan stops at the first photo with that path, and only that row is rebound to
            // redraw its check mark.
            for (int i=0;i<photos.size();i++) {
                AlbumImage image = photos.get(i);
                if(TextUtils.equals(image.getPath(), imagePath)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(AlbumImage image);
    }
}
