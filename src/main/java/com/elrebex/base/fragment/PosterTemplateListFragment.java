/*
 * Shows poster templates as a category list beside a two-column staggered grid, with results
 * fetched page by page from ApiManager. initView builds both lists and calls loadCategoryGroups,
 * which fills the category adapter, looks up the first category of the first group and only then
 * starts the first template query. The fields searchName, searchMode and pageNum hold the current
 * query. Category selection, pull-to-refresh, event 17 and searchTemplates each change these
 * fields and call loadTemplates, which replaces or appends grid items and moves pageNum forward.
 * TemplateListFragment calls searchTemplates and setCategoryVisible from outside.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.adapter.TemplateCategoryGroupListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.DesignEditManager;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

/**
 * Fragment listing poster templates. The left list holds category groups and the right list is a
 * two-column staggered grid of results. Paging and refresh come from the SmartRefreshLayout, which
 * calls back through OnRefreshListener and OnLoadMoreListener.
 */
public class PosterTemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        TemplateCategoryGroupListAdapter.OnCategorySelectedListener, DesignContentListAdapter.DesignContentListener {
    private RecyclerView categoryRecycler;
    private RecyclerView contentRecycler;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyPage;
    // 分类导航适配器
    private TemplateCategoryGroupListAdapter categoryAdapter;
    // 内容列表适配器
    private DesignContentListAdapter contentAdapter;
    /**
     * Keyword sent with every template request; onCategorySelected compares it with
     * TextUtils.equals, so picking the same search term again does not reload.
     */
    private String searchName;
    /**
     * Mode passed unchanged to getTemplatesByKeyword; it is 1 by default and whenever the first
     * category is auto-selected.
     */
    private int searchMode = 1;
    /**
     * Next page to request; refresh and search reset it to 1, and it moves forward only after a
     * non-empty page arrives.
     */
    private int pageNum = 1;
    /**
     * Last value applied by setCategoryVisible; initView sets it to true, so a later call with
     * true changes nothing.
     */
    private boolean categoryVisible;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_template_list;
    }

    @Override
    public void initView() {
        super.initView();
        categoryRecycler = rootView.findViewById(R.id.recyv_template_category);
        contentRecycler = rootView.findViewById(R.id.recyv_template_content);
        refreshLayout = rootView.findViewById(R.id.srLayout_template_refresh);
        emptyPage = rootView.findViewById(R.id.customv_empty_page);

        // Clears any previous query so the first load depends only on the auto-selected category.
        searchMode = 1;
        searchName = "";

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        categoryAdapter = new TemplateCategoryGroupListAdapter();
        categoryAdapter.setDisplayMode(1);
        categoryAdapter.setOnTemplateCategoryGroupListener(this);
        categoryRecycler.setAdapter(categoryAdapter);

        // Two columns fill the grid from top to bottom, so items of different heights interleave
        // between the columns.
        contentRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        contentAdapter.setListType(1);
        contentAdapter.setOnDesignContentListener(this);
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 3dp of side padding and 4dp above and below, so two neighbouring
                // columns are 6dp apart.
                outRect.set(DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4));
            }
        });
        contentRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                // Only a width change resizes items; layout passes that change only the height
                // return here and keep the current item size.
                if (width == oldRight - oldLeft) {
                    return;
                }

                // Item width is half the list width minus 14dp and 6dp, using integer division;
                // e.g. width 1080px with dpToPx(14)=42 and dpToPx(6)=18 gives 540-42-18=480px.
                contentAdapter.setItemSize(width / 2 - DisplayUtils.dpToPx(14) - DisplayUtils.dpToPx(6));
                contentRecycler.scrollBy(0, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // 默认显示分类列表
        categoryVisible = true;
        // 刷新分类列表
        loadCategoryGroups();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onItemClick(DesignContent content, int position) {
        if (content == null) {
            return;
        }

        // Only template contents open a preview; any other DesignContent subtype is ignored.
        if (content instanceof DesignTemplateContent) {
            ApiManager.getInstance().getTemplateDetail(content.getTemplateID()).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                    ToastUtils.showToastById(R.string.unknown_error);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }

                    if (response.isSucceed()) {
                        // Result type 1 is passed to the preview as the vertical flag; every other
                        // type is treated as not vertical.
                        boolean isVertical = 1 == response.getResult().type;
                        // 展示设计预览
                        DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(),
                                response.getResult(), 0, 0, true, isVertical, null);
                    } else {
                        // On a failed response the server's own message is shown instead of a
                        // generic error.
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onItemAction(DesignContent content, int position, int action) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more reuses pageNum, which the last non-empty page already moved forward, so no
        // reset is needed here.
        loadTemplates(null);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to page 1 makes the response replace the grid rather than append to it.
        pageNum = 1;
        loadTemplates(null);
    }

    @Override
    public void onEvent(int eventCode, Intent data) {
        super.onEvent(eventCode, data);
        // Event code 17 reloads page 1 of the current query.
        if (17 == eventCode) {
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category) {
        // When both are given the category's search term wins over the group's; when both are null
        // nothing happens.
        if (group == null && category == null) {
            return;
        }

        String name = null;
        if (category != null) {
            name = category.searchName;
        } else {
            name = group.searchName;
        }

        // Two null names also count as equal, so no reload happens.
        if (!TextUtils.equals(searchName, name)) {
            searchName = name;
            onRefresh(refreshLayout);
        }
    }

    /**
     * 设置是否展示分类列表
     *
     * @param visible
     */
    public void setCategoryVisible(boolean visible) {
        // Repeating the current value is ignored, so it costs nothing to call often.
        if (categoryVisible == visible) {
            return;
        }

        categoryVisible = visible;
        // The grid stays visible in both branches; only the category list is shown or removed. The
        // views are null-checked because this can be called before initView.
        if (visible) {
            if (categoryRecycler != null) {
                categoryRecycler.setVisibility(View.VISIBLE);
            }
            if (contentRecycler != null) {
                contentRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            if (categoryRecycler != null) {
                categoryRecycler.setVisibility(View.GONE);
            }
            if (contentRecycler != null) {
                contentRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 搜索海报模板
     *
     * @param keyword  关键词
     * @param mode     搜索模式
     * @param callback 搜索结果
     */
    public void searchTemplates(String keyword, int mode, ResultCallback<Boolean> callback) {
        // An empty keyword returns without calling the callback, so callers get no result at all.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searchName = keyword;
        searchMode = mode;
        pageNum = 1;

        // The page count becomes a yes/no: true when page 1 held at least one item, e.g. 0 items
        // gives false.
        loadTemplates(new ResultCallback<Integer>() {
            @Override
            public void onComplete(Integer result) {
                if (callback != null) {
                    callback.onComplete(result > 0);
                }
            }
        });
    }

    /**
     * 加载模板列表
     *
     * @param callback
     */
    private void loadTemplates(ResultCallback<Integer> callback) {
        // Captures the page this request asks for, because pageNum can change before the response
        // arrives.
        final int requestPageNum = pageNum;
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // A failed or empty response reports 0 and leaves both the grid and pageNum as
                // they were.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (callback != null) {
                        callback.onComplete(0);
                    }
                    return;
                }

                List<DesignTemplateContent> designList = response.getResultList().getList();
                if (designList != null) {
                    BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                    // An empty page does not move pageNum forward, so the next load-more asks for
                    // the same page again.
                    boolean appendItem = !designList.isEmpty();
                    if (contentAdapter != null) {
                        // Page 1 from the server replaces the list, and any other page is
                        // appended. With no pageInfo, the requested page number decides.
                        if (1 == (pageInfo != null ? pageInfo.getPageNum() : requestPageNum)) {
                            contentAdapter.setItems(designList);
                            // 第一页刷新滚动回到顶部
                            if (!designList.isEmpty() && contentRecycler != null) {
                                contentRecycler.scrollToPosition(0);
                            }
                        } else {
                            contentAdapter.appendItems(designList);
                        }
                    }
                    // E.g. the server reports page 2, so the next request asks for page 3. Without
                    // pageInfo, pageNum grows by one from its current value, not from
                    // requestPageNum.
                    if (appendItem) {
                        if (pageInfo != null) {
                            pageNum = pageInfo.getPageNum() + 1;
                        } else {
                            ++pageNum;
                        }
                    }
                }

                if (callback != null) {
                    // Reports the size of this page only, whether it replaced the grid or was
                    // appended.
                    callback.onComplete(designList != null ? designList.size() : 0);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                if (contentRecycler != null) {
                    // Completion shows the grid and hides the empty page whatever the response
                    // held.
                    contentRecycler.setVisibility(View.VISIBLE);
                }
                if (emptyPage != null) {
                    emptyPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable error) {
                // An error shows the empty page in place of the grid and reports zero results, so
                // searchBothTabs treats this tab as having no results.
                super.onError(error);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                if (contentRecycler != null) {
                    contentRecycler.setVisibility(View.GONE);
                }
                if (emptyPage != null) {
                    emptyPage.setVisibility(View.VISIBLE);
                }

                if (callback != null) {
                    callback.onComplete(0);
                }
            }
        };

        // Requests 30 templates per page for the current keyword, mode and page.
        ApiManager.getInstance().getTemplatesByKeyword(searchName, searchMode, pageNum, 30)
                .subscribe(subscriber);
    }

    /**
     * 加载分类组和分类，展示第一个模板列表
     */
    private void loadCategoryGroups() {
        ApiManager.getInstance().getTemplateCategoryGroups(0, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response) {
                // If the group request fails, neither list is filled and no template request
                // follows.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }
                List<DesignTemplateCategoryGroup> categoryGroups = response.getResultList().getList();
                // With no groups, no category lookup and no template load is made.
                if (categoryAdapter == null || categoryGroups == null || categoryGroups.isEmpty()) {
                    return;
                }

                categoryAdapter.setGroups(categoryGroups);

                // 加载第一个分类组下面第一个分类
                ApiManager.getInstance().getTemplateCategories(categoryGroups.get(0).templateCategoryGroupId, 1, 1)
                        .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                            @Override
                            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                                    return;
                                }
                                List<DesignTemplateCategory> categories = response.getResultList().getList();
                                if (categories == null || categories.isEmpty()) {
                                    return;
                                }

                                // Uses the category's searchName as the search term with mode 1
                                // from page 1, the same field used when a user selects a category.
                                searchName = categories.get(0).searchName;
                                searchMode = 1;
                                pageNum = 1;
                                // No callback is passed, so this first load only fills the grid.
                                loadTemplates(null);
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                            }
                        });
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }
}
