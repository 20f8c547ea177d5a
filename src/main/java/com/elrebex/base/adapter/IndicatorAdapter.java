/*
 * Drives a row of dot indicators. The caller sets how many dots exist and which one is selected,
 * and each bound ImageView shows one of two circle drawables depending on whether its position
 * equals the selected position. A selection change rebinds only the old and new dots, not the
 * whole row.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

/**
 * Indicator适配器
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder>
{
    private int itemCount = 0;
    /**
     * Starts at 0, so the first dot is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建一个ImageView作为指示器项
        ImageView imageView = new ImageView(parent.getContext());
        // The view gets no image here; onBindViewHolder picks the drawable, so a recycled dot is
        // always repainted for its new position.
        return new IndicatorViewHolder(imageView);
    }

    /**
     * 设置指示器项的数量
     * @param itemCount 指示器项数量
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        // A full refresh is needed because every position may appear or disappear when the count
        // changes.
        notifyDataSetChanged();
    }

    /**
     * 设置当前选中的指示器
     *
     * @param position 选中的指示器位置
     */
    public void setSelectedPosition(int position) {
        if (this.selectedPosition == position) {
            return;
        }

        int lastSelectedPosition = selectedPosition;
        this.selectedPosition = position;
        // Both positions are refreshed so the old dot loses its highlight; for example, moving
        // from 2 to 3 rebinds only items 2 and 3.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
        ImageView indicatorImage = (ImageView)holder.itemView;
        if (selectedPosition == position) {
            indicatorImage.setImageResource(R.drawable.bg_circle_2);
        } else {
            indicatorImage.setImageResource(R.drawable.bg_circle);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
