/*
 * Runs a popup that rests collapsed at the bottom of the screen, can be dragged up to a taller
 * expanded position, and is dismissed by dragging it down. initContent builds the container,
 * scales the subclass's peek and full heights, places the content at peekY, then calls
 * setupContent and binds one shared scroll listener to the subclass's lists. handleDrag moves the
 * content view with the finger and, on release, picks expand, collapse or dismiss. setExpanded
 * animates the Y position and resizes the scrollable view through resetContentHeight or
 * updateBottomMargin. A touch interceptor dismisses on outside taps and passes events to the edit
 * layout when the context is an EditActivity.
 */
package com.elrebex.base.ui.popupWindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;

import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.util.DisplayUtils;


import java.util.List;

/**
 * 底部弹出窗口，提供以下功能：
 * <ul>
 *   <li>折叠状态显示在底部，可向上拖动展开到覆盖高度，向下拖动可关闭</li>
 *   <li>内容区域之外的触摸可转发给编辑页面的编辑视图</li>
 * </ul>
 */
public abstract class BottomSheetPopup extends BasePopupWindow implements View.OnTouchListener {
    private static final int designWidth = DisplayUtils.dpToPx(375);
    private static final int screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getInstance());
    /**
     * Heights are only ever scaled up, never down: at density 3, designWidth is 1125 px, so a 1440
     * px screen gives 1.28 and a 1080 px screen gives 1.
     */
    private static final float screenScale = screenWidth > designWidth ?
            screenWidth * 1.0f / designWidth : 1;

    private View bodyView;
    protected FrameLayout container;

    protected int peekHeight;  // 非重叠状态显示高度
    protected int fullHeight;  // 覆盖状态显示高度

    protected int peekY; // 非重叠状态的Y位置
    protected int fullY; // 覆盖状态的Y位置

    // 为不同的RecyclerView控件绑定相同的滚动监听器时，使用同一个对象
    private ScrollOffsetListener scrollListener;

    /**
     * downRawY is the drag origin and can be set late on the first MOVE. downTouchY is only set on
     * DOWN and is read by the touch interceptor for outside dismissal; -1 means no gesture is
     * active.
     */
    private float downRawY = -1;
    private float downTouchY = -1;

    protected boolean expanded = false; // 是否全屏展开状态？
    private boolean forwardTouches = false;
    /**
     * Running sum of negated list dy from ScrollOffsetListener, shared by all bound lists and
     * never reset here.
     */
    protected int scrollY = 0;
    /**
     * scrollY captured when a collapsed drag first finds the list unable to scroll further; 0
     * means nothing is captured.
     */
    protected int scrollDownOffset = 0;
    /**
     * A released drag must travel more than this (100 dp) to change state or dismiss.
     */
    private final int dragThreshold = DisplayUtils.dpToPx(100);

    public BottomSheetPopup(Context context) {
        super(context);
    }

    /**
     * 创建内容布局的视图
     */
    protected abstract View createContentView();

    /**
     * 获取可滚动的控件
     */
    @NonNull
    protected abstract View getScrollableView();

    /**
     * 获取所有可滚动的控件
     */
    protected abstract List<RecyclerView> getRecyclerViews();

    /**
     * 获取非重叠状态显示高度
     */
    public abstract int getPeekHeight();

    /**
     * 获取完全重叠状态显示高度
     */
    public abstract int getFullHeight();

    /**
     * 初始化内容（在视图创建及大小计算完成后）
     */
    protected abstract void setupContent();

    // region 覆盖实现定制行为

    /**
     * 折叠状态下可滚动控件高度需减去的底部高度
     */
    protected int  getBottomGap() {
        return DisplayUtils.dpToPx(60);
    }

    /**
     * 是否允许触摸框外部消失
     */
    protected boolean isDismissOnTouchOutside()
    {
        return true;
    }

    /**
     * 是否允许拖拽手势（当前状态）
     */
    protected abstract boolean isDragEnabled();

    /**
     * 折叠状态下拖动时是否更新底部边距
     */
    protected boolean isDragToExpandEnabled()
    {
        return true;
    }

    /**
     * 全屏展开状态改变更新UI
     */
    protected void onExpandedChanged(boolean expand)
    {
        if (expand) {
            clearBottomMargin();
        }
    }


    // endregion 覆盖实现定制行为

    // 设置是否将触摸事件转发到Activity的编辑视图
    public void setForwardTouches(boolean value)
    {
        this.forwardTouches = value;
    }

    /**
     * 配置 BottomSheetPopup 的大小和行为，并添加了一些触摸事件监听
     */
    @Override
    protected final void initContent() {
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is 50 dp shorter than the screen, and every Y position below is measured
        // inside this height.
        setHeight(DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(50));

        // 创建容器
        container = new FrameLayout(context);

        // 创建内容布局及填充
        bodyView = createContentView();
        container.addView(bodyView);
        setContentView(container);

        // 配置弹窗大小和位置
        peekHeight = (int) (getPeekHeight() * screenScale);
        fullHeight = (int) (getFullHeight() * screenScale);
        // fullHeight is clamped so the expanded sheet never overhangs the popup; fullY therefore
        // stays at 0 or above.
        if (fullHeight > getHeight())
            fullHeight = getHeight();

        // Example: popup height 2000, peekHeight 600 and fullHeight 1800 give peekY 1400 and fullY
        // 200.
        peekY = getHeight() - peekHeight;
        fullY = getHeight() - fullHeight;

        // The sheet starts collapsed; applyContentHeight, queued with post, later sets the body to
        // fullHeight and shrinks the scrollable view to the peek size.
        getContentView().setY(peekY);

        // 布局完成后再应用内容高度
        bodyView.post(this::applyContentHeight);

        // 调用子类具体的创建初始化数据逻辑
        setupContent();

        // Listeners are bound after setupContent, so getRecyclerViews sees whatever setupContent
        // prepared.
        scrollListener = new ScrollOffsetListener();
        bindScrollListeners();

        // 设置窗口触摸拦截
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 全屏展开时，不产生效果
                if (expanded)
                    return false;

                // The event is shared with normal dispatch, so its original location is saved here
                // and restored before returning.
                float x = event.getX();
                float y = event.getY();
                float rawy = event.getRawY();

                // 获得 BottomSheetPopup内容区域在屏幕上的位置
                int[] location = new int[2];
                getContentView().getLocationOnScreen(location);

                // 是否在EditActivity模式中？
                EditActivity editActivity = null;
                // The edit layout is only reachable when the popup's context is an EditActivity;
                // otherwise nothing is relayed.
                if (getContentView().getContext() instanceof EditActivity) {
                    editActivity = (EditActivity) getContentView().getContext();
                }

                // 触摸事件转发到 Activity 的编辑视图中
                if (forwardTouches) {
                    // In forwarding mode every action is relayed, and the outside-dismiss logic
                    // below is skipped entirely.
                    if (editActivity != null && editActivity.getEditLayout() != null) {
                        int[] editLayoutLocation = new int[2];
                        editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);

                        // 转换为编辑视图内的坐标
                        event.setLocation(x, rawy - editLayoutLocation[1]);
                        // Only y is translated: rawY 900 with the edit layout's top at 200 gives y
                        // 700, while x is passed through unchanged.
                        editActivity.getEditLayout().dispatchTouchEvent(event);
                    }
                } else {
                    // Touches above the sheet's current top edge count as outside, so the boundary
                    // moves while the sheet is dragged.
                    if (rawy < location[1]) {
                        // 抬起（Action UP）并且在下按区域外
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            // Dismiss only when the press also started above the sheet; -1, the
                            // idle value of downTouchY, also passes this check.
                            if (downTouchY < location[1] && isDismissOnTouchOutside())
                                dismiss();
                        }

                        if (editActivity != null && editActivity.getEditLayout() != null) {
                            int[] editLayoutLocation = new int[2];
                            editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);

                            // 转换为编辑视图内的坐标
                            event.setLocation(x, rawy - editLayoutLocation[1]);
                            editActivity.getEditLayout().dispatchTouchEvent(event);
                            // Only this path consumes the event, so outside touches go to the edit
                            // layout rather than the popup.
                            return true;
                        }
                    } else {
                        // 抬起事件转发给编辑视图
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            // Inside the sheet, only the release is relayed, so the edit view sees
                            // the end of a gesture that the popup handled.
                            if (editActivity != null && editActivity.getEditLayout() != null) {
                                int[] editLayoutLocation = new int[2];
                                editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);

                                // 转换为编辑视图内的坐标
                                event.setLocation(x, rawy - editLayoutLocation[1]);
                                editActivity.getEditLayout().dispatchTouchEvent(event);
                            }
                        }
                    }
                }

                // 恢复原来的触摸位置
                event.setLocation(x, y);

                // Returning false lets the popup continue its own dispatch, which is where onTouch
                // and handleDrag can run.
                return false;
            }
        });
    }

    /**
     * 为所有可滚动列表绑定滚动监听
     */
    protected void bindScrollListeners() {
        List<RecyclerView> scrollViews = getRecyclerViews();
        if (scrollViews == null)
            return;

        for (RecyclerView sv : scrollViews) {
            // Removing first keeps repeated calls from adding the shared listener twice, which
            // would double-count scrollY.
            sv.removeOnScrollListener(scrollListener);
            sv.addOnScrollListener(scrollListener);
        }
    }

    /**
     * 如有必要，切换全屏展开状态
     */
    public void setExpandedIfChanged(boolean expand)
    {
        // Skips re-running the animation and the layout changes when the state is already as
        // requested.
        if (this.expanded == expand)
            return;

        setExpanded(expand);
    }

    /**
     * 切换全屏展开状态
     */
    public void setExpanded(boolean expand)
    {
        if (!expand) {
            animateToY(peekY);
            resetContentHeight();
        } else {
            animateToY(fullY);
            // With dragging false, updateBottomMargin always takes its last branch: bottom margin
            // 0, offset cleared, height MATCH_PARENT.
            updateBottomMargin(false);
        }

        // expanded is updated before the hook runs, so onExpandedChanged overrides see the new
        // state.
        this.expanded = expand;
        onExpandedChanged(expand);
    }

    /**
     * 清除底部边距
     */
    private void clearBottomMargin() {
        View scrollView = getScrollableView();

        // 仅处理带边距的布局参数
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        // Other layout params have no margin to clear and are left untouched.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.bottomMargin = 0;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 对外处理事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleDrag(v, event);
    }

    /**
     * 处理用户拖动事件
     */
    private boolean handleDrag(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both origins take the same value here; they diverge only when a MOVE arrives
                // without a preceding DOWN.
                downRawY = event.getRawY();
                downTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A MOVE is left unconsumed while dragging is disabled.
                if (!isDragEnabled()) {
                    return false;
                }
                // If no DOWN was seen, the first MOVE becomes the origin and moves nothing.
                if (downRawY == -1) {
                    downRawY = event.getRawY();
                } else {
                    int offset = (int) (event.getRawY() - downRawY);

                    if (expanded) {
                        // When expanded, upward drags are pinned at fullY and only downward drags
                        // move the sheet.
                        int newY = fullY + offset;
                        if (newY < fullY) {
                            getContentView().setY(fullY);
                        } else {
                            getContentView().setY(fullY + offset);
                        }
                    } else {
                        int newY = peekY + offset;
                        // Example: peekY 1400 and fullY 200; a 300 px upward drag gives offset
                        // -300 and Y 1100, while a 1300 px upward drag would clamp to 200.
                        if (newY < fullY) {
                            getContentView().setY(fullY);
                        } else {
                            getContentView().setY(peekY + offset);
                            if (isDragToExpandEnabled()) {
                                // Called on every move below fullY so the scrollable view's bottom
                                // margin tracks whether the list has run out of scroll.
                                updateBottomMargin(true);
                            }
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                // Both origins are reset so the next gesture, or the interceptor's check, starts
                // fresh.
                downTouchY = -1;
                downRawY = -1;

                if (!isDragEnabled()) {
                    return false;
                }

                // Releases that reach none of the returns below fall through to
                // setExpanded(expanded), which animates back to the current state's Y and
                // reapplies its layout.
                if (expanded) {
                    // 向下滑动
                    // 计算与全屏展开状态的偏移值
                    int offset = (int) (getContentView().getY() - fullY);
                    // Example: fullHeight 1800, peekHeight 600, released at fullY + 1300 gives
                    // visible height 500, which is below 600, so the sheet dismisses.
                    int newHeight = fullHeight - offset;

                    // 如果消失
                    if (newHeight < peekHeight) {
                        dismiss();
                        return true;
                    }

                    // Pulled down past the threshold but still taller than peekHeight, the sheet
                    // collapses.
                    if (Math.abs(offset) > dragThreshold) {
                        setExpanded(false);
                        return true;
                    }
                } else {
                    // 向上滑动（拖动展开）
                    int offset = (int) (getContentView().getY() - peekY);
                    // Negative offset means the sheet was dragged above peekY; at density 3 it
                    // must move more than 300 px either way to act.
                    if (offset < 0 && Math.abs(offset) > dragThreshold) {
                        setExpanded(true);
                        return true;
                    } else if (offset > 0 && offset > dragThreshold) {
                        // 拖动消失
                        dismiss();
                        return true;
                    }
                }

                // 重置到合适的根据展开状态选择的位置
                setExpanded(expanded);
                break;
        }

        // ACTION_DOWN and snap-back releases return false and are not consumed.
        return false;
    }

    /**
     * 应用内容布局的高度
     */
    private void applyContentHeight() {
        ViewGroup.LayoutParams layoutParams = bodyView.getLayoutParams();
        // Sets the scaled and clamped fullHeight on the body view.
        layoutParams.height = fullHeight;
        bodyView.setLayoutParams(layoutParams);

        // Applies the collapsed state's hook and sizing once the body has its final height.
        onExpandedChanged(false);
        resetContentHeight();
    }

    // 应用Y轴动画
    private void applyAnimatedY(ValueAnimator animation) {
        getContentView().setY((float) animation.getAnimatedValue());
    }

    // 动画到指定Y位置
    private void animateToY(int endY) {
        // Starts from the current Y, so a release mid-drag animates smoothly from where the finger
        // left the sheet.
        ValueAnimator animator = ValueAnimator.ofFloat(getContentView().getY(), endY);
        animator.setDuration(150);
        animator.addUpdateListener(this::applyAnimatedY);
        animator.start();
    }

    /**
     * 重置内容高度
     */
    protected void resetContentHeight() {
        View scrollableView = getScrollableView();
        // The scrollable view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollableView.getLayoutParams();
        // Example: peekHeight 600 and the default 60 dp gap at density 3 (180 px) give a height of
        // 420.
        layoutParams.height = peekHeight - getBottomGap();
        scrollableView.setLayoutParams(layoutParams);
        scrollDownOffset = 0;
    }

    /**
     * 更新底部边距以实现重叠行为
     *
     * @param dragging 是否拖拽展开（当为true时允许滚动匹配高度）
     */
    protected void updateBottomMargin(boolean dragging) {
        View view = getScrollableView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // True while the list can still scroll toward its end (direction 1).
        boolean canScroll = view.canScrollVertically(1);
        // First time a drag finds the list at its end: the current scrollY is recorded and a
        // bottom margin of fullHeight − peekHeight (1800 − 600 = 1200) keeps the list at collapsed
        // height while the sheet grows.
        if(dragging&&!canScroll&&scrollDownOffset==0)  //拖拽中且不能继续向下滚动时
        {
            scrollDownOffset = scrollY;
            layoutParams.bottomMargin = fullHeight - peekHeight;
        }

        else if (Math.abs( scrollY-scrollDownOffset)<20&&dragging)
        {
            // The margin is kept while dragging and scrollY stays within 20 px of the recorded
            // value; with nothing recorded (0) this also holds whenever scrollY is within 20 of 0.
            layoutParams.bottomMargin = fullHeight - peekHeight;
        }
        else
        {
            // Any other case removes the margin and clears the recorded offset, so the next drag
            // can record again.
            layoutParams.bottomMargin = 0;
            scrollDownOffset=0;
        }

        Log.d("ScrollViewMatchHeight", "layoutParams.bottomMargin:"+layoutParams.bottomMargin);
        Log.d("ScrollViewMatchHeight", "getScrollY:" + scrollY + "   scrolldownOffset:" + scrollDownOffset);
        // The height is always forced to MATCH_PARENT here, undoing the fixed height set by
        // resetContentHeight.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        view.setLayoutParams(layoutParams);
    }

    /**
     * 滑动偏移监听，累计列表的纵向滚动偏移
     */
    class ScrollOffsetListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Subtracting dy makes scrollY fall as content scrolls forward, for example two
            // scrolls of dy 30 take it from 0 to -60.
            scrollY -= dy;
        }
    }
}
