/*
 * Shows a draggable bottom sheet of recommended templates in a three-column staggered grid, loaded
 * from the server 30 at a time. show() stores the query ids, resets the page counter and requests
 * the first page. The refresh layout's load-more callback requests each later page. The response
 * handler either replaces or appends the adapter's items, then moves pageNo forward. Tapping a
 * grid item hands that template to the registered OnTemplateSelectedListener. loadTemplates uses
 * the adapter and refresh layout that setupContent creates.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.popupWindow.BottomSheetPopup;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.DisplayUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendTemplatePopup extends BottomSheetPopup implements OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private SwipePopupRecyclerView templateRecyclerView;
    private DesignContentListAdapter adapter;

    /**
     * Zero makes loadTemplates query by categoryId and subCategoryId; any other value queries by
     * this template id instead.
     */
    private long templateId = 0;
    private int categoryId = 0;
    private int subCategoryId = 0;
    /**
     * Next page to request. Page 1 replaces the list and later pages append. It is reset when the
     * sheet is shown and otherwise set from the server's page info.
     */
    private int pageNo = 1;

    private OnTemplateSelectedListener templateSelectedListener = null;

    public RecommendTemplatePopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.view_edit_recommend_template, container, false);
    }

    @Override
    protected void setupContent() {
        setBackgroundDrawable(new BitmapDrawable());

        templateRecyclerView = (SwipePopupRecyclerView) container.findViewById(R.id.recyv_template_content);
        // Three columns, matching the one-third item size set in the layout listener below.
        templateRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL));
        adapter = new DesignContentListAdapter();
        templateRecyclerView.setAdapter(adapter);
        templateRecyclerView.addOnItemTouchListener(new TemplateItemClickListener(templateRecyclerView));
        // The sheet itself handles touches on the grid, as it does for the top bar below.
        templateRecyclerView.setOnTouchListener(this);

        templateRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Items are resized only when the width changes, not on every layout pass. Integer
                // division drops the remainder: a 1080 px wide grid gives 360 px items, and 1000
                // px gives 333 px.
                if (right - left != oldRight - oldLeft) {
                    adapter.setItemSize((right - left) / 3);
                }
            }
        });

        ConstraintLayout topBarView = (ConstraintLayout) container.findViewById(R.id.clayout_top_bar);
        topBarView.setOnTouchListener(this);

        refreshLayout = (SmartRefreshLayout) container.findViewById(R.id.srlayout_template_refresh);
        refreshLayout.setOnLoadMoreListener(this);
        // Only load-more is used; a fresh first page comes from calling show() again.
        refreshLayout.setEnableRefresh(false);

        ImageView closeImageView = container.findViewById(R.id.imgv_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * pageNo is reset to 1 so that the first response replaces whatever the adapter held from an
     * earlier query instead of appending to it.
     */
    public void show(View anchorView, long templateId, int categoryId, int subCategoryId) {
        super.showAtBottom(anchorView);

        this.templateId = templateId;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.pageNo = 1;
        loadTemplates();
    }

    @NonNull
    @Override
    protected View getScrollableView() {
        return templateRecyclerView;
    }

    @Override
    protected List<RecyclerView> getRecyclerViews() {
        List<RecyclerView> list = new ArrayList<>();
        list.add(templateRecyclerView);
        return list;
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    public int getPeekHeight() {
        return DisplayUtils.dpToPx(275.0f);
    }

    @Override
    public int getFullHeight() {
        // Full sheet height is the real screen height minus the status bar, the edit title bar
        // dimension and the navigation bar.
        return DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DisplayUtils.getNavBarHeight(BaseApplication.getInstance());
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplates();
    }

    /**
     * Requests page pageNo with 30 items, using the template endpoint when templateId is set and
     * the category endpoint otherwise. pageNo is not changed here; the handler below decides the
     * next page.
     */
    private void loadTemplates() {
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // On a failed or empty response the list and pageNo stay unchanged, so the next
                // load-more asks for the same page again.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                List<DesignTemplateContent> list = response.getResultList().getList();

                if (null != adapter && null != list) {
                    // pageNo still holds the page that was requested, because it is advanced only
                    // after this branch.
                    if (1 == pageNo) {
                        adapter.setItems(list);
                    } else {
                        adapter.appendItems(list);
                    }
                }

                if (null != response.getResultList().getPageInfo()) {
                    // The next page comes from the page number the server reports; a response for
                    // page 2 sets pageNo to 3. If no page info is returned, pageNo stays put and
                    // the same page is requested again.
                    pageNo = response.getResultList().getPageInfo().getPageNum() + 1;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The load-more indicator is closed on both completion and error so that it does
                // not keep spinning.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                refreshLayout.finishLoadMore();
            }
        };

        if (0 == templateId) {
            ApiManager.getInstance().getDesignTemplates(categoryId, subCategoryId, pageNo, 30).subscribe(subscriber);
        } else {
            ApiManager.getInstance().getTemplateList(templateId, pageNo, 30).subscribe(subscriber);
        }
    }

    public void setOnRecommendTemplateListener(OnTemplateSelectedListener listener) {
        this.templateSelectedListener = listener;
    }

    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {

        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // getAdapterPosition returns NO_POSITION (-1) while a holder is being removed or
            // rebound, so the range check below covers that case as well as a stale index.
            int position = vh.getAdapterPosition();
            if (adapter == null || adapter.getItems() == null || position < 0 || position >= adapter.getItems().size()) {
                return;
            }

            Object item = adapter.getItems().get(position);
            // Items that are not DesignTemplateContent are ignored rather than cast.
            if (!(item instanceof DesignTemplateContent)) {
                return;
            }

            DesignTemplateContent templateContent = (DesignTemplateContent) item;
            if (null != templateSelectedListener) {
                templateSelectedListener.onTemplateSelected(templateContent);
            }
        }
    }

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(DesignTemplateContent template);
    }
}
