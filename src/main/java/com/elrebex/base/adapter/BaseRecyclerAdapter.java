/*
 * Provides a base adapter in which subclasses only build their holders and return items by
 * position. onCreateViewHolder gives each new holder a reference to this adapter so the holder can
 * report taps and other events through dispatchItemEvent. That method forwards each event, with
 * its id, view, data and position, to the single registered listener, or drops it when no listener
 * is set.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.viewholder.BaseViewHolder;

public abstract class BaseRecyclerAdapter<T extends BaseViewHolder> extends RecyclerView.Adapter<T> {
    protected OnItemEventListener itemEventListener;

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The subclass builds the holder, and the base class then links it back to the adapter
        // before handing it to RecyclerView.
        T viewHolder = createItemHolder(parent, viewType);
        viewHolder.setAdapter(this);
        return viewHolder;
    }

    public interface OnItemEventListener {
        public void onItemEvent(RecyclerView.ViewHolder viewHolder, String eventId, View eventView, Object eventData, int position);
    }

    public abstract T createItemHolder(@NonNull ViewGroup parent, int viewType);

    public abstract Object getItem(int position);

    public void setOnItemEventListener(OnItemEventListener listener) {
        this.itemEventListener = listener;
    }

    /**
     * Final so every subclass reports events the same way, and calls made before a listener is set
     * are simply ignored.
     */
    public final void dispatchItemEvent(RecyclerView.ViewHolder viewHolder, String eventId, View eventView, Object eventData, int position) {
        if (itemEventListener != null) {
            itemEventListener.onItemEvent(viewHolder, eventId, eventView, eventData, position);
        }
    }
}
