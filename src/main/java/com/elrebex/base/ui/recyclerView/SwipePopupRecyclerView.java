/*
 * Lets a vertical drag move the list while it can still scroll that way and hands the rest of the
 * drag to a listener. setOnTouchListener is overridden to store the listener, and
 * dispatchTouchEvent then decides for each event whether the list, the listener or both receive
 * it; with no listener everything goes to the list. Horizontal moves go to the list. The fields
 * carry gesture state from one event to the next and are reset on ACTION_DOWN.
 */
package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.util.DisplayUtils;

public class SwipePopupRecyclerView extends RecyclerView {
    private OnTouchListener touchListener;
    private int lastY;
    private int lastX;
    /**
     * Whether the last hit test found the finger over the list; refreshed only in some ACTION_MOVE
     * branches.
     */
    private boolean touchInside = true;
    /**
     * True while recent moves went to the list; needed to hand a downward drag from the list over
     * to the listener.
     */
    private boolean passThrough = false;
    private int swipeOffset;
    private int anchorOffset;

    public SwipePopupRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, so parent offsets don't
     * matter.
     */
    public boolean isTouchInside(MotionEvent event){
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        RectF rect = new RectF(xy[0], xy[1], xy[0]+getWidth(), xy[1]+getHeight());
        return rect.contains(event.getRawX(), event.getRawY());
    }

    /**
     * swipeOffset holds the vertical distance given to the listener during one gesture: the total
     * at the last re-anchor (anchorOffset) plus the distance from that anchor. A non-trivial total
     * swallows ACTION_UP so that no item click fires.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if(touchListener == null){
            return super.dispatchTouchEvent(e);
        }

        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Starts a new gesture: the listener and the list both see the down, and returning
                // true keeps the rest of the gesture coming here.
                swipeOffset = 0;
                anchorOffset = 0;
                touchInside = true;
                lastY = (int)e.getRawY();
                lastX = (int)e.getRawX();
                if (touchListener != null){
                    touchListener.onTouch(this, e);
                }
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int)(e.getRawY()-lastY) ;
                int deltaX = (int)(e.getRawX()-lastX) ;
                if(Math.abs(deltaX) > Math.abs(deltaY)){
                    // 如果是水平滑动 直接返回
                    anchorOffset = swipeOffset;
                    lastY = (int)e.getRawY();
                    lastX = (int)e.getRawX();
                    return super.dispatchTouchEvent(e);
                }

                // A list that can't scroll at all leaves every vertical move to the listener.
                if(!canScrollVertically(1) && !canScrollVertically(-1)) {
                    passThrough = false;
                    swipeOffset = anchorOffset + deltaY;
                    return touchListener.onTouch(this, e);
                }
                // At the bottom, a downward finger still scrolls the list back up, so the list
                // keeps the move.
                if(!canScrollVertically(1) && deltaY > 0){
                    passThrough = true;
                    return super.dispatchTouchEvent(e);
                }
                if(!canScrollVertically(-1) && deltaY < 0){
                    passThrough = true;
                    return super.dispatchTouchEvent(e);
                }
                // 触摸点是否仍在列表内，在列表外时交给监听者处理
                if((!touchInside && deltaY <= 0) || (touchInside = isTouchInside(e)) || touchListener == null){
                    // The first clause in the test above skips the hit test, so once outside, an
                    // upward move keeps touchInside false and goes to the listener.
                    if(deltaY < 0 && !touchInside && touchListener != null){
                        passThrough = false;
                        swipeOffset = anchorOffset + deltaY;
                        return touchListener.onTouch(this, e);
                    }
                    // Away from both ends the list takes the move.
                    if((canScrollVertically(1) && canScrollVertically(-1)) || touchListener == null){
                        passThrough = true;
                        return super.dispatchTouchEvent(e);
                    }
                    // Here the list is at one end. After the list had been scrolling, a downward
                    // move of more than 10dp from the anchor becomes a down: the list restarts its
                    // gesture, the anchor moves here, and the listener takes over. Example:
                    // anchorOffset 0 and deltaY 40 set both offsets to 40.
                    if(e.getRawY() - lastY > DisplayUtils.dpToPx(10) && passThrough){
                        e.setAction(MotionEvent.ACTION_DOWN);
                        passThrough = false;
                        super.dispatchTouchEvent(e);
                        lastY = (int)e.getRawY();
                        swipeOffset = anchorOffset + deltaY;
                        anchorOffset = swipeOffset;
                        return touchListener.onTouch(this, e);
                    }
                    passThrough = false;
                    swipeOffset = anchorOffset + deltaY;
                    return touchListener.onTouch(this, e);
                }
                // The finger is outside and moving down: the listener gets the event as a down,
                // swipeOffset is unchanged, and the list does not see it.
                e.setAction(MotionEvent.ACTION_DOWN);
                passThrough = false;
                return touchListener.onTouch(this, e);
            case MotionEvent.ACTION_UP:
                touchInside = true;
                if(touchListener != null){
                    // If the listener consumes the up, the list never sees it.
                    if(touchListener.onTouch(this, e)){
                        return true;
                    }
                }

                // Example: anchorOffset 40 and deltaY -25 leave swipeOffset 15, which is over the
                // limit, so the up is swallowed.
                if(Math.abs(swipeOffset) > DisplayUtils.dpToPx(1)){
                    return true;
                }

                return super.dispatchTouchEvent(e);
        }

        return super.dispatchTouchEvent(e);
    }

    public SwipePopupRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Kept for dispatchTouchEvent only; View's own listener slot stays empty, so onTouch is
        // not called a second time.
        touchListener = listener;
    }
}
