/*
 * Shows a bottom sheet popup with two pager pages: a grid of photos from the device albums, and a
 * grid of network gallery images browsed by category tag or by keyword search. Callers open it
 * through the companion's showWithTag, which keeps one shared instance, shows it, picks the page
 * and stores a category to preselect. Building the gallery page starts a network chain: the tag
 * list loads first, its response picks a category and requests the first image page, and load-more
 * or retry request further pages. Responses reach onResponse and onFailure and are routed by
 * comparing the call with the latest stored call of each kind, while the mode field decides
 * whether search or category paging is active. Picks go out through the two select listeners, and
 * the dismiss listener installed in setupContent restores the title bar and forwards to the
 * caller's listener unless that is suppressed.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import album.AlbumLoader
import album.MediaItem
import album.PhotoDirectory
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.NetPhotoTagListAdapter
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.adapter.WallpaperMoreListAdapter
import com.elrebex.base.adapter.WallpaperSearchListAdapter
import com.elrebex.base.db.PhotoSearchHistoryModel
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.InputMethodUtils
import com.elrebex.base.util.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Response
import com.elrebex.base.util.KeyboardHeightListener
import com.elrebex.base.util.KeyboardHeightPopup
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.network.ApiManager
import app.network.RequestHelper
import org.litepal.LitePal
import com.scwang.smart.refresh.layout.api.RefreshLayout

class GalleryPopupWindow(context: Context) : BottomSheetPopup(context),
    View.OnClickListener,
    RequestHelper.RequestCallback,
    TextView.OnEditorActionListener,
    KeyboardHeightListener,
    OnLoadMoreListener,
    ViewPager.OnPageChangeListener {

    /**
     * Index 0 is the album photo grid, itself a RecyclerView. Index 1 is the inflated gallery
     * layout that holds the tag list, image list, search bar and search history. getPagerView
     * wraps each in a FrameLayout, so pages[0] gets FrameLayout.LayoutParams, which
     * applyGalleryScroll and resetContentHeight cast to.
     */
    private val pages = arrayOf(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_photo_gallery, null, false)
    )

    /**
     * Holds the media of the selected album for the page 0 grid.
     */
    private var selectPhotoAdapter: SelectPhotoListAdapter? = null
    /**
     * Replaced by showTags on every tag response, and null until the first one arrives, which the
     * retry logic in showEmptyPage checks.
     */
    private var tagListAdapter: NetPhotoTagListAdapter? = null

    /**
     * Receives network image picks with the image URL, width and height.
     */
    private var gallerySelectListener: OnGallerySelectListener? = null
    /**
     * Receives album photo picks with the file path and zero for both dimensions.
     */
    private var selectedGalleryListener: OnGallerySelectListener? = null
    /**
     * Caller's listener. The popup's own dismiss listener, installed in setupContent, decides
     * whether to call it.
     */
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var closeListener: OnCloseClickListener? = null

    /**
     * Passed unchanged to both select listeners with every pick.
     */
    private var singleSelect = false
    private var moreListAdapter: WallpaperMoreListAdapter? = null
    private var searchListAdapter: WallpaperSearchListAdapter? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    private var titleBar: EditTitleBar? = null

    /**
     * Most recent call of each kind. onResponse and onFailure compare the incoming call against
     * these fields, so a response to an older call of the same kind, already replaced by a newer
     * request, matches nothing and is ignored.
     */
    private var tagCall: Call<BaseListResponse<NetPhotoTag>>? = null
    private var galleryListCall: Call<BaseListResponse<GalleryModel.ListBean>>? = null
    private var searchCall: Call<BaseResponse<GalleryModel>>? = null

    /**
     * Page of the list currently shown. onLoadMore increments it before requesting, and each
     * successful response overwrites it with the server's pageNum. A failure leaves the
     * incremented value in place, so retry asks for the same page again.
     */
    private var pageNum = 1
    /**
     * Category whose images the gallery list shows; set from the first tag, from
     * pendingCategoryId, or by a tag click.
     */
    private var categoryId = 0L
    /**
     * Category to select once the tags arrive; 0 means none, and the first tag stays selected.
     */
    private var pendingCategoryId = 0L
    /**
     * True while pageNum * pageSize < total held for the last image or search response.
     */
    internal var hasMore = false
    private var searchKeyword = ""
    /**
     * MODE_TAGS or MODE_SEARCH. It decides which request onLoadMore and retry make, and switchMode
     * uses it to choose the list adapter and the visible controls.
     */
    private var mode = MODE_TAGS
    /**
     * One-shot flag read by the dismiss listener and reset to true after each dismissal.
     */
    private var shouldNotifyDismiss = true

    // Set in setupContent, which the base constructor calls
    private lateinit var keyboardHeightPopup: KeyboardHeightPopup

    /**
     * Indexed by adapter position in OnAlbumSelectListener.
     */
    private var albumDirectories: List<PhotoDirectory>? = null
    /**
     * Media of the selected album, in the same order as selectPhotoAdapter, so
     * OnGalleryItemClickListener can map a row position to its item.
     */
    private var albumMedia: List<MediaItem>? = null
    /**
     * Whether pages[0] currently holds this adapter is the only record of whether the album list
     * or the photo grid is shown. Both item touch listeners check it.
     */
    private val albumAdapter = AlbumListAdapter()

    fun setOnCloseClickListener(listener: OnCloseClickListener) {
        this.closeListener = listener
    }

    fun setOnGallerySelectListener(listener: OnGallerySelectListener) {
        this.gallerySelectListener = listener
    }

    fun setOnSelectedGalleryListener(listener: OnGallerySelectListener) {
        this.selectedGalleryListener = listener
    }

    /**
     * Stores the listener instead of installing it, because setupContent has already installed the
     * popup's own listener, and that one forwards here.
     */
    override fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        this.dismissListener = listener
    }

    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
    }

    /**
     * Screen height minus the status bar, the edit title bar dimension and the navigation bar. For
     * example, 2400 − 80 − 150 − 130 gives 2040 px.
     */
    override fun getFullHeight(): Int {
        return DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) -
            DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) -
            BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) -
            DisplayUtils.getNavBarHeight(BaseApplication.getInstance())
    }

    /**
     * Collapsed sheet height: 305 dp converted to pixels.
     */
    override fun getPeekHeight(): Int {
        return DisplayUtils.dpToPx(305f)
    }

    fun hideDismissButton(visibility: Int) {
        if (contentView != null && contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * The title bar is stored only when an anchor is given, and its left and right buttons are
     * disabled while the popup shows; the dismiss listener enables them again.
     */
    fun showAt(anchorView: View?, editTitleBar: EditTitleBar?) {
        if (anchorView != null) {
            titleBar = editTitleBar
            editTitleBar?.setLeftEnable(false)
            editTitleBar?.setTvRightEnable(false)
        }
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
        // Resets the pager to the album page 50 ms later. setCurrentPage posts its change with the
        // same delay, so a requested page is applied after this reset.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
            .postDelayed({ contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0 }, 50)
    }

    /**
     * Posted with the same delay as the reset in showAt, so the change runs after the pager is laid
     * out and after that reset.
     */
    fun setCurrentPage(page: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = page
        }, 50)
    }

    /**
     * Each branch matches the clicked view by identity against a view looked up again. The ifs are
     * independent, but a view matches at most one of them.
     */
    override fun onClick(view: View) {
        if (view == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mode = MODE_TAGS
            switchMode()
            // Leaving search this way reloads the first page of the current category.
            requestGalleryPage(categoryId, 1)
        }
        if (view == contentView.findViewById<TextView>(R.id.tvCancel)) {
            mode = MODE_TAGS
            InputMethodUtils.hideKeyboard(view)
            // Cancel goes back to tag mode without a new request; switchMode puts moreListAdapter
            // back with the data it already holds.
            switchMode()
        }
        if (view == contentView.findViewById<ImageView>(R.id.ivDismiss) || view == pages[1].findViewById<TextView>(R.id.tvDismiss)) {
            dismiss()
            // The popup is dismissed before the close listener runs.
            closeListener?.onClose()
        }
        if (view == contentView.findViewById<ImageView>(R.id.ivGallerySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            // Search needs the expanded sheet: page 1 is shown, the sheet expands, stored history
            // is loaded, and the keyboard opens on the search field.
            setExpandedIfChanged(true)
            loadSearchHistory()
            InputMethodUtils.showKeyboard(contentView.findViewById(R.id.etSearch))
        }
        if (view == contentView.findViewById<TextView>(R.id.btnPhotoList)) {
            // Swaps the album grid for a vertical list of albums. OnAlbumSelectListener switches
            // back to the photo grid once an album is chosen.
            val recyclerView = pages[0] as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = albumAdapter
            loadAlbums()
        }
    }

    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_photo_album, null)
    }

    /**
     * Page 0 shows the album button and hides search; page 1 does the reverse. Margins are then
     * recomputed as if no drag were in progress.
     */
    override fun onPageSelected(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        if (position == 0) {
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.VISIBLE
        } else {
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.GONE
        }
        updateBottomMargin(false)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Only the keyboard's search action is consumed. Returning false for other actions leaves them
     * to the default handling.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        mode = MODE_SEARCH
        switchMode()
        return true
    }

    /**
     * In search mode, further pages follow the keyword; otherwise they follow the current
     * category.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == MODE_TAGS) {
            requestGalleryPage(categoryId, ++pageNum)
        } else {
            requestSearchPage(searchKeyword, ++pageNum)
        }
    }

    /**
     * Any failure of the tag, image or search request shows the error page, whose retry button
     * depends on mode and on whether tags are loaded.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, tag: Any?) {
        if (call == galleryListCall || call == searchCall) {
            showEmptyPage(true)
        }
        if (call == tagCall) {
            showEmptyPage(true)
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, result: Any, tag: Any?) {
        // The first tag's category is the default. A pending category from showWithTag overrides
        // it, is selected in the tag adapter and scrolled into view, and is then cleared so later
        // tag loads keep the first tag.
        if (call == tagCall) {
            val tags = (response.body() as BaseListResponse<NetPhotoTag>).resultList.list
            categoryId = tags[0].photoCategoryId
            showTags(tags)
            pageNum = 1
            if (pendingCategoryId != 0L) {
                categoryId = pendingCategoryId
                // selectByCategory returns the row index of that category, used only for
                // scrolling.
                val position = tagListAdapter!!.selectByCategory(categoryId)
                pendingCategoryId = 0L
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    .scrollToPosition(position)
            }
            requestGalleryPage(categoryId, pageNum)
        }

        if (call == galleryListCall) {
            val data = response.body() as BaseListResponse<GalleryModel.ListBean>
            // A response with no list or page info shows the empty state rather than the error
            // state, after clearing old images and closing the load-more indicator.
            if (data.resultList == null || data.resultList.pageInfo == null) {
                moreListAdapter?.clearData()
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                showEmptyPage(false)
                return
            }
            showList()
            val list = data.resultList.list
            val pageInfo = data.resultList.pageInfo
            pageNum = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            // Page 1 replaces the adapter data; later pages append.
            if (pageNum == 1) {
                moreListAdapter?.setData(list)
            } else {
                moreListAdapter?.addData(list)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            // Example: page 2 with pageSize 40 and total 95 gives 80 < 95, so load-more stays on;
            // page 3 gives 120, so it is turned off.
            hasMore = pageNum * pageSize < total
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pageNum * pageSize < total)
        }

        if (call == searchCall) {
            // Search data is read from the parsed result rather than from response.body(), and
            // pageNum is converted with toInt.
            val data = result as GalleryModel
            if (data.list == null || data.pageInfo == null) {
                searchListAdapter?.setData(ArrayList())
                contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                showEmptyPage(false)
                return
            }
            showList()
            val list = data.list
            val pageInfo = data.pageInfo
            pageNum = data.pageInfo.pageNum.toInt()
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (pageNum == 1) {
                searchListAdapter?.setData(list)
            } else {
                searchListAdapter?.addData(list)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            hasMore = pageNum * pageSize < total
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pageNum * pageSize < total)
        }
    }

    /**
     * Built lazily by PagerAdapter.instantiateItem. Page 0 becomes a 4-column photo grid. Page 1
     * becomes a 3-column image list with tag list, search field and history. Each page is wrapped
     * in a FrameLayout before it is returned.
     */
    private fun getPagerView(position: Int): View {
        bindScrollListeners()
        if (position == 0) {
            val photoGallery = pages[0] as RecyclerView
            photoGallery.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            // Both touch listeners stay attached for good. Each one checks which adapter is set,
            // so only one of them acts on a given click.
            photoGallery.addOnItemTouchListener(OnGalleryItemClickListener(photoGallery))
            photoGallery.addOnItemTouchListener(OnAlbumSelectListener(photoGallery))
            photoGallery.setPadding(DisplayUtils.dpToPx(8f), DisplayUtils.dpToPx(8f), 0, 0)
            photoGallery.addItemDecoration(
                RecyclerViewItemDecoration(
                    0,
                    0,
                    DisplayUtils.dpToPx(8f),
                    DisplayUtils.dpToPx(8f)
                )
            )
            photoGallery.adapter = selectPhotoAdapter
            photoGallery.setOnTouchListener(this)
            if (position == 0) {
                // Starts the album scan; its callback fills selectPhotoAdapter with the default
                // album.
                loadAlbums()
            }
            val container = FrameLayout(context)
            container.addView(photoGallery)
            return container
        }

        val page = pages[1]
        val morePhotoGallery = page.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
        // Both list adapters exist only after page 1 is built. That is why onResponse reaches them
        // with safe calls.
        moreListAdapter = WallpaperMoreListAdapter()
        searchListAdapter = WallpaperSearchListAdapter()

        val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        morePhotoGallery.layoutManager = layoutManager
        page.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreListAdapter
        morePhotoGallery.addOnItemTouchListener(OnMoreGalleryItemClickListener(morePhotoGallery))
        morePhotoGallery.addOnScrollListener(GalleryPopupWindowGetPagerViewClosure(layoutManager, this, page))
        page.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        morePhotoGallery.addItemDecoration(
            RecyclerViewItemDecoration(
                DisplayUtils.dpToPx(3f),
                DisplayUtils.dpToPx(3f),
                DisplayUtils.dpToPx(3f),
                DisplayUtils.dpToPx(3f)
            )
        )

        page.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        page.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
        page.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
        searchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.THEME_DARK)
        // A tapped history entry fills the search field before switchMode runs. switchMode reads
        // the keyword from that field, so the order matters. If the entry is missing, the current
        // text is searched.
        searchHistoryAdapter!!.setOnItemEventListener { holder, event, view, item, position ->
            if (event == "click") {
                val history = searchHistoryAdapter!!.getItemAt(position)
                if (history != null) {
                    searchKeyword = history.history
                    contentView.findViewById<EditText>(R.id.etSearch).setText(searchKeyword)
                }
                mode = MODE_SEARCH
                switchMode()
            }
        }

        page.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).layoutManager = LinearLayoutManager(context)
        page.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).adapter = searchHistoryAdapter

        page.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).setOnTouchListener(this)
        page.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
        page.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        page.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

        // The tag request comes last, after the lists and listeners are wired; its response leads
        // to the first image page.
        requestTags()
        val container = FrameLayout(context)
        container.addView(page)
        return container
    }

    /**
     * Passing false keeps the caller's dismiss listener from firing for this one dismissal.
     */
    fun dismissAndNotify(notifyDismissListener: Boolean) {
        shouldNotifyDismiss = notifyDismissListener
        super.dismiss()
    }

    private fun showList() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    private fun showTags(tags: List<NetPhotoTag>) {
        tagListAdapter = NetPhotoTagListAdapter(tags)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).adapter = tagListAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            .addOnItemTouchListener(OnGelleryMoreTagItemClickListener(contentView.findViewById(R.id.rvGalleryTagList)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).setOnTouchListener(this)
    }

    /**
     * Deferred with post. The album page adjusts its single grid, and the gallery page adjusts
     * both its tag list and image list.
     */
    override fun updateBottomMargin(userDragging: Boolean) {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val photoGallery = pages[0]
            photoGallery.post { applyGalleryScroll(photoGallery, userDragging) }
        } else {
            val tagPage = pages[1]
            tagPage.post { applyTagAndGalleryScroll(tagPage, userDragging) }
        }
    }

    // Adds a bottom margin while the list is dragged at its end so the last items stay reachable.
    private fun applyGalleryScroll(photoGallery: View, userDragging: Boolean) {
        val layoutParams = photoGallery.layoutParams as FrameLayout.LayoutParams
        val canScrollDown = photoGallery.canScrollVertically(1)
        // scrollDownOffset of 0 means no drag at the end has been recorded. The first drag while
        // the list cannot scroll down records scrollY and adds a bottom margin of fullHeight −
        // peekHeight. While scrollY stays within 20 px of the recorded value, the margin holds;
        // otherwise both are reset. Example: recorded 300, then 315 keeps the margin and 330
        // clears it.
        if (userDragging && !canScrollDown && scrollDownOffset == 0) {
            scrollDownOffset = scrollY
            layoutParams.bottomMargin = fullHeight - peekHeight
        } else if (Math.abs(scrollY - scrollDownOffset) < 20 && userDragging) {
            layoutParams.bottomMargin = fullHeight - peekHeight
        } else {
            layoutParams.bottomMargin = 0
            scrollDownOffset = 0
        }
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        photoGallery.layoutParams = layoutParams
    }

    // Same margin handling as applyGalleryScroll, applied to both lists of the gallery page.
    private fun applyTagAndGalleryScroll(tagPage: View, userDragging: Boolean) {
        val tagList = tagPage.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
        val tagCanScrollDown = tagList.canScrollVertically(1)
        val tagLayoutParams = tagList.layoutParams as ViewGroup.MarginLayoutParams
        // The tag list and the image list share one scrollDownOffset. Whichever block records it
        // first decides which branch the other block takes in the same pass.
        if (userDragging && !tagCanScrollDown && scrollDownOffset == 0) {
            scrollDownOffset = scrollY
            tagLayoutParams.bottomMargin = fullHeight - peekHeight
        } else if (Math.abs(scrollY - scrollDownOffset) < 20 && userDragging) {
            tagLayoutParams.bottomMargin = fullHeight - peekHeight
        } else {
            tagLayoutParams.bottomMargin = 0
            scrollDownOffset = 0
        }
        if (tagLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            tagLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        tagPage.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams = tagLayoutParams

        val galleryList = tagPage.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
        val galleryCanScrollDown = galleryList.canScrollVertically(1)
        val galleryLayoutParams = galleryList.layoutParams as ViewGroup.MarginLayoutParams
        if (userDragging && !galleryCanScrollDown && scrollDownOffset == 0) {
            scrollDownOffset = scrollY
            galleryLayoutParams.bottomMargin = fullHeight - peekHeight
        } else if (Math.abs(scrollY - scrollDownOffset) < 20 && userDragging) {
            galleryLayoutParams.bottomMargin = fullHeight - peekHeight
        } else {
            galleryLayoutParams.bottomMargin = 0
            scrollDownOffset = 0
        }
        if (galleryLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            galleryLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        tagPage.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutParams = galleryLayoutParams
    }

    /**
     * Shrinks the active list back to peekHeight − bottomGap and clears the recorded drag offset.
     * On the gallery page, only the tag list is resized.
     */
    override fun resetContentHeight() {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val photoGallery = pages[0]
            val layoutParams = photoGallery.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = peekHeight - bottomGap
            photoGallery.layoutParams = layoutParams
        } else {
            val morePhotoGallery = pages[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            val layoutParams = morePhotoGallery.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = peekHeight - bottomGap
            layoutParams.bottomMargin = 0
            morePhotoGallery.layoutParams = layoutParams
        }
        scrollDownOffset = 0
    }

    /**
     * Picks the directory named "ALL", and the last one if several match. If none match, it picks
     * the first directory; with an empty list it passes null, which selectAlbum ignores.
     */
    private fun setAlbumDirectories(photoDirectories: List<PhotoDirectory>) {
        albumDirectories = photoDirectories
        albumAdapter.setAlbumList(photoDirectories)

        var albumDirectory: PhotoDirectory? = null
        for (directory in photoDirectories) {
            if (TextUtils.equals("ALL", directory.name)) {
                albumDirectory = directory
            }
        }
        if (albumDirectory == null && photoDirectories.size > 0) {
            albumDirectory = albumDirectories!![0]
        }

        selectAlbum(albumDirectory)
    }

    /**
     * albumMedia is kept so clicks can map positions to items. The list is handed to the adapter
     * as a mutable list.
     */
    private fun selectAlbum(photoDirectory: PhotoDirectory?) {
        if (photoDirectory == null) return
        albumMedia = photoDirectory.mediaList
        val mediaList = albumMedia as MutableList<MediaItem>?
        if (mediaList != null) {
            selectPhotoAdapter!!.setPhotos(mediaList)
        }
    }

    /**
     * The context must be a FragmentActivity. The loader's callback passes the directories into
     * setAlbumDirectories.
     */
    private fun loadAlbums() {
        AlbumLoader.load(context as FragmentActivity, null) { photoDirectories ->
            setAlbumDirectories(photoDirectories as List<PhotoDirectory>)
        }
    }

    /**
     * Loads every saved history entry, newest first, on the calling thread.
     */
    private fun loadSearchHistory() {
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null) {
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        val models = LitePal.order("time desc").find(PhotoSearchHistoryModel::class.java)
        searchHistoryAdapter?.setData(models)
    }

    /**
     * saveOrUpdate with the keyword as condition rewrites the matching row instead of adding a
     * duplicate. Its refreshed time moves it to the top of the newest-first history.
     */
    private fun saveSearchHistory(keyword: String) {
        val model = PhotoSearchHistoryModel()
        model.time = System.currentTimeMillis()
        model.history = keyword
        model.saveOrUpdate("history=?", keyword)
    }

    /**
     * Tags mode restores the title bar and tag list, empties the search field and puts the
     * category adapter back. Search mode hides the tag list, saves the keyword, requests page 1 of
     * results and puts the search adapter in the image list.
     */
    private fun switchMode() {
        if (mode == MODE_TAGS) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
            pages[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).smoothScrollBy(0, 1)
            pages[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreListAdapter
        }
        if (mode == MODE_SEARCH) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.GONE
            // The keyword is read from the field before it is saved and requested; onLoadMore and
            // retry reuse this stored value.
            searchKeyword = contentView.findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(searchKeyword)
            requestSearchPage(searchKeyword, 1)
            InputMethodUtils.hideKeyboard(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            pages[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = searchListAdapter
        }
    }

    /**
     * isError tells the empty view to show the error state or the plain empty state. The retry
     * handler is set again on each call and reads mode and pageNum when clicked.
     */
    private fun showEmptyPage(isError: Boolean) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        // Retry repeats the current search page in search mode; otherwise it reloads the tags when
        // none are shown yet, since a gallery page needs a category, or repeats the current gallery page.
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener { view ->
            if (mode == MODE_SEARCH) {
                requestSearchPage(searchKeyword, pageNum)
            } else if (tagListAdapter == null || tagListAdapter!!.itemCount == 0) {
                requestTags()
            } else {
                requestGalleryPage(categoryId, pageNum)
            }
        }
    }

    /**
     * Each request replaces the stored call of its kind; onResponse and onFailure identify the
     * result by that field.
     */
    private fun requestSearchPage(keyword: String, page: Int) {
        searchCall = ApiManager.getInstance().apiService.searchGallery(keyword, 1, page, 80)
        RequestHelper.request(searchCall, this)
    }

    private fun requestGalleryPage(categoryId: Long, page: Int) {
        galleryListCall = ApiManager.getInstance().apiService.listPhotosByCategory(categoryId, page, 40)
        RequestHelper.request(galleryListCall, this)
    }

    private fun requestTags() {
        tagCall = ApiManager.getInstance().apiService.listPhotoCategories(0, 100)
        RequestHelper.request(tagCall, this)
    }

    /**
     * Returns the album grid, the tag list and the image list, in that order.
     */
    override fun getRecyclerViews(): List<RecyclerView> {
        val recyclerViews: MutableList<RecyclerView> = ArrayList()
        if (pages == null) {
            return recyclerViews
        }
        recyclerViews.add(pages[0] as RecyclerView)
        recyclerViews.add(pages[1].findViewById(R.id.rvGalleryTagList))
        recyclerViews.add(pages[1].findViewById(R.id.rvGalleryList))
        return recyclerViews
    }

    /**
     * Wires the pager, tabs and header click and touch handlers and creates the album photo
     * adapter. It also starts the keyboard height watcher and installs the popup's own dismiss
     * listener. Focusable lets the search field take keyboard input inside the popup.
     */
    override fun setupContent() {
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view?.setOnTouchListener(this)
        selectPhotoAdapter = SelectPhotoListAdapter()
        // The watcher reports keyboard height changes to onKeyboardHeightChanged. Showing it is
        // deferred with post onto the content view.
        keyboardHeightPopup = KeyboardHeightPopup(context as Activity).also { it.setListener(this); contentView.post(it::showPopup) }
        // On every dismissal, whichever path caused it, the caller's listener runs unless
        // dismissAndNotify(false) asked otherwise. The flag is then re-armed, the keyboard watcher
        // closed and the title bar buttons enabled again.
        super.setOnDismissListener(PopupWindow.OnDismissListener {
            if (shouldNotifyDismiss) {
                dismissListener?.onDismiss()
            }
            shouldNotifyDismiss = true
            keyboardHeightPopup.dismissPopup()
            titleBar?.setLeftEnable(true)
            titleBar?.setTvRightEnable(true)
        })
    }

    /**
     * Keeps the album button 105 dp (60 + 30 + 15) above the sheet's visible bottom. With
     * peekHeight at 305 dp, that is a top margin of 200 dp; when expanded, fullHeight is the
     * reference.
     */
    override fun onExpandedChanged(expanded: Boolean) {
        super.onExpandedChanged(expanded)
        val layoutParams = contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams as FrameLayout.LayoutParams
        if (expanded) {
            layoutParams.topMargin = fullHeight - DisplayUtils.dpToPx(60f) - DisplayUtils.dpToPx(30f) - DisplayUtils.dpToPx(15f)
        } else {
            layoutParams.topMargin = peekHeight - DisplayUtils.dpToPx(60f) - DisplayUtils.dpToPx(30f) - DisplayUtils.dpToPx(15f)
        }
        contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams = layoutParams
    }

    /**
     * Only the gallery page allows dragging the sheet open; on the album page this returns false.
     */
    override fun isDragToExpandEnabled(): Boolean {
        return contentView.findViewById<ViewPager>(R.id.viewPager).currentItem != 0
    }

    override fun isDragEnabled(): Boolean = true

    override fun getScrollableView(): View {
        return contentView.findViewById<View>(R.id.viewPager)
    }

    /**
     * A positive height means the keyboard is showing, which expands the sheet and shows search
     * history.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height > 0) onHistoryRequested(height)
    }

    fun onHistoryRequested(keyboardHeight: Int) {
        setExpandedIfChanged(true)
        loadSearchHistory()
    }

    /**
     * Called with the picked image's location, its size when known, and the single-select flag.
     */
    interface OnGallerySelectListener {
        fun onGallerySelected(url: String, width: Int, height: Int, isSingleSelect: Boolean)
    }

    interface OnCloseClickListener {
        fun onClose()
    }

    /**
     * Picks from the album photo grid go to selectedGalleryListener.
     */
    inner class OnGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            // While the album list is shown, clicks are handled by OnAlbumSelectListener.
            if ((pages[0] as RecyclerView).adapter == albumAdapter) {
                return
            }
            if (holder != null) {
                if (holder is SelectPhotoListAdapter.NormalViewHolder) {
                    val adapterPosition = holder.adapterPosition
                    // adapterPosition indexes albumMedia because both come from the same selected
                    // album.
                    val albumMediaInfo = albumMedia!![adapterPosition]
                    selectedGalleryListener?.onGallerySelected(albumMediaInfo.path, 0, 0, singleSelect)
                }
            }
        }
    }

    /**
     * Supplies the two pages, titled for the phone album and the gallery. Each page view is built
     * when first instantiated, and the wrapper view itself is the key object.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) context.getString(R.string.phone_album) else context.getString(R.string.gallery)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = getPagerView(position)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Selecting a tag clears the shown images, resets paging and requests page 1 of that category.
     * It also hides the search history.
     */
    inner class OnGelleryMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                moreListAdapter?.clearData()
                val adapterPosition = holder.adapterPosition
                tagListAdapter!!.setSelectedPosition(adapterPosition)
                pageNum = 1
                categoryId = tagListAdapter!!.getItem(adapterPosition).photoCategoryId
                requestGalleryPage(categoryId, 1)
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).scrollY = 0
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    /**
     * The holder type tells which list was tapped: a WallpaperMoreListHolder comes from the
     * category list, and any other holder is read from the search list. The pick is reported
     * before the popup is dismissed.
     */
    inner class OnMoreGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val adapterPosition = holder.adapterPosition
                val data: GalleryModel.ListBean = if (holder is WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    moreListAdapter!!.getItem(adapterPosition)
                } else {
                    searchListAdapter!!.getItem(adapterPosition)
                }
                gallerySelectListener?.onGallerySelected(data.imgUrl, data.width, data.height, singleSelect)
                dismiss()
            }
        }
    }

    /**
     * Acts only while the album list is shown. The bounds check excludes positions outside
     * albumDirectories, including −1. A valid pick restores the 4-column photo grid and loads that
     * album.
     */
    inner class OnAlbumSelectListener(view: RecyclerView) : OnRecyclerViewItemClickListener(view) {

        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val photoGallery = pages[0] as RecyclerView
            if (photoGallery.adapter !== albumAdapter) {
                return
            }
            val adapterPosition = vh.adapterPosition
            if (adapterPosition >= 0 && adapterPosition < albumDirectories!!.size) {
                val photoDirectory = albumDirectories!![adapterPosition]
                photoGallery.layoutManager = GridLayoutManager(context, 4)
                photoGallery.adapter = selectPhotoAdapter
                selectAlbum(photoDirectory)
            }
        }
    }

    companion object {
        /**
         * The single shown popup; showWithTag replaces it and setAutoDismiss clears it.
         */
        private var sInstance: GalleryPopupWindow? = null
        private const val MODE_TAGS = 0
        private const val MODE_SEARCH = 1

        @JvmStatic
        fun setAutoDismiss(notifyDismissListener: Boolean) {
            sInstance?.dismissAndNotify(notifyDismissListener)
            sInstance = null
        }

        @JvmStatic
        fun showRecent(anchorView: View?, editTitleBar: EditTitleBar?, page: Int): GalleryPopupWindow? {
            // Category 0 means none pending, so the first tag stays selected.
            return showWithTag(0, anchorView, editTitleBar, page)
        }

        @JvmStatic
        fun showWithTag(
            categoryId: Long,
            anchorView: View?,
            editTitleBar: EditTitleBar?,
            page: Int
        ): GalleryPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }
            if (anchorView != null) {
                sInstance = GalleryPopupWindow(anchorView.context)
                sInstance!!.showAt(anchorView, editTitleBar)
                sInstance!!.setCurrentPage(page)
                sInstance!!.pendingCategoryId = categoryId
                return sInstance
            }
            return null
        }
    }
}
