/*
 * Presents painting styles as Glide-loaded previews with one highlighted row. The highlighted row
 * gets a different background drawable and inner padding. selectedPosition starts at 0 and
 * setStyles resets it to 0. setSelectedPosition moves it and redraws only the old and new rows. A
 * tap on an unhighlighted row selects it first and then reports the style to the listener.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingStyleListAdapter extends RecyclerView.Adapter<AIPaintingStyleListAdapter.StyleViewHolder> {
    /**
     * Index of the highlighted style. Only setStyles and setSelectedPosition change it.
     */
    private int selectedPosition = 0;

    private List<AIPaintingStyleDetail> styles;

    private OnAIPaintingStyleClickListener clickListener;

    /**
     * Returns null for out-of-range positions. The list must have been set by setStyles first.
     */
    public AIPaintingStyleDetail getStyle(int position) {
        if(position < 0 || position >= styles.size()) {
            return null;
        }
        return styles.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        if(styles == null || position >= styles.size()) {
            return;
        }
        AIPaintingStyleDetail style = styles.get(position);
        if(style == null) {
            return;
        }
        holder.bind(style);
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_style, parent, false);
        return new StyleViewHolder(itemView);
    }

    /**
     * Linear scan by styleId that returns the first match or -1. The result can go straight to
     * setSelectedPosition, which ignores -1 as out of range.
     */
    public int findPositionByStyleId(int styleId) {
        for(int i = 0 ; i < styles.size() ; i++ ) {
            AIPaintingStyleDetail style = styles.get(i);
            if(styleId == style.styleId) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedPosition(int position) {
        // Selecting the current row returns before any redraw. The range check comes next, so -1
        // from findPositionByStyleId is ignored as well.
        if(selectedPosition == position) {
            return;
        }
        if(position < 0 || position >= styles.size()) {
            return;
        }
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(position);
    }

    public void setStyles (List<AIPaintingStyleDetail> styles) {
        if(this.styles == null) {
            this.styles = new ArrayList<>();
        }
        this.styles.clear();
        if(styles != null) {
            this.styles.addAll(styles);
        }
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    public void setOnAIPaintingStyleClickListener (OnAIPaintingStyleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout previewLayout;
        private ImageView previewView;
        private TextView nameView;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            previewLayout = itemView.findViewById(R.id.flayout_preview);
            previewView = itemView.findViewById(R.id.imgv_preview);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(AIPaintingStyleDetail detail) {
            if(detail == null) {
                return;
            }
            // With no url, clear cancels any pending Glide request for this view, so a recycled
            // row drops the previous style's image.
            if(!TextUtils.isEmpty(detail.imgUrl)) {
                Glide.with(itemView).load(detail.imgUrl).into(previewView);
            } else {
                Glide.with(itemView).clear(previewView);
            }
            if(!TextUtils.isEmpty(detail.name)) {
                nameView.setText(detail.name);
            } else {
                nameView.setText("");
            }
            // Both background and padding are set in each branch because a recycled row may still
            // carry the other state.
            if(selectedPosition == getAdapterPosition()) {
                previewLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_14);
                // Same padding on all four sides, taken from DisplayUtils.dpToPx(4.0F). The
                // unselected branch resets it to zero.
                previewView.setPadding(DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(4.0F));
            }else {
                previewLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_13);
                previewView.setPadding(0, 0, 0, 0);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time. setSelectedPosition runs before the listener,
                    // so the highlight has already moved when onStyleClick fires.
                    int position = getAdapterPosition();
                    if(selectedPosition == position) {
                        return;
                    }

                    setSelectedPosition(position);
                    if(clickListener != null) {
                        clickListener.onStyleClick(detail);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingStyleClickListener {
        void onStyleClick(AIPaintingStyleDetail style);
    }
}
