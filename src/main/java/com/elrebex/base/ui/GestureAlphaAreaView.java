/*
 * Draws a dark overlay across the view with a lighter rectangular window (the area) and eight drag
 * handles around it, and lets the user resize that window by dragging a handle. The caller
 * supplies a container rectangle and a width-to-height ratio; updateAreaRect centres the largest
 * area of that ratio inside the container. Every change to the area repositions the handles
 * through applyAreaToHandles and then redraws. A touch-down records the finger position and a copy
 * of the area. Each move rebuilds the area from that copy plus the total finger travel, then
 * clamps it to the container.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.edit.view.EditIcon;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureAlphaAreaView extends View
{
    /**
     * Created lazily by addHandle. hitTestHandle returns the first handle that matches, so the
     * corners, added first, win over edge handles whose enlarged hit boxes overlap them.
     */
    private List<EditIcon> handles;
    private RectF containerRect = null;
    /**
     * The window in view coordinates. getAreaRect hands out this same instance, so callers see
     * every later drag.
     */
    private RectF areaRect = null;
    /**
     * Width divided by height of the area, used only by updateAreaRect.
     */
    private float areaRatio = 1.0f;

    /**
     * 0 keeps the area's proportions while dragging; 1 lets width and height change independently.
     */
    private int areaMode = 0;

    //手指按下时的X坐标
    private float touchStartX = 0f;
    //手指按下时的Y坐标
    private float touchStartY = 0f;

    /**
     * Area at touch-down. Moves are measured against it rather than added up step by step.
     */
    private RectF startRect = null;

    //具体操作的图钉
    private int activeHandle = -1;

    private Paint paint;

    public GestureAlphaAreaView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GestureAlphaAreaView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        containerRect = new RectF();
        areaRect = new RectF();

        startRect = new RectF();

        // Corner handles carry type codes 1005 to 1008, matching the move handling below. Their
        // offset signs point away from the area's centre: negative toward left and top, positive
        // toward right and bottom.
        addHandle(102, 102, R.drawable.transform_lt_corner, Gravity.TOP | Gravity.LEFT, new int[]{-45, -45}, 1005);
        addHandle(102, 102, R.drawable.transform_lb_corner, Gravity.BOTTOM | Gravity.LEFT, new int[]{-45, 45}, 1007);
        addHandle(102, 102, R.drawable.transform_rt_corner, Gravity.TOP | Gravity.RIGHT, new int[]{45, -45}, 1006);
        addHandle(102, 102, R.drawable.transform_rb_corner, Gravity.BOTTOM | Gravity.RIGHT, new int[]{45, 45}, 1008);

        // Edge handles carry type codes 1001 to 1004 and are offset outward by 5 along one axis
        // only.
        addHandle(99, 24, R.drawable.transform_horizontal_edge, Gravity.TOP | Gravity.CENTER_HORIZONTAL, new int[]{0, -5}, 1002);
        addHandle(24, 99, R.drawable.transform_vertical_edge, Gravity.LEFT | Gravity.CENTER_VERTICAL, new int[]{-5, 0}, 1001);

        addHandle(99, 24, R.drawable.transform_horizontal_edge, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, 5}, 1004);
        addHandle(24, 99, R.drawable.transform_vertical_edge, Gravity.RIGHT | Gravity.CENTER_VERTICAL, new int[]{5, 0}, 1003);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * The type code decides how a drag reshapes the area; codes outside 1001 to 1008 can be hit
     * but never move anything. A null offset is allowed, and only its first two elements are read.
     */
    public void addHandle(int w, int h, int drawableResId, int gravity, int[] offset, int type)
    {
        if (handles == null)
        {
            handles = new ArrayList<EditIcon>();
        }

        EditIcon handle = new EditIcon(w, h, getContext().getResources().getDrawable(drawableResId), gravity, type);
        if (offset != null)
        {
            handle.setOffset(offset[0], offset[1]);
        }
        handles.add(handle);
    }

    /**
     * Rounds the area to whole pixels and asks each handle for new bounds, passing the inverse of
     * the view's horizontal scale. Returns early when the area is empty, so handles keep their old
     * bounds. The local Rect shadows the field, hence the explicit this.
     */
    private void applyAreaToHandles()
    {
        if (handles == null || areaRect == null || areaRect.isEmpty())
        {
            return;
        }

        Rect areaRect = new Rect();
        this.areaRect.round(areaRect);

        for (EditIcon handle : handles)
        {
            handle.bounds = handle.computeBounds(areaRect, 1 / getScaleX());
        }
    }

    /**
     * Fits the largest rectangle with ratio areaRatio inside the container and centres it.
     * Example: container 1000x800, ratio 2 gives a 2000x1000 template; sx = 0.5, sy = 0.8, scale =
     * 0.5, so the area is 1000x500, inset 150 from the top.
     */
    private void updateAreaRect()
    {
        RectF areaRectF = new RectF(0, 0, containerRect.width() * areaRatio, containerRect.width());
        float sx = containerRect.width() / areaRectF.width();
        float sy = containerRect.height() / areaRectF.height();
        float scale = Math.min(sx, sy);
        float containerWidth = areaRectF.width() * scale;
        float containerHeight = areaRectF.height() * scale;

        areaRect.left = containerRect.left + (containerRect.width() - containerWidth) / 2;
        areaRect.top = containerRect.top + (containerRect.height() - containerHeight) / 2;
        areaRect.right = areaRect.left + containerWidth;
        areaRect.bottom = areaRect.top + containerHeight;

        applyAreaToHandles();

        invalidate();
    }

    /**
     * Recomputes the area from the ratio, discarding any size the user has dragged to.
     */
    public void setContainerRect(float left, float top, float right, float bottom)
    {
        containerRect.set(left, top, right, bottom);

        updateAreaRect();
    }

    public void setAreaRatio(float ratio)
    {
        areaRatio = ratio;

        updateAreaRect();
    }

    /**
     * Other values are silently ignored. The new mode only affects the next move event and does
     * not reshape the current area.
     */
    public void setAreaMode(int areaMode)
    {
        if(areaMode != 0 && areaMode != 1)
        {
            return;
        }

        this.areaMode = areaMode;
    }

    public RectF getAreaRect()
    {
        return areaRect;
    }

    /**
     * Enlarges each non-empty handle's bounds by 15 dp on every side to give a bigger touch
     * target. The touch point is truncated to whole pixels before testing.
     */
    private int hitTestHandle(float x, float y)
    {
        int offset = DisplayUtils.dpToPx(15.0f);
        if (handles != null)
        {
            for (EditIcon handle : handles)
            {
                Rect rect = new Rect(handle.bounds);
                if (rect.isEmpty())
                {
                    continue;
                }

                rect.inset(-offset, -offset);
                if (rect.contains((int) x, (int) y))
                {
                    return handle.type;
                }
            }
        }

        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing is drawn, not even handles, until a container has produced a non-empty area.
        if(areaRect == null || areaRect.isEmpty())
        {
            return;
        }

        // The offscreen layer makes the XOR blend combine only with this overlay, not with
        // whatever lies behind the view. The paint is opaque black by default, so inside the
        // window XOR leaves alpha 1 + 0.8 - 2 x 0.8 = 0.2 instead of 0.8.
        int saveId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#CC000000"));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(areaRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveId);

        // Handles are drawn after the layer is restored, so they sit on top of the overlay
        // untouched by the blend.
        if(handles != null)
        {
            for(EditIcon handle : handles)
            {
                if(handle.drawable == null || handle.bounds == null || handle.bounds.isEmpty())
                {
                    continue;
                }

                handle.drawable.setBounds(handle.bounds);
                handle.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false here, or on a missed touch-down, means the rest of that gesture is not
        // delivered to this view.
        if(areaRect == null || areaRect.isEmpty())
        {
            return false;
        }

        int actionMasked = ev.getActionMasked();
        // For move events the action index is 0, so only the first pointer drives the drag.
        int index = ev.getActionIndex();
        float x = ev.getX(index);
        float y = ev.getY(index);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = x;
                touchStartY = y;

                startRect.set(areaRect);

                activeHandle = hitTestHandle(x, y);
                if (-1 == activeHandle) {
                    return false;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 1001 左, 1002 上, 1003 右, 1004 下, 1005 左上, 1006 右上, 1007 左下, 1008 右下
                if (activeHandle < 1001 || activeHandle > 1008) {
                    break;
                }

                // Saved so that a drag which inverts or collapses the area can fall back to it.
                final RectF lastRect = new RectF(areaRect);
                areaRect.set(startRect);

                // Side handles move one edge. In mode 0, the other dimension is rescaled about the
                // centre. Example: a 400x300 start with the left edge dragged 100 to the left
                // gives width 500 and height 375, so top and bottom each move out by 37.5.
                if ((1001 == activeHandle) || (1003 == activeHandle)) {
                    if (1001 == activeHandle) {
                        areaRect.left += x - touchStartX;
                    } else if (1003 == activeHandle) {
                        areaRect.right += x - touchStartX;
                    }

                    if(areaMode == 0)
                    {
                        float height = areaRect.width() / startRect.width() * startRect.height();
                        areaRect.top += (startRect.height() - height) / 2;
                        areaRect.bottom -= (startRect.height() - height) / 2;
                    }
                } else if ((1002 == activeHandle) || (1004 == activeHandle)) {
                    if (1002 == activeHandle) {
                        areaRect.top += y - touchStartY;
                    } else if (1004 == activeHandle) {
                        areaRect.bottom += y - touchStartY;
                    }

                    if(areaMode == 0)
                    {
                        float width = areaRect.height() / startRect.height() * startRect.width();
                        areaRect.left += (startRect.width() - width) / 2;
                        areaRect.right -= (startRect.width() - width) / 2;
                    }
                } else if ((1005 == activeHandle) || (1006 == activeHandle)) {
                    if (1005 == activeHandle) {
                        areaRect.left += x - touchStartX;
                    } else if (1006 == activeHandle) {
                        areaRect.right += x - touchStartX;
                    }

                    if(areaMode == 0)
                    {
                        float height = areaRect.width() / startRect.width() * startRect.height();
                        areaRect.top += (startRect.height() - height);
                    }
                    else
                    {
                        areaRect.top += y - touchStartY;
                    }
                } else if ((1007 == activeHandle) || (1008 == activeHandle)) {
                    if (1007 == activeHandle) {
                        areaRect.left += x - touchStartX;
                    } else if (1008 == activeHandle) {
                        areaRect.right += x - touchStartX;
                    }

                    if(areaMode == 0)
                    {
                        float height = areaRect.width() / startRect.width() * startRect.height();
                        areaRect.bottom += (height - startRect.height());
                    }
                    else
                    {
                        areaRect.bottom += y - touchStartY;
                    }
                }

                // 避免超出框外
                areaRect.left = Math.max(areaRect.left, containerRect.left);
                areaRect.right = Math.min(areaRect.right, containerRect.right);
                areaRect.top = Math.max(areaRect.top, containerRect.top);
                areaRect.bottom = Math.min(areaRect.bottom, containerRect.bottom);
                // A drag that would invert or collapse the area keeps the last valid area instead.
                if (areaRect.isEmpty()) {
                    areaRect.set(lastRect);
                }

                // Handles must follow every accepted move, or hit testing would use stale bounds.
                applyAreaToHandles();
                invalidate();

                break;
            }
            // Nothing is reset on release; startRect and activeHandle are overwritten at the next
            // touch-down.
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return true;
    }
}
