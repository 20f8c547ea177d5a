/*
 * Base holder that registers itself as the click listener of its item view. It forwards each item
 * click to the adapter as a "click" event carrying the adapter's item and its position. setAdapter
 * must run before any click arrives, because onClick calls the adapter without a null check.
 */
package com.elrebex.base.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.BaseRecyclerAdapter;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BaseRecyclerAdapter adapter;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Can be RecyclerView.NO_POSITION during layout changes, in which case the click is
        // ignored.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Other views that use this holder as their listener are ignored here, so subclasses must
        // handle those clicks themselves.
        if (view == itemView) {
            adapter.dispatchItemEvent(this, "click", view, adapter.getItem(position), position);
        }
    }
}
