/*
 * Shows the template browser: a vertical list of category groups from the server, a two-column
 * staggered grid of templates loaded 30 per page, pull-to-refresh and load-more, and keyword
 * search. The query lives in shared fields: a non-empty searchKeyword is used first, else
 * categoryId when it is not -1, and pageNum is the next page to request. initView starts the chain
 * loadCategoryGroups, then the first group's category list, then loadContent for that category's
 * tag id; category taps, searches, refresh and load-more all change those fields and call
 * loadContent again. Tapping a template fetches its full content and opens a preview.
 */
package com.elrebex.base.fragment;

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
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.editor.DesignEditManager;

public class H5TemplateListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, View.OnFocusChangeListener, TemplateCategoryGroupListAdapter.OnCategorySelectedListener, DesignContentListAdapter.DesignContentListener
{
    private RecyclerView categoryRecyclerView;
    private RecyclerView contentRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyPageView;
    private TemplateCategoryGroupListAdapter categoryAdapter;
    private DesignContentListAdapter contentAdapter;
    /**
     * Last visibility set through setListVisible; starts false and is set true by initView, so a
     * call with false made before initView returns early.
     */
    private boolean visibleFlag;

    /**
     * -1 means no category is selected, leaving searchKeyword as the only possible query.
     */
    private long categoryId;
    /**
     * Empty and null both mean no keyword, since TextUtils.isEmpty treats them alike.
     */
    private String searchKeyword;
    /**
     * Sent with the keyword in search requests; category requests do not use it.
     */
    private int searchType = 1;
    /**
     * Next page to request. loadContent advances it after each non-empty page; refresh, search and
     * the first category load reset it to 1.
     */
    private int pageNum = 1;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_h5_template_list;
    }

    @Override
    public void initView()
    {
        super.initView();

        categoryRecyclerView = rootView.findViewById(R.id.recyv_template_category);
        contentRecyclerView = rootView.findViewById(R.id.recyv_template_content);
        refreshLayout = rootView.findViewById(R.id.srLayout_template_refresh);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        searchType = 1;
        // 默认搜索关键词是空的，例如根据分类搜索这个关键词就是空的
        searchKeyword = "";
        // With no keyword and no category, nothing is loaded until loadCategoryGroups supplies a
        // category id.
        categoryId = -1;

        // 分类列表设置
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        categoryAdapter = new TemplateCategoryGroupListAdapter();
        categoryAdapter.setDisplayMode(3);
        categoryAdapter.setOnTemplateCategoryGroupListener(this);
        categoryRecyclerView.setAdapter(categoryAdapter);

        // 内容列表设置
        contentRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        contentAdapter.setListType(1);
        contentAdapter.setOnDesignContentListener(this);
        contentRecyclerView.setAdapter(contentAdapter);
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 3dp left and right and 4dp top and bottom, so neighbouring items
                // sit 6dp apart across and 8dp apart down.
                outRect.set(DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4));
            }
        });

        contentRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Item size is recomputed only when the width changes: half the width less 14dp
                // and 6dp. At density 3 a 1080px-wide list gives 540 - 42 - 18 = 480px.
                int recycleWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if(recycleWidth != oldWidth)
                {
                    contentAdapter.setItemSize(recycleWidth / 2 - DisplayUtils.dpToPx(14) - DisplayUtils.dpToPx(6));
                    contentRecyclerView.scrollBy(0, 0);
                }
            }
        });

        // 刷新布局设置
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        visibleFlag = true;

        // Runs after the adapters and listeners are set up, because its responses write into
        // categoryAdapter and call loadContent.
        loadCategoryGroups();
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    public void setListVisible(boolean visible)
    {
        // Returns when unchanged; the null checks allow calls before initView has found the views.
        if(visibleFlag == visible)
        {
            return;
        }

        visibleFlag = visible;
        if(visibleFlag)
        {
            if(categoryRecyclerView != null)
            {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }
            
            if(contentRecyclerView != null)
            {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(categoryRecyclerView != null)
            {
                categoryRecyclerView.setVisibility(View.GONE);
            }

            if(contentRecyclerView != null)
            {
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCategoryGroups()
    {
        // When requests are blocked nothing is loaded, so the lists keep their current content.
        if(DeviceUtil.isRequestBlocked())
        {
            return;
        }

        // Groups come first; the category request needs the first group's id from this response.
        // Any failed or empty response ends the chain quietly and the grid stays empty.
        ApiManager.getInstance().getTemplateCategoryGroupList(0, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response)
            {
                if(response == null || !response.isSucceed() || response.getResultList() == null)
                {
                    return;
                }

                List<DesignTemplateCategoryGroup> groups = response.getResultList().getList();
                if(categoryAdapter == null || groups == null || groups.isEmpty())
                {
                    return;
                }

                categoryAdapter.setGroups(groups);

                // Only the first category of the first group is fetched, to pick a starting tag id
                // for the grid.
                ApiManager.getInstance().getTemplateCategoryList(groups.get(0).templateCategoryGroupId, 1, 1).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>()
                {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response)
                    {
                        if(response == null || !response.isSucceed() || response.getResultList() == null)
                        {
                            return;
                        }

                        List<DesignTemplateCategory> categoryList = response.getResultList().getList();
                        if(categoryList == null || categoryList.isEmpty())
                        {
                            return;
                        }

                        // 设置分组内第一个分类id
                        searchKeyword = "";
                        // The tag id becomes categoryId; with the keyword cleared and page 1,
                        // loadContent runs a category request from the start.
                        categoryId = categoryList.get(0).templateTagId;
                        searchType = 1;
                        pageNum = 1;

                        // 加载内容列表
                        loadContent(null);
                    }

                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                    }
                });
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();

            }

            @Override
            public void onError(Throwable throwable)
            {
                super.onError(throwable);
            }
        });
    }

    private void loadContent(ResultCallback<Integer> callback)
    {
        if(DeviceUtil.isRequestBlocked())
        {
            return;
        }

        // Captures the page asked for, so the response is judged against it even if pageNum
        // changes before the response arrives, e.g. when a refresh resets it.
        final int requestPageNum = pageNum;

        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> contentCallback = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response)
            {
                // Failed or listless responses report 0 items and leave both the list and pageNum
                // unchanged.
                if(response == null || !response.isSucceed()
                || response.getResultList() == null)
                {
                    if(callback != null)
                    {
                        callback.onComplete(0);
                    }

                    return;
                }

                List<DesignTemplateContent> resultList = response.getResultList().getList();
                if(resultList == null)
                {
                    if(callback != null)
                    {
                        callback.onComplete(0);
                    }

                    return;
                }

                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                boolean hasData = !resultList.isEmpty();
                if(contentAdapter != null)
                {
                    // Page 1 replaces the list and goes back to the top; any other page is added
                    // to the end. With no page info, the requested page number decides.
                    if(1 == (pageInfoBean != null ? pageInfoBean.getPageNum() : requestPageNum))
                    {
                        contentAdapter.setItems(resultList);
                        if(!resultList.isEmpty() && contentRecyclerView != null)
                        {
                            // 回到列表首部
                            contentRecyclerView.scrollToPosition(0);
                        }
                    }
                    else
                    {
                        contentAdapter.appendItems(resultList);
                    }
                }

                // pageNum advances only on a non-empty page, so an empty page is asked for again
                // on the next load-more. Page info of 3 makes the next request page 4; without
                // page info the local counter is incremented.
                if(hasData)
                {
                    if(pageInfoBean != null)
                    {
                        pageNum = pageInfoBean.getPageNum() + 1;
                    }
                    // 防止出现null
                    else
                    {
                        pageNum++;
                    }
                }

                if(callback != null)
                {
                    // Reports this page's item count only, 0 for an empty page; searchTemplates
                    // turns it into a has-results flag.
                    callback.onComplete(resultList != null ? resultList.size() : 0);
                }
            }

            @Override
            public void onCompleted()
            {
                // A completed request finishes both spinners, whichever one started it, and swaps
                // the empty page back for the grid.
                super.onCompleted();

                if(refreshLayout != null)
                {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                if(contentRecyclerView != null)
                {
                    contentRecyclerView.setVisibility(View.VISIBLE);
                }

                if(emptyPageView != null)
                {
                    emptyPageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                // An error hides the grid, shows the empty page and reports 0 items.
                super.onError(throwable);

                if(refreshLayout != null)
                {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                if(contentRecyclerView != null)
                {
                    contentRecyclerView.setVisibility(View.GONE);
                }

                if(emptyPageView != null)
                {
                    emptyPageView.setVisibility(View.VISIBLE);
                }

                if(callback != null)
                {
                    callback.onComplete(0);
                }
            }
        };

        // The keyword goes first; with no keyword and categoryId -1 no request goes out, and then
        // callbacks and the empty page are not touched, while the spinners are finished.
        if(!TextUtils.isEmpty(searchKeyword))
        {
            // Keyword requests also pass searchType; both request kinds ask for 30 items at the
            // current pageNum.
            ApiManager.getInstance().getTemplatesByCategory(searchKeyword, searchType, pageNum, 30).subscribe(contentCallback);
        }
        else if(-1 != categoryId)
        {
            ApiManager.getInstance().getDesignTemplatesForUser(categoryId, pageNum, 30).subscribe(contentCallback);
        }
        else if(refreshLayout != null)
        {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onItemClick(DesignContent item, int pos)
    {
        if(item == null)
        {
            return;
        }

        // Only template items are handled; the full template is fetched by id before the preview
        // opens.
        if(item instanceof DesignTemplateContent)
        {
            ApiManager.getInstance().getTemplateContent(item.getTemplateID()).subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
            {
                @Override
                public void onError(Throwable throwable)
                {
                    super.onError(throwable);

                    ToastUtils.showToastById(R.string.unknown_error);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response)
                {
                    if(response == null)
                    {
                        return;
                    }

                    if(response.isSucceed())
                    {
                        // The preview is shown through this fragment's child fragment manager with
                        // the fetched template.
                        DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), response.getResult(), 0, 0, true, false, null);
                    }
                    else
                    {
                        // A response that is not a success shows the server's message; a null
                        // response shows nothing.
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }

                @Override
                public void onCompleted()
                {
                    super.onCompleted();

                }
            });
        }
    }

    @Override
    public void onItemAction(DesignContent item, int position, int actionType)
    {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // 加载更多
        loadContent(null);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Page 1 makes loadContent replace the list and scroll to the top instead of appending.
        pageNum = 1;

        // 刷新内容列表
        loadContent(null);
    }

    @Override
    public void onCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category)
    {
        // A category takes priority over its group, and choosing the same keyword or group again
        // is ignored so nothing reloads.
        if(group == null && category == null)
        {
            return;
        }

        if(category != null)
        {
            if(TextUtils.equals(searchKeyword, category.searchName))
            {
                return;
            }

            // The category's searchName becomes the keyword and categoryId is cleared, so
            // loadContent runs a keyword search.
            searchKeyword = category.searchName;
            categoryId = -1;
            // onRefresh ignores its argument, so the refreshLayout field only matters for
            // finishing spinners inside loadContent.
            onRefresh(refreshLayout);
        }
        else
        {
            if(categoryId == group.templateCategoryGroupId)
            {
                return;
            }

            // With the keyword set to null, loadContent falls through to the category branch and
            // requests this group's id.
            categoryId = group.templateCategoryGroupId;
            searchKeyword = null;
            onRefresh(refreshLayout);
        }
    }

    public void searchTemplates(String key, int searchType, ResultCallback<Boolean> callback)
    {
        // An empty key returns without calling the callback.
        if(TextUtils.isEmpty(key))
        {
            return;
        }

        searchKeyword = key;
        this.searchType = searchType;
        categoryId = -1;
        pageNum = 1;

        // The callback gets true when the first page has any items and false on failure or an
        // empty page; it is never called when loadContent returns early because requests are
        // blocked.
        loadContent(new ResultCallback<Integer>()
        {
            @Override
            public void onComplete(Integer integer)
            {
                if(callback != null)
                {
                    callback.onComplete(integer > 0);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {

    }
}
