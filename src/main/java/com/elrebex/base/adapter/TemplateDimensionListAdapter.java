/*
 * Shows template dimensions, each of which is either a custom-size entry or a regular entry. The
 * custom-size entry is marked by a templateCommonId of -1; a regular entry has a cover image, a
 * size line and a name. Both kinds are sized to a square of itemSize, which the owner sets with
 * setItemSize; until then the size is 0. setDimensions copies the given entries into an
 * adapter-owned list. A tap goes to OnTemplateDimensionListener as either a custom-size request or
 * the chosen dimension.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateDimension;
import com.bumptech.glide.Glide;

import app.image.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class TemplateDimensionListAdapter extends RecyclerView.Adapter<TemplateDimensionListAdapter.DimensionViewHolder> {
    /**
     * Adapter-owned copy, created by the first setDimensions call and after that only cleared and
     * refilled.
     */
    private List<DesignTemplateDimension> dimensions;
    private OnTemplateDimensionListener listener;

    /**
     * Side length in pixels, applied to both the width and height of the custom layout or the
     * cover.
     */
    private int itemSize = 0;

    @NonNull
    @Override
    public DimensionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DimensionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_dimension, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DimensionViewHolder holder, int position) {
        if (null == dimensions || position >= dimensions.size()) {
            return;
        }

        DesignTemplateDimension dimension = dimensions.get(position);
        if (null == dimension) {
            return;
        }

        holder.bind(dimension);
    }

    @Override
    public int getItemCount() {
        return null == dimensions ? 0 : dimensions.size();
    }

    class DimensionViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout customLayout;
        private LinearLayout contentLayout;
        private ImageView coverView;
        private TextView detailView;
        private TextView nameView;

        public DimensionViewHolder(@NonNull View itemView) {
            super(itemView);
            customLayout = itemView.findViewById(R.id.clayout_custom_define);
            contentLayout = itemView.findViewById(R.id.llayout_dimension_content);
            coverView = itemView.findViewById(R.id.imgv_cover);
            detailView = itemView.findViewById(R.id.txt_dimen_detail);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(DesignTemplateDimension dimension) {
            if (null == dimension) {
                return;
            }

            //自定义尺寸
            if (-1L == dimension.templateCommonId) {
                customLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // The square size is set on every bind because holders are reused between entries
                // and itemSize can change.
                ViewGroup.LayoutParams layoutParams = customLayout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                customLayout.setLayoutParams(layoutParams);
            } else {
                customLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // For regular entries only the cover is made square; the text rows take their size
                // from the layout.
                ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                coverView.setLayoutParams(layoutParams);

                // With no URL the recycled cover is cleared.
                if (!TextUtils.isEmpty(dimension.imgUrl)) {
                    Glide.with(itemView).load(dimension.imgUrl).placeholder(GlideOptions.placeholderDrawable()).into(coverView);
                } else {
                    Glide.with(itemView).clear(coverView);
                    coverView.setImageDrawable(null);
                }

                //设置尺寸信息
                String dimenDetail = null;
                // sizeType 1 gives pixels, e.g. 1080x1920px; 2 gives millimetres, e.g. 210x297mm.
                // Other values show no text.
                if (1 == dimension.sizeType) {
                    dimenDetail = dimension.width+ "x" + dimension.height + "px";
                } else if (2 == dimension.sizeType) {
                    dimenDetail = dimension.mmWidth+ "x" + dimension.mmHeight + "mm";
                }

                // Both text views are always set, and left blank when there is nothing to show, so
                // a recycled row never keeps the previous entry's text.
                if (!TextUtils.isEmpty(dimenDetail)) {
                    detailView.setText(dimenDetail);
                } else {
                    detailView.setText("");
                }

                if(!TextUtils.isEmpty(dimension.name)) {
                    nameView.setText(dimension.name);
                } else {
                    nameView.setText("");
                }
            }

            // The click listener is replaced on every bind and tests the same -1 id, so a tap
            // follows the bound entry; with no listener set, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == listener) {
                        return;
                    }

                    if (-1L == dimension.templateCommonId) {
                        listener.onCustomDimensionClick();
                    } else {
                        listener.onDimensionClick(dimension);
                    }
                }
            });
        }
    }

    /**
     * Null empties the list. The given entries are copied, so later changes to the caller's list
     * do not reach the adapter until this is called again.
     */
    public void setDimensions(List<DesignTemplateDimension> dimensions) {
        if (null == this.dimensions) {
            this.dimensions = new ArrayList<>();
        }
        this.dimensions.clear();
        if (null != dimensions) {
            this.dimensions.addAll(dimensions);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, since every bound item uses this size.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    public interface OnTemplateDimensionListener{
        void onDimensionClick(DesignTemplateDimension dimension);

        void onCustomDimensionClick();
    }

    public void setOnTemplateDimensionListener(OnTemplateDimensionListener listener) {
        this.listener = listener;
    }
}
