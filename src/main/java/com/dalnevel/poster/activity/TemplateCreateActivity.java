/*
 * Shows a two-column, paged grid of templates for one tag and canvas size, and lets the user
 * either start a blank design or preview a template. The static start method packs the size fields
 * into extras that onCreate reads back. onCreate wires up the grid and refresh layout, then calls
 * onRefresh once to fetch the first page. onRefresh and onLoadMore both go through loadTemplates
 * and share pageNum with it: a refresh resets pageNum to 1, and each non-empty page moves it on.
 * The first page gets a sentinel entry with templateId -1 at its head; onItemClick sends that
 * entry to design creation and every other template to a detail request and preview dialog.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TemplateCreateActivity extends BaseFragmentActivity implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mTemplateRefreshLayout;

    @BindView(R.id.templateContentRecyView)
    RecyclerView mTemplateContentRecyView;

    @BindView(R.id.emptyPageCustomView)
    EmptyPageView mEmptyPageCustomView;

    /**
     * Created in onCreate; loadTemplates checks it for null before touching it, since its replies
     * arrive later.
     */
    private DesignContentListAdapter mContentAdapter;

    //模板类型
    private long templateTagId;
    //尺寸单位
    private int sizeUnit;
    //宽度
    private int widthPx;
    //高度
    private int heightPx;
    //宽度毫米
    private int widthMm;
    //高度毫米
    private int heightMm;
    //出血
    private int bleed;

    /**
     * Next page to request from the server. It starts at 1, is reset to 1 by onRefresh, and moves
     * past a page only when that page returned at least one item.
     */
    private int pageNum = 1;


    /**
     * Every extra written here is read back in onCreate under the same key. The millimetre values
     * and bleed are only forwarded to design creation, while widthPx and heightPx also filter the
     * template list.
     */
    public static void start(Context context, long templateTagId, int sizeUnit, int widthPx, int heightPx, int widthMm, int heightMm, int bleed) {
        Intent intent = new Intent(context, TemplateCreateActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_TAG_ID", templateTagId);
        intent.putExtra("EXTRA_TEMPLATE_SIZE_UNIT", sizeUnit);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_PX", widthPx);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_PX", heightPx);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_MM", widthMm);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_MM", heightMm);
        intent.putExtra("EXTRA_TEMPLATE_BLEED", bleed);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_create_poster);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Defaults apply per missing extra: sizeUnit falls back to 1 and bleed to 3. If the intent
        // itself were null, every field would instead stay at the Java default 0.
        if (intent != null) {
            templateTagId = intent.getLongExtra("EXTRA_TEMPLATE_TAG_ID", 0L);
            sizeUnit = intent.getIntExtra("EXTRA_TEMPLATE_SIZE_UNIT", 1);
            widthPx = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_PX", 0);
            heightPx = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_PX", 0);
            widthMm = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_MM", 0);
            heightMm = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_MM", 0);
            bleed = intent.getIntExtra("EXTRA_TEMPLATE_BLEED", 3);
        }
        // Two vertical columns whose items may differ in height.
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mContentAdapter = new DesignContentListAdapter();
        mContentAdapter.setFilterType(2);
        // Taps on grid items come back through this activity's onItemClick and onItemActionClick.
        mContentAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(mContentAdapter);

        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 3dp left and right and 4dp top and bottom around every item, so
                // neighbouring columns end up 6dp apart and rows 8dp apart.
                outRect.set(DensityUtils.dp2px(3.0F), DensityUtils.dp2px(4.0F), DensityUtils.dp2px(3.0F), DensityUtils.dp2px(4.0F));
            }
        });

        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int oldW = oldRight - oldLeft;
                // Recomputes only when the grid's width changes, so a height-only change or a
                // same-size relayout leaves the adapter alone.
                if (w != oldW) {
                    // Half the grid width minus 14dp and 6dp. For example, a 1080px grid where
                    // dp2px gives 42 for 14dp and 18 for 6dp yields 540 - 42 - 18 = 480px per
                    // item.
                    int itemW = w / 2 - DensityUtils.dp2px(14.0F) - DensityUtils.dp2px(6.0F);
                    mContentAdapter.setItemWidth(itemW);
                }
            }
        });

        mTemplateRefreshLayout.setOnRefreshListener(this);
        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        // Loads page 1 straight away by reusing the refresh path.
        onRefresh(mTemplateRefreshLayout);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Restarts paging; the reply then replaces the adapter contents because the server reports
        // page 1.
        pageNum = 1;
        loadTemplates();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Requests whatever pageNum holds now. If the previous page came back empty, pageNum was
        // not advanced, so the same page is asked for again.
        loadTemplates();
    }

    @OnClick(R.id.closeButton)
    public void onCloseClick() {
        finish();
    }

    /**
     * Fetches 30 templates per page, filtered by tag and pixel width and height.
     */
    private void loadTemplates() {
        ApiClient.getInstance().getTemplateList(templateTagId, widthPx, heightPx, pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        // A failed or incomplete response leaves both the adapter and pageNum
                        // untouched.
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateContent> list = response.getResultList().getList();
                            if (list != null) {
                                BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                                // Measured before the blank entry is inserted, so the sentinel
                                // never counts as a returned item and an empty first page does not
                                // advance pageNum.
                                boolean hasList = !list.isEmpty();
                                if (mContentAdapter != null) {
                                    // Whether to replace or append follows the page number the
                                    // server echoes back, not the local pageNum. A response
                                    // without pageInfo is always appended, even after a refresh.
                                    if (pageInfo != null && 1 == pageInfo.getPageNum()) {
                                        // first page starts with a blank entry for creating a new design
                                        DesignTemplateContent content = new DesignTemplateContent();
                                        // templateId -1 is the marker onItemClick uses to tell
                                        // this entry apart from real templates.
                                        content.templateId = -1L;
                                        list.add(0, content);
                                        mContentAdapter.setContents(list);
                                    } else {
                                        mContentAdapter.appendContents(list);
                                    }
                                }
                                if (hasList) {
                                    if (pageInfo != null) {
                                        // Example: after page 1 returns items, pageNum becomes 2,
                                        // and after page 2 it becomes 3. Without pageInfo, the
                                        // local counter is simply incremented.
                                        pageNum = pageInfo.getPageNum() + 1;
                                    } else {
                                        pageNum++;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mTemplateRefreshLayout.p();
                        mTemplateRefreshLayout.k();
                        // A completed request always shows the grid and hides the empty page, even
                        // when no items came back.
                        mTemplateContentRecyView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mTemplateRefreshLayout.p();
                        mTemplateRefreshLayout.k();
                        // On failure the grid is hidden and the empty page shown, whatever the
                        // adapter already holds.
                        mTemplateContentRecyView.setVisibility(View.GONE);
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onItemClick(DesignContent content, int position) {
        // Nothing happens for null entries or for entries that are not templates.
        if (content == null) {
            return;
        }

        if (content instanceof DesignTemplateContent) {
            DesignTemplateContent d = (DesignTemplateContent) content;
            // The sentinel entry: creates a new blank design with the canvas size this activity
            // was started with, instead of opening a template.
            if (-1 == d.templateId) {
                // The loading indicator stays up until the callback dismisses it in both outcomes.
                // On success the activity closes; on failure it stays open and shows a message.
                LoadingUtils.show(this, "", 0);
                DesignActions.getInstance().createDesign(this, 0, sizeUnit, widthPx, heightPx, widthMm, heightMm,
                        bleed, true, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean a) {
                                LoadingUtils.dismiss();
                                if (a) {
                                    finish();
                                } else {
                                    ToastUtils.show(R.string.create_design_failed);
                                }
                            }
                        });
            } else {
                // A real template is fetched in full before previewing; the list entry alone is
                // never passed to the dialog.
                ApiClient.getInstance().getTemplateDetail(d.templateId)
                        .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                            @Override
                            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                                if (response == null) {
                                    return;
                                }

                                if (response.isSucceed()) {
                                    // The last dialog argument is true when the fetched template's
                                    // type equals 1. A failed response shows the server's message
                                    // instead.
                                    boolean isVip = 1 == response.getResult().type;
                                    DesignContentPreviewDialog.show(getSupportFragmentManager(), response.getResult(), 0, isVip);
                                } else {
                                    ToastUtils.show(response.getMsg());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Request errors show a fixed message, and the user stays on the
                                // list.
                                ToastUtils.show(R.string.load_template_failed);
                            }
                        });
            }
        }
    }

    @Override
    public void onItemActionClick(DesignContent content, int position, int action) {

    }

}
