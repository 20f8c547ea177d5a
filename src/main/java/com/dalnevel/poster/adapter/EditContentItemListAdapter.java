/*
 * Lists the pages of an edited piece as thumbnails with a one-based page label, and passes taps to
 * a listener. setItems swaps in the caller's list and rebinds every row. Thumbnails load with no
 * caching. The listener is read only when a tap happens, so it can be set or replaced at any time.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalnevel.poster.R;
import com.dalnevel.poster.model.EditContentItem;

import java.util.List;

public class EditContentItemListAdapter extends RecyclerView.Adapter<EditContentItemListAdapter.ItemHolder> {
    private OnEditItemListener listener;
    private List<EditContentItem> items;


    @Override
    public void onBindViewHolder(@NonNull EditContentItemListAdapter.ItemHolder holder, int position) {
        if (null != items && items.size() > position) {
            EditContentItem item = items.get(position);
            if (null == item) {
                return;
            }
            holder.bindItem(item);
        }
    }

    @NonNull
    @Override
    public EditContentItemListAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent without attaching it, so the layout's own width
        // and height params apply.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_page_sub, parent, false);
        return new EditContentItemListAdapter.ItemHolder(root);
    }

    public void setItems(List<EditContentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    public void setOnEditItemListener(OnEditItemListener listener) {
        this.listener = listener;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView indexText;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            indexText = itemView.findViewById(R.id.index);
        }

        public void bindItem(EditContentItem item) {
            if (null == item) {
                return;
            }
            if (!TextUtils.isEmpty(item.thumbURI)) {
                // Both caches are skipped, so the thumbnail at thumbURI is read again on every
                // bind, even if the row is unchanged.
                Glide.with(itemView).load(item.thumbURI).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(thumbnail);
            } else {
                // With no thumbnail, the pending load is cleared and the image is emptied, so a
                // recycled row does not show another page's picture.
                Glide.with(itemView).clear(thumbnail);
                thumbnail.setImageDrawable(null);
            }
            // The label number is the adapter position plus one; for example, the third row is
            // filled into the page_index string as 3. The number is fixed at bind time.
            indexText.setText(String.format(itemView.getContext().getString(R.string.page_index),
                    getAdapterPosition() + 1));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // The position is read again at click time, so it can differ from the one
                        // used for the label.
                        listener.onItemClick(item, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnEditItemListener {
        void onItemClick(EditContentItem item, int position);
    }
}
