/*
 * Supplies the dots of a page indicator. count items are plain ImageViews, and the one at
 * selectedIndex gets a different drawable from the rest. setCount rebinds everything, while
 * setSelectedIndex refreshes only the old and the new dot.
 */
package com.dalnevel.poster.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorHolder> {

    private int count = 0;

    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(@NonNull IndicatorHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        // The selected position gets circle_white and every other position gets
        // circle_select_white.
        if (selectedIndex == position) {
            imageView.setImageResource(R.drawable.circle_white);
        } else {
            imageView.setImageResource(R.drawable.circle_select_white);
        }
    }

    @NonNull
    @Override
    public IndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        return new IndicatorHolder(imageView);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    class IndicatorHolder extends RecyclerView.ViewHolder {
        public IndicatorHolder(View itemView) {
            super(itemView);
        }
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        int temp = this.selectedIndex;
        // Returns early for an unchanged index to skip needless rebinds; the index is not checked
        // against count.
        if (temp == selectedIndex) return;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(temp);
        notifyItemChanged(selectedIndex);
    }
}
