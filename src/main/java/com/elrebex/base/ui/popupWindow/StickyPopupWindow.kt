/*
 * Shows a bottom-sheet popup for picking a sticker from two ViewPager pages: recently used
 * stickers read from local LitePal records, and a "more" page with a tag list, a sticker grid, a
 * search box and search history. When the "more" page is created it requests the tag list. The tag
 * reply picks a tag and requests its first page of stickers, and every sticker or search reply
 * goes through onResponse, which finds the request by comparing the call with the stored call
 * fields. A first page replaces the grid, later pages are appended, and load-more stays on while
 * pageNum * pageSize < total. The companion tracks one shown window: showWithTag dismisses the old
 * one before creating and showing a new one, and the dismiss listener installed in setupContent
 * re-enables the title bar and clears that reference.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.network.ApiManager
import app.network.RequestHelper
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.StickyListAdapter
import com.elrebex.base.adapter.StickyMoreListAdapter
import com.elrebex.base.adapter.StickyTagListAdapter
import com.elrebex.base.db.RecentlyUsedStickyModel
import com.elrebex.base.db.StickySearchHistoryModel
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditStickyContent
import com.elrebex.base.model.EditStickyTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.InputMethodUtils
import com.elrebex.base.util.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.elrebex.base.util.KeyboardHeightListener
import com.elrebex.base.util.KeyboardHeightPopup
import kotlin.math.abs
import org.litepal.LitePal
import retrofit2.Response

/**
 * 贴纸弹窗
 */
class StickyPopupWindow(context: Context) : BottomSheetPopup(context),
        View.OnClickListener,
        RequestHelper.RequestCallback,
        TextView.OnEditorActionListener,
        KeyboardHeightListener,
        OnLoadMoreListener,
        ViewPager.OnPageChangeListener {

    /**
     * Caller's dismiss listener, kept here because setOnDismissListener is overridden; the real
     * PopupWindow listener installed in setupContent forwards to it only while
     * mNotifyDismissListener is true.
     */
    private var mDismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Notified only by the ivDismiss button, after the window has been dismissed.
     */
    private var mOnCloseClickListener: OnCloseClickListener? = null

    /**
     * Backing array for mPages: index 0 is the recent-page RecyclerView and index 1 the inflated
     * "more" layout, which other code searches by view id.
     */
    private lateinit var pages: Array<View>
    // made on first use: the base constructor already asks for the pages' lists (getRecyclerViews)
    private val mPages: Array<View>
        get() {
            // Both pages are built together, so later casts of index 0 to RecyclerView and id
            // lookups in index 1 hold from the first access.
            if (!::pages.isInitialized) pages = arrayOf<View>(SwipePopupRecyclerView(context),
                LayoutInflater.from(this.context)
                    .inflate(R.layout.popup_sticky_more, null, false))
            return pages
        }

    /**
     * The three calls are stored so onResponse and onFailure can tell which request replied; each
     * new request overwrites its field, so a reply from an older call of the same kind matches
     * nothing and is ignored.
     */
    private var mStickyTagCall: retrofit2.Call<BaseListResponse<EditStickyTag>>? = null
    private var mStickyCall: retrofit2.Call<BaseListResponse<EditStickyContent>>? = null
    private var mStickySearchCall: retrofit2.Call<BaseListResponse<EditStickyContent>>? = null
    /**
     * Id of the selected tag: set to the first tag when tags arrive, replaced by a pending tag or
     * a tag tap, and stamped onto every category result.
     */
    private var mCurrentClass = 0L
    /**
     * Last submitted query, reused by load-more and by the empty page's retry.
     */
    private var mSearchRes = ""
    /**
     * Page to request next: load-more increments it before the request, and each sticker reply
     * overwrites it with the server's pageNum.
     */
    private var mPage = 1
    /**
     * MODE_CLASS or MODE_SEARCH; decides whether load-more and retry repeat the tag request or the
     * search.
     */
    private var mCurrentMode = MODE_CLASS

    // 最近使用
    private var mRecentStickyAdapter: StickyListAdapter? = null
    // 分类
    private var mTagAdapter: StickyTagListAdapter? = null
    // 更多
    private var mCategoryAdapter: StickyMoreListAdapter? = null
    // 历史记录
    private var mSearchHistoryAdapter: SearchHistoryAdapter? = null
    /**
     * Title bar whose left and right buttons are disabled while the window is shown with a parent,
     * and re-enabled by the dismiss listener.
     */
    private var mBarParent: EditTitleBar? = null

    // 是否是编辑框页面唤起
    private var mIsEditMode = false

    /**
     * True while the last sticker reply showed more results; for example page 2 with pageSize 40
     * and total 100 gives 80 < 100, so true.
     */
    internal var mHasMore = false

    fun selectPage(position: Int) {
        // Posted with the same 50 ms delay as the switch in showAtLocation, and queued after it,
        // so the requested page is the one that stays selected.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        }, 50)
    }

    /**
     * Recomputes margins for the newly shown page with scrolledDown false, which always takes the
     * branch that sets the list's bottom margin to 0 and clears scrollDownOffset.
     */
    override fun onPageSelected(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        updateBottomMargin(false)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Searches the whole content view for tvDismiss, which lives in the "more" layout; the null
     * checks let this run before that page has been instantiated.
     */
    fun hideTitle(visibility: Int) {
        if (contentView != null&& contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * isError picks the failure look (from onFailure) over the plain empty look (from a reply
     * without results); the refresh layout is hidden until showContent brings it back.
     */
    private fun showEmptyPage(isError: Boolean) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE

        contentView.findViewById<EmptyPageView>(R.id.emptyPageView)
            .setOnActionButtonClickListener {
                // Retry repeats the search in search mode, reloads the current tag's stickies once
                // tags exist, otherwise it starts over with the tag list.
                if (mCurrentMode == MODE_SEARCH) {
                    // mPage is not reset here: after a failed load-more it already holds the next
                    // page, so retry asks that page again, for example page 2.
                    searchSticky(mSearchRes, mPage)
                } else if (mTagAdapter != null && mTagAdapter!!.itemCount != 0) {
                    loadStickiesByTag(mCurrentClass, mPage)
                } else {
                    loadTags()
                }
            }
    }

    /**
     * Builds a fresh tag adapter over tagList in a vertical list; taps go to
     * OnStickyMoreTagItemClickListener and raw touches go to this window's touch handler, as for
     * the other lists.
     */
    private fun showTags(tagList: List<EditStickyTag>) {
        mTagAdapter = StickyTagListAdapter(tagList)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            .layoutManager = LinearLayoutManager(this.context, OrientationHelper.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).adapter = mTagAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            .addOnItemTouchListener(
                OnStickyMoreTagItemClickListener(
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                )
            )
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
            .setOnTouchListener(this)
    }

    /**
     * Tag to select once the tag list arrives; 0 means none. showWithTag sets it, and the tag
     * reply in onResponse reads it and clears it.
     */
    private var mPendingTagId: Long = 0L

    /**
     * Only with a non-null parent is the bar kept and locked; the window then opens at the bottom
     * and switches to the "more" page after 50 ms, unless selectPage overrides that.
     */
    fun showAtLocation(parent: View?, bar: EditTitleBar?) {
        if (parent != null) {
            mBarParent = bar
            bar?.setLeftEnable(false)
            bar?.setTvRightEnable(false)
        }
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
        }, 50)
    }

    /**
     * Reads every recent record newest first; an empty or null result returns early, so the
     * adapter keeps whatever it already held.
     */
    private fun loadRecentUsedStickies() {
        val recentUsedList = LitePal.order("time desc").find(
            RecentlyUsedStickyModel::class.java
        )
        if (recentUsedList == null || recentUsedList.size == 0) {
            return
        }
        mRecentStickyAdapter?.setItems(recentUsedList)
    }

    /**
     * Inverse of showEmptyPage, called for each sticker reply that carries a result list and page
     * info.
     */
    private fun showContent() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
            View.VISIBLE
    }

    /**
     * Asks for 40 stickers per page; the reply reaches onResponse or onFailure through this window
     * as the callback.
     */
    private fun loadStickiesByTag(tagId: Long, page: Int) {
        mStickyCall = ApiManager.getInstance().getApiService()
            .listStickyContents(tagId, page, 40)
        RequestHelper.request(mStickyCall!!, this)
    }

    /**
     * The reply is handled in onResponse, which chains into loading the chosen tag's first sticker
     * page.
     */
    private fun loadTags() {
        mStickyTagCall = ApiManager.getInstance().getApiService().listStickyTags()
        RequestHelper.request(mStickyTagCall!!, this)
    }

    /**
     * Builds the recent page as a 4-column grid with 8 dp item spacing; taps go to
     * OnStickyItemClickListener. The list is wrapped in a FrameLayout because resetContentHeight
     * and updateBottomMargin cast its layout params to FrameLayout.LayoutParams.
     */
    private fun createRecentUsedPage(): View {
        var recyclerView = mPages[0]
        (recyclerView as RecyclerView).layoutManager = GridLayoutManager(this.context, 4,
            OrientationHelper.VERTICAL, false)

        // 创建内容
        val paddingSize = DisplayUtils.dpToPx(8f)
        recyclerView.addOnItemTouchListener(OnStickyItemClickListener(recyclerView))
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(paddingSize, paddingSize,
            paddingSize, paddingSize))
        recyclerView.adapter = mRecentStickyAdapter
        recyclerView.setOnTouchListener(this)
        // Filled after the adapter is attached; mRecentStickyAdapter already exists because
        // setupContent creates it before the pager instantiates pages.
        loadRecentUsedStickies()
        return FrameLayout(this.context).also {
            it.addView(recyclerView)
        }
    }

    /**
     * Builds the "more" page: a 3-column sticker grid with 4.5 dp spacing, load-more, the search
     * box, the buttons and the search history list. The tag request is started last, once
     * everything is wired.
     */
    private fun createClassPage(): View {
        var classView = mPages[1]
        mCategoryAdapter = StickyMoreListAdapter()
        val gridLayoutManager = GridLayoutManager(this.context, 3, OrientationHelper.VERTICAL,
            false)
        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutManager =
            gridLayoutManager
        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).adapter = mCategoryAdapter

        // 点击到贴纸
        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
            .addOnItemTouchListener(OnMoreStickyItemClickListener(classView.findViewById<SwipePopupRecyclerView>(
                R.id.rvStickyList)))

        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
            .addOnScrollListener(StickyScrollListener(gridLayoutManager, this, classView))
        classView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener(this)

        // 间隔
        val paddingSize = DisplayUtils.dpToPx(4.5f)
        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
            .addItemDecoration(RecyclerViewItemDecoration(paddingSize, paddingSize, paddingSize,
                paddingSize))

        classView.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        classView.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
        classView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

        // 历史记录设置
        mSearchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.THEME_DARK)
        // Tapping a history entry copies its query into the search box; updateMode then reads the
        // text back from the box, saves it and searches page 1. A null entry leaves the box
        // unchanged, so its current text is searched.
        mSearchHistoryAdapter!!.setOnItemEventListener { holder, action, view, data, position ->
            if (action == "click") {
                val history = mSearchHistoryAdapter!!.getItemAt(position)
                if (history != null) {
                    val query = history.history
                    mSearchRes = query
                    contentView.findViewById<EditText>(R.id.etSearch)
                        .setText(mSearchRes)
                }
                mCurrentMode = MODE_SEARCH
                updateMode()
            }
        }
        classView.findViewById<RecyclerView>(R.id.rvStickySearchHistory)
            .layoutManager = LinearLayoutManager(this.context)
        classView.findViewById<RecyclerView>(R.id.rvStickySearchHistory)
            .adapter = mSearchHistoryAdapter
        classView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
            .setOnTouchListener(this)
        // The search bar forwards touches to the window like the lists do.
        classView.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)

        classView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(
            this)
        classView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

        loadTags()
        return FrameLayout(this.context).also {
            it.addView(classView)
        }
    }

    class StickyScrollListener internal constructor(
        private val gridLayoutManager: GridLayoutManager,
        private val window: StickyPopupWindow,
        private val pageView: View
    ) : RecyclerView.OnScrollListener() {}

    /**
     * Listener for taps on the recent page; the "more" page uses the separate listener from
     * setOnStickySelectListener.
     */
    fun setOnSelectedStickyListener(listener: OnStickySelectListener) {
        mOnSelectedStickyListener = listener
    }

    /**
     * Listener for taps in the "more" grid, called just before the window is dismissed.
     */
    fun setOnStickySelectListener(listener: OnStickySelectListener) {
        mOnStickySelectListener = listener
    }


    /**
     * Increments mPage before requesting; the reply then replaces it with the server's pageNum,
     * and any page after 1 is appended to the grid.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mCurrentMode == MODE_CLASS) {
            mPage += 1
            loadStickiesByTag(mCurrentClass, mPage)
        } else {
            mPage += 1
            searchSticky(mSearchRes, mPage)
        }
    }

    /**
     * 搜索贴纸
     * @param query
     * @param page
     */
    private fun searchSticky(query: String, page: Int) {
        // Search asks for 80 results per page, twice the 40 used for a tag.
        mStickySearchCall = ApiManager.getInstance().getApiService()
            .searchStickies(query, page, 80)
        RequestHelper.request(mStickySearchCall!!, this)
    }

    /**
     * Stores the listener instead of handing it to PopupWindow, since setupContent installs its
     * own listener through super and forwards to this one.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        mDismissListener = onDismissListener
    }

    /**
     * The currentMode argument receives the window's mIsEditMode flag, not the classification or
     * search mode.
     */
    interface OnStickySelectListener {
        fun onStickySelected(
            currentClass: Long,
            data: String,
            svgWidth: Int,
            svgHeight: Int,
            currentMode: Boolean,
            isVip: Int
        )
    }

    /**
     * 选中列表
     */
    inner class OnStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Handles only StickyListAdapter.EditStickyViewHolder items. An svg whose size is 0 is
         * skipped; otherwise the recent listener is told about the item. Unlike the "more" grid,
         * this neither writes a recent record nor dismisses the window.
         */
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val window = this@StickyPopupWindow
                if (holder is StickyListAdapter.EditStickyViewHolder) {
                    val viewHolder = holder
                    // 若为svg, 加载异常则不插入
                    if (viewHolder.imageUrl.endsWith("svg") && (
                            viewHolder.svgWidth == 0 ||
                            viewHolder.svgHeight == 0  )) {
                        return
                    }else {
                        val editStickyContent =
                            window.mRecentStickyAdapter!!.getItemAt(viewHolder.adapterPosition)
                        window.mOnSelectedStickyListener?.onStickySelected(
                            editStickyContent.stickyTagId,
                            viewHolder.imageUrl, viewHolder.svgWidth, viewHolder.svgHeight,
                            window.mIsEditMode,
                            editStickyContent.isVip
                        )
                    }
                }
            }
        }
    }
    // 更多列表，标签选中
    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Selecting a tag clears the grid, marks the tag, resets paging to 1, requests that tag's
         * first page and hides the search history.
         */
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val window = this@StickyPopupWindow
                if (window.mCategoryAdapter != null) {
                    window.mCategoryAdapter!!.clearItems()
                }
                val index = holder.adapterPosition
                window.mTagAdapter!!.setSelectedPosition(index)
                window.mPage = 1
                window.mCurrentClass = window.mTagAdapter!!.getTagAt(index).stickyTagId
                window.loadStickiesByTag(window.mCurrentClass, 1)
                window.contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollY = 0
                window.contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    // 更多列表，列表选中
    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * The holder is cast to StickyMoreListHolder. After the svg check, the sticker is recorded
         * as recently used, the listener is told, and the window is dismissed.
         */
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val window = this@StickyPopupWindow
                val moreStickyItemHolder = holder as StickyMoreListAdapter.StickyMoreListHolder
                val index = moreStickyItemHolder.adapterPosition
                val editStickyContent = window.mCategoryAdapter!!.getItemAt(index)
                val data = editStickyContent.imgUrl
                // 若为svg, 加载异常则不插入
                if (data.endsWith("svg") && (
                        moreStickyItemHolder.svgWidth  == 0 ||
                        moreStickyItemHolder.svgHeight == 0  )) {
                    return
                }
                val historyStickyModel = RecentlyUsedStickyModel(editStickyContent.stickyTagId,
                    editStickyContent.stickyId, editStickyContent.imgUrl, editStickyContent.isVip)
                historyStickyModel.time = System.currentTimeMillis()
                // LitePal updates rows whose stickyId matches and saves a new row otherwise, so
                // picking a sticker again refreshes its time and moves it to the top of the
                // newest-first recent list.
                historyStickyModel.saveOrUpdate("stickyId=?", editStickyContent.stickyId.toString())
                if (window.mOnStickySelectListener != null) {
                    window.mOnStickySelectListener!!.onStickySelected(
                        editStickyContent.stickyTagId,
                        editStickyContent.imgUrl, moreStickyItemHolder.svgWidth,
                        moreStickyItemHolder.svgHeight,
                        window.mIsEditMode, editStickyContent.isVip
                    )
                }
                // Plain dismiss leaves mNotifyDismissListener as it is (true unless dismiss(false)
                // ran), so the caller's dismiss listener is normally notified.
                window.dismiss()
            }
        }
    }

    /**
     * Sets a background drawable and focusability so the search box can take keyboard input, wires
     * the pager to its tabs, forwards header and tab touches to the window, and installs the
     * dismiss handling.
     */
    override fun setupContent() {
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById<NoScrollViewPager>(
            R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivStickySearch).setOnClickListener(this)

        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        // Each tab view also forwards its touches; getTabAt can return null, so both are checked.
        val firstTab = contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
        if (firstTab != null) {
            firstTab.view?.setOnTouchListener(this)
        }
        val secondTab = contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        if (secondTab != null) {
            secondTab.view?.setOnTouchListener(this)
        }
        // Created before the pager lays out, so createRecentUsedPage finds it when it attaches the
        // adapter.
        mRecentStickyAdapter = StickyListAdapter()
        // The keyboard height popup is shown once the content view is attached (post) and reports
        // heights to onKeyboardHeightChanged.
        mKeyboardHeightPopup = KeyboardHeightPopup(context as Activity).also { it.setListener(this); contentView.post(it::showPopup) }
        // Forwards to the caller only when mNotifyDismissListener is set, then resets it to true
        // so the next dismissal notifies again. The static instance is cleared only if it is still
        // this window, since showWithTag may already have stored a newer one.
        super.setOnDismissListener {
            if (mNotifyDismissListener) {
                if (mDismissListener != null) {
                    mDismissListener!!.onDismiss()
                }
            }
            mNotifyDismissListener = true
            mKeyboardHeightPopup.dismissPopup()
            if (instance === this@StickyPopupWindow) instance = null
            mBarParent?.setLeftEnable(true)
            mBarParent?.setTvRightEnable(true)
        }
    }

    /**
     * Set from dismiss(isDragToClose); false mutes the caller's dismiss listener for that one
     * dismissal.
     */
    private var mNotifyDismissListener = true

    // Set in setupContent, which the base constructor calls
    private lateinit var mKeyboardHeightPopup: KeyboardHeightPopup

    /**
     * A failed tag, sticker or search request shows the empty page in its error state; a failure
     * from a call that has since been replaced matches no field and changes nothing.
     */
    override fun onFailure(call: retrofit2.Call<*>, t: Throwable, tag: Any?) {
        if (call == mStickyCall || call == mStickySearchCall) {
            showEmptyPage(true)
        }
        if (call == mStickyTagCall) {
            showEmptyPage(true)
        }
    }

    override fun onClick(v: View) {
        // Leaving search, by either button, reloads page 1 of the current tag, since the list still
        // holds search results.
        if (v == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mCurrentMode = MODE_CLASS
            updateMode()
            loadStickiesByTag(mCurrentClass, 1)
        }
        if(v == contentView.findViewById<TextView>(R.id.tvCancel)){
            mCurrentMode = MODE_CLASS
            InputMethodUtils.hideSoftInput(v)
            updateMode()
            loadStickiesByTag(mCurrentClass, 1)
        }
        // Dismisses first and then tells the close listener.
        if(v == contentView.findViewById<ImageView>(R.id.ivDismiss)){
            dismiss()
            mOnCloseClickListener?.onClose()
        }

        // Opening search shows the search bar in place of the title bar, moves to the "more" page,
        // expands the sheet, shows the history and opens the keyboard.
        if(v == contentView.findViewById<ImageView>(R.id.ivStickySearch)){
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            setExpandedIfChanged(true)
            loadSearchHistory()
            InputMethodUtils.showKeyboard(contentView.findViewById<EditText>(R.id.etSearch))
        }
    }

    /**
     * 搜索历史
     */
    private fun loadSearchHistory() {
        // Guards the lookup in case the "more" page, which holds searchHistory, has not been
        // created yet.
        if(contentView!=null && contentView.findViewById<View>(R.id.searchHistory)!=null){
            contentView.findViewById<View?>(R.id.searchHistory).visibility = View.VISIBLE
        }
        // Newest entries come first because each search updates its record's time.
        val histories = LitePal.order("time desc").find(
            StickySearchHistoryModel::class.java
        )
        mSearchHistoryAdapter?.setData(histories)
    }

    /**
     * Only the keyboard's search action is consumed (returning true); any other action returns
     * false and gets default handling.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                mCurrentMode = MODE_SEARCH
                updateMode()
                return true
            }
        }
        return false
    }

    /**
     * 根据当前模式更新分类/搜索界面
     */
    private fun updateMode() {
        // 分类
        if (mCurrentMode == MODE_CLASS) {
            // Classification mode clears and hides the search UI and restores the title bar, but
            // loads nothing; each caller requests the tag's page 1 itself.
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility =
                View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility =
                View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility =
                View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            mPages[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                .smoothScrollBy(0, 1)
        }

        // 搜索
        if (mCurrentMode == MODE_SEARCH) {
            // Search mode takes the query from the box, saves it, starts page 1 of the search and
            // closes the keyboard.
            contentView.findViewById<ImageView>(R.id.ivClassification)
                .visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                .visibility = View.GONE
            mSearchRes =
                contentView.findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(mSearchRes)
            // mPage follows the request, so a retry after a failed first page asks for page 1.
            mPage = 1
            searchSticky(mSearchRes, mPage)
            InputMethodUtils.hideSoftInput(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility =
                View.GONE
        }
    }

    /**
     * saveOrUpdate is keyed by the query text, so repeating a query updates its time instead of
     * adding a row.
     */
    private fun saveSearchHistory(query: String) {
        val model = StickySearchHistoryModel()
        model.time = System.currentTimeMillis()
        model.history = query
        model.saveOrUpdate("history=?", query)
    }

    /**
     * 重置内容高度
     */
    override fun resetContentHeight() {
        // Sets the current page's list height to peekHeight - getBottomGap(), for example 800 -
        // 100 = 700 px. On the "more" page only the tag list is resized and its bottom margin
        // cleared. scrollDownOffset is reset so the next scroll records a fresh offset.
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val pageView = mPages[0]
            val layoutParams = pageView.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = peekHeight - getBottomGap()
            pageView.layoutParams = layoutParams
        } else {
            val pageView = mPages[1]
            val layoutParams = pageView
                .findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = peekHeight - getBottomGap()
            layoutParams.bottomMargin = 0
            pageView
                .findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = layoutParams
        }
        scrollDownOffset = 0
    }

    /**
     * 根据滚动状态更新列表的底部间距和高度
     */
    override fun updateBottomMargin(scrolledDown: Boolean) {
        // Runs in post so canScrollVertically reflects the latest layout. The recent list, tag
        // list and sticker grid all share scrollDownOffset, so when the tag list records an
        // offset, the grid fails the == 0 test but matches it within 20 px and gets the margin
        // too. The height is set back to MATCH_PARENT, undoing resetContentHeight.
        val currentPos = contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem
        if (currentPos == 0) {
            val pageView = mPages[0]
            pageView.post {
                val layoutParams = pageView.layoutParams as FrameLayout.LayoutParams
                val canScrollDown = pageView.canScrollVertically(1)
                // scrollDownOffset == 0 means no offset is recorded yet. When the list is at its
                // end and the sheet is scrolled down, the scroll position is saved and the list
                // gets a bottom margin of fullHeight - peekHeight, e.g. 1800 - 800 = 1000 px.
                if (scrolledDown && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    layoutParams.bottomMargin = fullHeight - peekHeight
                } else {
                    // The margin stays while the sheet is still scrolled down within 20 px of the
                    // saved offset, for example scrollY 1010 against 1000; at 1030 the margin is
                    // removed and the offset cleared.
                    if (abs(scrollY - scrollDownOffset) < 20 && scrolledDown) {
                        layoutParams.bottomMargin = fullHeight - peekHeight
                    } else {
                        layoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                pageView.layoutParams = layoutParams
            }
        } else {
            val pageView = mPages[1]
            pageView.post {
                // 分类
                var canScrollDown = pageView
                    .findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                    .canScrollVertically(1)
                var layoutParams = pageView
                    .findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                    .layoutParams as ViewGroup.MarginLayoutParams
                if (scrolledDown && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    layoutParams.bottomMargin = fullHeight - peekHeight
                } else {
                    if (abs(scrollY - scrollDownOffset) < 20 && scrolledDown) {
                        layoutParams.bottomMargin = fullHeight - peekHeight
                    } else {
                        layoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                pageView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams =
                    layoutParams

                // 更多
                canScrollDown = pageView
                    .findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).canScrollVertically(1)
                layoutParams = pageView
                    .findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
                    .layoutParams as ViewGroup.MarginLayoutParams
                if (scrolledDown && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    layoutParams.bottomMargin = fullHeight - peekHeight
                } else {
                    if (abs(scrollY - scrollDownOffset) < 20 && scrolledDown) {
                        layoutParams.bottomMargin = fullHeight - peekHeight
                    } else {
                        layoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                pageView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutParams =
                    layoutParams
            }
        }
    }

    /**
     * Dragging is allowed on both pages; only dragging to expand depends on the page.
     */
    override fun isDragEnabled(): Boolean {
        return true
    }

    /**
     * Dragging to expand works only off the recent page (index 0).
     */
    override fun isDragToExpandEnabled(): Boolean {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    override fun getScrollableView(): View {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    /**
     * Collapsed sheet height: 275 dp converted to pixels.
     */
    override fun getPeekHeight(): Int {
        return DisplayUtils.dpToPx(275f)
    }

    /**
     * Inflated without a parent; the base class places it.
     */
    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.popup_sticky,
            null
        )
    }

    /**
     * Expanded height is the real screen height minus the status bar, the edit title bar dimension
     * and the navigation bar, for example 2400 - 80 - 150 - 130 = 2040 px.
     */
    override fun getFullHeight(): Int {
        return DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) -
                DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) -
                BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) -
                DisplayUtils.getNavBarHeight(BaseApplication.getInstance())
    }

    /**
     * Returns the recent list, the tag list and the sticker grid in that order; going through
     * mPages builds the pages if this is the first access.
     */
    override fun getRecyclerViews(): List<RecyclerView> {
        val recyclerViewList: MutableList<RecyclerView> =
            ArrayList<RecyclerView>()
        recyclerViewList.add(mPages[0] as RecyclerView)
        recyclerViewList.add(mPages[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList))
        recyclerViewList.add(mPages[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyList))
        return recyclerViewList
    }

    /**
     * Routes a reply by comparing its call with the stored calls; a tag reply and a sticker reply
     * are handled independently.
     */
    override fun onResponse(
        call: retrofit2.Call<*>,
        response: Response<*>,
        body: Any,
        tag: Any?
    ) {
        if (call == mStickyTagCall) {
            val editStickyTagListResponse = response.body() as BaseListResponse<EditStickyTag>
            val stickyTagList = editStickyTagListResponse.resultList.list
            // The first tag is the default, and a pending tag from showWithTag replaces it.
            mCurrentClass = stickyTagList[0].stickyTagId
            showTags(stickyTagList)
            mPage = 1
            // 若指定了标签，则选中并滚动到该标签
            if(mPendingTagId!=0L){
                mCurrentClass = mPendingTagId
                // selectTagById returns the index used to scroll the tag list to the selected tag.
                var index = mTagAdapter!!.selectTagById(mCurrentClass)
                mPendingTagId = 0L
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollToPosition(index)
            }
            // Always starts at page 1 of the chosen tag, since mPage was just reset.
            loadStickiesByTag(mCurrentClass, mPage)
        }

        if (call == mStickyCall || call == mStickySearchCall) {
            val editStickyResponse = response.body() as BaseListResponse<EditStickyContent>
            // A body without resultList or pageInfo clears the category grid and shows the empty
            // page in its non-error state.
            if (editStickyResponse.resultList == null || editStickyResponse.resultList.pageInfo == null) {
                mCategoryAdapter?.clearItems()
                showEmptyPage(false)
                return
            }
            showContent()
            val stickyList = editStickyResponse.resultList.list
            val pageInfo = editStickyResponse.resultList.pageInfo
            // The server's page number decides whether the list is replaced or appended.
            mPage = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            // Category results are stamped with the current class; search results keep the class
            // they came with.
            if (call == mStickyCall) for (content in stickyList) {
                content.stickyTagId = mCurrentClass
            }
            when (mPage) {
                1 -> {
                    mCategoryAdapter?.setItems(stickyList)
                }
                else -> {
                    mCategoryAdapter?.appendItems(stickyList)
                }
            }
            val smartRefreshLayout = contentView
                .findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            smartRefreshLayout.finishLoadMore()
            // For example pageNum 1, pageSize 40 and total 35 give 40 < 35 false, so load-more is
            // turned off.
            mHasMore = (mPage * pageSize < total)
            smartRefreshLayout.setEnableLoadMore(mPage * pageSize < total)
        }
    }

    /**
     * Exactly two pages, each built on demand by createPageView; a page is identified by the view
     * itself.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val pageView = createPageView(position)
            container.addView(pageView)
            return pageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        /**
         * Position 0 is titled as recent and any other position as more.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                context.getString(R.string.recent)
            } else {
                context.getString(R.string.more)
            }
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }
    }

    /**
     * Notified when the ivDismiss button closes the window.
     */
    interface OnCloseClickListener {
        fun onClose()
    }

    fun setOnCloseClickListener(onCloseClickListener: OnCloseClickListener) {
        mOnCloseClickListener = onCloseClickListener
    }

    /**
     * 创建页面
     * @param position 页面在ViewPager中的位置
     */
    private fun createPageView(position: Int): View {
        // Position 0 builds the recent page; any other position builds the "more" page.
        bindScrollListeners()
        return if (position == 0) {
            createRecentUsedPage()
        } else {
            createClassPage()
        }
    }

    /**
     * 模型选中回调
     */
    private var mOnSelectedStickyListener: OnStickySelectListener? = null
    /**
     * Two separate listeners: mOnSelectedStickyListener for the recent page and
     * mOnStickySelectListener for the "more" grid.
     */
    private var mOnStickySelectListener: OnStickySelectListener? = null

    /**
     * 设置编辑状态
     * @param isEditMode   是否是编辑状态
     */
    fun setEditMode(isEditMode: Boolean) {
        // Passed through as the currentMode argument of onStickySelected.
        mIsEditMode = isEditMode
    }

    /**
     * 关闭
     */
    fun dismiss(isDragToClose: Boolean) {
        // With false, the caller's dismiss listener is skipped for this dismissal only; the
        // installed listener resets the flag to true.
        mNotifyDismissListener = isDragToClose
        super.dismiss()
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Only a positive height counts as shown; a height of 0 or below is ignored.
        if (height > 0) onKeyboardShown(height)
    }

    fun onKeyboardShown(height: Int) {
        // Any keyboard opening expands the sheet and shows the search history.
        setExpandedIfChanged(true)
        loadSearchHistory()
    }

    companion object {
        private const val MODE_CLASS = 0
        private const val MODE_SEARCH = 1

        /**
         * The one window the static helpers act on; set by showWithTag and cleared on dismiss or
         * by setAutoDismiss.
         */
        private var instance: StickyPopupWindow? = null

        @JvmStatic
        fun setAutoDismiss(isDragDismiss: Boolean) {
            instance?.dismiss(isDragDismiss)
            instance = null
        }

        @JvmStatic
        fun showRecent(anchor: View?, bar: EditTitleBar?, position: Int):
                StickyPopupWindow? {
            // Tag id 0 means no pending tag, so the first tag in the list is used.
            return showWithTag(0L, anchor, bar, position)
        }

        @JvmStatic
        fun showWithTag(tagId: Long, anchor: View?, bar: EditTitleBar?, position: Int):
                StickyPopupWindow? {
            // Dismissing the old window runs its listener, which clears instance while it still
            // points to that window.
            if (instance != null && instance!!.isShowing) {
                instance!!.dismiss()
            }
            // With a null anchor, null is returned and nothing is shown, although any previous
            // window has already been dismissed.
            if (anchor != null) {
                instance = StickyPopupWindow(anchor.context)
                instance!!.showAtLocation(anchor, bar)
                instance!!.selectPage(position)
                // Set after showing; it is read only when the tag reply arrives in onResponse.
                instance!!.mPendingTagId = tagId
                return instance
            }
            return null
        }
    }
}
