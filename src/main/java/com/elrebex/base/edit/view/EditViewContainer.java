/*
 * Hosts the editable layers of a canvas editor as child views and turns raw touches into
 * selection, taps, double taps, long presses, moves, edge and corner resizing, rotation and
 * two-finger scaling of those layers. onTouchEvent is the single entry point. ACTION_DOWN
 * hit-tests the selected layer's handles and the children, starts the matching transform and may
 * arm an 800 ms long-press timer. ACTION_MOVE applies deltas for the chosen mode, and the up and
 * cancel branch finishes that transform and resolves taps. The phases share state through fields
 * such as editOperation, transformingEditView, longClickTransformEditView and linkedEditViews, so
 * a gesture must begin with ACTION_DOWN, and a SnapLineManager must be set through
 * setAlignmentLineManager before the first touch.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.base.edit.SnapLineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Children that are not ContentTransformLayout stay in the group but are ignored by measuring,
 * layout, hit testing and linkage, because getEditViewAt returns null for them.
 */
public class EditViewContainer extends ViewGroup {

    /**
     * 单指/双指滑动模式，0-无，1-单指，2-双指
     */
    private int touchMode = 0;
    /**
     * Position of the first pointer at ACTION_DOWN. It is read only when a direct image drag
     * leaves its content frame, so the layer can be moved by the whole offset since the press.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Previous sample of the tracked pointer. Each ACTION_MOVE works on the difference from it and
     * then replaces it, so the translations add up step by step.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * 上次两个触点的距离（初始为1f，避免除0异常）
     */
    private float lastSpan = 1;
    /**
     * 上次两个触点形成的夹角
     */
    private float lastAngle = 0;

    /**
     * 当前触点按下的view
     */
    private ContentTransformLayout pressedEditView = null;

    /**
     * 记录当前按下的时间
     */
    private long downTime = 0;

    /**
     *　记录上一次按下的时间
     */
    private long prevDownTime = 0;

    /**
     * 选中的编辑对象
     */
    private ContentTransformLayout selectedEditView = null;

    /**
     * Layers grouped as a multi-selection. setSelectedEditView and setBoxedEditViewList keep this
     * list and selectedEditView exclusive of each other; when the list is non-empty and nothing is
     * selected, a drag moves every member together.
     */
    private List<ContentTransformLayout> boxedEditViewList = null;

    /**
     * 联动编辑的view列表，key是联动的EditView，value是联动类型，1-同侧边对齐，2-对侧边相接
     */
    private Map<ContentTransformLayout, Integer> linkedEditViews = null;

    /**
     * Layer whose image is moved and scaled inside its own frame while the layer itself stays put.
     * It is set on ACTION_DOWN and cleared when the gesture ends, when a long press fires, or when
     * the finger leaves the content frame.
     */
    private ContentTransformLayout transformingEditView = null;

    /**
     * Layer moved in long-press mode. Apart from the null resets in this class, only
     * setLongClickTransformEditView assigns it.
     */
    private ContentTransformLayout longClickTransformEditView = null;

    /**
     * Handle code from hitTestAuxiliaryAt on ACTION_DOWN, or -1 when no layer is selected in state
     * 1 or 10. During a one-finger move, 51 rotates around the content center, 102 to 109 resize,
     * and any other value falls through to moving.
     */
    private int editOperation = -1;

    /**
     * 是否需要展示全尺寸边框
     */
    private boolean fullFrameVisible = false;

    private OnNoViewFocusListener onNoViewFocusListener = null;

    private OnMutilViewsTransformListener onMultiViewsTransformListener = null;

    /**
     * Used without null checks on every down, move and up event, so it has to be set before
     * touches arrive.
     */
    private SnapLineManager alignmentLineManager = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view; only the
     * long-press runnable is posted to it.
     */
    private Handler handler = null;
    private CanvasEditLayout editLayout;
    /**
     * Pending long-press action, or null. Each cancellation removes the callback from handler and
     * nulls this field together.
     */
    private Runnable longClickRunnable = null;

    public EditViewContainer(Context context, CanvasEditLayout editLayout) {
        this(context, null, editLayout);
    }

    public EditViewContainer(Context context, AttributeSet attrs, CanvasEditLayout editLayout) {
        this(context, attrs, 0, editLayout);
    }

    /**
     * The edit layout is kept so the container can ask it for the mark-draw view and for group
     * layouts, and can invalidate it together with this container.
     */
    public EditViewContainer(Context context, AttributeSet attrs, int defStyleAttr, CanvasEditLayout editLayout) {
        super(context, attrs, defStyleAttr);
        this.editLayout = editLayout;
        handler = new Handler();
    }

    /**
     * Gives each added ContentTransformLayout a back reference to this container; removeView
     * clears the reference again.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if (null != child && child instanceof ContentTransformLayout) {
            ((ContentTransformLayout) child).setEditViewContainer(this);
        }
    }

    /**
     * Children are placed one by one through layoutEditView, which keeps their current offsets;
     * the container's own l, t, r and b are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            ContentTransformLayout child = getEditViewAt(i);
            if(child != null) {
                layoutEditView(child);
            }
        }
    }

    /**
     * Takes the spec sizes as its own size whatever the mode, and measures every visible layer
     * against those pixel sizes. With a 1080 by 1920 spec, a layer with a MATCH_PARENT width gets
     * an exact width of 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ContentTransformLayout child = getEditViewAt(i);
            if(child != null && child.getVisibility() != GONE) {
                measureEditView(child, widthSize, heightSize);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Returns false only while the mark-draw layer is visible, which lets the event reach other
     * views. Every other path consumes the event, including the early exits for a cropping or
     * group layer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //标记绘制层可见时，不响应触摸事件
        if(editLayout != null && editLayout.getMarkDrawView() != null && editLayout.getMarkDrawView().getVisibility() == View.VISIBLE) return false;

        //如果选中的修改对象处于自由裁剪状态则不能拖动和缩放
        if(null != selectedEditView) {
            if(selectedEditView.getContentView() instanceof FrameLayout) {
                if(null != selectedEditView.getSelectedChildView() && selectedEditView.getSelectedChildView().isImageCropping()) {
                    return true;
                }

                //群组图层不响应触摸事件
                if(editLayout.isGroupLayout((FrameLayout) selectedEditView.getContentView())) {
                    return true;
                }
            } else if(selectedEditView.isImageCropping()) {
                return true;
            }
        }

        int action = event.getActionMasked();
        // getActionIndex is the changed pointer for down and up events and 0 for ACTION_MOVE. So
        // one-finger moves track the pointer at index 0, and on POINTER_UP the coordinates belong
        // to the finger being lifted.
        int pointerIndex = event.getActionIndex();
        float newX = event.getX(pointerIndex);
        float newY = event.getY(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //记录本次拖动的模式
                touchMode = 1;

                //记录点下去的点
                lastX = newX;
                downX = lastX;
                lastY = newY;
                downY = lastY;

                //找到点击的view
                if(selectedEditView != null && 10 == selectedEditView.getSelectedState()) {
                    // A layer in selected state 10 keeps the press wherever the touch lands; in
                    // every other case findTouchedEditView picks the topmost layer under the
                    // finger.
                    pressedEditView = selectedEditView;
                } else {
                    pressedEditView = findTouchedEditView(newX, newY);
                }


                //找出命中的编辑点信息
                editOperation = -1;
                // Handle hit-testing and snapping only run for a layer selected in state 1 or 10.
                // If there is none, a non-empty boxed list starts a multi-layer transform through
                // the listener instead.
                if(null != selectedEditView && (1 == selectedEditView.getSelectedState() || 10 == selectedEditView.getSelectedState())) {
                    editOperation = selectedEditView.hitTestAuxiliaryAt(newX, newY);

                    //判断是否要找出联动元素
                    linkedEditViews = null;
                    // Linkage is looked up only for the four single-edge handles on a linkable
                    // layer. When other layers share that edge, the listener receives the selected
                    // layer followed by the linked ones, and the gesture later ends with
                    // onEndTransform instead of endTransform.
                    if(editOperation >= 102 && editOperation <= 105 && isLinkageEnabled(selectedEditView)) {
                        linkedEditViews = findLinkedEditViews(editOperation, selectedEditView);
                    }

                    //找到联动元素后执行联动拉伸
                    if(null != linkedEditViews && !linkedEditViews.isEmpty()) {
                        List<ContentTransformLayout> editViews = new ArrayList<>();
                        editViews.add(selectedEditView);
                        editViews.addAll(linkedEditViews.keySet());
                        if(null != onMultiViewsTransformListener) {
                            onMultiViewsTransformListener.onStartTransform(editViews);
                        }
                    } else {
                        //开始记录选中的view的状态用于后面的旋转时使用
                        selectedEditView.startTransform(editOperation);
                    }

                    //启动吸附
                    alignmentLineManager.setEnabled(true);
                    // Snapping is switched back on at every press because a fired long press turns
                    // it off.
                    alignmentLineManager.attachSelectedView(selectedEditView);
                    alignmentLineManager.startSnap();
                } else if(boxedEditViewList != null && !boxedEditViewList.isEmpty()) {
                    if(null != onMultiViewsTransformListener) {
                        onMultiViewsTransformListener.onStartTransform(boxedEditViewList);
                    }
                }

                //取消之前的长按事件
                if (longClickRunnable != null) {
                    // A new press drops any long-press timer still pending from an earlier
                    // gesture.
                    handler.removeCallbacks(longClickRunnable);
                    longClickRunnable = null;
                }

                //处于选中图片编辑状态则执行图片移动和缩放
                if (pressedEditView != null) {
                    if(pressedEditView.getContentView() instanceof EditableImageView) {
                        // Direct image dragging starts only when the press missed the rotate
                        // handle 51 and the resize handles 101 to 109. Before it starts, a layer
                        // selected in state 1 finishes its transform, using the same
                        // linked-or-single choice as at gesture end.
                        if (pressedEditView.getDirectImageTransformEnable() && editOperation != 51 && (editOperation < 101 || editOperation > 109)) {
                            //点中view之前先对上一个选中的view执行完成变换操作，恢复为未选中状态
                            if(null != selectedEditView && 1 == selectedEditView.getSelectedState()) {
                                if(null == linkedEditViews || linkedEditViews.isEmpty()) {
                                    selectedEditView.endTransform();
                                } else {
                                    if(null != onMultiViewsTransformListener) {
                                        onMultiViewsTransformListener.onEndTransform();
                                    }
                                }
                            }

                            transformingEditView = pressedEditView;
                            transformingEditView.requestImageFit();
                        }
                    }

                    //判断是否需要触发长按操作
                    if(pressedEditView.getLongClickEnable() && (-1 == editOperation || 0 == editOperation)) {
                        // Runs on the handler after the delay and uses the down coordinates
                        // captured here, not the latest finger position.
                        longClickRunnable = new Runnable() {
                            @Override
                            public void run() {
                                //执行完成变换操作，恢复为未选中状态
                                if(null != selectedEditView && 1 == selectedEditView.getSelectedState()) {
                                    if(null == linkedEditViews || linkedEditViews.isEmpty()) {
                                        selectedEditView.endTransform();
                                    } else {
                                        if(null != onMultiViewsTransformListener) {
                                            onMultiViewsTransformListener.onEndTransform();
                                        }
                                    }
                                }

                                //处于图像自由编辑状态，退出图像自由编辑
                                if (transformingEditView != null) {
                                    transformingEditView.fitImage(false);
                                    transformingEditView = null;
                                }

                                //进入长按编辑状态
                                longClickTransformEditView = null;
                                // Clearing the field just before the dispatch lets the check below
                                // tell whether the child's long-click handling set a layer through
                                // setLongClickTransformEditView.
                                pressedEditView.dispatchViewLongClick(newX, newY);
                                //开始记录选中的view的状态用于后面的旋转时使用
                                if (longClickTransformEditView != null) {
                                    // Linked resizing and snapping are dropped, so the long-press
                                    // move acts on that single layer and starts a transform with
                                    // operation 0.
                                    if(linkedEditViews != null) {
                                        linkedEditViews.clear();
                                        linkedEditViews = null;
                                    }
                                    alignmentLineManager.setEnabled(false);
                                    longClickTransformEditView.startTransform(0);
                                    invalidateEditLayout();
                                }
                            }
                        };

                        handler.postDelayed(longClickRunnable, 800);
                    }
                }

                //暂不绘制参考线
                alignmentLineManager.setDrawLines(false);

                // Keeping the previous press time lets the up branch detect a double tap.
                prevDownTime = downTime;
                downTime = System.currentTimeMillis();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                //检测到移动了，显示吸附线
                if(newX != lastX || newY != lastY) {
                    alignmentLineManager.setDrawLines(true);
                }

                if (touchMode == 1) {
                    if (51 == editOperation) {
                        if (selectedEditView != null) {
                            //关闭吸附线
                            alignmentLineManager.active = false;

                            float centerX = selectedEditView.getContentCenterX();
                            float centerY = selectedEditView.getContentCenterY();

                            // Vectors from the content center to the previous and the new finger
                            // position. Their cross product divided by the product of their
                            // lengths is the sine of the turn, giving a signed angle step. With
                            // center (0, 0), last (10, 0) and new (0, 10): the cross product is
                            // 100, the lengths are 10 and 10, and asin(1) gives 90 degrees.
                            float x1 = lastX - centerX;
                            float y1 = lastY - centerY;

                            float x2 = newX - centerX;
                            float y2 = newY - centerY;

                            float tempAngle = (float) Math.toDegrees((float) Math.asin((float) ((x1 * y2 - x2 * y1) / Math.sqrt((x1 * x1 + y1 * y1) * (x2 * x2 + y2 * y2)))));
                            //处理吸附
                            if (alignmentLineManager.onRotate(tempAngle)) {
                                // The layer rotates only when onRotate returns true for this step.
                                selectedEditView.rotateContent(tempAngle);
                            }
                        }
                    } else if(editOperation >= 102 && editOperation <= 109) {
                        // A content size of zero would divide by zero in the scale ratios, so
                        // resizing waits until both sides are positive.
                        if (selectedEditView != null && selectedEditView.getContentWidth() > 0 && selectedEditView.getContentHeight() > 0) {
                            //关闭吸附线
                            alignmentLineManager.active = false;
                            float[] oldPoint = new float[2];
                            float[] newPoint = new float[2];
                            //转换为原始大小的坐标系
                            selectedEditView.mapViewToContent(lastX, lastY, oldPoint);
                            selectedEditView.mapViewToContent(newX, newY, newPoint);

                            // Both points are in the layer's unrotated content coordinates, so the
                            // delta along the dragged edge maps straight onto width or height. The
                            // whole step is dropped if it would leave the selected layer or any
                            // linked layer under 10 pixels on a side.
                            if(isTransformValid(oldPoint, newPoint)) {
                                float[] delta = computeTransformScale(oldPoint, newPoint);
                                //执行拉伸
                                selectedEditView.resizeContent(editOperation, delta[0], delta[1]);

                                //处理联动拉伸操作
                                if (null != linkedEditViews && !linkedEditViews.isEmpty()) {
                                    for (Map.Entry<ContentTransformLayout, Integer> entry : linkedEditViews.entrySet()) {
                                        ContentTransformLayout linkedView = entry.getKey();
                                        int linkDirection = entry.getValue();

                                        // Type 1 neighbors share the dragged edge and get the same
                                        // handle and delta. Type 2 neighbors abut the facing edge
                                        // and get the opposite handle with the reversed delta.
                                        // Dragging the left edge (102) 10 pixels left widens the
                                        // selection, while a type 2 neighbor 100 wide gets 104
                                        // with (-10 + 100) / 100 = 0.9, so the shared edge stays
                                        // joined.
                                        if ((102 == editOperation && 1 == linkDirection)
                                                || (104 == editOperation && 2 == linkDirection)) {
                                            float scaleX = (oldPoint[0] - newPoint[0] + linkedView.getContentWidth()) / linkedView.getContentWidth();
                                            float scaleY = 1;
                                            //执行拉伸
                                            linkedView.resizeContent(102, scaleX, scaleY);
                                        } else if ((104 == editOperation && 1 == linkDirection)
                                                || (102 == editOperation && 2 == linkDirection)) {
                                            float scaleX = (newPoint[0] - oldPoint[0] + linkedView.getContentWidth()) / linkedView.getContentWidth();
                                            float scaleY = 1;
                                            //执行拉伸
                                            linkedView.resizeContent(104, scaleX, scaleY);
                                        } else if ((103 == editOperation && 1 == linkDirection)
                                                || (105 == editOperation && 2 == linkDirection)) {
                                            float scaleY = (oldPoint[1] - newPoint[1] + linkedView.getContentHeight()) / linkedView.getContentHeight();
                                            float scaleX = 1;
                                            //执行拉伸
                                            linkedView.resizeContent(103, scaleX, scaleY);
                                        } else if ((103 == editOperation && 2 == linkDirection)
                                                || (105 == editOperation && 1 == linkDirection)) {
                                            float scaleY = (newPoint[1] - oldPoint[1] + linkedView.getContentHeight()) / linkedView.getContentHeight();
                                            float scaleX = 1;
                                            //执行拉伸
                                            linkedView.resizeContent(105, scaleX, scaleY);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // 图层移动
                        if (transformingEditView != null) {
                            // While the finger stays inside the content frame, only the image
                            // moves. Leaving the frame restores the image fit and dispatches the
                            // pressed layer's long click; if that sets a long-press layer, it
                            // moves by the whole offset since ACTION_DOWN in one step.
                            if (transformingEditView.getContentViewFrame().contains(newX, newY)) {
                                //在内容范围内移动图片
                                transformingEditView.translateImage(newX - lastX, newY - lastY);
                            } else {
                                //移出内容范围后退出图像自由编辑，转为长按编辑
                                transformingEditView.fitImage(false);
                                transformingEditView = null;
                                pressedEditView.dispatchViewLongClick(newX, newY);
                                if (longClickTransformEditView != null) {
                                    longClickTransformEditView.startTransform(0);
                                    longClickTransformEditView.translateContent(newX - downX, newY - downY);
                                }
                            }
                        } else if (longClickTransformEditView != null) {
                            // 长按编辑状态下直接移动该对象
                            longClickTransformEditView.translateContent(newX - lastX, newY - lastY);
                        } else if(null != selectedEditView) {
                            //选中状态为1时需允许手势移动才能移动
                            //移动前处理吸附逻辑
                            if((1 == selectedEditView.getSelectedState() && selectedEditView.getGestureTranslateEnable()) || 1 != selectedEditView.getSelectedState()) {
                                // applyDragOffset returns one flag per axis, and the layer moves
                                // only along axes whose flag is true. With flags {true, false}, a
                                // drag of (5, 3) moves it by (5, 0).
                                boolean[] snapNeeded = alignmentLineManager.applyDragOffset(newX - lastX, newY - lastY);
                                if(snapNeeded[0] && snapNeeded[1]) {
                                    selectedEditView.translateContent(newX - lastX, newY - lastY);
                                } else if(snapNeeded[0]) {
                                    selectedEditView.translateContent(newX - lastX, 0);
                                } else if(snapNeeded[1]) {
                                    selectedEditView.translateContent(0, newY - lastY);
                                }

                                // Marks the snap lines active again after a plain drag; the rotate
                                // and resize branches set this to false.
                                alignmentLineManager.active = true;
                            }
                        } else if(null != boxedEditViewList && !boxedEditViewList.isEmpty()) {
                            // The group moves only if every member allows gesture translation, so
                            // a single locked member keeps all of them still.
                            boolean canMove = true;
                            for(ContentTransformLayout contentTransformLayout : boxedEditViewList) {
                                if(!contentTransformLayout.getGestureTranslateEnable()) {
                                    canMove = false;
                                    break;
                                }
                            }

                            if(canMove) {
                                for(ContentTransformLayout contentTransformLayout : boxedEditViewList) {
                                    contentTransformLayout.translateContent(newX - lastX, newY - lastY);
                                }
                            }
                        }
                    }

                    // The check is per step against the previous sample, not against the down
                    // point, so steps of 1 pixel or less leave the timer running.
                    if (Math.abs(newX - lastX) > 1 || Math.abs(newY - lastY) > 1) {
                        //如果移动范围超过1个像素，取消长按
                        if (longClickRunnable != null) {
                            handler.removeCallbacks(longClickRunnable);
                            longClickRunnable = null;
                        }
                    }

                    lastX = newX;
                    lastY = newY;
                } else if (touchMode == 2) {
                    // Ratio of the current finger distance to the previous one: going from 200 to
                    // 220 pixels scales by 1.1. Rotation is the change of the two-finger angle
                    // since the last event.
                    float span = MultiTouchUtils.distance(event);
                    float scale = span / lastSpan;

                    //计算角度变化
                    float angle = MultiTouchUtils.angle(event);
                    float rotate = angle - lastAngle;

                    // In image mode, two fingers only scale the image. Otherwise a layer selected
                    // in state 1 or 10 scales uniformly through handle 101 and rotates, each only
                    // if its gesture flag allows it.
                    if(null != transformingEditView) {
                        transformingEditView.scaleImage(scale);
                    } else if(null != selectedEditView && (1 == selectedEditView.getSelectedState() || 10 == selectedEditView.getSelectedState())) {
                        if(selectedEditView.getGestureScaleEnable()) {
                            //缩放
                            selectedEditView.resizeContent(101, scale, scale);
                        }

                        if(selectedEditView.getGestureRotateEnable()) {
                            //旋转
                            selectedEditView.rotateContent(rotate);
                        }
                    }

                    //移除长按效果
                    if (longClickRunnable != null) {
                        handler.removeCallbacks(longClickRunnable);
                        longClickRunnable = null;
                    }

                    lastSpan = span;
                    lastAngle = angle;
                }

                // Redraws after every move event, even when touchMode is 0 and nothing changed.
                invalidateEditLayout();

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger switches to two-finger mode until any finger lifts. Seeding span
                // and angle here means an unmoved first two-finger step gives a scale of 1 and no
                // rotation.
                touchMode = 2;

                //移除长按效果
                if (longClickRunnable != null) {
                    handler.removeCallbacks(longClickRunnable);
                    longClickRunnable = null;
                }

                lastSpan = MultiTouchUtils.distance(event);
                lastAngle = MultiTouchUtils.angle(event);

                //双指拖动或双指缩放
                ContentTransformLayout topEditView = selectedEditView;
                if(null != topEditView && (1 == topEditView.getSelectedState() || 10 == topEditView.getSelectedState())) {
                    //开始记录选中的view的状态用于后面的旋转时使用
                    if(null == transformingEditView) {
                        // The two-finger transform starts with operation 201, except in image
                        // mode, where two-finger scaling goes to scaleImage instead.
                        topEditView.startTransform(201);
                    }
                }
                break;
            }

            // Lifting any finger, including one of two, ends the gesture here and sets touchMode
            // to 0. The remaining finger then moves nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                alignmentLineManager.reset();
                alignmentLineManager.setDrawLines(false);

                // Only the first matching mode is finished, in this order: image mode, the
                // long-press move, the selected layer (through the listener when linked layers
                // were gathered), then the boxed group.
                if(null != transformingEditView) {
                    transformingEditView.fitImage(true);
                    transformingEditView = null;
                } else if(null != longClickTransformEditView) {
                    longClickTransformEditView.endTransform();
                    longClickTransformEditView = null;
                } else if(null != selectedEditView && (1 == selectedEditView.getSelectedState() || 10 == selectedEditView.getSelectedState())) {
                    if(null == linkedEditViews || linkedEditViews.isEmpty()) {
                        selectedEditView.endTransform();
                    } else {
                        if(null != onMultiViewsTransformListener) {
                            onMultiViewsTransformListener.onEndTransform();
                        }
                    }
                } else if(null != boxedEditViewList && !boxedEditViewList.isEmpty()) {
                    if(null != onMultiViewsTransformListener) {
                        onMultiViewsTransformListener.onEndTransform();
                    }
                }

                long currentTime = System.currentTimeMillis();
                // A tap is an up that was not a cancel and came within 200 ms of the press. A tap
                // on a different layer, or on no layer, changes the selection, and a selection
                // cleared this way reports onSelectionCleared.
                if(action != MotionEvent.ACTION_CANCEL && currentTime - downTime < 200) {
                    if(selectedEditView != pressedEditView) {
                        setSelectedEditView(pressedEditView);
                        if(null == selectedEditView) {
                            if(null != onNoViewFocusListener) {
                                onNoViewFocusListener.onSelectionCleared();
                            }
                        }
                    }

                    //处理点击
                    if (pressedEditView == null) {
                        // A tap that hits no layer shows the full-size frame; a tap on a layer
                        // hides it.
                        fullFrameVisible = true;

                        if (onNoViewFocusListener != null) {
                            onNoViewFocusListener.onNoViewFocus();
                        }
                    } else {
                        fullFrameVisible = false;

                        // Presses that start less than 300 ms apart make a double click. Presses
                        // at 1000 ms and 1250 ms are 250 ms apart, so the second one dispatches
                        // dispatchViewDoubleClick.
                        if(downTime - prevDownTime < 300) {
                            pressedEditView.dispatchViewDoubleClick(newX, newY);
                        } else {
                            pressedEditView.dispatchViewClick(newX, newY);
                        }
                    }
                }

                touchMode = 0;

                if (longClickRunnable != null) {
                    handler.removeCallbacks(longClickRunnable);
                    longClickRunnable = null;
                }

                // Linked layers are valid for a single gesture and are gathered again on the next
                // press.
                if(linkedEditViews != null) {
                    linkedEditViews.clear();
                    linkedEditViews = null;
                }

                invalidateEditLayout();

                break;
            }
        }

        return true;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (null != view && view instanceof ContentTransformLayout) {
            ((ContentTransformLayout) view).setEditViewContainer(null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * onTouchEvent checks this field right after it dispatches a long click, to decide which layer
     * the rest of the gesture moves.
     */
    public void setLongClickTransformEditView(ContentTransformLayout longClickTransformEditView) {
        this.longClickTransformEditView = longClickTransformEditView;
    }

    public void setOnMutilViewsTransformListener(OnMutilViewsTransformListener onMultiViewsTransformListener) {
        this.onMultiViewsTransformListener = onMultiViewsTransformListener;
    }

    public List<ContentTransformLayout> getBoxedEditViewList() {
        return boxedEditViewList;
    }

    public ContentTransformLayout getSelectedEditView() {
        return selectedEditView;
    }

    /**
     * Unselects the old layer before selecting the new one, so both calls happen even when the two
     * are the same layer. It also drops the boxed list, because the two forms of selection are
     * exclusive.
     */
    public void setSelectedEditView(ContentTransformLayout contentTransformLayout) {
        if(selectedEditView != null) {
            selectedEditView.updateSelectedState(false);
        }

        if (contentTransformLayout != null) {
            contentTransformLayout.updateSelectedState(true);
        }

        selectedEditView = contentTransformLayout;
        boxedEditViewList = null;

        invalidateEditLayout();
    }

    /**
     * Clears the single selection so the boxed list takes over. Unlike setSelectedEditView, it
     * does not call invalidateEditLayout.
     */
    public void setBoxedEditViewList(List<ContentTransformLayout> boxedEditViewList) {
        this.boxedEditViewList = boxedEditViewList;

        if(selectedEditView != null) {
            selectedEditView.updateSelectedState(false);
        }
        selectedEditView = null;
    }

    public boolean isFullFrameVisible() {
        return fullFrameVisible;
    }

    public void setFullFrameVisible(boolean fullFrameVisible) {
        this.fullFrameVisible = fullFrameVisible;

        invalidateEditLayout();
    }

    public OnNoViewFocusListener getOnNoViewFocusListener() {
        return onNoViewFocusListener;
    }

    public void setOnNoViewFocusListener(OnNoViewFocusListener onNoViewFocusListener) {
        this.onNoViewFocusListener = onNoViewFocusListener;
    }

    public SnapLineManager getAlignmentLineManager() {
        return alignmentLineManager;
    }

    public void setAlignmentLineManager(SnapLineManager alignmentLineManager) {
        this.alignmentLineManager = alignmentLineManager;
    }

    public CanvasEditLayout getEditLayout() {
        return editLayout;
    }

    public ContentTransformLayout getLongClickTransformEditView() {
        return longClickTransformEditView;
    }

    /**
     * onStartTransform is called on ACTION_DOWN with the layers of a linked-edge resize or a boxed
     * group drag. onEndTransform is called when that gesture ends, or when a long press or direct
     * image drag takes it over.
     */
    public interface OnMutilViewsTransformListener {
        void onStartTransform(List<ContentTransformLayout> contentTransformLayoutList);
        void onEndTransform();
    }

    /**
     * onNoViewFocus fires on every tap that hits no layer. onSelectionCleared fires only when such
     * a tap removes an existing selection.
     */
    public interface OnNoViewFocusListener {
        void onNoViewFocus();
        void onSelectionCleared();
    }

    /**
     * Keeps the layer at its current left and top and applies only its measured size, so a layer
     * at (40, 60) measured 300 by 200 is laid out at 40, 60, 340, 260. GONE layers are skipped.
     */
    private void layoutEditView(ContentTransformLayout child) {
        if(child == null) return;

        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();

        if (child.getVisibility() != GONE) {
            child.layout(child.getLeft(), child.getTop(),
                    child.getLeft() + width, child.getTop() + height);
        }
    }

    /**
     * Receives the container's pixel sizes rather than full measure specs and builds each child
     * spec from the layer's layout params.
     */
    private void measureEditView(ContentTransformLayout child, int widthMeasureSpec, int heightMeasureSpec) {
        if(child == null) return;

        final LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = makeChildMeasureSpec(widthMeasureSpec, lp.width);
        final int childHeightMeasureSpec = makeChildMeasureSpec(heightMeasureSpec, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * 生成测量的参数
     */
    private int makeChildMeasureSpec(int spec, int childDimension) {
        int mode;
        int size;
        // A fixed size is exact, MATCH_PARENT becomes exactly the parent size passed in, and any
        // other negative value such as WRAP_CONTENT becomes UNSPECIFIED with size 0.
        if (childDimension >= 0) {
            size = childDimension;
            mode = MeasureSpec.EXACTLY;
        } else if (childDimension == LayoutParams.MATCH_PARENT) {
            size = spec;
            mode = MeasureSpec.EXACTLY;
        } else {
            size = 0;
            mode = MeasureSpec.UNSPECIFIED;
        }

        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Returns null for children that are not layers, and callers treat those as absent.
     */
    private ContentTransformLayout getEditViewAt(int index) {
        View child = getChildAt(index);

        return child instanceof ContentTransformLayout ? (ContentTransformLayout) child : null;
    }

    /**
     * Searches from the last child, which is drawn on top, down to the first, and returns the
     * first layer that the point hits, or null. Layers in state 11 and group layers never match.
     */
    private ContentTransformLayout findTouchedEditView(float x, float y) {
        int count = getChildCount();
        ContentTransformLayout result = null;

        for (int i = count - 1; i >= 0; i--) {
            ContentTransformLayout editView = getEditViewAt(i);
            if (editView != null && 11 != editView.getSelectedState()) {
                float[] pos = new float[2];
                editView.mapViewToContent(x, y, pos);

                // A 40 by 40 square around the point, in content coordinates, is tested against
                // the content bounds, so a touch just under 20 pixels outside a layer still hits
                // it.
                Rect hitFrame = new Rect((int)(pos[0] - 20), (int)(pos[1] - 20), (int)(pos[0] + 20), (int)(pos[1] + 20));
                Rect bounds = editView.getContentViewBound();

                if (bounds != null && hitFrame.intersect(bounds)) {
                    View contentView = editView.getContentView();
                    if(contentView instanceof FrameLayout && editLayout.isGroupLayout((FrameLayout) contentView)) {
                        //群组视图不参与点击检测
                        continue;
                    } else {
                        //对于图片和SVG可以处理透明区域穿透
                        Bitmap bitmap = null;
                        if(contentView instanceof EditableImageView) {
                            bitmap = ((EditableImageView) contentView).getContentBitmap();
                        } else if(contentView instanceof SvgView) {
                            bitmap = ((SvgView) contentView).getRenderBitmap();
                        }

                        if(null != bitmap) {
                            // Content coordinates are scaled to bitmap pixels. A bitmap 400 pixels
                            // wide shown in content 200 wide gives scaleX 2, so a point 50 from
                            // the left edge reads pixel column 100.
                            float scaleX = bitmap.getWidth() / editView.getContentWidth();
                            float scaleY = bitmap.getHeight() / editView.getContentHeight();

                            int bitmapX = (int)((pos[0] - bounds.left) * scaleX);
                            int bitmapY = (int)((pos[1] - bounds.top) * scaleY);

                            if(bitmapX >= 0 && bitmapX < bitmap.getWidth() && bitmapY >=0 && bitmapY < bitmap.getHeight()) {
                                if(Color.alpha(bitmap.getPixel(bitmapX, bitmapY)) == 0) {
                                    // A fully transparent pixel passes the touch to the layers
                                    // below only if every other in-bitmap pixel of the 41 by 41
                                    // block around it is also transparent. A point that maps
                                    // outside the bitmap counts as a hit.
                                    boolean allTransparent = true;

                                    //加上当前触点的所处位置检查周边范围是否有非透明色，如果有则不穿透
                                    for(int row = -20; row <= 20; row++) {
                                        for(int col = -20; col <= 20; col++) {
                                            if(row == 0 && col == 0) {
                                                continue;
                                            }

                                            if(bitmapX + row >= 0 && bitmapX + row < bitmap.getWidth() && bitmapY + col >=0 && bitmapY + col < bitmap.getHeight()) {
                                                if(Color.alpha(bitmap.getPixel(bitmapX + row, bitmapY + col)) != 0) {
                                                    allTransparent = false;
                                                    break;
                                                }
                                            }
                                        }

                                        if(!allTransparent) {
                                            break;
                                        }
                                    }

                                    if(allTransparent) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                    result = editView;
                    break;
                }
            }
        }

        return result;
    }

    //102-105: 左/上/右/下边拉伸，106-109: 四角等比缩放
    private float[] computeTransformScale(float[] oldPoint, float[] newPoint) {
        // Returns width and height factors for resizeContent. Each factor is (signed edge delta +
        // size) / size, so dragging the right edge (104) of a layer 200 wide from x 150 to 170
        // gives (20 + 200) / 200 = 1.1. Corner handles use one factor for both axes, taken from
        // the horizontal drag when the layer is wider than it is tall and from the vertical drag
        // otherwise.
        float[] result = {1, 1};

        if (102 == editOperation) {
            result[0] = (oldPoint[0] - newPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
        } else if (103 == editOperation) {
            result[1] = (oldPoint[1] - newPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
        } else if (104 == editOperation) {
            result[0] = (newPoint[0] - oldPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
        } else if (105 == editOperation) {
            result[1] = (newPoint[1] - oldPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
        } else if (106 == editOperation) {
            if (selectedEditView.getContentWidth() > selectedEditView.getContentHeight()) {
                result[0] = result[1] = (oldPoint[0] - newPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
            } else {
                result[0] = result[1] = (oldPoint[1] - newPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
            }
        } else if (107 == editOperation) {
            if (selectedEditView.getContentWidth() > selectedEditView.getContentHeight()) {
                result[0] = result[1] = (newPoint[0] - oldPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
            } else {
                result[0] = result[1] = (oldPoint[1] - newPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
            }
        } else if (108 == editOperation) {
            if (selectedEditView.getContentWidth() > selectedEditView.getContentHeight()) {
                result[0] = result[1] = (oldPoint[0] - newPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
            } else {
                result[0] = result[1] = (newPoint[1] - oldPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
            }
        } else if (109 == editOperation) {
            if (selectedEditView.getContentWidth() > selectedEditView.getContentHeight()) {
                result[0] = result[1] = (newPoint[0] - oldPoint[0] + selectedEditView.getContentWidth()) / selectedEditView.getContentWidth();
            } else {
                result[0] = result[1] = (newPoint[1] - oldPoint[1] + selectedEditView.getContentHeight()) / selectedEditView.getContentHeight();
            }
        }

        return result;
    }

    /**
     * Refuses a step that would leave the selected layer or any linked layer under 10 pixels wide
     * or tall. A layer 200 wide scaled by 0.04 would be 8 pixels, so that step is refused and the
     * layer keeps its size. The linked factors are computed the same way as in ACTION_MOVE.
     */
    private boolean isTransformValid(float[] oldPoint, float[] newPoint) {
        float[] scale;
        if(selectedEditView == null) {
            return false;
        }

        scale = computeTransformScale(oldPoint, newPoint);

        if (selectedEditView.getContentWidth() * scale[0] < 10 || selectedEditView.getContentHeight() * scale[1] < 10) {
            return false;
        }

        if (null != linkedEditViews && !linkedEditViews.isEmpty()) {
            for (Map.Entry<ContentTransformLayout, Integer> entry : linkedEditViews.entrySet()) {
                ContentTransformLayout linkedView = entry.getKey();
                int linkDirection = entry.getValue();

                float[] linkedScale = {1, 1};
                if ((102 == editOperation && 1 == linkDirection)
                        || (104 == editOperation && 2 == linkDirection)) {
                    linkedScale[0] = (oldPoint[0] - newPoint[0] + linkedView.getContentWidth()) / linkedView.getContentWidth();
                } else if ((104 == editOperation && 1 == linkDirection)
                        || (102 == editOperation && 2 == linkDirection)) {
                    linkedScale[0] = (newPoint[0] - oldPoint[0] + linkedView.getContentWidth()) / linkedView.getContentWidth();
                } else if ((103 == editOperation && 1 == linkDirection)
                        || (105 == editOperation && 2 == linkDirection)) {
                    linkedScale[1] = (oldPoint[1] - newPoint[1] + linkedView.getContentHeight()) / linkedView.getContentHeight();
                } else if ((103 == editOperation && 2 == linkDirection)
                        || (105 == editOperation && 1 == linkDirection)) {
                    linkedScale[1] = (newPoint[1] - oldPoint[1] + linkedView.getContentHeight()) / linkedView.getContentHeight();
                }

                if(linkedView.getContentWidth() * linkedScale[0] < 10 || linkedView.getContentHeight() * linkedScale[1] < 10) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Redraws the owning edit layout, when there is one, and then this container.
     */
    private void invalidateEditLayout() {
        if(editLayout != null) {
            editLayout.invalidate();
        }
        invalidate();
    }

    //找出联动元素
    private Map<ContentTransformLayout, Integer> findLinkedEditViews(int editOperation, ContentTransformLayout top) {
        Map<ContentTransformLayout, Integer> result = null;
        if(editOperation < 102 || editOperation > 105 || !isLinkageEnabled(top)) {
            return result;
        }

        // Compares the dragged edge of the selected frame with every other linkable layer. A
        // matching same-side edge within 4 pixels gives type 1, the facing edge within 4 pixels
        // gives type 2, and the same-side test wins when both hold. With the left edge (102) at
        // 100, a layer whose left is 102 links as type 1, and one whose right is 98 links as type
        // 2. The result is null, not an empty map, when nothing matches.
        RectF topFrame = top.getContentViewFrame();

        int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            ContentTransformLayout editView = getEditViewAt(i);
            if(editView == top || !isLinkageEnabled(editView)) {
                continue;
            }

            int linkDirection = 0;
            RectF frame = editView.getContentViewFrame();
            if(102 == editOperation) {
                if(Math.abs(topFrame.left - frame.left) < 4) {
                    linkDirection = 1;
                } else if(Math.abs(topFrame.left - frame.right) < 4) {
                    linkDirection = 2;
                }
            } else if(104 == editOperation) {
                if(Math.abs(topFrame.right - frame.right) < 4) {
                    linkDirection = 1;
                } else if(Math.abs(topFrame.right - frame.left) < 4) {
                    linkDirection = 2;
                }
            } else if(103 == editOperation) {
                if(Math.abs(topFrame.top - frame.top) < 4) {
                    linkDirection = 1;
                } else if(Math.abs(topFrame.top - frame.bottom) < 4) {
                    linkDirection = 2;
                }
            } else if(105 == editOperation) {
                if(Math.abs(topFrame.bottom - frame.bottom) < 4) {
                    linkDirection = 1;
                } else if(Math.abs(topFrame.bottom - frame.top) < 4) {
                    linkDirection = 2;
                }
            }

            if(linkDirection != 0) {
                if(result == null) {
                    result = new HashMap<>();
                }
                result.put(editView, linkDirection);
            }
        }

        return result;
    }

    /**
     * Both the dragged layer and each candidate must have linkage switched on, hold an
     * EditableImageView, and have a content rotation of exactly 0.
     */
    private boolean isLinkageEnabled(ContentTransformLayout top) {
        return top != null && top.getLinkageEnable() && top.getContentView() instanceof EditableImageView && top.getContentRotate() == 0;
    }
}
