/*
 * Shows texture choices as square cells sized so that eight cells, two side margins and nine gaps
 * fill the screen width. The constructor works out the cell size once, and onCreateViewHolder
 * applies it to every inflated cell. setData replaces the items and addData appends them, and both
 * rebind the whole list. setSelectedPosition rebinds the old and new rows, and bind reads
 * selectedPosition to choose the padding and selected state of each cell.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.response.TextureModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 蒙层适配器
 */
public final class TextureListAdapter extends RecyclerView.Adapter<TextureListAdapter.TextureViewHolder> {

    /**
     * The adapter owns this list: callers' lists are copied in, so later changes to them do not
     * reach the adapter.
     */
    private final ArrayList<TextureModel> data = new ArrayList<>();

    //单个蒙层大小
    private int itemSize = DensityUtils.dp2px(43);
    //当前选中的位置
    private int selectedPosition;

    public TextureListAdapter() {
        // Replaces the 43dp field default before any view exists, so onCreateViewHolder always
        // uses the size derived from the screen.
        updateItemSize();
    }

    /**
     * For example, on a 1080 px wide screen where dp2px(13.5f) gives 40 and dp2px(2.5f) gives 7,
     * the size is (1080 - 80 - 63) / 8 = 937 / 8 = 117 px, because integer division drops the
     * remainder.
     */
    private void updateItemSize() {
        //item大小
        int itemSize = (DensityUtils.getScreenWidth(DesignApplication.getContext())
                - DensityUtils.dp2px(27 / 2f) * 2
                - DensityUtils.dp2px(5 / 2f) * (8 + 1)) / 8;
        this.itemSize = itemSize;
    }

    /**
     * Keeps duplicates and appends after the current items, then rebinds every row rather than
     * only the new ones.
     */
    public void addData(List<? extends TextureModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Indexes the backing list directly, so an out-of-range position throws from ArrayList.get.
     */
    public TextureModel getItem(int position) {
        return data.get(position);
    }

    public int getItemSize() {
        return itemSize;
    }

    @Override
    public void onBindViewHolder(@NonNull TextureViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public TextureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives layout params of the parent's type,
        // which are then forced to a square of itemSize.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_texture, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        view.setLayoutParams(lp);
        return new TextureViewHolder(view);
    }

    /**
     * Both rows are notified so the old row loses its selected padding and the new one gains it;
     * when the two positions are equal, the same row is just rebound twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int lastPosition = this.selectedPosition;

        this.selectedPosition = selectedPosition;
        notifyItemChanged(lastPosition);
        notifyItemChanged(this.selectedPosition);
    }

    /**
     * Clears before copying, so the adapter ends up holding exactly the given items.
     */
    public void setData(List<? extends TextureModel> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public final class TextureViewHolder extends RecyclerView.ViewHolder {

        public TextureViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(TextureModel data) {
            String imgUrl;
            // The preview image is preferred, and the full image is used only when no preview
            // exists.
            if (data.getPreviewImgUrl() != null) {
                imgUrl = data.getPreviewImgUrl();
            } else {
                imgUrl = data.getImgUrl();
            }
            String bgColor = data.getBgColor();

            ((CardView) itemView.findViewById(R.id.viewTexture))
                    .setCardBackgroundColor(ColorUtils.parseColor(bgColor));

            // With no image at all, a plus icon is drawn with a 7dp inset. Both branches set the
            // image padding because a recycled cell may still carry the padding from the other
            // branch.
            if (imgUrl == null) {
                int padding = DensityUtils.dp2px(7);
                ((ImageView) itemView.findViewById(R.id.imageView)).setPadding(padding,
                        padding, padding, padding);

                Glide.with(itemView).load(R.drawable.ic_plus)
                        .apply(new RequestOptions().centerCrop())
                        .into((ImageView) itemView.findViewById(R.id.imageView));
            } else {
                ((ImageView) itemView.findViewById(R.id.imageView)).setPadding(0,
                        0, 0, 0);
                Glide.with(itemView).load(imgUrl)
                        .apply(new RequestOptions().centerCrop())
                        .into((ImageView) itemView.findViewById(R.id.imageView));
            }


            // A selected cell gets 4dp padding instead of 1dp, which shrinks its card inside the
            // fixed square, and setSelected lets state-based drawables react.
            if (getAdapterPosition() == selectedPosition) {
                int padding = DensityUtils.dp2px(4);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setSelected(true);
            } else {
                int padding = DensityUtils.dp2px(1);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setSelected(false);
            }
        }
    }
}
