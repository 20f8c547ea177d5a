/*
 * Shows repeated, tiled images for groups of content and turns taps on their opaque pixels into
 * click and double-click callbacks. Each group is keyed by the identity of a FrameLayout and owns
 * an ImageView with its tiled bitmap, plus an optional content view; both are children of this
 * container. addGroup builds or refreshes a group, and findGroupAt hit-tests the tiled bitmaps
 * from the newest group back. onTouchEvent times down and up events and checks them against the
 * parent layout's current selection. setParentEditLayout must be called before touches arrive once
 * any group exists, because the down handler reads it without a null check.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrebex.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CanvasRepeatGroupContainer extends FrameLayout
{
    // 父编辑图层
    private CanvasEditLayout mParentEditLayout = null;
    /**
     * Created by the first addGroup call. List order is the order groups were added, which
     * findGroupAt treats as stacking order.
     */
    private List<GroupItem> mGroups = null;
    private OnGroupLayoutSelectedListener mListener = null;
    /**
     * The group hit by the latest down. It is kept after up so the next down can tell whether the
     * same group was pressed again.
     */
    private FrameLayout mPressedLayout = null;
    /**
     * Time in milliseconds of the latest down; mLastClickTime holds the previous down on the same
     * group, or 0 when the group changed.
     */
    private long mPressTime = 0;
    private long mLastClickTime = 0;

    public CanvasRepeatGroupContainer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CanvasRepeatGroupContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setParentEditLayout(CanvasEditLayout parentEditLayout)
    {
        this.mParentEditLayout = parentEditLayout;
    }

    public void setOnGroupLayoutSelectedListener(OnGroupLayoutSelectedListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Calling again with the same layout reuses its ImageView and replaces its bitmaps and content
     * view. The value passed as rotation is given to resizeBitmap as both scale factors and is
     * skipped when it is 1. The tiles fill this container's layout-params width and height, so
     * layout params must be set. The content view is detached from any other parent and added
     * last, above the group's ImageView.
     */
    public void addGroup(FrameLayout layout, Bitmap bitmap, View contentView, float rotation, float verticalSpacing, float horizontalSpacing, float mirror)
    {
        if(null == layout || null == bitmap)
        {
            return;
        }

        if(mGroups == null)
        {
            mGroups = new ArrayList<>();
        }

        // 获取对应的数据结构
        GroupItem groupItem = null;
        for(GroupItem item : mGroups)
        {
            if(item.layout == layout)
            {
                groupItem = item;
                break;
            }
        }
        if(null == groupItem)
        {
            groupItem = new GroupItem();
            groupItem.layout = layout;
            groupItem.imageView = new ImageView(getContext());
            mGroups.add(groupItem);

            addView(groupItem.imageView);
        }

        groupItem.sourceBitmap = bitmap;
        Bitmap tempBitmap = bitmap;
        if(rotation != 1)
        {
            tempBitmap = ImageUtil.resizeBitmap(tempBitmap, rotation, rotation);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Tiles are drawn into a bitmap of the container's size, and its alpha later serves
        // findGroupAt as the hit area.
        Bitmap maskBitmap = ImageUtil.drawRotatedTiles(tempBitmap, params.width, params.height, verticalSpacing, horizontalSpacing, mirror);
        groupItem.maskBitmap = maskBitmap;
        if(null != maskBitmap)
        {
            if(null != groupItem.imageView)
            {
                groupItem.imageView.setImageBitmap(maskBitmap);
            }
        }
        // The previous content view is removed only while it is still a child of this container.
        if(null != groupItem.contentView && indexOfChild(groupItem.contentView) >= 0)
        {
            removeView(groupItem.contentView);
        }
        groupItem.contentView = contentView;
        if(null != contentView)
        {
            if(null != contentView.getParent())
            {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
            addView(contentView);
        }
    }

    /**
     * Touch coordinates are used directly as mask pixel coordinates. A hit is either the exact
     * pixel being non-transparent or, failing that, any non-transparent pixel in the 41 by 41
     * square around it. A touch outside a mask's bounds never matches that group. For example, a
     * touch at (5,5) whose nearest opaque pixel is (20,20) still hits, since both offsets are 15.
     */
    private FrameLayout findGroupAt(float x, float y)
    {
        if(mGroups == null || mGroups.isEmpty())
        {
            return null;
        }

        int xi = (int)x;
        int yi = (int)y;

        // 从上到下有叠放次序，所以后来添加的在上面，从后往前找
        for(int i = mGroups.size() - 1; i >= 0; i--)
        {
            GroupItem item =  mGroups.get(i);
            if (item != null && item.maskBitmap != null)
            {
                if (xi >= 0 && xi < item.maskBitmap.getWidth() &&
                        yi >= 0 && yi < item.maskBitmap.getHeight())
                {
                    int alpha = Color.alpha(item.maskBitmap.getPixel(xi, yi));
                    if (alpha != 0)
                    {
                        return item.layout;
                    }

                    // 在周围20像素范围内查找不透明像素，扩大点击区域
                    int radius = 20;
                    // Up to 1680 neighbouring pixels are read for each group before the search
                    // moves on to the next one.
                    for (int dx = -radius; dx <= radius; dx++)
                    {
                        for (int dy = -radius; dy <= radius; dy++)
                        {
                            if (dx == 0 && dy == 0)
                                continue;

                            int nx = xi + dx;
                            int ny = yi + dy;

                            if (nx >= 0 && nx < item.maskBitmap.getWidth() &&
                                    ny >= 0 && ny < item.maskBitmap.getHeight())
                            {
                                int neighborAlpha = Color.alpha(item.maskBitmap.getPixel(nx, ny));
                                if (neighborAlpha != 0)
                                {
                                    return item.layout;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches by reference, as addGroup and removeGroup do.
     */
    public boolean hasGroup(FrameLayout layout)
    {
        if(null == layout || mGroups == null || mGroups.isEmpty())
        {
            return false;
        }

        for(GroupItem item : mGroups)
        {
            if(item.layout == layout)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Unknown layouts are ignored; for a found group, its ImageView and content view are removed
     * from this container.
     */
    public void removeGroup(FrameLayout layout)
    {
        if(null == layout || mGroups == null || mGroups.isEmpty())
        {
            return;
        }

        // 获取对应的数据结构
        GroupItem groupItem = null;
        for(GroupItem item : mGroups)
        {
            if(item.layout == layout)
            {
                groupItem = item;
                break;
            }
        }
        if(null != groupItem)
        {
            removeView(groupItem.imageView);
            if(null != groupItem.contentView)
            {
                removeView(groupItem.contentView);
            }
            mGroups.remove(groupItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without groups, the default FrameLayout touch handling applies.
        if(mGroups == null || mGroups.isEmpty())
        {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        switch(action)
        {
            case MotionEvent.ACTION_DOWN :
                FrameLayout previousLayout = mPressedLayout;
                mPressedLayout = findGroupAt(x, y);
                // The previous down time is kept, when it hit the same group, so the following UP can detect a double tap.
                mLastClickTime = previousLayout == mPressedLayout ? mPressTime : 0;
                mPressTime = System.currentTimeMillis();

                // The down is taken only if a group was hit and the parent either has no selected
                // view or its selected view's content is that group. Returning false on down means
                // no later events of the gesture reach this view.
                ContentTransformLayout selectedLayout = mParentEditLayout.getSelectedEditView();
                if (selectedLayout != null && selectedLayout.getContentView() != mPressedLayout)
                {
                    return false;
                }
                if(null != mPressedLayout)
                {
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP :
                // 按下200ms内抬起视为点击，两次按下间隔300ms内视为双击
                if(null != mPressedLayout && System.currentTimeMillis() - mPressTime < 200L)
                {
                    if(null != mListener)
                    {
                        mListener.onGroupClick(mPressedLayout);
                        // For example, downs at 1000 and 1250 ms on the same group, with an up at
                        // 1350, give a click and then a double click. After a first press
                        // mLastClickTime is 0, so the gap is far above 300.
                        if(mPressTime - mLastClickTime < 300L)
                        {
                            mListener.onGroupDoubleClick(mPressedLayout);
                        }
                    }
                }
                return false;
        }

        return false;
    }

    /**
     * Per-group record: layout is the identity key, and maskBitmap is the tiled image shown by
     * imageView and used for hit tests.
     */
    public class GroupItem
    {
        public FrameLayout layout;
        public View contentView;
        public Bitmap sourceBitmap;
        public Bitmap maskBitmap;
        public ImageView imageView;
    }

    /**
     * Both callbacks receive the group's key layout; within one up, a double click always comes
     * after a click.
     */
    public interface OnGroupLayoutSelectedListener
    {
        void onGroupClick(FrameLayout layout);
        void onGroupDoubleClick(FrameLayout layout);
    }
}
