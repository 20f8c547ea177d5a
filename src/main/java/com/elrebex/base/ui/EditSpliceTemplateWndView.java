/*
 * Shows a resizable bottom panel where the user picks a splice template for a given number of
 * images, either from a tag-filtered grid list or from a poster list. Nothing loads until
 * setSpliceImageCount receives a positive count: that call fetches the tags, which then trigger
 * the first grid page, and it also fetches the first poster page. Scrolling to the bottom of
 * either list fetches the next page. Tapping an item either selects a template or cycles the grid
 * frame mode, and the result is reported through SpliceTemplateWndViewListener. Dragging a list
 * changes the panel height, and releasing it animates the panel to collapsed, normal or expanded;
 * spliceType, the page counters, the loading flags and the expanded and animating flags are shared
 * by all of these paths.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.EditCommonTemplateListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTagListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTemplateListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.List;


/**
 * Acts as its own click, touch and tag-click listener, so every callback in the class reads and
 * writes the same fields.
 */
public class EditSpliceTemplateWndView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, EditGridSpliceTagListAdapter.OnTagClickListener {

    // 不展示拼图模板的窗口类型
    public static int TYPE_NONE = 0;

    // Grid拼图模板展示窗口类型
    public static int TYPE_GRID = 1;

    // 海报拼图模板展示窗口类型
    public static int TYPE_POSTER = 2;

    /**
     * These negative ids are used only as the templateId of the synthetic first item in the grid
     * list; the item click handler treats any of the four as a frame entry and cycles NONE,
     * DEFAULT, NEW, CUSTOM, then back to NONE.
     */
    public static int FRAME_NONE = -1;
    public static int FRAME_DEFAULT = -2;
    public static int FRAME_NEW = -3;
    public static int FRAME_CUSTOM = -4;

    /**
     * Aliases of the constants above. Because the fields are not final, each alias holds the value
     * copied when the class is initialized.
     */
    public static int TYPE_TEMPLATE = TYPE_NONE;
    public static int TYPE_SPLICE = TYPE_GRID;
    public static int TYPE_FREE = TYPE_POSTER;
    public static int GRID_FRAME_NONE = FRAME_NONE;
    public static int GRID_FRAME_THIN = FRAME_DEFAULT;
    public static int GRID_FRAME_THICK = FRAME_CUSTOM;

    /**
     * Height animation length in milliseconds, as passed to ValueAnimator.setDuration.
     */
    private static final int DURATION_CHANGE_HEIGHT = 150;

    /**
     * Starts at -1, which matches no type, so the first setSpliceType call passes the equality
     * guard even when it passes TYPE_NONE.
     */
    private int spliceType = -1;
    private EditGridSpliceTag currentTag; // 当前选中的拼图模板标签
    private DesignTemplateContent selectedTemplate; // 当前选中的拼图模板
    /**
     * Frame mode reported to the listener; it is also used as the templateId of the synthetic item
     * placed at index 0 of grid page 1.
     */
    private int gridFrame = FRAME_DEFAULT;
    /**
     * Stays 0 until setSpliceImageCount receives a positive value, and both loaders return early
     * while it is 0.
     */
    private int spliceImageCount;
    private SpliceTemplateWndViewListener listener = null;
    /**
     * True while the title bar and the content area are shown; the listener is told only when this
     * value flips.
     */
    private boolean gridContentVisible;
    /**
     * Next grid page to request. It is reset to 1 on a new tag list or a tag switch, and otherwise
     * set to the server's page number plus one.
     */
    private int gridPage = 1;
    private boolean gridLoading = false;
    /**
     * Generation counter for grid requests. onTagClick increments it, so a response from the
     * previous tag's request is dropped and cannot clear the loading flag of the newer request.
     */
    private int gridRequestId = 0;
    private int posterPage = 1;
    private boolean posterLoading = false;
    /**
     * Raw screen Y recorded at ACTION_DOWN and used as the reference for the drag distance.
     */
    private float touchStartY = 0;
    private boolean dragging = false;
    /**
     * True after an upward drag snapped the panel to full height; it decides whether a drag starts
     * from the expanded height or the normal height.
     */
    private boolean expanded = false;
    /**
     * Set for the whole height animation so that onTouch ignores touches meanwhile.
     */
    private boolean animating = false;

    private ConstraintLayout titleBar;
    private FrameLayout templateContentLayout;
    private RecyclerView gridTagList;
    private ImageView removeWatermarkView;
    private RecyclerView gridContentList;
    private RecyclerView posterContentList;
    private TextView gridSpliceTab;
    private TextView posterSpliceTab;
    private EditGridSpliceTagListAdapter tagAdapter;
    private EditGridSpliceTemplateListAdapter gridAdapter;
    private EditCommonTemplateListAdapter posterAdapter;

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the layout's children directly into this
        // FrameLayout, so the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_edit_splice_template, this);
        titleBar = findViewById(R.id.clayout_titlebar);
        templateContentLayout = findViewById(R.id.flayout_template_content);
        gridTagList = findViewById(R.id.recyv_grid_splice_template_tag);
        removeWatermarkView = findViewById(R.id.imgv_remove_watermark);
        gridContentList = findViewById(R.id.recyv_grid_splice_template_content);
        posterContentList = findViewById(R.id.recyv_poster_splice_template_content);
        gridSpliceTab = findViewById(R.id.txt_grid_splice_tab);
        posterSpliceTab = findViewById(R.id.txt_poster_splice_tab);

        removeWatermarkView.setOnClickListener(this);
        gridSpliceTab.setOnClickListener(this);
        posterSpliceTab.setOnClickListener(this);
        findViewById(R.id.imgv_close).setOnClickListener(this);
        // The function tab both clears the splice type and hides the whole panel.
        findViewById(R.id.llayout_function_tab).setOnClickListener(this);

        // Grid拼图模板标签列表
        gridTagList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Tag taps come back to onTagClick, which switches the grid list to that tag.
        tagAdapter = new EditGridSpliceTagListAdapter();
        tagAdapter.setOnTagClickListener(this);
        gridTagList.setAdapter(tagAdapter);

        // Grid拼图模板列表
        gridContentList.setLayoutManager(new GridLayoutManager(context, 4));
        gridContentList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        gridAdapter = new EditGridSpliceTemplateListAdapter();
        // Four columns share the screen width minus 50dp; for example, on a 1080px screen where
        // 50dp is 150px, each item is (1080 - 150) / 4 = 232px wide.
        gridAdapter.setItemWidth((DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(50)) / 4);
        gridContentList.setAdapter(gridAdapter);
        // The item touch listener turns taps into onItemClick, and the plain touch listener routes
        // raw events to onTouch for drag resizing.
        gridContentList.addOnItemTouchListener(new TemplateItemClickListener(gridContentList));
        gridContentList.setOnTouchListener(this);
        gridContentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end of the list is reached when visible extent plus offset reaches the
                // range; for example, 800 + 1200 >= 2000. This fires on every scroll callback at
                // the end, and the gridLoading guard keeps it to one request at a time.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadGridTemplates();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // 海报拼图模板列表
        posterContentList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        posterContentList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, 0, DisplayUtils.dpToPx(8)));
        posterAdapter = new EditCommonTemplateListAdapter();
        // Three staggered columns over the screen width minus 32dp.
        posterAdapter.setItemWidth((DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(32)) / 3);
        posterContentList.setAdapter(posterAdapter);
        posterContentList.addOnItemTouchListener(new TemplateItemClickListener(posterContentList));
        posterContentList.setOnTouchListener(this);
        posterContentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Same end-of-list test as the grid list, driving the poster paging.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadPosterTemplates();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 加载Grid拼图模板标签
     */
    private void loadSpliceTags() {
        // Loads the grid tag bar; on success it selects an added "all" tag and starts grid page 1.
        ApiManager.getInstance().getSpliceTags()

                .subscribe(new ResponseSubscriber<BaseListResponse<EditGridSpliceTag>>() {
                    @Override
                    public void onResponse(BaseListResponse<EditGridSpliceTag> response) {
                        // Failures and empty tag lists are ignored silently, leaving currentTag
                        // null, so loadGridTemplates does nothing until a tag exists.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        List<EditGridSpliceTag> tags = response.getResultList().getList();
                        if (tags == null || tags.isEmpty()) {
                            return;
                        }

                        // A synthetic "all" tag is inserted at index 0 of the returned list and
                        // selected by default.
                        EditGridSpliceTag all = new EditGridSpliceTag();
                        all.spliceTemplateTagId = EditGridSpliceTag.ID_ALL;
                        tags.add(0, all);

                        currentTag = tags.get(0);
                        if (tagAdapter != null) {
                            tagAdapter.setSelectedTagId(currentTag.spliceTemplateTagId);
                            tagAdapter.setTags(tags);
                        }

                        // A new tag list always restarts the grid from page 1.
                        gridPage = 1;
                        loadGridTemplates();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 加载Grid拼图模板
     */
    private void loadGridTemplates() {
        // Skips the request when there is no tag yet, when a grid request is already in flight, or
        // when no image count has been set.
        if (currentTag == null
                || gridLoading
                || spliceImageCount <= 0) {
            return;
        }

        rx.Observable<BaseListResponse<DesignTemplateContent>> observable = null;
        // The "all" tag pages through getTemplatesByGroup 30 at a time, while a specific tag pages
        // through getDesignTemplatesByUser by tag id 20 at a time.
        if (EditGridSpliceTag.ID_ALL == currentTag.spliceTemplateTagId) {
            observable = ApiManager.getInstance().getTemplatesByGroup(spliceImageCount, gridPage, 30);
        } else {
            observable = ApiManager.getInstance().getDesignTemplatesByUser(currentTag.spliceTemplateTagId,
                    spliceImageCount, gridPage, 20);
        }

        if (observable == null) {
            return;
        }

        // The flag is set before subscribing, and the current generation is captured so the
        // callbacks can tell whether the request is still current.
        gridLoading = true;
        final int requestId = gridRequestId;
        observable.subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // A response for a tag the user has already switched away from is dropped.
                if (requestId != gridRequestId) {
                    return;
                }
                // On failure a toast shows the server message when there is one. gridPage is left
                // unchanged, so the next scroll retries the same page.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (response != null) {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                    return;
                }

                List<DesignTemplateContent> list = response.getResultList().getList();
                if (gridAdapter != null && list != null) {
                    // Page 1 replaces the whole list and puts the frame entry first, carrying the
                    // current gridFrame; later pages are appended after it.
                    if (1 == gridPage) {
                        // 默认第一个是模拟的，用来区分是否设置边框
                        DesignTemplateContent frame = new DesignTemplateContent();
                        frame.templateId = gridFrame;
                        list.add(0, frame);

                        gridAdapter.setTemplates(list);
                    } else {
                        gridAdapter.addTemplates(list);
                    }

                    // The selection is reapplied after every page, so the highlight survives
                    // reloads and tag switches.
                    if (selectedTemplate != null) {
                        gridAdapter.setSelectedTemplateId(selectedTemplate.templateId);
                    }
                }

                // For example, a response with pageNum 2 sets gridPage to 3. Without page info the
                // counter stays put, and the same page is requested again.
                if (response.getResultList().getPageInfo() != null) {
                    gridPage = response.getResultList().getPageInfo().getPageNum() + 1;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The flag is cleared only for the current generation; a stale request must not
                // clear the flag of a newer one that onTagClick already started.
                if (requestId == gridRequestId) {
                    gridLoading = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (requestId == gridRequestId) {
                    gridLoading = false;
                }
            }
        });
    }

    /**
     * 加载海报拼图模板
     */
    private void loadPosterTemplates() {
        // Poster loading has no generation counter, because this list has no tag switching to make
        // responses stale.
        if (posterLoading || spliceImageCount <= 0) {
            return;
        }

        posterLoading = true;
        ApiManager.getInstance().getTemplatesSorted(spliceImageCount, posterPage, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            if (response != null) {
                                ToastUtils.showToastWithAppContext(response.getMsg());
                            }
                            return;
                        }

                        List<DesignTemplateContent> list = response.getResultList().getList();
                        if (posterAdapter != null && list != null) {
                            if (1 == posterPage) {
                                // Unlike the grid list, poster page 1 has no synthetic frame
                                // entry, so its positions map one to one onto templates.
                                posterAdapter.setTemplates(list);
                            } else {
                                posterAdapter.addTemplates(list);
                            }

                            if (selectedTemplate != null) {
                                posterAdapter.setSelectedTemplateId(selectedTemplate.templateId);
                            }
                        }

                        if (response.getResultList().getPageInfo() != null) {
                            posterPage = response.getResultList().getPageInfo().getPageNum() + 1;
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        posterLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        posterLoading = false;
                    }
                });
    }

    /**
     * 获取窗口展开时的高度
     */
    public int getExpandHeight() {
        // Full height is the real screen height minus the status bar, the edit title bar dimension
        // and the navigation bar.
        return DisplayUtils.getScreenRealHeight(getContext())
                - DisplayUtils.getStatusBarHeight(getContext())
                - getContext().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height)
                - DisplayUtils.getNavBarHeight(getContext());
    }

    /**
     * 获取窗口正常状态时的高度
     */
    public int getNormalHeight() {
        return DisplayUtils.dpToPx(305);
    }

    /**
     * Returns 60dp when no type is shown, and otherwise 110dp of fixed chrome plus the content
     * area height. It returns -1 when a type is set but the content area is hidden.
     * setWndViewHeight subtracts the same 110dp, so the two methods are inverses.
     */
    public int getWndViewHeight() {
        int height = -1;
        if (TYPE_NONE == spliceType) {
            height = DisplayUtils.dpToPx(60);
        } else if (templateContentLayout != null && templateContentLayout.getVisibility() == View.VISIBLE) {
            height = DisplayUtils.dpToPx(110) + templateContentLayout.getLayoutParams().height;
        }

        return height;
    }

    public int getCurrentGridFrame() {
        return gridFrame;
    }

    public boolean getGridContentVisibility() {
        return gridContentVisible;
    }

    public void setOnSpliceTemplateWndViewListener(SpliceTemplateWndViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_remove_watermark == id) {
            // Opens the VIP page with a fixed source key.
            NavigationUtils.openVipDefault(getContext(), "vippage_edit_bottom_bar");
        } else if (R.id.imgv_close == id) {
            setSpliceType(TYPE_NONE);
        } else if (R.id.txt_grid_splice_tab == id) {
            setSpliceType(TYPE_GRID);
        } else if (R.id.txt_poster_splice_tab == id) {
            setSpliceType(TYPE_POSTER);
        } else if (R.id.llayout_function_tab == id) {
            // Unlike the close button, the function tab also hides the whole view.
            setSpliceType(TYPE_NONE);
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false while an animation runs lets the list handle the touch itself instead of
        // starting a drag mid-animation.
        if (animating) {
            return false;
        }

        int action = event.getAction();
        // Raw screen coordinates keep the reference point stable while the panel's own height
        // changes under the finger.
        float y = event.getRawY();
        if (MotionEvent.ACTION_DOWN == action) {
            touchStartY = y;
        } else if (MotionEvent.ACTION_MOVE == action) {
            if (-1 == touchStartY) {
                touchStartY = y;
                return true;
            }

            // The new height is the starting height plus the upward finger travel; for example,
            // 305dp normal height plus a 50dp upward move gives 355dp. It is applied only while it
            // stays below the full height.
            int normalH = expanded ? getExpandHeight() : getNormalHeight();
            int changeH = (int)(normalH + (touchStartY - y));
            if (changeH < getExpandHeight()) {
                setWndViewHeight(changeH);
                dragging = true;
            }
            // Consuming every move means the list's own onTouchEvent does not receive it, so
            // dragging resizes the panel instead of scrolling the list.
            return true;
        } else if (MotionEvent.ACTION_UP == action) {
            // On release, a panel shorter than 200dp animates toward 60dp. animateWndViewHeight
            // clamps that target to 110dp, and at the end of the animation it switches to
            // TYPE_NONE.
            if (getWndViewHeight() < DisplayUtils.dpToPx(200)) {
                // 当高度小于200dp时退出当前模板界面
                animateWndViewHeight(DisplayUtils.dpToPx(60));
                expanded = false;
            } else if (dragging) {
                // 处于拖动状态
                float dragDistY = touchStartY - y;
                if (expanded) {
                    // From the expanded state, only a downward pull of more than 100dp returns the
                    // panel to normal height; anything less snaps it back to full height.
                    if (dragDistY < 0 && Math.abs(dragDistY) > DisplayUtils.dpToPx(100)) {
                        animateWndViewHeight(getNormalHeight());
                        expanded = false;
                    } else {
                        animateWndViewHeight(getExpandHeight());
                    }
                } else {
                    // From normal height, only an upward pull of more than 100dp expands the
                    // panel; anything less snaps it back to normal.
                    if (dragDistY > 0 && Math.abs(dragDistY) > DisplayUtils.dpToPx(100)) {
                        animateWndViewHeight(getExpandHeight());
                        expanded = true;
                    } else {
                        animateWndViewHeight(getNormalHeight());
                    }
                }
                dragging = false;
            }
        }

        // Down, up and other actions are not consumed, so the list still gets them for its own
        // handling.
        return false;
    }

    /**
     * Non-positive counts are ignored. A valid count resets both page counters and starts the tag
     * load and the poster load.
     */
    public void setSpliceImageCount(int count) {
        if (count <= 0) {
            return;
        }

        spliceImageCount = count;
        if (1 == spliceImageCount) {
            // With a single image, only poster templates are offered, so the grid tab is disabled.
            setSpliceType(TYPE_POSTER);
            gridSpliceTab.setEnabled(false);
        }

        gridPage = 1;
        loadSpliceTags();

        posterPage = 1;
        loadPosterTemplates();
    }

    /**
     * Repeating the current type does nothing, which also keeps the listener from being told
     * twice.
     */
    public void setSpliceType(int type) {
        if (type == spliceType) {
            return;
        }
        spliceType = type;
        if (TYPE_GRID == spliceType || TYPE_POSTER == spliceType) {
            titleBar.setVisibility(View.VISIBLE);
            templateContentLayout.setVisibility(View.VISIBLE);
            if (TYPE_GRID == spliceType) {
                gridTagList.setVisibility(View.VISIBLE);
                gridContentList.setVisibility(View.VISIBLE);
                posterContentList.setVisibility(View.GONE);
            } else {
                gridTagList.setVisibility(View.GONE);
                gridContentList.setVisibility(View.GONE);
                posterContentList.setVisibility(View.VISIBLE);
            }

            // Height is set only after the content area is visible, because setWndViewHeight
            // ignores calls while it is hidden.
            setWndViewHeight(getNormalHeight());
            // The listener is notified only on the hidden-to-shown transition, not when switching
            // between grid and poster.
            if (!gridContentVisible) {
                gridContentVisible = true;
                if (listener != null) {
                    listener.onGridVisibilityChanged(gridContentVisible);
                }
            }
        } else if (TYPE_NONE == spliceType) {
            titleBar.setVisibility(View.GONE);
            templateContentLayout.setVisibility(View.GONE);
            if (gridContentVisible) {
                gridContentVisible = false;
                if (listener != null) {
                    listener.onGridVisibilityChanged(gridContentVisible);
                }
            }
        }

        gridSpliceTab.setSelected(TYPE_GRID == spliceType);
        posterSpliceTab.setSelected(TYPE_POSTER == spliceType);

        // The remove-watermark button appears only on the poster tab and only for non-VIP users.
        removeWatermarkView.setVisibility(UserCache.getInstance().isVip() || TYPE_POSTER != spliceType ? GONE : VISIBLE);
    }

    /**
     * 设置窗口的高度
     */
    public void setWndViewHeight(int height) {
        // The call is ignored when no type is shown, the content is hidden, or the height is below
        // the 110dp of chrome. For example, 305dp gives the content area 195dp.
        if (TYPE_NONE == spliceType
                || templateContentLayout == null
                || templateContentLayout.getVisibility() != View.VISIBLE
                || height < DisplayUtils.dpToPx(110)) {
            return;
        }

        ViewGroup.LayoutParams params = templateContentLayout.getLayoutParams();
        params.height = height - DisplayUtils.dpToPx(110);
        templateContentLayout.setLayoutParams(params);
    }

    public void hideWndView() {
        // Already hidden panels are left untouched, so the type and listener state do not change.
        if (getVisibility() != VISIBLE) {
            return;
        }

        setSpliceType(TYPE_NONE);
        setVisibility(View.GONE);
    }

    @Override
    public void onTagClick(EditGridSpliceTag tag) {
        // Tapping the already selected tag does nothing.
        if (currentTag != null && currentTag.spliceTemplateTagId == tag.spliceTemplateTagId) {
            return;
        }

        currentTag = tag;
        if (tagAdapter != null) {
            tagAdapter.setSelectedTagId(tag.spliceTemplateTagId);
        }

        // Bumping the generation invalidates any pending request, and clearing the flag lets page
        // 1 of the new tag start immediately rather than wait for the old request to finish.
        gridRequestId++;
        gridLoading = false;
        gridPage = 1;
        loadGridTemplates();
    }

    private void animateWndViewHeight(int finalHeight) {
        // The animation starts from the current total height, content plus 110dp, and its target
        // is clamped to at least 110dp.
        int height = templateContentLayout.getLayoutParams().height + DisplayUtils.dpToPx(110);
        int fHeight = finalHeight < DisplayUtils.dpToPx(110) ? DisplayUtils.dpToPx(110) : finalHeight;
        ValueAnimator animator = ValueAnimator.ofInt(height, fHeight);
        animator.setDuration(DURATION_CHANGE_HEIGHT);
        // Every animation frame goes through setWndViewHeight, so its visibility and
        // minimum-height guards still apply.
        animator.addUpdateListener(this::applyAnimatedHeight);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // For example, a 60dp target is clamped to 110dp. Because 60 < 110, the content
                // shrinks to zero and then the type switches to TYPE_NONE, hiding the title bar
                // and the content.
                if (finalHeight < fHeight) {
                    setSpliceType(TYPE_NONE);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled animation only releases the touch lock and leaves the type
                // unchanged.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void applyAnimatedHeight(ValueAnimator animator) {
        setWndViewHeight((int) animator.getAnimatedValue());
    }

    /**
     * Both lists share this handler; it chooses the adapter by the current spliceType rather than
     * by the list it is attached to, since only one list is visible per type.
     */
    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {
        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            List<DesignTemplateContent> templates = null;
            if (TYPE_GRID == spliceType) {
                if (gridAdapter != null) {
                    templates = gridAdapter.getTemplates();
                }
            } else if (TYPE_POSTER == spliceType) {
                if (posterAdapter != null) {
                    templates = posterAdapter.getTemplates();
                }
            }

            // The position of the previously selected template in the current adapter, so that row
            // can be redrawn without its highlight.
            int lastSelectedPos = -1;
            if (selectedTemplate != null) {
                if (TYPE_GRID == spliceType) {
                    lastSelectedPos = gridAdapter.indexOfTemplate(selectedTemplate.templateId);
                } else if (TYPE_POSTER == spliceType) {
                    lastSelectedPos = posterAdapter.indexOfTemplate(selectedTemplate.templateId);
                }
            }

            int currentPos = viewHolder.getAdapterPosition();
            // Positions outside the adapter's template list, such as NO_POSITION (-1), are
            // ignored.
            if (templates != null && currentPos >= 0 && (currentPos < templates.size())) {
                DesignTemplateContent template = templates.get(currentPos);
                // Tapping the template that is already selected does nothing.
                if (template == null || (selectedTemplate != null && selectedTemplate.templateId == template.templateId)) {
                    return;
                }

                // Any accepted tap returns the panel to normal height.
                setWndViewHeight(getNormalHeight());
                // Ids other than the four frame sentinels are real templates.
                if (template.templateId != FRAME_NONE
                        && template.templateId != FRAME_DEFAULT
                        && template.templateId != FRAME_NEW
                        && template.templateId != FRAME_CUSTOM) {
                    // 选中的是正常的拼图模板
                    selectedTemplate = template;
                    if (TYPE_GRID == spliceType) {
                        gridAdapter.setSelectedTemplateId(selectedTemplate.templateId);
                        // Both the old row and the new row are refreshed so only one shows as
                        // selected.
                        if (lastSelectedPos != -1) {
                            gridAdapter.notifyItemChanged(lastSelectedPos);
                        }
                        gridAdapter.notifyItemChanged(currentPos);
                    } else if (TYPE_POSTER == spliceType) {
                        posterAdapter.setSelectedTemplateId(selectedTemplate.templateId);
                        if (lastSelectedPos != -1) {
                            posterAdapter.notifyItemChanged(lastSelectedPos);
                        }
                        posterAdapter.notifyItemChanged(currentPos);
                    }
                    if (listener != null) {
                        listener.onTemplateSelected(spliceType, selectedTemplate);
                    }
                } else {
                    // The frame entry only exists in the grid list; a frame id in the poster list
                    // is ignored.
                    if (TYPE_GRID == spliceType) {
                        // 选中的是边框
                        DesignTemplateContent frame = new DesignTemplateContent();
                        if (FRAME_NONE == template.templateId) {
                            frame.templateId = FRAME_DEFAULT;
                        } else if (FRAME_DEFAULT == template.templateId) {
                            frame.templateId = FRAME_NEW;
                        } else if (FRAME_NEW == template.templateId) {
                            frame.templateId = FRAME_CUSTOM;
                        } else if (FRAME_CUSTOM == template.templateId) {
                            frame.templateId = FRAME_NONE;
                        }
                        // The tapped entry is replaced at index 0 by one carrying the next mode;
                        // for example, tapping DEFAULT (-2) installs NEW (-3), and gridFrame
                        // becomes -3.
                        gridAdapter.replaceTemplate(0, frame);
                        // templateId is cast to int to store it in gridFrame; the next page-1
                        // reload puts this same value back at index 0.
                        gridFrame = (int) frame.templateId;
                        if (listener != null) {
                            listener.onGridFrameChanged(gridFrame);
                        }
                    }
                }
            }
        }
    }

    /**
     * Host callbacks: a chosen template with its splice type, a new grid frame mode, and the
     * content area being shown or hidden.
     */
    public interface SpliceTemplateWndViewListener {
        void onTemplateSelected(int type, DesignTemplateContent template);

        void onGridFrameChanged(int frameType);

        void onGridVisibilityChanged(boolean visible);
    }
}
