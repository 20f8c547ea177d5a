/*
 * Shows the logged-in user's collected designs in a two-column staggered grid, loaded page by page
 * from the server with pull-to-refresh and load-more. initData chooses between a login prompt and
 * showContent; showContent resets pageNum to 1 and requests the first page. loadPage requests 30
 * items for the current pageNum. Its response either replaces or appends the adapter items,
 * switches between grid and empty view, and advances pageNum only when the page had items. Taps
 * preview collected designs and the more action opens the operate dialog, while removeItemById and
 * updateItemName let a host patch single items without reloading.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.editor.DesignEditManager;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 收藏列表页面
 */
public class CollectListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, DesignContentListAdapter.DesignContentListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyView;
    private DesignContentListAdapter adapter;

    /**
     * The next 1-based page to request. resetPageAndLoad sets it back to 1, and loadPage advances
     * it only after a non-empty response.
     */
    private int pageNum = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collect_list;
    }

    @Override
    public void initData() {
        super.initData();

        // 未登录时显示登录提示
        if(!UserCache.getInstance().isUserLogin()) {
            showLoginPrompt();
        } else {
            showContent();
        }
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_collects_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_collect_list);
        emptyView = rootView.findViewById(R.id.customv_empty_page);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setListType(4);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(6.0f), DisplayUtils.dpToPx(6.0f), DisplayUtils.dpToPx(3.0f), DisplayUtils.dpToPx(3.0f));
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                // Layout changes fire for any bound change; only a width change alters the column
                // size, so height-only changes return early.
                if(newWidth == oldWidth) {
                    return;
                }
                // Each column gets half the grid width minus 22dp. For example, if dpToPx(22)
                // returns 66, a width of 1080 px gives 540 − 66 = 474 px per item.
                int itemSize = newWidth / 2 - DisplayUtils.dpToPx(22.0f);
                adapter.setItemSize(itemSize);
            }
        });
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(DesignContent designContent, int position) {
        if(designContent == null) {
            return;
        }
        // 预览
        if(designContent instanceof DesignCollectContent) {
            DesignCollectContent designCollectContent = (DesignCollectContent)designContent;
            int imageSizeType = 2;
            boolean showBottomBar = true;
            // isDesign is true only when the collected item's detail has the poster design type;
            // it is passed to the preview together with a visible bottom bar.
            boolean isDesign = (DesignContent.DESIGN_TYPE_POSTER == designCollectContent.detailToDesignContent().getDesignType());
            DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), designContent, imageSizeType, 0, showBottomBar, isDesign, null);
        }
    }

    @Override
    public void onItemAction(DesignContent designContent, int position, int action) {
        if(designContent == null) {
            return;
        }
        // Only action 0 is handled; any other action code is ignored.
        if(0 == action) {
            //更多
            DesignMoreOperateDialog.showMoreOperateDialog(getChildFragmentManager(), designContent, false, false, false, false, false, true, false);
        }
    }

    public void resetPageAndLoad() {
        // Starting again from page 1 makes the response replace the adapter items instead of
        // appending to them.
        pageNum = 1;
        loadPage();
    }

    /**
     * 删除资源
     * @param id
     */
    public void removeItemById(long id) {
        // Removes the item locally only; the empty view is not re-evaluated here.
        if(adapter != null) {
            adapter.removeById(id);
        }
    }

    /**
     * 显示内容
     */
    public void showContent() {
        // Both refresh and load-more are turned on, and then the first page is requested.
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        resetPageAndLoad();
    }

    /**
     * 显示登录提示
     */
    public void showLoginPrompt() {
        // While logged out, both gestures are disabled, so no collect-list request can be
        // triggered from the list.
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setIsError(false);
            emptyView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    /**
     * 更新收藏资源名称
     * @param id
     * @param name
     */
    public void updateItemName(long id, String name) {
        if(adapter != null) {
            // Renames the matching item in place, without a reload.
            adapter.setContentName(id, name);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests whatever pageNum the last non-empty response left, for example 3 after pages 1
        // and 2 returned items.
        loadPage();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull-to-refresh always restarts from page 1, so the list is replaced rather than
        // extended.
        resetPageAndLoad();
    }

    private void loadPage() {
        // The requested page is captured, so the replace-or-append choice follows the page asked
        // for even if pageNum changes before the response arrives. Each request asks for 30 items.
        final int requestPageNum = pageNum;
        // 请求收藏列表
        ApiManager.getInstance().getCollectList(pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignCollectContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignCollectContent> response) {
                        // A failed or malformed response returns early, leaving the items, the
                        // views and pageNum unchanged.
                        if(response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }
                        List<DesignCollectContent> designCollectContentList = response.getResultList().getList();
                        if(designCollectContentList == null) {
                            return;
                        }
                        // 请求到的页码信息
                        BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                        // Only a page with at least one item moves pageNum forward. An empty page
                        // keeps it, so the next load-more asks for the same page again.
                        boolean isResponseValid = !designCollectContentList.isEmpty();
                        if(adapter != null) {
                            // Page 1 replaces the list and any other page is appended; when no
                            // page info comes back, the requested page number decides.
                            if((pageInfoBean != null ? pageInfoBean.getPageNum() : requestPageNum) == 1) {
                                adapter.setItems(designCollectContentList);
                            } else {
                                adapter.appendItems(designCollectContentList);
                            }
                            // hasData looks at all items in the adapter, so an empty later page
                            // does not hide items already loaded from earlier pages.
                            boolean hasData = adapter.getItems() != null && !adapter.getItems().isEmpty();
                            if(recyclerView != null) {
                                recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                            }
                            if(emptyView != null) {
                                emptyView.setVisibility(hasData? View.GONE : View.VISIBLE);
                                if(!hasData) {
                                    emptyView.setIsError(false);
                                    emptyView.setContent(emptyView.getResources().getString(R.string.nothing));
                                }
                            }
                        }
                        if(isResponseValid) {
                            if(pageInfoBean != null) {
                                // The server's page number is preferred: if it reports page 3, the
                                // next request asks for page 4. Without page info, the local
                                // counter is increased by one.
                                pageNum = pageInfoBean.getPageNum() + 1;
                            } else {
                                pageNum = pageNum + 1;
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if(refreshLayout != null) {
                            // The same subscriber serves both refresh and load-more, so both
                            // indicators are finished, whichever one started the request.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error, both indicators are finished too, while the items and pageNum
                        // stay as they were.
                        if(refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

}
