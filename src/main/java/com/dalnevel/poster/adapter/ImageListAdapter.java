package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalnevel.poster.R;
import com.dalnevel.poster.image.CornerTransform;
import com.dalnevel.poster.image.ImageOptions;

import java.util.List;

/**
 * Shows a list of image URLs, one full-size cell each. Null or empty URLs leave the cell unloaded.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageHolder> {

    private List<String> imageUrls;

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        if(imageUrls == null) return;
        if(position<imageUrls.size()){
            String url = imageUrls.get(position);
            if (TextUtils.isEmpty(url)) return;
            holder.loadImage(url);
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params are set by hand to fill the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_cell, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageHolder(view);
    }

    class ImageHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

        public void loadImage(String url){
            if (TextUtils.isEmpty(url)) return;
            if(imageView != null){
                // Skips both the memory and the disk cache, so every bind downloads the image
                // again.
                Glide.with(itemView)
                        .load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(ImageOptions.getPlaceholder())
                        .transform(new CornerTransform())
                        .into(imageView);
            }
        }
    }

    /**
     * Keeps the caller's list itself, so changes made to it later show up only after another
     * refresh.
     */
    public void setImages(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }
}
