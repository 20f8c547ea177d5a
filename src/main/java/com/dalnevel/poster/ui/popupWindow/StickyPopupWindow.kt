/*
 * Shows a swipeable bottom sheet for picking stickers, with two pager pages: a 4-column grid of
 * recently used stickers read from LitePal, and a tag list beside a 3-column grid of sticker
 * content fetched from the API by tag or by search keyword. The companion's showForTag keeps one
 * live instance, shows it at the bottom and moves the pager to page 1. Building page 1 requests
 * the tags, and the tag response picks a tag and requests its first page. Content responses fill
 * or extend the grid and record whether more pages exist, in state (mode, tagId, keyword, pageNum,
 * hasMore) that the click handlers, the editor action and the load-more callback x also read and
 * change.
 */
package com.dalnevel.poster.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevel.poster.App
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.BaseRecyclerAdapter
import com.dalnevel.poster.adapter.SearchHistoryAdapter
import com.dalnevel.poster.adapter.StickyListAdapter
import com.dalnevel.poster.adapter.StickyMoreListAdapter
import com.dalnevel.poster.adapter.StickyTagListAdapter
import com.dalnevel.poster.db.RecentlyUsedStickyModel
import com.dalnevel.poster.db.StickySearchHistoryModel
import com.dalnevel.poster.network.ApiClient
import com.dalnevel.poster.network.RequestHelper
import com.dalnevel.poster.utils.DensityUtils
import com.dalnevel.poster.utils.DisplayUtils
import com.dalnevel.poster.utils.KeyboardUtils
import com.dalnevel.poster.listener.KeyboardListenerUtils
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.listener.KeyboardListenerUtils.OnKeyboardListener
import com.dalnevel.poster.model.EditStickyContent
import com.dalnevel.poster.model.EditStickyTag
import com.dalnevel.poster.response.BaseListResponse
import com.dalnevel.poster.ui.EditTitleBar
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.dalnevel.poster.ui.recyclerView.SwipePopupRecyclerView
import com.dalnevel.poster.ui.widget.EmptyPageView
import com.dalnevel.poster.ui.widget.NoScrollViewPager
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import i.d
import i.t
import org.litepal.LitePal
import kotlin.math.abs

/**
 * Acts as its own click, request-callback, editor-action and keyboard listener, so every handler
 * below shares the same window state; the base class supplies the swipe, peek and offset behaviour
 * that the overrides feed.
 */
class StickyPopupWindow(context: Context) : BasePopupWindow(context), View.OnClickListener,
    RequestHelper.ApiCallback,
    TextView.OnEditorActionListener, OnKeyboardListener, com.scwang.smartrefresh.layout.g.b {

    interface OnStickySelectedListener {
        /**
         * Receives a picked sticker's tag id, image URL, the holder's measured width and height,
         * the window's vip flag and the item's own vip value.
         */
        fun onStickySelected(
            stickyId: Long,
            imgUrl: String,
            width: Int,
            height: Int,
            isVip: Boolean,
            model: Int
        )
    }

    interface OnCloseClickListener {
        /**
         * Called after the dismiss icon closes the window, never on other kinds of dismissal.
         */
        fun onClose()
    }

    /**
     * Both page roots are built once, at construction, and reused: index 0 is the recently used
     * grid and index 1 is the inflated category and search layout; createPageView,
     * adjustBottomMargin, adjustHeight and getRecyclerViews all reach the lists through this
     * array.
     */
    private val views = arrayOf(SwipePopupRecyclerView(context), LayoutInflater.from(context).inflate(2131427605, null, false))
    /**
     * Notified by taps in the recently used grid; taps in the category and search grid go to
     * onStickySelectListener instead.
     */
    private var onSelectedStickyListener: OnStickySelectedListener? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var stickyListAdapter: StickyListAdapter? = null
    private var moreAdapter: StickyMoreListAdapter? = null
    /**
     * Stays 0 until the first tag response sets it to the first tag's id.
     */
    private var tagId: Long = 0
    /**
     * One-based page number; the next-page callback increments it, and every content or search
     * response overwrites it with the page number the server reports.
     */
    private var pageNum = 1
    /**
     * Decides whether loading more pages continues the current tag's content or the current search
     * keyword.
     */
    private var mode = MODE_TAG
    private var keyword = ""
    /**
     * The most recent request of each kind is kept so that responses can be matched to it; a new
     * request replaces the field, so a reply whose call no longer equals it is ignored by both
     * callbacks.
     */
    private var searchCall: d<BaseListResponse<EditStickyContent>>? = null
    private var tagCall: d<BaseListResponse<EditStickyTag>>? = null
    private var contentCall: d<BaseListResponse<EditStickyContent>>? = null
    /**
     * Set from each content or search response, and cleared as soon as the scroll listener
     * triggers a load, so one scroll near the end requests only one extra page.
     */
    private var hasMore = false
    private var tagAdapter: StickyTagListAdapter? = null
    private var titleBar: EditTitleBar? = null
    /**
     * Read and reset to true by the internal dismiss listener; dismissNotifying(false) clears it
     * so that one dismissal skips the caller's listener.
     */
    private var dismissNotify = true
    private var vip = false
    /**
     * A tag to open once the tag list arrives; 0 means none, and it is cleared after use.
     */
    private var pendingTagId:Long = 0
    private var onStickySelectListener: OnStickySelectedListener? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    private var closeListener: OnCloseClickListener? = null

    companion object {
        private const val MODE_TAG = 0
        private const val MODE_SEARCH = 1
        /**
         * Holds the last window opened through showForTag, so opening a new one or calling
         * dismissCurrent can close the previous one.
         */
        private var sInstance: StickyPopupWindow? = null

        fun getSearchModeValue(): Int {
            return MODE_SEARCH
        }

        @JvmStatic
        fun show(anchor: View?, titleBar: EditTitleBar?, type:Int): StickyPopupWindow? {
            return showForTag(0, anchor, titleBar, type)
        }

        @JvmStatic
        fun showForTag(tagId:Long, anchor: View?, titleBar: EditTitleBar?, type:Int): StickyPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }
            if (anchor == null) {
                return null
            }
            val popupWindow = StickyPopupWindow(anchor.context)
            sInstance = popupWindow
            // selectPage and the switch in showAt both post to the pager with a 50 ms delay;
            // selectPage's post is queued second, so it runs after showAt's move to page 1 and
            // the requested type stays selected.
            popupWindow.showAt(anchor, titleBar)
            popupWindow.selectPage(type)
            popupWindow.pendingTagId = tagId
            return popupWindow
        }

        @JvmStatic
        fun dismissCurrent(notify:Boolean){
            if (sInstance != null) {
                sInstance!!.dismissNotifying(notify)
            }
            sInstance = null
        }
    }

    /**
     * Returns three lists: the recently used grid, then the tag list and the content grid, both
     * looked up inside the page 1 root.
     */
    override fun getRecyclerViews(): MutableList<RecyclerView> {
        val recyclerViews = ArrayList<RecyclerView>()
        if (views == null) {
            return recyclerViews
        }
        recyclerViews.add(views[0] as RecyclerView)
        val view = views[1]
        val tagRV = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
        recyclerViews.add(tagRV)
        recyclerViews.add(view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList))
        return recyclerViews
    }

    override fun createContentView(): View {
        // The layout holds the pager, the tab row, the title bar with the dismiss and search
        // icons, and the page 1 views that later lookups on contentView find.
        return LayoutInflater.from(context).inflate(2131427604, null)
    }

    override fun getPopupHeight(): Int {
        // Full screen height minus the status bar, a fixed dimension resource and the navigation
        // bar, so the expanded sheet fits between the system bars.
        return DensityUtils.getScreenHeight(App.getInstance()) - DisplayUtils.getStatusBarHeight(
            App.getInstance()
        ) - App.getInstance().resources.getDimensionPixelOffset(2131099802) - DisplayUtils.getNavigationBarHeight(
            DesignApplication.getInstance()
        )
    }

    override fun getPeekHeight(): Int {
        // 275 dp converted to pixels, the collapsed height of the sheet.
        return DensityUtils.dp2px(275f)
    }

    override fun getPagerView(): View {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun init() {
        // Setting a background drawable and making the window focusable lets the search EditText
        // receive keyboard input.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(contentView.findViewById<NoScrollViewPager>(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivStickySearch).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        // Page 0 attaches this adapter when createPageView builds it, so it must already exist by
        // then.
        stickyListAdapter = StickyListAdapter()
        // The context must be an Activity; the cast throws for any other context.
        KeyboardListenerUtils.register(context as Activity, this)
        // Registered on the PopupWindow itself because the overridden setOnDismissListener only
        // stores the caller's listener. Every dismissal re-enables the title bar buttons that
        // showAt disabled, and the caller's listener runs only if dismissNotify is still true.
        super.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                if (dismissNotify){
                    dismissListener?.onDismiss()
                }
                dismissNotify = true
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            }
        })
    }

    override fun hideDismissHint(keyboardHeight: Int) {
        // Hides the dismiss hint whenever the keyboard listener calls this, whatever height it
        // reports.
        if (contentView != null && contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    override fun onSearchRequested(keyboardHeight: Int) {
        switchHintLayout(true)
        loadSearchHistory()
    }

    override fun onClick(v: View?) {
        // The checks are separate ifs, each comparing v with a freshly looked-up view. Both the
        // classification icon and Cancel leave search mode and reload page 1 of the tag that was
        // last selected.
        if (v == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mode = MODE_TAG
            switchMode()
            loadStickyContentPage(tagId,1)
        }

        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            mode = MODE_TAG
            KeyboardUtils.hideKeyboard(v)
            switchMode()
            loadStickyContentPage(tagId,1)
        }

        if (v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            closeListener?.onClose()
        }

        if (v == contentView.findViewById<ImageView>(R.id.ivStickySearch)) {
            // Entering search shows the search bar in place of the title bar, forces page 1, shows
            // the saved history and opens the keyboard on the search field.
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            switchHintLayout(true)
            loadSearchHistory()
            KeyboardUtils.showKeyboard(contentView.findViewById<EditText>(R.id.etSearch))
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only action id 3 starts a search; switchMode reads the query from the field itself.
        // Returning true consumes the action, and any other action falls through to the default
        // handling.
        if (actionId == 3) {
            mode = MODE_SEARCH
            switchMode()
            return true
        }
        return false
    }

    override fun onFailure(call: d<Any>, t: Throwable, data: Any?) {
        // A failed content, search or tag request shows the empty page in its error state;
        // failures of superseded calls match none of the fields and change nothing.
        if (call == contentCall || call == searchCall) {
            showEmptyPage(true)
        }
        if (call == tagCall) {
            showEmptyPage(true)
        }
    }

    override fun onResponse(call: d<Any>, response: t<Any>, data: Any, any: Any?) {
        // The value from response.a() is cast to the tag list response. The first tag becomes the
        // default selection unless pendingTagId names another one, which is looked up in the new
        // adapter and scrolled into view before its first page is requested.
        if (call == tagCall) {
            val body = response.a() as BaseListResponse<EditStickyTag>
            val tags = body.resultList.list
            tagId = tags[0].stickyTagId
            setupTagList(tags)
            pageNum = 1
            if (pendingTagId != 0L){
                tagId = pendingTagId
                val firstPosition = tagAdapter!!.findTagPosition(tagId)
                pendingTagId = 0
                val stickyTagListRV = contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                stickyTagListRV.scrollToPosition(firstPosition)
            }
            loadStickyContentPage(tagId, pageNum)
        }

        if (call == contentCall || call == searchCall){
            val stickyContentResponse:BaseListResponse<EditStickyContent> = response.a() as BaseListResponse<EditStickyContent>
            // A response with no result list or no page info counts as empty, and the
            // category grid is cleared along with showing the empty page.
            if (stickyContentResponse.resultList == null || stickyContentResponse.resultList.pageInfo == null){
                moreAdapter?.clear()
                showEmptyPage()
                return
            }
            // pageNum is replaced by the server's own page number. For example, with page size 40
            // and total 100, page 2 gives 80 < 100 so more pages remain, while page 3 gives 120 >=
            // 100 and loading stops.
            showContent()
            val list:List<EditStickyContent> = stickyContentResponse.resultList.list
            val pageInfo = stickyContentResponse.resultList.pageInfo
            pageNum = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            // Category items are stamped with the current tagId; search results keep the tag they
            // came with.
            if (call == contentCall) list.forEach {
                it.stickyTagId = tagId
            }

            // Page 1 replaces the grid's items and later pages append, so a new tag or a new
            // search starts from a clean grid.
            if (pageNum == 1){
                moreAdapter?.setItems(list)
            }else{
                moreAdapter?.addItems(list)
            }

            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .k()
            // The same comparison is passed to the refresh layout; hasMore gates the scroll
            // listener in createPageView.
            val totalPage = pageNum * pageSize < total
            hasMore = totalPage
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .a(pageNum * pageSize < total)
        }
    }

    private fun createPageView(type: Int): View? {
        // Builds a pager page on demand: position 0 gets the recently used grid and any other
        // position gets the category and search page. Each returned page wraps the prebuilt root
        // from views in a new FrameLayout.
        lostFocus()
        if (type == 0) {
            val mRecyclerView = views[0] as RecyclerView
            // Four columns with 8 dp spacing; the recently used items are read from the database
            // when this page is built.
            val gridLayoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            mRecyclerView.layoutManager = gridLayoutManager
            val padding = DensityUtils.dp2px(8f)
            mRecyclerView.addOnItemTouchListener(OnStickyItemClickListener(mRecyclerView))
            mRecyclerView.addItemDecoration(
                RecyclerViewItemDecoration(padding, padding, padding, padding)
            )

            mRecyclerView.adapter = stickyListAdapter
            mRecyclerView.setOnTouchListener(this)
            if (type == 0) {
                loadRecentlyUsed()
            }
            val frameLayout = FrameLayout(context!!)
            frameLayout.addView(mRecyclerView)
            return frameLayout

        } else {
            val view = views[1]
            // A fresh adapter is created for the 3-column content grid each time this page is
            // built, and the response handlers fill it.
            moreAdapter = StickyMoreListAdapter()
            val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.rvStickyList).layoutManager = gridLayoutManager
            view.findViewById<RecyclerView>(R.id.rvStickyList).adapter = moreAdapter
            view.findViewById<RecyclerView>(R.id.rvStickyList).addOnItemTouchListener(
                OnMoreStickyItemClickListener(
                    view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
                )
            )
            view.findViewById<RecyclerView>(R.id.rvStickyList)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Triggers the next page early: once at least 18 children are attached and
                    // more pages exist, it takes the child 18 from the end, which is 6 rows in 3
                    // columns. With 30 children attached that is child 12; if it lies above the
                    // list's bottom and the last item is visible, hasMore is cleared and x loads
                    // the next page.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val itemCount = gridLayoutManager.itemCount
                        val lastVisibleItemPosition =
                            gridLayoutManager.findLastVisibleItemPosition()
                        val lastItemPosition = gridLayoutManager.childCount - 18
                        if (lastItemPosition >= 0 && hasMore) {
                            gridLayoutManager.getChildAt(lastItemPosition)?.also {
                                if (it.top < view.findViewById<RecyclerView>(R.id.rvStickyList).bottom && lastVisibleItemPosition == itemCount - 1) {
                                    view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).a(
                                        false
                                    )
                                    hasMore = false
                                    x(view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                                }
                            }
                        }
                    }
                })
            view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).E(this)
            val padding = DensityUtils.dp2px(4.5f)
            view.findViewById<RecyclerView>(R.id.rvStickyList).addItemDecoration(
                RecyclerViewItemDecoration(padding, padding, padding, padding)
            )
            view.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
            view.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

            // Tapping a history entry copies its text into the search field and runs the search;
            // if the entry can't be found, the search runs with whatever text is already in the
            // field.
            searchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.default_type_id)
            searchHistoryAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener{
                override fun onItemEvent(
                    holder: RecyclerView.ViewHolder?,
                    event: String?,
                    v: View?,
                    anyData: Any?,
                    pos: Int
                ) {
                    if (event == "click"){
                        val item = searchHistoryAdapter!!.getItemAt(pos)
                        if (item != null) {
                            keyword = item.history
                            contentView.findViewById<EditText>(R.id.etSearch).setText(keyword)
                        }
                        mode = getSearchModeValue()
                        switchMode()
                    }
                }

            })

            val searchHistoryRV = view.findViewById<RecyclerView>(R.id.rvStickySearchHistory)
            searchHistoryRV.layoutManager = LinearLayoutManager(context)
            searchHistoryRV.adapter = searchHistoryAdapter
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
                .setOnTouchListener(this)
            view.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            // Tags are requested only when this page is built, which starts the tag and then
            // content request chain.
            loadTags()

            val frameLayout = FrameLayout(context!!)
            frameLayout.addView(view)
            return frameLayout
        }
    }

    /**
     * Posted so that it runs after layout, when canScrollVertically reflects the new size. When
     * expanding a list that can't scroll further while the offset is 0, it records peekOffset and
     * sets the bottom margin to contentHeight minus screenHeight. It keeps that margin while
     * expanding within 20 px of peekOffset; any other case resets both the margin and the offset
     * to 0.
     */
    override fun adjustBottomMargin(isExpand: Boolean) {
        val pos = contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem
        if(pos == 0){
            views[0].post(Runnable {
                val view = views[0]
                val params = view.layoutParams as FrameLayout.LayoutParams
                val isScroll = view.canScrollVertically(RecyclerView.VERTICAL)
                if (isExpand && !isScroll && this@StickyPopupWindow.currentOffset == 0) {
                    this@StickyPopupWindow.currentOffset = this@StickyPopupWindow.peekOffset
                    params.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                } else {
                    if (abs(this@StickyPopupWindow.peekOffset - this@StickyPopupWindow.currentOffset) < 20 && isExpand) {
                        params.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                    } else {
                        params.bottomMargin = 0
                        this@StickyPopupWindow.currentOffset = 0
                    }
                }
                if (params.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    params.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                view.layoutParams = params
            })
        }else{
            // Page 1 applies the same rule to the tag list and then to the content grid. The
            // shared offset set by the first step steers the second: after the tag list sets
            // currentOffset to peekOffset, the grid sees a difference of 0 < 20 and gets the same
            // margin.
            views[1].post(Runnable {
                val view = views[1]
                val isTagScroll = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).canScrollVertically(RecyclerView.VERTICAL)
                val tagParams = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
                if (isExpand && !isTagScroll && this@StickyPopupWindow.currentOffset == 0) {
                    this@StickyPopupWindow.currentOffset = this@StickyPopupWindow.peekOffset
                    tagParams.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                } else {
                    if (abs(this@StickyPopupWindow.peekOffset - this@StickyPopupWindow.currentOffset) < 20 && isExpand) {
                        tagParams.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                    } else {
                        tagParams.bottomMargin = 0
                        this@StickyPopupWindow.currentOffset = 0
                    }
                }
                if (tagParams.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    tagParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = tagParams

                val isContentScroll = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).canScrollVertically(RecyclerView.VERTICAL)
                val contentParams = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutParams as ViewGroup.MarginLayoutParams
                if (isExpand && !isContentScroll && this@StickyPopupWindow.currentOffset == 0) {
                    this@StickyPopupWindow.currentOffset = this@StickyPopupWindow.peekOffset
                    contentParams.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                } else {
                    if (abs(this@StickyPopupWindow.peekOffset - this@StickyPopupWindow.currentOffset) < 20 && isExpand) {
                        contentParams.bottomMargin = this@StickyPopupWindow.contentHeight - this@StickyPopupWindow.screenHeight
                    } else {
                        contentParams.bottomMargin = 0
                        this@StickyPopupWindow.currentOffset = 0
                    }
                }
                if (contentParams.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutParams = contentParams
            })
        }

    }

    /**
     * Gives the current page's list the screen height minus the status bar. On page 1 only the tag
     * list is resized and its margin cleared, and the offset always returns to 0.
     */
    override fun adjustHeight() {
        val pos = contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem
        if (pos == 0){
            val view = views[0]
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.height = screenHeight - statusBarHeight().toInt()
            view.layoutParams = params
        }else{
            val view = views[1]
            val params = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
            params.height = screenHeight - statusBarHeight().toInt()
            params.bottomMargin = 0
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = params
        }
        currentOffset = 0
    }

    override fun isOnSecondPage(): Boolean {
        // Any position other than 0 counts as the second page.
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    /**
     * Load-more callback: mode decides whether the next page continues the current tag's content
     * or the current keyword's search results.
     */
    override fun x(refreshLayout: com.scwang.smartrefresh.layout.a.i) {
        if (mode == MODE_TAG) {
            pageNum ++
            loadStickyContentPage(tagId, pageNum)
        } else {
            pageNum ++
            loadSearchResults(keyword, pageNum)
        }
    }

    /**
     * Only stores the listener; the internal listener registered in init decides when to call it.
     */
    override fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * Passed unchanged to both selection listeners with every pick.
     */
    fun setVip(isVip: Boolean) {
        vip = isVip
    }

    fun setOnStickySelectListener(listener: OnStickySelectedListener) {
        onStickySelectListener = listener
    }

    fun setOnSelectedStickyListener(listener: OnStickySelectedListener) {
        onSelectedStickyListener = listener
    }

    fun setOnCloseClickListener(listener: OnCloseClickListener){
        closeListener = listener
    }

    fun selectPage(page: Int) {
        // Posted with a 50 ms delay, so the page changes only after the window has been shown and
        // laid out.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(object : Runnable {
            override fun run() {
                contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = page
            }

        }, 50)

    }

    fun showAt(anchor: View?, titleBar: EditTitleBar?) {
        // The title bar buttons are disabled only when there is an anchor; the dismiss listener
        // from init enables them again.
        if (anchor != null) {
            this.titleBar = titleBar
            titleBar?.setLeftEnable(false)
            titleBar?.setTvRightEnable(false)
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        // Moves to the category and search page 50 ms after showing; selectPage relies on queuing
        // its own post after this one.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(object : Runnable {
            override fun run() {
                contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            }

        }, 50)
    }

    private fun showContent() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility =
            View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .visibility = View.VISIBLE
    }

    /**
     * Failures pass true, while an empty response uses the default false. The retry action reloads
     * the tags if none have loaded yet, otherwise it reloads the current page of the current tag,
     * even in search mode.
     */
    private fun showEmptyPage(isError: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView)
            .setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility =
            View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView)
            .setOnActionButtonClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if (tagAdapter == null || tagAdapter!!.itemCount == 0) {
                        loadTags()
                    } else {
                        loadStickyContentPage(tagId, pageNum)
                    }
                }
            })
    }

    private fun loadStickyContentPage(tagId: Long, pageNum: Int) {
        // Category content is requested 40 items per page, and storing the call here makes any
        // earlier content reply stale.
        contentCall = ApiClient.getInstance().apiService
            .getStickyContent(tagId, pageNum, 40)
        RequestHelper.enqueue(contentCall, this)
    }

    private fun loadTags() {
        tagCall = ApiClient.getInstance().apiService.stickyTags
        RequestHelper.enqueue(tagCall, this)
    }

    private fun loadRecentlyUsed() {
        // Newest first by time. A null or empty result leaves whatever the adapter already holds.
        val list = LitePal.order("time desc")
            .find(
                RecentlyUsedStickyModel::class.java
            ) ?: return
        if (list.size == 0){
            return
        }
        stickyListAdapter?.setItems(list)
    }

    private fun setupTagList(data: List<EditStickyTag>) {
        // A new adapter replaces the old one on each tag response, and the list is given a
        // vertical layout, a tap listener and this window as touch listener.
        tagAdapter = StickyTagListAdapter(data)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).adapter = tagAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            .addOnItemTouchListener(OnStickyMoreTagItemClickListener(contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            .setOnTouchListener(this)
    }

    /**
     * Tag mode only resets the views, clearing the search text and restoring the title bar, and
     * callers load the content themselves. Search mode takes the keyword from the field, saves it,
     * requests page 1 of results and hides the keyboard and history.
     */
    private fun switchMode() {
        if (mode == MODE_TAG) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
        }
        if (mode == MODE_SEARCH) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.GONE
            keyword = contentView.findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(keyword)
            loadSearchResults(keyword, 1)
            KeyboardUtils.hideKeyboard(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
        }

    }

    private fun loadSearchResults(keyword: String, pageNum: Int) {
        // Search results are requested 80 items per page, twice the category page size.
        searchCall = ApiClient.getInstance().apiService
            .searchStickyContent(keyword, pageNum, 80)
        RequestHelper.enqueue(searchCall, this)
    }

    private fun loadSearchHistory() {
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null){
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }

        // Newest first by time, so an entry searched again moves to the top after
        // saveSearchHistory updates its time.
        val list = LitePal.order("time desc")
            .find(StickySearchHistoryModel::class.java)
        if (searchHistoryAdapter != null) {
            searchHistoryAdapter!!.setHistory(list)
        }
    }

    private fun saveSearchHistory(keyword: String) {
        val searchHistory = StickySearchHistoryModel()
        searchHistory.time = System.currentTimeMillis()
        searchHistory.history = keyword
        // saveOrUpdate with a history condition updates the row that has the same text, refreshing
        // its time, and inserts a new row only for a new keyword, so each keyword is stored once.
        searchHistory.saveOrUpdate("history=?", keyword)
    }

    /**
     * Sets the flag before dismissing so that the listener from init sees it; that listener then
     * resets it to true.
     */
    fun dismissNotifying(notify: Boolean){
        this.dismissNotify = notify
        super.dismiss()
    }

    /**
     * Exactly two pages. Each page is built lazily by createPageView, and the returned view is
     * itself the page key that isViewFromObject compares.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter(){
        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Page 0 uses a fixed literal title, and page 1 takes its title from a string
            // resource.
            return if (position == 0) "最近" else context.getString(2131755319)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any? {
            val pageView: View? = createPageView(position)
            container.addView(pageView)
            return pageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            super.destroyItem(container, position, view)
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

    }

    inner class OnStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Picks from the recently used grid go to onSelectedStickyListener; the window stays open
         * and nothing is written to the database.
         */
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh != null && vh is StickyListAdapter.EditStickyViewHolder){
                // An svg whose holder reports zero width or height is ignored, so no pick is sent
                // without a size.
                if (vh.imgUrl.endsWith("svg") && (vh.width == 0 || vh.height == 0)){
                    return
                }
                val item = stickyListAdapter!!.getItem(vh.adapterPosition)
                onSelectedStickyListener?.onStickySelected(item.stickyTagId, vh.imgUrl, vh.width, vh.height, vip, item.isVip)
            }
        }

    }

    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * The holder must be a StickyMoreListHolder; the cast fails for any other holder type.
         */
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh == null) {
                return
            }
            val viewHolder = vh as StickyMoreListAdapter.StickyMoreListHolder?
            val adapterPosition = viewHolder!!.adapterPosition
            val item = moreAdapter!!.getItem(adapterPosition)
            val imgUrl = item.imgUrl
            // The same svg size check as in the recently used grid.
            if (imgUrl.endsWith("svg") && (viewHolder.width == 0 || viewHolder.height == 0)) {
                return
            }
            // Saving keyed on stickyId updates an existing row's time instead of adding a
            // duplicate, so the sticker moves to the front of the recently used grid the next time
            // page 0 loads.
            val m: RecentlyUsedStickyModel = RecentlyUsedStickyModel(
                item.stickyTagId,
                item.stickyId,
                item.imgUrl,
                item.isVip
            )
            m.time = System.currentTimeMillis()
            m.saveOrUpdate("stickyId=?", item.stickyId.toString())
            // Picks from the category or search grid go to onStickySelectListener, and the window
            // always closes after a pick that passes the svg check.
            if (onStickySelectListener != null) {
                onStickySelectListener!!.onStickySelected(
                    item.stickyTagId,
                    item.imgUrl,
                    viewHolder.width,
                    viewHolder.height,
                    vip,
                    item.isVip,
                )
            }
            dismiss()
        }
    }

    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Switching tags clears the grid first, marks the tapped tag as selected, restarts at page
         * 1 and requests that tag's content; stale items are never mixed with the new tag's items.
         */
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh == null) {
                return
            }
            moreAdapter?.clear()
            val adapterPosition = vh.adapterPosition
            tagAdapter!!.setSelectedPosition(adapterPosition)
            pageNum = 1
            tagId = tagAdapter!!.getTag(adapterPosition).stickyTagId
            loadStickyContentPage(tagId, 1)
            val stickyTagListRV = contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            stickyTagListRV.scrollY = 0
        }

    }
}
