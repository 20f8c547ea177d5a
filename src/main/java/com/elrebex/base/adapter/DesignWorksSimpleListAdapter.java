/*
 * Lists a user's design works as square thumbnails and reports taps to a listener. Each cell is
 * created at 66dp, and setThumbnailSize can override that size on the next bind. Remote previews
 * are resized (except for H5 designs) and loaded without memory or disk cache. Local previews skip
 * only the disk cache. Local works also get a draft badge.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import app.image.GlideOptions;
import app.image.MarkerTransformation;

// 设计作品简单展示
public class DesignWorksSimpleListAdapter extends RecyclerView.Adapter<DesignWorksSimpleListAdapter.WorksViewHolder> {

    /**
     * Held by reference, not copied; changes to it take effect on the next notify.
     */
    private List<DesignWorksContent> worksList;

    private WorksClickListener worksListener;

    /**
     * 0 keeps the 66dp size given at creation; any positive value makes each cell that size square
     * when bound.
     */
    private int thumbnailSize = 0;

    @Override
    public void onBindViewHolder(@NonNull DesignWorksSimpleListAdapter.WorksViewHolder viewHolder, int position) {
        // Skips positions that are out of range after the list shrinks, as well as null entries.
        if (worksList == null || position >= worksList.size()) {
            return;
        }

        DesignWorksContent designWorksContent = worksList.get(position);
        if (designWorksContent == null) {
            return;
        }

        viewHolder.bindContent(designWorksContent);
    }

    @NonNull
    @Override
    public WorksViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_works_simple_preview, null, false);
        // Default square cell size, used until a positive thumbnailSize overrides it.
        view.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(66.0f), DisplayUtils.dpToPx(66.0f)));
        return new WorksViewHolder(view);
    }

    public void setThumbnailSize(int size) {
        this.thumbnailSize = size;

        notifyDataSetChanged();
    }

    public void setWorksList(List<DesignWorksContent> worksList) {
        this.worksList = worksList;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return worksList == null ? 0 : worksList.size();
    }

    public void setOnDesignWorksSimpleListener(WorksClickListener worksListener) {
        this.worksListener = worksListener;
    }

    public interface WorksClickListener {
        void onWorksClick(DesignWorksContent content, int position);
    }

    class WorksViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;
        private FrameLayout draftCorner;

        public WorksViewHolder(View itemView) {
            super(itemView);

            previewImage = itemView.findViewById(R.id.imgv_preview);
            draftCorner = itemView.findViewById(R.id.flayout_draft_corner);
        }

        public void bindContent(DesignWorksContent content) {
            if (content == null) {
                return;
            }

            // Applied on every bind, so the size set through setThumbnailSize reaches recycled
            // cells as well.
            if (thumbnailSize > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = layoutParams.height = thumbnailSize;

                itemView.setLayoutParams(layoutParams);
            }

            if (!TextUtils.isEmpty(content.getPreviewImageURL())) {
                String previewURL = content.getPreviewImageURL();
                if (previewURL.startsWith("http") || previewURL.startsWith("https")) {
                    // 作品图
                    if (DesignContent.DESIGN_TYPE_H5 != content.getDesignType()) {
                        previewURL = UrlUtils.getImageUrl360(previewURL, content.width, content.height, 90);
                    }
                    // Skipping both caches makes each bind fetch the remote image again rather
                    // than show a cached copy.
                    Glide.with(itemView).load(previewURL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.placeholderDrawable())
                            .transform(new MarkerTransformation())
                            .into(previewImage);
                } else {
                    // Local previews skip only the disk cache, so an unchanged local image can
                    // still come from memory.
                    Glide.with(itemView).load(previewURL)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.placeholderDrawable())
                            .transform(new MarkerTransformation())
                            .into(previewImage);
                }
            } else {
                // Clearing cancels any pending load from an earlier binding, so a recycled cell
                // cannot show an old work.
                Glide.with(itemView).clear(previewImage);
                previewImage.setImageDrawable(null);
            }

            // 草稿角标显示
            draftCorner.setVisibility(content.isLocal ? View.VISIBLE : View.GONE);

            // The position is read at click time, so it reflects moves since binding; for a
            // removed item RecyclerView reports NO_POSITION, which is -1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (worksListener != null) {
                        worksListener.onWorksClick(content, getAdapterPosition());
                    }
                }
            });
        }
    }
}
