/*
 * Shows album photos in a four-column grid and tracks a single selected photo. The selection is
 * held in two places: the selectedPhoto reference and the selected flag on that AlbumImage, which
 * bind reads to draw a padded frame. A holder's select() clears the previous photo's flag, marks
 * its own photo and refreshes both rows, while clearSelection drops the current one. The static
 * accessors give the inner holder access to the list and the selection.
 */
package com.dalnevel.poster.adapter;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.albumloader.AlbumImage;
import com.dalnevel.poster.util.DensityUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class SelectPhotoListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<AlbumImage> photos = new ArrayList<>();

    /**
     * Fixed at construction, so later changes in screen width do not resize the cells.
     */
    private final int itemSize;

    /**
     * Null while nothing is selected.
     */
    private AlbumImage selectedPhoto;

    /**
     * selectedPhoto is reset here, so a later select() has no old position to refresh.
     */
    public final void clearSelection() {
        AlbumImage selected = this.selectedPhoto;
        if (selected != null) {
            selected.selected = false;
            // The row is found by its current index in the list and refreshed so that bind drops
            // its frame.
            ArrayList<AlbumImage> list = this.photos;
            int startIndex = list.indexOf(selected);
            this.notifyItemChanged(startIndex);
            this.selectedPhoto = null;
        }

    }

    /**
     * Replaces the contents and rebinds all rows; selectedPhoto is left as it was.
     */
    public final void setPhotos(List<? extends AlbumImage> data) {
        this.photos.clear();
        this.photos.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only builds NormalViewHolder, so this check passes for every holder
        // it creates.
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalHolder = (NormalViewHolder) holder;
            AlbumImage photo = this.photos.get(position);
            normalHolder.bind(photo);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427509,
                parent, false);

        // Every cell becomes a square itemSize wide, set on the inflated view before the holder
        // wraps it.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int size = this.itemSize;
        lp.height = size;
        lp.width = size;
        view.setLayoutParams(lp);
        return new NormalViewHolder(view);
    }

    public static final ArrayList getPhotos(SelectPhotoListAdapter adapter) {
        return adapter.photos;
    }

    public static final AlbumImage getSelectedPhoto(SelectPhotoListAdapter adapter) {
        return adapter.selectedPhoto;
    }

    public static final void setSelectedPhoto(SelectPhotoListAdapter adapter, AlbumImage photo) {
        adapter.selectedPhoto = photo;
    }

    public SelectPhotoListAdapter() {
        Application application = DesignApplication.getInstance();
        // Four columns with 8dp spacing
        this.itemSize = (DensityUtils.getScreenWidth(application.getApplicationContext())
                - DensityUtils.dp2px(8.0F)) / 4 - DensityUtils.dp2px(8.0F);
    }

    public final class NormalViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the photo last bound. select() marks this photo, so the holder must have been
         * bound first.
         */
        private AlbumImage photo;

        public final void bind(AlbumImage data) {
            this.photo = data;
            RequestBuilder<Drawable> builder = Glide.with(this.itemView).load(data.getPath()).apply(
                    (new RequestOptions()).centerCrop());
            View view = this.itemView;
            builder.into((ImageView) view.findViewById(R.id.ivPreview));
            // Both branches run so that a reused holder never keeps the frame or padding of a
            // photo bound earlier.
            if (data.selected) {
                int padding = DensityUtils.dp2px(6.0F);
                this.itemView.setPadding(padding, padding, padding, padding);
                this.itemView.setBackgroundResource(2131165322);
            } else {
                this.itemView.setPadding(0, 0, 0, 0);
                view = this.itemView;
                view.setBackground((Drawable) null);
            }

        }

        public final void select() {
            // The previous photo's row is looked up by its index in the list and refreshed so its
            // frame is removed.
            if (SelectPhotoListAdapter.getSelectedPhoto(SelectPhotoListAdapter.this) != null) {
                AlbumImage previous = SelectPhotoListAdapter.getSelectedPhoto(SelectPhotoListAdapter.this);
                if (previous != null) {
                    previous.selected = false;
                }

                int lastPosition = SelectPhotoListAdapter.getPhotos(SelectPhotoListAdapter.this)
                        .indexOf(SelectPhotoListAdapter.getSelectedPhoto(SelectPhotoListAdapter.this));
                SelectPhotoListAdapter.this.notifyItemChanged(lastPosition);
            }

            SelectPhotoListAdapter.setSelectedPhoto(SelectPhotoListAdapter.this, this.photo);
            AlbumImage current = SelectPhotoListAdapter.getSelectedPhoto(SelectPhotoListAdapter.this);
            if (current != null) {
                current.selected = true;
            }

            // The new selection's row is refreshed. If this photo was already selected, the same
            // row is simply refreshed twice.
            int position = CollectionsKt.indexOf(SelectPhotoListAdapter.getPhotos(SelectPhotoListAdapter.this), this.photo);
            SelectPhotoListAdapter.this.notifyItemChanged(position);
        }

        public NormalViewHolder(View iview) {
            super(iview);
        }
    }
}
