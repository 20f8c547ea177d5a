/*
 * Scroll listener that keeps one page request in flight at a time. Each scroll reads the visible
 * child count, the total item count and the first visible position. It clears the loading flag
 * once the total has grown past previousTotal, then calls onLoadMore with the next page number
 * when the remaining items fall within visibleThreshold.
 */
package com.dalnevel.poster.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page once the last items come within visibleThreshold of the screen.
 * layoutManager is taken from the RecyclerView on each scroll and enabled starts true.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    //记录是否是正在加载
    private boolean loading;

    //记录每次加载完成后的总条数
    public int previousTotal;

    //设置允许加载的时候的阈值
    public int visibleThreshold;

    /**
     * Recomputed on every enabled scroll; for a layout manager that is neither linear nor
     * staggered grid, firstVisibleItem keeps its previous value, 0 at start.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Starts at 0 and is incremented before each call, so the first request is page 1.
     */
    private int currentPage;
    private RecyclerView.LayoutManager layoutManager;
    private boolean enabled = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!enabled) {
            return;
        }

        //获取显示条目总数
        visibleItemCount = recyclerView.getChildCount();
        //获取条目总数
        layoutManager = recyclerView.getLayoutManager();
        totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager)layoutManager)
                    .findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] firstVisibleItems = ((StaggeredGridLayoutManager)layoutManager)
                    .findFirstVisibleItemPositions(null);
            if (firstVisibleItems == null || firstVisibleItems.length <= 0) {
                return;
            }
            // The first span's position stands for the first visible item.
            firstVisibleItem = firstVisibleItems[0];
        }

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: 20 items, 8 visible, first visible 10, threshold 2 gives 12 <= 12, so page 1 is
        // requested, and loading stays true until the total exceeds previousTotal.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore(++currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
