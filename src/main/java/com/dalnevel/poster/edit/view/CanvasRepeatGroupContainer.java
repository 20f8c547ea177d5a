/*
 * Shows one image per registered layout, rendered from a bitmap scaled by the zoom factor and
 * transformed to this container's layout size. A content view can come with it and is moved in
 * from its old parent. Items keep insertion order and are matched by layout identity, so addLayout
 * updates an existing entry instead of adding a second one. Touches hit-test the rendered bitmaps
 * by pixel alpha, newest first, and report taps and double taps on the matched layout to the
 * listener. setParentEditLayout must be called before a touch reaches a non-empty container,
 * because ACTION_DOWN reads the selected view from it.
 */
package com.dalnevel.poster.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnevel.poster.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasRepeatGroupContainer extends FrameLayout {

    public interface OnGroupLayoutSelectedListener {
        void onGroupClicked(FrameLayout layout);
        void onGroupDoubleClicked(FrameLayout layout);
    }

    /**
     * sourceBitmap is the bitmap as passed in. renderedBitmap is the scaled and transformed copy
     * that imageView shows and that hit tests read.
     */
    public class RepeatGroupItem {
        public FrameLayout layout;
        public Bitmap sourceBitmap;
        public Bitmap renderedBitmap;
        public ImageView imageView;
        public View contentView;
    }

    private CanvasEditLayout parentEditLayout = null;
    private List<RepeatGroupItem> items = null;
    private OnGroupLayoutSelectedListener listener = null;
    /**
     * The layout hit on the latest ACTION_DOWN; ACTION_UP reads it to decide whether to report a
     * click.
     */
    private FrameLayout pressedLayout = null;

    /**
     * The time of the latest ACTION_DOWN; the gap from the one before it is the double-tap
     * interval.
     */
    private long lastTouchTime = 0;
    /**
     * Starts at 0, so the first press never counts as the second half of a double tap.
     */
    private long previousTouchTime = 0;

    public CanvasRepeatGroupContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasRepeatGroupContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addLayout(FrameLayout layout, Bitmap bitmap, View contentView, float zoomFactor,
            float density, float infoScale, float rotateDegree) {
        // A null layout or bitmap is ignored and nothing changes.
        if (layout == null || bitmap == null) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        RepeatGroupItem item = null;

        // Layouts are compared by reference, not by equals.
        for (RepeatGroupItem tmp : this.items) {
            if (tmp.layout == layout) {
                item = tmp;
                break;
            }
        }

        if (item == null) {
            item = new RepeatGroupItem();
            item.layout = layout;
            item.imageView = new ImageView(getContext());
            this.items.add(item);

            // The ImageView is created and added only once per layout and reused on later calls.
            this.addView(item.imageView);
        }

        item.sourceBitmap = bitmap;

        // Scaling is skipped at a zoom of exactly 1.
        if (zoomFactor != 1.0f) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, zoomFactor, zoomFactor);
        }

        // The target size comes from this container's layout params, so they must already be set.
        bitmap = BitmapUtils.transformBitmap(bitmap, getLayoutParams().width, getLayoutParams().height,
                density, infoScale, rotateDegree);

        item.renderedBitmap = bitmap;
        if (item.renderedBitmap != null && item.imageView != null) {
            item.imageView.setImageBitmap(item.renderedBitmap);
        }

        // The previous content view is removed only while it is still a child here.
        if (item.contentView != null && indexOfChild(item.contentView) >= 0) {
            this.removeView(item.contentView);
        }
        item.contentView = contentView;
        if (item.contentView != null) {
            // A view can have only one parent, and addView throws if it already has one, so it is
            // detached first.
            if (item.contentView.getParent() != null) {
                ((ViewGroup)(item.contentView.getParent())).removeView(item.contentView);
            }
            // Added at the end of the child list, the content view is drawn above the image views
            // added before it.
            this.addView(item.contentView);
        }
    }

    public boolean containsLayout(FrameLayout layout) {
        if (layout != null && this.items != null && !this.items.isEmpty()) {
            for (RepeatGroupItem item : this.items) {
                if (item.layout == layout) {
                    return true;
                }
            }
        }

        return false;
    }

    private FrameLayout findLayoutAt(float x, float y) {
        if (this.items == null || this.items.isEmpty()) {
            return null;
        }

        int intX = (int)x;
        int intY = (int)y;

        // The most recently added item is checked first, and the first hit wins.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            RepeatGroupItem item = this.items.get(i);
            if (item == null || item.renderedBitmap == null) {
                continue;
            }

            // The touch point is used directly as a pixel of each rendered bitmap. A point outside
            // the bitmap skips the item, even if the tolerance square below would reach into it.
            if (intX < 0 || intX >= item.renderedBitmap.getWidth() || intY < 0 || intY >= item.renderedBitmap.getHeight()) {
                continue;
            }

            if (Color.alpha(item.renderedBitmap.getPixel(intX, intY)) != 0) {
                return item.layout;
            }

            //点击误差区域
            int offset = 20;
            for (int j = -offset; j <= offset; j++) {
                for (int k = -offset; k <= offset; k++) {
                    if (j == 0 && k == 0) {
                        continue;
                    }
                    int tmpX = intX + j;
                    int tmpY = intY + k;

                    if (tmpX < 0 || tmpX >= item.renderedBitmap.getWidth() || tmpY < 0 || tmpY >= item.renderedBitmap.getHeight()) {
                        continue;
                    }

                    if (Color.alpha(item.renderedBitmap.getPixel(tmpX, tmpY)) != 0) {
                        return item.layout;
                    }
                }
            }
        }

        return null;
    }

    public void removeLayout(FrameLayout layout) {
        if (layout == null || this.items == null || this.items.isEmpty()) {
            return;
        }

        for (RepeatGroupItem item : this.items) {
            if (item.layout == layout) {
                this.removeView(item.imageView);
                if (item.contentView != null) {
                    this.removeView(item.contentView);
                }
                // The loop breaks right after remove, so the for-each iterator never advances over
                // the changed list.
                this.items.remove(item);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.items == null || this.items.isEmpty()) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_UP:
                // A click needs the up within 200 ms of the down. A double click also needs the
                // last two downs within 300 ms of each other. Example: downs at 1000 and 1250, up
                // at 1400: click (150 < 200), then double click (250 < 300).
                if (this.pressedLayout != null && System.currentTimeMillis() - this.lastTouchTime < 200) {
                    if (this.listener != null) {
                        this.listener.onGroupClicked(this.pressedLayout);
                        if (this.lastTouchTime - this.previousTouchTime < 300) {
                            this.listener.onGroupDoubleClicked(this.pressedLayout);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.pressedLayout = findLayoutAt(x, y);
                this.previousTouchTime = this.lastTouchTime;
                this.lastTouchTime = System.currentTimeMillis();

                //点下时当前有选中的组件，且不为按下的组容器时，不处理事件
                CropContent selectedView = this.parentEditLayout.getSelectedEditView();
                // Returning false on ACTION_DOWN means the rest of the gesture is not delivered
                // here, so another selected component keeps the touch.
                if (selectedView != null && selectedView.getContentView() != this.pressedLayout) {
                    return false;
                }

                //消耗事件
                if (this.pressedLayout != null) {
                    // Consuming the down on a hit is what lets the matching ACTION_UP arrive here.
                    return true;
                }
                break;
        }

        // Moves, and downs that hit nothing, are not consumed.
        return false;
    }

    public void setOnGroupLayoutSelectedListener(OnGroupLayoutSelectedListener listener) {
        this.listener = listener;
    }

    public void setParentEditLayout(CanvasEditLayout parentEditLayout) {
        this.parentEditLayout = parentEditLayout;
    }
}
