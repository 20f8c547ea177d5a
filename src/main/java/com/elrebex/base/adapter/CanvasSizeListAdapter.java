/*
 * Lists canvas sizes as preview tiles with a label and highlights the one at selectedPosition.
 * Each tile has a fixed height, and its width comes from the size's width-to-height ratio. Entries
 * whose templateCommonId is -2, -1 or 0 use built-in icons and labels, and all other entries load
 * a preview image from their URL. A tap records the tapped position and asks for a full rebind,
 * and onBindViewHolder then applies the selected state.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CanvasSizeListAdapter extends RecyclerView.Adapter<CanvasSizeListAdapter.CanvasSizeViewHolder> {
    /**
     * Starts at 0, so the first size is highlighted until the user taps another one.
     */
    private int selectedPosition = 0;
    private List<DesignTemplateDimension> dimensions;

    @NonNull
    @Override
    public CanvasSizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_size, parent, false);
        return new CanvasSizeViewHolder(itemView);
    }

    public void setDimensions(List<DesignTemplateDimension> dimensions) {
        // A null list is ignored and the current sizes stay on screen.
        if(dimensions == null){
            return;
        }

        if (this.dimensions == null) {
            this.dimensions = new ArrayList<>();
        }
        this.dimensions.clear();
        this.dimensions.addAll(dimensions);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<DesignTemplateDimension> getDimensions() {
        return dimensions;
    }

    @Override
    public void onBindViewHolder(@NonNull CanvasSizeViewHolder holder, int position) {
        if (dimensions == null || position >= dimensions.size()) {
            return;
        }

        DesignTemplateDimension dimension = dimensions.get(position);
        if (dimension != null) {
            holder.bind(dimension);
        }
        // The selected state is set on the whole row, so the layout's state-list drawables can
        // show the highlight.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return dimensions == null ? 0 : dimensions.size();
    }

    class CanvasSizeViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private TextView sizeNameView;
        private LinearLayout imageContainer;

        public CanvasSizeViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.ivPreview);
            sizeNameView = itemView.findViewById(R.id.tvSizeName);
            imageContainer = itemView.findViewById(R.id.cvImage);
        }

        public void bind(DesignTemplateDimension dimension) {
            // The built-in entries keep ratio 1, which makes their tiles square.
            float ratio = 1.0f;
            if (dimension == null) {
                previewView.setBackgroundResource(R.drawable.ic_transparent);
                return;
            }

            long templateCommonId = dimension.templateCommonId;
            if (-2 == templateCommonId) {
                previewView.setImageResource(R.drawable.ic_photo2);
                sizeNameView.setText(R.string.current_size);
            } else if (-1 == templateCommonId) {
                previewView.setImageResource(R.drawable.ic_boundfree);
                sizeNameView.setText(R.string.custom);
            } else if (0 == templateCommonId) {
                previewView.setImageResource(R.drawable.ic_square);
                sizeNameView.setText(R.string.ratio_square);
            } else {
                // For example, a 1080 by 1920 size gives a ratio of 0.5625, and the float multiply
                // avoids integer division, which would give 0.
                ratio = dimension.width * 1.0f / dimension.height;
                Glide.with(itemView)
                        .load(dimension.imgUrl)
                        .placeholder(new ColorDrawable(FormatUtils.toColorInt("#E6E6E6")))
                        .into(previewView);
                sizeNameView.setText(dimension.name);
            }

            // 高度固定
            ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
            // The tile is 69dp high and its width is that height times the ratio, so in the
            // example above it becomes about 39dp wide.
            layoutParams.height = DisplayUtils.dpToPx(69.0f);
            layoutParams.width = (int) (layoutParams.height * ratio);
            imageContainer.setLayoutParams(layoutParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is skipped so that a tap arriving while the row is being removed
                    // or changed does not store an invalid index.
                    int position = getLayoutPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyDataSetChanged();
                        selectedPosition = position;
                    }
                }
            });
        }
    }
}
