/*
 * Lists page thumbnails, each labelled with its 1-based page number, and passes a tapped item with
 * its current position to an optional listener. setItems keeps the caller's list itself and
 * rebinds every row.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 编辑内容列表Adapter
 */

public class EditContentItemListAdapter extends RecyclerView.Adapter<EditContentItemListAdapter.ContentItemViewHolder> {
    /**
     * The caller's list, held without a copy; null shows no rows.
     */
    private List<EditContentItem> items;
    private OnEditItemListener editItemListener;

    @Override
    public void onBindViewHolder(@NonNull ContentItemViewHolder holder, int position) {
        if (items == null) {
            return;
        }

        if (position < items.size()) {
            EditContentItem item = items.get(position);
            if (item != null) {
                holder.bind(item);
            }
        }
    }

    @NonNull
    @Override
    public ContentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_content, parent, false);
        return new ContentItemViewHolder(itemView);
    }

    public void setItems(List<EditContentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnEditItemListener(OnEditItemListener editItemListener) {
        this.editItemListener = editItemListener;
    }

    class ContentItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView pageNumText;

        public ContentItemViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            pageNumText = itemView.findViewById(R.id.txt_page_num);
        }

        public void bind(EditContentItem item) {
            if (item == null) {
                return;
            }

            // Memory and disk caches are bypassed, so every bind reads the thumbnail from its URI
            // again.
            if (!TextUtils.isEmpty(item.thumbURI)) {
                Glide.with(itemView)
                        .load(item.thumbURI)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(previewImage);
            } else {
                // Clearing cancels any load still bound to this recycled view so it cannot fill in
                // later, then the image is blanked.
                Glide.with(itemView).clear(previewImage);
                previewImage.setImageDrawable(null);
            }
            // The label uses the adapter position plus one, so the first row shows page 1.
            pageNumText.setText(String.format(itemView.getContext().getString(R.string.page_number_format), getAdapterPosition() + 1));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and the position are both read when the tap happens, so a
                    // listener set after binding still gets the tap, and the position reflects any
                    // moves since the bind.
                    if (editItemListener != null) {
                        editItemListener.onElementClick(item, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Receives the tapped item and its adapter position at tap time.
     */
    public interface OnEditItemListener {
        void onElementClick(EditContentItem editContentItem, int position);
    }
}
