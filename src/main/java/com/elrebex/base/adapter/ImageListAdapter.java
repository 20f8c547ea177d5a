/*
 * Shows a list of images, each from an in-memory Bitmap or from a URL loaded as a bitmap through
 * Glide. Both kinds go through ImageUtil.fillTransparentBackground before display. setBitmaps and
 * setUrls each replace the whole list with a new one and refresh every row.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private List<ImageItem> items;

    /**
     * Holds a URL or a bitmap. bindImage uses the bitmap whenever it is non-null and ignores the
     * URL in that case.
     */
    public class ImageItem {
        public String url;
        public Bitmap bitmap;

        public ImageItem(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        /**
         * The Glide target of the pending or last URL load. It is null after a bitmap bind or a
         * clear.
         */
        private CustomTarget<Bitmap> loadTarget;

        public ImageViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
        }

        /**
         * Cancels this holder's Glide request, if any, so a result still in flight never reaches a
         * rebound view.
         */
        private void clearLoad() {
            if(loadTarget != null) {
                Glide.with(itemView).clear(loadTarget);
                loadTarget = null;
            }
        }

        /**
         * An item with neither a URL nor a bitmap clears the view, so a recycled view does not
         * keep its previous image.
         */
        public void bindImage(ImageItem item) {
            if(TextUtils.isEmpty(item.url) && item.bitmap == null) {
                clearLoad();
                if(previewImage != null) {
                    previewImage.setImageDrawable(null);
                }
                return;
            }

            if(previewImage == null) {
                return;
            }

            clearLoad();

            // Bitmap items display synchronously. The earlier clearLoad has already cancelled any
            // URL load from the previous bind.
            if(item.bitmap != null) {
                Bitmap noTransparentBitmap = ImageUtil.fillTransparentBackground(item.bitmap);
                previewImage.setImageBitmap(noTransparentBitmap);
            } else {
                // The load is tied to this holder and cleared on its next bind, so a late result
                // does not land in a view already reused for another position.
                loadTarget = Glide.with(itemView).asBitmap().load(item.url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap noTransparentBitmap = ImageUtil.fillTransparentBackground(resource);
                        previewImage.setImageBitmap(noTransparentBitmap);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        if(items == null || position >= items.size()) {
            return;
        }

        ImageItem item = items.get(position);
        holder.bindImage(item);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so explicit layout params are set to fill the parent in both
        // directions.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(layoutParams);
        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Null or empty input gives an empty list with zero rows. Each call builds a new list, so
     * earlier items are discarded.
     */
    public void setBitmaps(List<Bitmap> itemList) {
        items = new ArrayList<>();
        if(itemList != null && !itemList.isEmpty()) {
            for(Bitmap bitmap : itemList) {
                items.add(new ImageItem(null, bitmap));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each URL becomes an item with no bitmap. An empty URL binds as a cleared view.
     */
    public void setUrls(List<String> itemList) {
        items = new ArrayList<>();
        if(itemList != null && !itemList.isEmpty()) {
            for(String url : itemList) {
                items.add(new ImageItem(url, null));
            }
        }
        notifyDataSetChanged();
    }
}
