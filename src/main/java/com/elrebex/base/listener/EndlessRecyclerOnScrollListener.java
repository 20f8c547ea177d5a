/*
 * Triggers paged loading when a RecyclerView is scrolled near its end. On each scroll it compares
 * the item count with the last count it recorded, and a rise means the previous page has arrived,
 * so loading is cleared. While not loading, a request fires once the items beyond the visible ones
 * come within visibleThreshold of the first visible position. It then bumps the page counter,
 * calls onLoadMore once and sets loading again until the count grows.
 */
package com.elrebex.base.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * Starts at 0, so the first onLoadMore call receives page 1.
     */
    private int currentPage = 0;
    public int previousTotal = 0;
    /**
     * Starts true and previousTotal starts at 0, so an empty list never triggers onLoadMore.
     */
    private boolean loading = true;
    public int visibleThreshold = 2;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private RecyclerView.LayoutManager layoutManager;

    private boolean enabled = true;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        if (!enabled)
        {
            return;
        }

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager)
        {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager)
        {
            int[] firstVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (firstVisibleItems == null || firstVisibleItems.length <= 0)
            {
                return;
            }

            firstVisibleItem = firstVisibleItems[0];
        }

        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // With 20 items, 5 visible children and visibleThreshold 2, a load fires once the first
        // visible position reaches 13, since 20 - 5 = 15 <= 13 + 2.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
        {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
