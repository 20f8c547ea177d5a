/*
 * Shows a two-column grid of templates filtered by a tag id and pixel size, with a blank entry
 * added in front of the first page. start packs the tag and size values into intent extras, and
 * onCreate reads them back before it builds the list and calls onRefresh for the first load.
 * loadTemplates requests 30 items for the page in pageIndex. onRefresh resets that page to 1, while onLoadMore
 * loads whatever page pageIndex already holds. Tapping the blank entry creates a blank design from
 * the stored size values. Tapping any other entry fetches that template's detail and opens a
 * preview.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ResultCallback;
import app.editor.DesignEditManager;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 创建模板界面
 */
public class TemplateCreateActivity extends BaseFragmentActivity implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.DesignContentListener
{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyPageView;

    // Data
    private DesignContentListAdapter adapter;
    /**
     * Sent with every templates request as the filter.
     */
    private long tagId;
    /**
     * sizeUnit, widthMm, heightMm and bleed are only passed on to createBlankDesign; widthPx and
     * heightPx are used both for that and as the list query filter.
     */
    private int sizeUnit;
    private int widthPx;
    private int heightPx;
    private int widthMm;
    private int heightMm;
    private int bleed;
    /**
     * One-based number of the next page to request; loadTemplates advances it only when a response
     * returns items.
     */
    private int pageIndex = 1;

    /**
     * The extra keys here must match those read in onCreate, or the values fall back to the
     * defaults there.
     */
    public static void start(Context context, long tagId, int sizeUnit, int widthPx, int heightPx, int widthMm, int heightMm, int bleed)
    {
        Intent intent = new Intent(context, TemplateCreateActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_TAG_ID", tagId);
        intent.putExtra("EXTRA_TEMPLATE_SIZE_UNIT", sizeUnit);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_PX", widthPx);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_PX", heightPx);
        intent.putExtra("EXTRA_TEMPLATE_WIDTH_MM", widthMm);
        intent.putExtra("EXTRA_TEMPLATE_HEIGHT_MM", heightMm);
        intent.putExtra("EXTRA_TEMPLATE_BLEED", bleed);
        context.startActivity(intent);
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return FormatUtils.toColorInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_create);

        refreshLayout = findViewById(R.id.srlayout_template_refresh);
        recyclerView = findViewById(R.id.recyv_template_content);
        emptyPageView = findViewById(R.id.customv_empty_page);

        // 关闭
        findViewById(R.id.imgv_close).setOnClickListener(this::onCloseClick);

        // 获取参数
        Intent intent = getIntent();
        // With no intent the fields keep Java's zero defaults, so sizeUnit and bleed become 0
        // rather than the extra defaults of 1 and 3.
        if (intent != null)
        {
            tagId = intent.getLongExtra("EXTRA_TEMPLATE_TAG_ID", 0);
            sizeUnit = intent.getIntExtra("EXTRA_TEMPLATE_SIZE_UNIT", 1);
            widthPx = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_PX", 0);
            heightPx = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_PX", 0);
            widthMm = intent.getIntExtra("EXTRA_TEMPLATE_WIDTH_MM", 0);
            heightMm = intent.getIntExtra("EXTRA_TEMPLATE_HEIGHT_MM", 0);
            bleed = intent.getIntExtra("EXTRA_TEMPLATE_BLEED", 3);
        }

        // 初始化滚动列表
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // 初始化适配器
        adapter = new DesignContentListAdapter();
        adapter.setListType(2);
        // Item taps come back to onItemClick; onItemAction ignores the actions.
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);

        // 设置分割线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 3dp on the left and right and 4dp on the top and bottom, so
                // neighbouring cells end up 6dp apart across and 8dp apart down.
                outRect.set(DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(4));
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Only a width change affects the column width, so relayouts that change only the
                // height skip the resize.
                if (width == oldWidth)
                {
                    return;
                }

                // Half the list width minus 20dp; for example, a width of 720px with 2px per dp
                // gives 360 - 28 - 12 = 320px per item.
                adapter.setItemSize(width / 2 - DisplayUtils.dpToPx(14) - DisplayUtils.dpToPx(6));
            }
        });

        // 刷新事件
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // 刷新一遍数据
        onRefresh(refreshLayout);
    }

    private void onCloseClick(View view)
    {
        finish();
    }

    @Override
    public void onItemClick(DesignContent content, int position)
    {
        if (content == null)
        {
            return;
        }

        // Only template entries can be opened; other DesignContent types are ignored.
        if (content instanceof DesignTemplateContent == false)
        {
            return;
        }

        DesignTemplateContent templateContent = (DesignTemplateContent) content;
        // The -1 id marks the blank entry that loadTemplates inserts in front of page 1.
        if (-1 == templateContent.templateId)
        {
            // The dialog is dismissed in the callback whether or not creation succeeds, so every
            // path of createBlankDesign must reach onComplete.
            LoadingDialogUtils.showLoading(this, "", 0);
            DesignEditManager.getInstance().createBlankDesign(this, 0, sizeUnit, widthPx, heightPx, widthMm, heightMm, bleed, true, new ResultCallback<Boolean>()
            {
                @Override
                public void onComplete(Boolean result)
                {
                    LoadingDialogUtils.dismiss();
                    // On success the screen closes; on failure it stays open so another template
                    // can be picked.
                    if (result)
                    {
                        // 关闭当前页面
                        finish();
                    }
                    else
                    {
                        // 新建失败
                        ToastUtils.showToastById(R.string.open_failed);
                    }
                }
            });
        } else
        {
            // List entries are not opened directly; the detail is requested by templateId and the
            // preview uses the returned object.
            ApiManager.getInstance().getTemplateDetail(templateContent.templateId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
                    {
                        @Override
                        public void onError(Throwable t)
                        {
                            super.onError(t);
                            ToastUtils.showToastById(R.string.unknown_error);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response)
                        {
                            // A null response is dropped without any message, unlike the error and
                            // failure paths.
                            if (response == null)
                            {
                                return;
                            }

                            if (response.isSucceed())
                            {
                                // A template whose type is 1 is passed to the preview as
                                // single-main.
                                boolean isSingleMain = 1 == response.getResult().type;
                                DesignEditManager.getInstance().showDesignPreviewDefault(getSupportFragmentManager(), response.getResult(), 0, 0, true, isSingleMain, null);
                            } else
                            {
                                // On a failed response the server's own message is shown.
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
    public void onItemAction(DesignContent item, int position, int action)
    {
        // 不处理
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Resetting to 1 makes the next response carry page 1, which replaces the list instead of
        // appending to it.
        pageIndex = 1;
        loadTemplates();
    }

    private void loadTemplates()
    {
        final int requestPageIndex = pageIndex;
        // Thirty items per page, filtered by the tag and the pixel width and height received at
        // launch.
        ApiManager.getInstance().getTemplates(tagId, widthPx, heightPx, pageIndex, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response)
            {
                // Failed or empty responses leave both the list and pageIndex unchanged.
                if (response == null || !response.isSucceed() || response.getResultList() == null)
                {
                    return;
                }

                List<DesignTemplateContent> dataList = response.getResultList().getList();
                if (dataList == null)
                {
                    return;
                }

                BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                // Measured before the blank entry is inserted, so a first page with no results
                // shows only the blank entry and does not advance the page.
                boolean hasData = !dataList.isEmpty();

                if (adapter != null)
                {
                    // The server's page number, not pageIndex, decides between replace and append;
                    // with no page info the requested page number decides.
                    if (1 == (pageInfoBean != null ? pageInfoBean.getPageNum() : requestPageIndex))
                    {
                        DesignTemplateContent blankTemplate = new DesignTemplateContent();
                        blankTemplate.templateId = -1;
                        // Inserted into the response's own list, so the blank entry always sits at
                        // adapter position 0.
                        dataList.add(0, blankTemplate);
                        adapter.setItems(dataList);
                    } else
                    {
                        adapter.appendItems(dataList);
                    }
                }

                // If the server reports page 2, the next request asks for page 3; without page
                // info the counter simply increments.
                if (hasData)
                {
                    if (pageInfoBean != null)
                    {
                        pageIndex = pageInfoBean.getPageNum() + 1;
                    } else
                    {
                        pageIndex += 1;
                    }
                }
            }

            @Override
            public void onError(Throwable t)
            {
                super.onError(t);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // On error the list is hidden and the empty page view is shown in its place.
                recyclerView.setVisibility(View.GONE);
                emptyPageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // On completion the list is shown and the empty page view is hidden again.
                recyclerView.setVisibility(View.VISIBLE);
                emptyPageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        // Unlike onRefresh, this does not reset pageIndex, so after a first page with items it fetches
        // page 2.
        loadTemplates();
    }
}
