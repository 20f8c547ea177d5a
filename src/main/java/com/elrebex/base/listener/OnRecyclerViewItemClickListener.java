/*
 * Turns single taps on a RecyclerView into onItemClick calls that carry the tapped item's
 * ViewHolder. Every touch event, whether it arrives in the intercept pass or the touch pass, is
 * fed to one gesture detector. The detector's tap listener finds the child view under the tap
 * point and looks up its holder.
 */
package com.elrebex.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener
{
    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;

    public OnRecyclerViewItemClickListener(RecyclerView recyclerView)
    {
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new TapGestureListener());
        this.recyclerView = recyclerView;
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
    {
        gestureDetector.onTouchEvent(e);
        // Returning false means the RecyclerView never takes over the gesture, so its children and
        // scrolling still receive the events.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e)
    {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {

    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap on empty space between or after items finds no child view and is ignored.
            if (itemView != null)
            {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                onItemClick(viewHolder);
            }

            return true;
        }
    }
}
