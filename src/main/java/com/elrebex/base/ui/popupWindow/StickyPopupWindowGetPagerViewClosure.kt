/*
 * A scroll listener that asks the sticky popup for its next page once the grid has been scrolled
 * to its end, guarded by mHasMore and measured against rvStickyList. It takes the attached child
 * 18 positions before the last one: 20 children give index 2, and fewer than 18 skip the check.
 * The load starts only if that child's top is above the list's bottom and the final adapter item
 * is visible.
 */
package com.elrebex.base.ui.popupWindow

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class StickyPopupWindowGetPagerViewClosure(
        private val manager: GridLayoutManager,
        private val popupWindow: StickyPopupWindow,
        private val rootView: View
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalCount = manager.itemCount
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        //接近列表底部时加载更多
        val childIndex = manager.childCount - 3 * 6
        if (childIndex >= 0 && popupWindow.mHasMore) {
            val lastVisibleView = manager.getChildAt(childIndex)
            if (lastVisibleView != null && lastVisibleView.top < rootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).bottom) {
                if (lastVisibleItemPosition == totalCount - 1) {
                    // Load-more is turned off and mHasMore cleared first, so later scroll
                    // callbacks cannot start another load while the flag stays false.
                    rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    popupWindow.mHasMore = false
                    popupWindow.onLoadMore(rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                }
            }
        }
    }
}
