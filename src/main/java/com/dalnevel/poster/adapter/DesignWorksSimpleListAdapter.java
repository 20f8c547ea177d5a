/*
 * Shows works as small square thumbnails, with a badge on works marked local, and reports taps to
 * a listener together with the row position. Each tile is 66dp square unless setItemSize sets a
 * positive size, which is applied when the row is bound. Thumbnail strings that start with http
 * are rewritten into sized thumbnail URLs using the work's own width and height. Any other string
 * reaches Glide unchanged. The list, the size and the listener are adapter fields, and the list
 * and size setters rebind every row.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalnevel.poster.R;
import com.dalnevel.poster.image.CornerTransform;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.model.DesignWorksContent;

import java.util.List;

public class DesignWorksSimpleListAdapter extends RecyclerView.Adapter<DesignWorksSimpleListAdapter.WorkHolder> {
    private List<DesignWorksContent> works;
    /**
     * 0 keeps the 66dp square set in onCreateViewHolder. A positive value overrides both width and
     * height at bind time.
     */
    private int itemSize = 0;
    private OnWorksClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull DesignWorksSimpleListAdapter.WorkHolder holder, int position) {
        if (null != works && works.size() > position) {
            DesignWorksContent item = works.get(position);
            if (null == item) {
                return;
            }
            holder.bindWork(item);
        }
    }

    @NonNull
    @Override
    public DesignWorksSimpleListAdapter.WorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, and the layout's root size is replaced by a fixed
        // 66dp by 66dp square.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_works_holder_simple, null, false);
        root.setLayoutParams(new  ViewGroup.LayoutParams(DensityUtils.dpToPx(66),
                DensityUtils.dpToPx(66)));
        return new DesignWorksSimpleListAdapter.WorkHolder(root);
    }

    public void setItemSize(int size) {
        this.itemSize = size;
        notifyDataSetChanged();
    }

    public void setWorks(List<DesignWorksContent> works) {
        this.works = works;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return null != works ? works.size() : 0;
    }

    public void setOnDesignWorksSimpleListener(OnWorksClickListener listener) {
        this.listener = listener;
    }


    class WorkHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView localBadge;

        public WorkHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            localBadge = itemView.findViewById(R.id.local_badge);
        }

        public void bindWork(DesignWorksContent content) {
            if (null == content) {
                return;
            }

            if (itemSize > 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = params.width = itemSize;
                itemView.setLayoutParams(params);
            }
            if (!TextUtils.isEmpty(content.getPreviewImageURL())) {
                String url = content.getPreviewImageURL();
                // Because "https" also starts with "http", every http or https URL gets the sized
                // thumbnail form.
                if (url.startsWith("http") || url.startsWith("https")) {
                    url = UrlConfig.getThumbUrl(url, content.width, content.height, 90);
                }
                // Both the memory and disk caches are skipped, so every bind fetches the image
                // again. The placeholder shows while it loads, and the corners are rounded.
                Glide.with(itemView).load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(ImageOptions.getPlaceholder())
                        .transform(new CornerTransform())
                        .into(thumbnail);
            } else {
                // With no preview URL, any pending Glide load into this recycled view is cancelled
                // and the image is emptied, so the previous work's thumbnail does not stay on
                // screen.
                Glide.with(itemView).clear(thumbnail);
                thumbnail.setImageDrawable(null);
            }
            localBadge.setVisibility(content.isLocal ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // The position is read at click time, so it reflects moves since binding.
                        // It can be RecyclerView.NO_POSITION if the row is no longer in the
                        // adapter.
                        listener.onItemClick(content, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnWorksClickListener {
        void onItemClick(DesignWorksContent content, int position);
    }
}
