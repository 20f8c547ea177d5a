/*
 * Shows splice tag icons. The selected tag shows its highlight image and the others show their
 * normal image. Each downloaded bitmap is stored on the tag object, so later binds, including
 * after a selection swap, set it directly instead of loading it again. The tag with id ID_ALL uses
 * bundled drawables instead of URLs. A tap tells the listener and then selects the tag, which
 * rebinds the old and new selected rows so their icons switch.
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
import com.elrebex.base.model.EditGridSpliceTag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 宫格拼接标签列表Adapter
 */

public class EditGridSpliceTagListAdapter extends RecyclerView.Adapter<EditGridSpliceTagListAdapter.TagViewHolder> {
    private List<EditGridSpliceTag> tags = null;
    /**
     * Id of the highlighted tag; it starts at 0, and setTags leaves it as it is.
     */
    private long selectedTagId;
    private OnTagClickListener tagClickListener;

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        if (tags == null) {
            return;
        }

        if (position < tags.size()) {
            EditGridSpliceTag tag = tags.get(position);
            if (tag != null) {
                holder.bind(tag);
            }
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_splice_tag, parent, false);
        return new TagViewHolder(itemView);
    }

    public void setSelectedTagId(long selectedTagId) {
        if (selectedTagId == this.selectedTagId) {
            return;
        }
        // Positions are found before the field changes so that both the previously and the newly
        // selected rows are rebound.
        int originPos = indexOfTag(this.selectedTagId);
        int targetPos = indexOfTag(selectedTagId);
        this.selectedTagId = selectedTagId;

        notifyItemChanged(originPos);
        notifyItemChanged(targetPos);
    }

    /**
     * Copies into the adapter's own list; a null argument empties it, whereas the template
     * adapters ignore null.
     */
    public void setTags(List<EditGridSpliceTag> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    /**
     * First position whose spliceTemplateTagId matches, or -1.
     */
    public int indexOfTag(long tagId) {
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).spliceTemplateTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        /**
         * The request currently loading into this holder's icon, or null when none is pending.
         */
        private CustomTarget<Bitmap> iconTarget;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgv_tag_icon);
        }

        public void bind(EditGridSpliceTag tag) {
            if (tag == null) {
                return;
            }

            // A load still running for the previous tag is cancelled. A finished one has set
            // iconTarget back to null, even when it finished inside into(), so the bitmap kept on
            // the tag is not released.
            if (iconTarget != null) {
                Glide.with(itemView).clear(iconTarget);
                iconTarget = null;
            }

            // The all tag picks its selected or normal drawable by comparing its id with
            // selectedTagId.
            if (EditGridSpliceTag.ID_ALL == tag.spliceTemplateTagId) {
                int resId = tag.spliceTemplateTagId == selectedTagId ? R.drawable.ic_grid_splice_tag_all_selected : R.drawable.ic_grid_splice_tag_all_normal;
                iconView.setImageResource(resId);
            } else if (tag.spliceTemplateTagId == selectedTagId) {
                // With an empty highlight URL the icon keeps whatever it showed before.
                if (!TextUtils.isEmpty(tag.highlightImgUrl)) {
                    // Only the first bind starts a download; once onResourceReady has stored the
                    // bitmap on the tag, any holder bound to that tag reuses it.
                    if (tag.highlightImgBitmap == null) {
                        Glide.with(itemView)
                                .asBitmap()
                                .load(tag.highlightImgUrl)
                                .into(iconTarget = new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        iconTarget = null;
                                        tag.highlightImgBitmap = resource;
                                        iconView.setImageBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    } else {
                        iconView.setImageBitmap(tag.highlightImgBitmap);
                    }
                }
            } else {
                // Same caching as the highlight branch, using imgUrl and imgBitmap.
                if (!TextUtils.isEmpty(tag.imgUrl)) {
                    if (tag.imgBitmap == null) {
                        Glide.with(itemView)
                                .asBitmap()
                                .load(tag.imgUrl)
                                .into(iconTarget = new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        iconTarget = null;
                                        tag.imgBitmap = resource;
                                        iconView.setImageBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    } else {
                        iconView.setImageBitmap(tag.imgBitmap);
                    }
                }
            }

            // The listener runs before setSelectedTagId, so while it runs the adapter still holds
            // the previous selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tag);
                    }
                    setSelectedTagId(tag.spliceTemplateTagId);
                }
            });

        }
    }

    /**
     * Receives the tapped tag before it becomes selected.
     */
    public interface OnTagClickListener {
        void onTagClick(EditGridSpliceTag tag);
    }
}
