/*
 * Base adapter whose holders can report item events back to a single listener. onCreateViewHolder
 * lets the subclass build the holder through createItemHolder and then gives the holder this
 * adapter through setAdapter. dispatchItemEvent forwards an event, together with its holder,
 * source view, item object and index, to the listener set by setOnItemEventListener.
 */
package com.dalnevel.poster.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.adapter.viewholder.BaseViewHolder;

public abstract class BaseRecyclerAdapter<T extends BaseViewHolder> extends RecyclerView.Adapter<T> {

    public interface OnItemEventListener {
        void onItemEvent(RecyclerView.ViewHolder holder,
                                String event,
                                View source,
                                Object vo,
                                int index);
    }

    protected OnItemEventListener listener;

    public abstract Object getItem(int index);

    public abstract T createItemHolder(@NonNull ViewGroup parent, int viewType);

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        T holder = createItemHolder(parent, viewType);
        holder.setAdapter(this);
        return holder;
    }

    public final void dispatchItemEvent(
            RecyclerView.ViewHolder holder,
            String event,
            View source,
            Object vo,
            int index
    ) {
        // Without a listener the event is silently dropped.
        if (listener != null) {
            listener.onItemEvent(holder,  event, source, vo, index);
        }
    }

    public void setOnItemEventListener(OnItemEventListener l) {
        listener = l;
    }
}
