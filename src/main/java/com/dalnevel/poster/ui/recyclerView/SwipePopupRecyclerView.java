/*
 * Splits a vertical drag between this RecyclerView's own scrolling and an external touch listener,
 * so that a container can be dragged when the list cannot scroll further in the drag's direction.
 * With no listener set, every event goes to the normal RecyclerView handling. ACTION_DOWN records
 * the raw start point and notifies both sides. Each ACTION_MOVE is routed by comparing the
 * vertical offset with the list's scroll limits and with whether the finger is still inside the
 * list. totalDeltaY carries the distance given to the listener across reference-point resets, and
 * on ACTION_UP a drag beyond a small threshold is consumed so it does not end as an item click.
 */
package com.dalnevel.poster.ui.recyclerView;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.util.DensityUtils;

public class SwipePopupRecyclerView extends RecyclerView {
    //触摸点是否在列表区域内
    private boolean touchInside = true;

    /**
     * Raw screen coordinates of the current reference point, reset on ACTION_DOWN, on horizontal
     * moves and when control is handed back to the listener.
     */
    private int lastX;
    private int lastY;

    /**
     * Vertical distance reported to the listener in this gesture, equal to offsetBase plus the
     * current offset; ACTION_UP reads it to decide whether to swallow the release.
     */
    private int totalDeltaY;

    /**
     * Distance accumulated before the last reference-point reset, added to each new offset so the
     * total keeps growing instead of restarting at zero.
     */
    private int offsetBase;

    /**
     * True when the previous move was handed to the list's own scrolling; the hand-back check near
     * the end of dispatchTouchEvent needs it.
     */
    private boolean swiping = false;

    private View.OnTouchListener touchListener;

    public SwipePopupRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Builds the list's on-screen rectangle from getLocationOnScreen and its size, and tests it
     * against the event's raw coordinates so both are in screen space.
     */
    public boolean isEventInside(MotionEvent ev) {
        int[] lo = new int[2];
        getLocationOnScreen(lo);

        return new RectF(lo[0], lo[1], lo[0] + getWidth(), lo[1] + getHeight()).contains(ev.getRawX(), ev.getRawY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener == null) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                offsetBase = 0;
                lastY = (int) ev.getRawY();
                lastX = (int) ev.getRawX();

                // The listener sees the press first, then the list gets it so it can start its own
                // scroll or click; returning true keeps the rest of the gesture coming here.
                touchListener.onTouch(this, ev);
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
                touchInside = true;

                if (touchListener != null && touchListener.onTouch(this, ev)) {
                    return true;
                }

                // For example, with totalDeltaY of -40 and a smaller threshold from
                // DensityUtils.dpToPx(1f), the list never receives the release, so no item click
                // fires after a drag.
                if (Math.abs(totalDeltaY) > DensityUtils.dpToPx(1f)) {
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_MOVE:
                // Measured from lastY, not from the previous event, so it is the whole vertical
                // travel since the last reference point.
                int newOffset = (int) (ev.getRawY() - lastY);

                int deltaX = (int) (ev.getRawX() - lastX);
                //横向滑动交给列表处理
                if (Math.abs(deltaX) > Math.abs(newOffset)) {
                    // Saving the total in offsetBase keeps the listener's distance: with
                    // totalDeltaY 30, a horizontal move sets offsetBase to 30 and a later vertical
                    // offset of 5 reports 35.
                    offsetBase = totalDeltaY;
                    lastY = (int) ev.getRawY();
                    lastX = (int) ev.getRawX();
                    return super.dispatchTouchEvent(ev);
                }

                /**
                 * 首先检查滚动的位置.
                 */
                if (!canScrollVertically(1) && !canScrollVertically(-1)) {
                    // The content fits and cannot scroll either way, so all vertical movement goes
                    // to the listener.
                    swiping = false;
                    totalDeltaY = offsetBase + newOffset;
                    return touchListener.onTouch(this, ev);
                } else if (!canScrollVertically(1) && newOffset > 0) {
                    // At the bottom, a downward finger moves the content back toward the top,
                    // which the list can still do, so the list handles it (the next branch mirrors
                    // this at the top).
                    swiping = true;
                    return super.dispatchTouchEvent(ev);
                } else if (!canScrollVertically(-1) && newOffset < 0) {
                    swiping = true;
                    return super.dispatchTouchEvent(ev);
                }

                /**
                 * 触摸点移出列表区域时交给监听器处理.
                 */
                if (touchInside || newOffset > 0) {
                    // Once the finger leaves the list's bounds, the event is rewritten as
                    // ACTION_DOWN so the listener starts a fresh gesture from that point.
                    touchInside = isEventInside(ev);
                    if (!touchInside && touchListener != null) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        swiping = false;
                        return touchListener.onTouch(this, ev);
                    }
                } else if (newOffset < 0 && touchListener != null) {
                    // The finger is already outside and moving up, so the listener gets the
                    // accumulated offset.
                    swiping = false;
                    totalDeltaY = offsetBase + newOffset;
                    return touchListener.onTouch(this, ev);
                }

                /**
                 * 如果当前既能向上也能向下滑动.
                 */
                if (canScrollVertically(1) && canScrollVertically(-1) || touchListener == null) {
                    // The list is between both ends and simply scrolls.
                    swiping = true;
                    return super.dispatchTouchEvent(ev);
                }

                // Reached at one end of the list; if the finger has moved down more than
                // DensityUtils.dpToPx(10f) since lastY while the list was scrolling, the list gets
                // a fresh ACTION_DOWN and control passes to the listener. With offsetBase 0 and
                // newOffset 50, totalDeltaY and offsetBase both become 50, so a further 10 px
                // reports 60.
                if (ev.getRawY() - lastY > DensityUtils.dpToPx(10f) && swiping) {
                    //重新发送按下事件
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    swiping = false;
                    super.dispatchTouchEvent(ev);

                    lastY = (int) ev.getRawY();
                    totalDeltaY = offsetBase + newOffset;
                    offsetBase = totalDeltaY;

                    return touchListener.onTouch(this, ev);
                } else {
                    // Otherwise the listener keeps receiving the move with the running total.
                    swiping = false;
                    totalDeltaY = offsetBase + newOffset;

                    return touchListener.onTouch(this, ev);
                }
        }

        // Any other action value, such as ACTION_CANCEL, goes only to the list.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Not passed to super, so View never calls it on its own; it is invoked only from
        // dispatchTouchEvent, and setting it turns the split routing on.
        this.touchListener = l;
    }

    public SwipePopupRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
