/*
 * Shows painting templates from the server in a two-column staggered grid, 30 per page, with
 * pull-to-refresh and load-more. pageNum holds the next page to request: refreshTemplates resets
 * it to 1, loadTemplates requests it, and a non-empty response moves it forward. Tapping an item
 * opens its preview activity, while the use action passes the template to OnTemplateListListener.
 * After each valid response, either the grid or EmptyPageView is shown depending on whether the
 * adapter holds any templates, and both the refresh and load-more animations are finished on
 * completion or error.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingTemplatePreivewActivity;
import com.elrebex.base.adapter.AIPaintingTemplateListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DisplayUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.network.ApiManager;

import java.util.List;

public class AIPaintingTemplateListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, AIPaintingTemplateListAdapter.OnAIPaintingTemplateClickListener
{
    private EmptyPageView emptyView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private OnTemplateListListener listListener;

    private AIPaintingTemplateListAdapter adapter;
    /**
     * The next page to request, starting at 1.
     */
    private int pageNum = 1;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ai_painting_template_list;
    }

    @Override
    public void initData()
    {
        super.initData();
        refreshTemplates();
    }

    @Override
    public void initView()
    {
        super.initView();

        refreshLayout = rootView.findViewById(R.id.srlayout_template_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_template_list);
        emptyView = rootView.findViewById(R.id.customv_empty_page);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        adapter = new AIPaintingTemplateListAdapter();
        // Integer math: half the screen width minus 12dp; for example 1080px with 12dp as 36px
        // gives 540 - 36 = 504px.
        adapter.setItemWidth(DisplayUtils.getScreenWidth(getContext()) / 2 - DisplayUtils.dpToPx(12f));
        adapter.setOnAIPaintingTemplateClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 6dp on its left, top and bottom and 3dp on its right.
                outRect.set(DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(6f));
            }
        });

        // PTR并设置加载更多监听器
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh restarts from page 1, while load-more requests the current pageNum.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AIPaintingTemplateContent content) {
        if (content != null) {
            // A null template is ignored; otherwise its preview opens with request code 4002.
            AIPaintingTemplatePreivewActivity.launch(getActivity(), 4002, content);
        }
    }

    public void refreshTemplates() {
        pageNum = 1;
        loadTemplates();
    }

    // 加载模板
    private void loadTemplates() {
        // The page number is captured at request time, so the callback can still tell whether page
        // 1 was requested if pageNum changes before the reply.
        final int requestPageNum = pageNum;
        ApiManager.getInstance().getPaintingTemplates(pageNum, 30).subscribe(new ResponseSubscriber<BaseListResponse<AIPaintingTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<AIPaintingTemplateContent> response) {
                // A failed or incomplete response returns without touching the list or pageNum, so
                // the next load asks for the same page.
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }
                List<AIPaintingTemplateContent> resultList = response.getResultList().getList();
                if (null == resultList) {
                    return;
                }
                // An empty page counts as the end; pageNum does not advance, and another load-more
                // asks for that page again.
                boolean bHasMore = !resultList.isEmpty();
                if (null != adapter) {
                    BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                    // Page 1 from the server replaces the list; any other page is appended. With
                    // no page info, the requested page number decides.
                    if (1 == (null != pageInfoBean ? pageInfoBean.getPageNum() : requestPageNum)) {
                        adapter.setTemplates(resultList);
                    }else {
                        adapter.appendTemplates(resultList);
                    }
                    // Visibility depends on everything the adapter holds, not on this page alone,
                    // so an empty later page keeps the existing grid visible.
                    boolean hasData = (adapter.getTemplates() != null
                            && !adapter.getTemplates().isEmpty());
                    if (null != recyclerView) {
                        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                    }
                    if(null != emptyView) {
                        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
                        if (!hasData) {
                            // The empty view is set to a non-error state showing the nothing
                            // string.
                            emptyView.setIsError(false);
                            emptyView.setContent(emptyView.getResources().getString(R.string.nothing));
                        }
                    }
                }
                if (bHasMore) {
                    // For example, a refresh sets 1, page 1 returns 30 items and pageNum becomes
                    // 2, so the next load-more requests page 2. This step runs even when adapter
                    // is null.
                    pageNum++;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (null != refreshLayout) {
                    // Both are finished because the same request serves pull-to-refresh and
                    // load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (null != refreshLayout) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onUseClick(AIPaintingTemplateContent content) {
        if (null != listListener) {
            listListener.onTemplateSelected(content);
        }
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests the page held in pageNum without resetting it.
        loadTemplates();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshTemplates();
    }

    /**
     * 设置一键同款的回调
     */
    public void setOnAIPaintingTemplateListListener(OnTemplateListListener listener) {
        this.listListener = listener;
    }

    /**
     * The listener gets the template whose use action was tapped.
     */
    public interface OnTemplateListListener {
        void onTemplateSelected(AIPaintingTemplateContent content);
    }

}
