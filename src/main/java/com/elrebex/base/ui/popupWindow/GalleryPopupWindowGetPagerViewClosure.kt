/*
 * A scroll listener that starts loading the next page of the gallery popup once the grid has been
 * scrolled to its end. On each scroll it picks the attached child that lies 18 positions before
 * the last one. For example, 30 attached children give index 12, and fewer than 18 give a negative
 * index, so nothing happens. If that child's top is above the bottom of rvGalleryList and the last
 * item is visible, it disables load-more, clears hasMore and calls onLoadMore.
 */
package com.elrebex.base.ui.popupWindow

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GalleryPopupWindowGetPagerViewClosure(private val manager: GridLayoutManager, private val popupWindow: GalleryPopupWindow, private val rootView: View) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalCount = manager.itemCount
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        //接近列表底部时加载更多
        val childIndex = manager.childCount - 3 * 6
        if (childIndex >= 0 && popupWindow.hasMore) {
            val lastVisibleView = manager.getChildAt(childIndex)
            if (lastVisibleView != null && lastVisibleView.top < rootView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).bottom) {
                if (lastVisibleItemPosition == totalCount - 1) {
                    rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    // Clearing hasMore before the load starts keeps later scroll events from
                    // starting it again while the flag stays false.
                    popupWindow.hasMore = false
                    popupWindow.onLoadMore(rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                }
            }
        }
    }
}
