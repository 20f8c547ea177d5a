/*
 * A scroll listener for the Pixabay gallery popup that starts one page load when the grid reaches
 * its end. It looks at the attached child 18 positions before the last one; with 24 children that
 * is index 6, and with fewer than 18 the check stops. The load starts only when that child's top
 * is above the bottom of rvGalleryList and the last adapter item is visible.
 */
package com.elrebex.base.ui.popupWindow

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PixabayGalleryPopupWindowGetPagerViewClosure(
        private val manager: GridLayoutManager,
        private val popupWindow: PixabayGalleryPopupWindow,
        private val rootView: View
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalCount = manager.itemCount
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        //接近列表底部时加载更多
        val childIndex = manager.childCount - 3 * 6
        if (childIndex >= 0 && popupWindow.hasMore) {
            val lastVisibleView = manager.getChildAt(childIndex)
            if (lastVisibleView != null && lastVisibleView.top < rootView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).bottom) {
                if (lastVisibleItemPosition == totalCount - 1) {
                    // Load-more is disabled and hasMore cleared before onLoadMore runs, so further
                    // scroll events cannot start a second load while the flag is false.
                    rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                    popupWindow.hasMore = false
                    popupWindow.onLoadMore(rootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                }
            }
        }
    }
}
