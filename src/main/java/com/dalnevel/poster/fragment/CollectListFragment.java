/*
 * Shows the logged-in user's collected designs in a two-column staggered grid, with
 * pull-to-refresh and paging. initView binds the views and sets up the adapter, item spacing and a
 * width listener. initData then picks the logged-in or logged-out state, and the logged-in path
 * resets pageIndex and calls loadCollects. loadCollects asks ApiClient for one page of 30 items,
 * then either replaces or appends the adapter contents depending on the returned page number. It
 * also switches between the grid and the empty page, and moves pageIndex forward only when the
 * page held items.
 */
package com.dalnevel.poster.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.DesignMoreOperateDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.user.UserCache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * The fragment is its own refresh, load-more and item listener, so every gesture on the list ends
 * in one of its own methods.
 */
public class CollectListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener {

    /**
     * Created in initView, so it is null before that; this is why the public methods and the
     * response callback check it first.
     */
    private DesignContentListAdapter contentAdapter;

    /**
     * These view fields are filled by ButterKnife.bind through CollectListFragment_ViewBinding and
     * set back to null by its unbind, hence the null checks outside initView.
     */
    @BindView(R.id.collects_refresh_layout)
    SmartRefreshLayout mCollectsRefreshLayout;
    // 收藏列表
    @BindView(R.id.recy_collect_list)
    RecyclerView mCollectListRecyView;

    @BindView(R.id.page_empty_view)
    EmptyPageView mEmptyPageView;

    /**
     * Next page number to request from the server; reloadCollects resets it to 1 and a successful
     * non-empty page moves it forward.
     */
    private int pageIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collect_list;
    }

    @Override
    public void initView() {
        super.initView();
        super.initView();

        // Must run before the lines below, which dereference the bound views without null checks.
        ButterKnife.bind(this, rootView);

        mCollectListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        // The same adapter class is used by the draft list with filter type 3; this list passes 4.
        contentAdapter.setFilterType(4);
        contentAdapter.setOnDesignContentListener(this);
        mCollectListRecyView.setAdapter(contentAdapter);
        mCollectListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 6dp on the left and top and 3dp on the right and bottom.
                outRect.set(DensityUtils.dpToPx(6.0F),
                        DensityUtils.dpToPx(6.0F),
                        DensityUtils.dpToPx(3.0F),
                        DensityUtils.dpToPx(3.0F));
            }
        });
        // The item width is recomputed only when the grid's width actually changes, not on every
        // layout pass.
        mCollectListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;

                if (width != oldWidth) {
                    // Half the width minus 22dp: for a width of 1080 px where dpToPx(22.0F)
                    // returns 66, each item gets 540 - 66 = 474 px.
                    contentAdapter.setItemWidth((width / 2) - DensityUtils.dpToPx(22.0F));
                }
            }
        });

        mCollectsRefreshLayout.E(this);
        mCollectsRefreshLayout.F(this);
    }

    @Override
    public void initData() {
        super.initData();

        if (UserCache.getInstance().isUserLogin()){
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadCollects();
    }

    /**
     * Resetting to 1 first means the response reports page 1, so its items replace the list
     * instead of being appended.
     */
    public void reloadCollects() {
        pageIndex = 1;
        loadCollects();
    }

    public void removeContent(long worksId) {
        if (contentAdapter != null) {
            contentAdapter.removeById(worksId);
        }
    }

    /**
     * Passes true to the same refresh layout calls that showLoggedOutState passes false to, shows
     * the grid, hides the empty page and then loads the first page again.
     */
    public void showLoggedInState() {

        if (mCollectsRefreshLayout != null) {
            mCollectsRefreshLayout.C(true);
            mCollectsRefreshLayout.a(true);
        }

        if (mCollectListRecyView != null) {
            mCollectListRecyView.setVisibility(View.VISIBLE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.GONE);
        }

        reloadCollects();
    }

    /**
     * Leaves the adapter contents as they are and only hides the grid behind the not-logged-in
     * message; nothing is requested.
     */
    public void showLoggedOutState(){

        if (mCollectsRefreshLayout != null) {
            mCollectsRefreshLayout.C(false);
            mCollectsRefreshLayout.a(false);
        }

        if (mCollectListRecyView != null) {
            mCollectListRecyView.setVisibility(View.GONE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.empty_page_not_login_tip_collects));
        }
    }

    public void updateContent(long worksId, String name) {
        if (contentAdapter != null) {
            contentAdapter.setName(worksId, name);
        }
    }

    @Override
    public void onItemActionClick(DesignContent content, int position, int action) {
        if (content == null) {
            return;
        }

        // Only action 0 is handled here; any other action value is ignored.
        if (action == 0) {
            DesignMoreOperateDialog.show(getChildFragmentManager(), content, false, false, false, false, true);
        }
    }

    @Override
    public void onItemClick(DesignContent content, int position) {
        if (content == null) {
            return;
        }

        // Only collect entries open a preview; they count as an official template when both the
        // collect type and the design type equal 1.
        if (content instanceof DesignCollectContent) {
            boolean isOfficialTemplate = 1 == ((DesignCollectContent) content).type
                    && 1 == content.getDesignType();

            DesignContentPreviewDialog.show(getChildFragmentManager(), content, 2, isOfficialTemplate);
        }
    }

    /**
     * Unlike onRefresh, this keeps pageIndex, so it requests the page after the last one that
     * returned items.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadCollects();
    }

    private void loadCollects() {

        ApiClient.getInstance().getCollectList(pageIndex, 30).v(new ResponseSubscriber<BaseListResponse<DesignCollectContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignCollectContent> response) {
                // A null, failed or list-less response returns without touching the adapter or
                // pageIndex, leaving the refresh indicators to onCompleted and onError.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                List<DesignCollectContent> collects = response.getResultList().getList();

                if (collects == null) {
                    return;
                }

                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                boolean success = !collects.isEmpty();

                if (contentAdapter != null) {
                    // A reported page number of 1 replaces the list; any other number, or missing
                    // page info, appends, so page 3 with 30 items grows a 60-item list to 90.
                    if (pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                        contentAdapter.setContents(collects);
                    } else {
                        contentAdapter.appendContents(collects);
                    }

                    // Emptiness is judged on the adapter's whole list rather than on this page, so
                    // an empty later page still keeps the grid visible.
                    boolean hasContent = contentAdapter.getContents() != null && !contentAdapter.getContents().isEmpty();

                    if (mCollectListRecyView != null) {
                        mCollectListRecyView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                    }
                    if (mEmptyPageView != null) {
                        mEmptyPageView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
                        if (!hasContent) {
                            mEmptyPageView.setIsError(false);
                            mEmptyPageView.setContent(getResources().getString(R.string.empty_page_tip_collects));
                        }
                    }
                }

                // A page with items sets pageIndex to the reported page plus one (page 2 gives 3),
                // or adds one when page info is missing; an empty page leaves it, so the next
                // load-more asks for the same page.
                if (success) {
                    if (pageInfoBean != null) {
                        pageIndex = pageInfoBean.getPageNum() + 1;
                    } else {
                        pageIndex++;
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                // Both completion and error make the same two calls on the refresh layout, so a
                // pull ends the same way whatever the result.
                if (mCollectsRefreshLayout != null) {
                    mCollectsRefreshLayout.p();
                    mCollectsRefreshLayout.k();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);

                if (mCollectsRefreshLayout != null) {
                    mCollectsRefreshLayout.p();
                    mCollectsRefreshLayout.k();
                }
            }
        });
    }
}
