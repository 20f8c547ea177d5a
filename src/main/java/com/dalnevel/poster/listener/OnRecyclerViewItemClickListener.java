/*
 * Turns single taps on a RecyclerView into onItemClick calls with the view holder under the tap.
 * Touch events are fed to a gesture detector, whose single-tap callback looks up the child at the
 * tap point.
 */
package com.dalnevel.poster.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public OnRecyclerViewItemClickListener(final RecyclerView recyclerView) {
        this.gestureDetector =
                new GestureDetectorCompat(recyclerView.getContext(), new SingleTapListener());

        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
        // Returning false means the gesture is never taken over, so scrolling and child views
        // still receive touches while the detector watches.
        return false;
    }

    @Override
    public void onTouchEvent( @NonNull RecyclerView rv,  @NonNull MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    public abstract void onItemClick(final RecyclerView.ViewHolder vh);

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // A tap on empty space with no child underneath produces no callback.
            if (child != null) {
                final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }

            return true;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallow) {

    }
}
