/*
 * Shows a bottom-sheet popup with two pager pages: a grid of the phone's photo albums and a
 * Pixabay image gallery with category tags, keyword search, saved search history and paged
 * loading. showWithTag keeps one window in instance, shows it and queues the pager position;
 * building page 1 requests the category tags, and the tag response picks a category and calls
 * requestPixabay. requestPixabay fetches the JSON, maps its hits into GalleryModel.ListBean items
 * and fills moreAdapter when browsing or searchAdapter when searching, and onLoadMore asks for the
 * next page. Tapping a gallery image downloads the full-size file through ApiManager, while
 * tapping an album photo passes its path to selectedGalleryListener. The fields mode, pageIndex,
 * currentTagName, searchKeyword and scrollDownOffset are shared state, and these methods read and
 * reset them in turn.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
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

import com.elrebex.base.R
import com.elrebex.base.activity.WebViewActivity
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.NetPhotoTagListAdapter
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.adapter.WallpaperMoreListAdapter
import com.elrebex.base.adapter.WallpaperSearchListAdapter
import com.elrebex.base.db.PhotoSearchHistoryModel
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.model.PixabayModel
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.FileDownloader
import com.elrebex.base.util.InputMethodUtils
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.CacheKeyUtil
import com.elrebex.base.util.ToastUtils
import com.elrebex.base.util.UrlUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import app.BaseApplication
import app.network.ApiManager
import app.network.RequestHelper
import album.AlbumLoader
import album.MediaItem
import album.PhotoDirectory
import com.elrebex.base.util.KeyboardHeightListener
import com.elrebex.base.util.KeyboardHeightPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import retrofit2.Call
import retrofit2.Response

import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern

import org.litepal.LitePal

/**
 * The class implements the listener interfaces itself, so one object receives clicks, editor
 * actions, network callbacks, keyboard height changes, load-more and page changes. Each callback
 * tells its source apart by comparing against a stored Call or a view looked up by id.
 */
class PixabayGalleryPopupWindow(context: Context) : BottomSheetPopup(context),
    View.OnClickListener,
    RequestHelper.RequestCallback,
    TextView.OnEditorActionListener,
    KeyboardHeightListener,
    OnLoadMoreListener,
    ViewPager.OnPageChangeListener {

    /**
     * mode holds one of these two values. applyMode, onLoadMore and the empty-page retry branch on
     * it to choose between tag browsing (moreAdapter, currentTagName) and keyword search
     * (searchAdapter, searchKeyword).
     */
    companion object {
        private const val MODE_BROWSE = 0
        private const val MODE_SEARCH = 1

        /**
         * Holds the window most recently opened by showWithTag. showWithTag dismisses it first if
         * it is still showing, and setAutoDismiss clears it.
         */
        internal var instance: PixabayGalleryPopupWindow? = null

        /**
         * Passes category id 0, which means no pending category, so the tag response keeps the
         * first tag as the selection.
         */
        @JvmStatic
        fun showRecent(view: View?, titleBar: EditTitleBar?, position: Int): PixabayGalleryPopupWindow? =
            showWithTag(0L, view, titleBar, position)

        /**
         * Returns null and leaves instance untouched when view is null. Otherwise it shows the new
         * window, posts the pager position and stores pendingCategoryId. onResponse reads that id
         * when the tag list arrives and then resets it to 0.
         */
        @JvmStatic
        fun showWithTag(categoryId: Long, view: View?, titleBar: EditTitleBar?, position: Int): PixabayGalleryPopupWindow? {
            // Dismissing an earlier window runs its internal dismiss listener, which notifies its
            // outside listener unless dismissWindow(false) set notifyOnDismiss to false.
            if (instance?.isShowing == true) {
                instance!!.dismiss()
            }
            if (view != null) {
                instance = PixabayGalleryPopupWindow(view.context)
                instance!!.showAsGallery(view, titleBar)
                instance!!.setPagerPositionLater(position)
                instance!!.pendingCategoryId = categoryId
                return instance
            }
            return null
        }

        /**
         * Closes the current instance through dismissWindow and passes on whether the outside
         * dismiss listener should hear about it. It then drops the reference, so a later
         * showWithTag starts fresh.
         */
        @JvmStatic
        fun setAutoDismiss(notifyDismissListener: Boolean) {
            instance?.dismissWindow(notifyDismissListener)
            instance = null
        }
    }

    /**
     * Inflates the layout that holds the title bar, tab layout, pager and the photo-list button
     * that setupContent wires up.
     */
    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_photo_album, null)
    }

    /**
     * Gives the expanded sheet height as the real screen height minus the status bar, the edit
     * title bar and the navigation bar. For example, 2400 - 80 - 150 - 120 gives 2050 px.
     * onExpandedChanged and updateBottomMargin use fullHeight - peekHeight as the part of the
     * sheet that lies beyond the collapsed height.
     */
    override fun getFullHeight() =
        DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DisplayUtils.getNavBarHeight(BaseApplication.getInstance())

    /**
     * pageIndex is raised before the request. If that later page fails, requestPixabay steps
     * pageIndex back so the next load-more asks for the same page again. Browse mode pages through
     * currentTagName and search mode through searchKeyword.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == MODE_BROWSE) {
            pageIndex++
            requestPixabay(currentTagName, pageIndex, false)
        } else {
            pageIndex++
            requestPixabay(searchKeyword, pageIndex, true)
        }
    }

    /**
     * Kotlin runs property initializers such as pages after the base constructor. Any call made
     * while the base class is still being constructed therefore sees pages as null and gets an
     * empty list.
     */
    override fun getRecyclerViews(): MutableList<RecyclerView?>? {
        val arrayList = ArrayList<RecyclerView?>()
        if (pages == null) {
            return arrayList
        }
        // Index 0 is the album RecyclerView itself. Index 1 is the inflated gallery layout, which
        // is searched for its tag list and image list.
        arrayList.add(pages!![0] as RecyclerView)
        arrayList.add(pages!![1]!!.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList))
        arrayList.add(pages!![1]!!.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList))
        return arrayList
    }

    override fun setupContent() {
        // A non-null background is set, and setFocusable(true) lets the popup take focus, which
        // the search EditText needs in order to receive typed input.
        setBackgroundDrawable(BitmapDrawable())
        setFocusable(true)
        getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .setAdapter(PagerAdapter())
        getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .addOnPageChangeListener(this)
        // The tab titles come from PagerAdapter.getPageTitle, one tab for each of its two pages.
        getContentView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(getContentView().findViewById<NoScrollViewPager>(R.id.viewPager))
        getContentView().findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        getContentView().findViewById<ImageView>(R.id.ivGallerySearch).setOnClickListener(this)
        getContentView().findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        // The title bar, the tab strip and both tab views send their touches to this object.
        // onTouch is not defined in this class, so the handler comes from the base class.
        getContentView().findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        getContentView().findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        val firstTab = getContentView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
        if (firstTab != null) {
            firstTab.view?.setOnTouchListener(this)
        }

        val secondTab = getContentView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        if (secondTab != null) {
            secondTab.view?.setOnTouchListener(this)
        }

        photoAdapter = SelectPhotoListAdapter()
        // The context must be an Activity for this cast. The keyboard popup reports to
        // onKeyboardHeightChanged and is shown from a posted runnable rather than inside this
        // call.
        keyboardHeightPopup = KeyboardHeightPopup(context as Activity).also { it.setListener(this); contentView.post(it::showPopup) }
        // This calls super because this class overrides setOnDismissListener to store the caller's
        // listener in dismissListener. The internal listener forwards to dismissListener only
        // while notifyOnDismiss is true, then sets the flag back to true, so dismissWindow(false)
        // silences just one dismissal. It also closes the keyboard popup and re-enables the title
        // bar buttons that showAsGallery disabled.
        super.setOnDismissListener {
            if (notifyOnDismiss) {
                dismissListener?.onDismiss()
            }
            notifyOnDismiss = true
            keyboardHeightPopup.dismissPopup()
            titleBar?.setLeftEnable(true)
            titleBar?.setTvRightEnable(true)
        }
    }

    /**
     * Returns true when any character lies in the range U+4E00 to U+9FA5. For example, "cat" gives
     * false, while text with one such ideograph gives true. requestPixabay uses the result to
     * choose lang=zh or lang=en.
     */
    fun containsChinese(text: String): Boolean {
        val p = Pattern.compile("[\u4e00-\u9fa5]")
        val m = p.matcher(text)
        return m.find()
    }

    /**
     * Sets the flag that the internal dismiss listener reads before dismissing, so passing false
     * keeps the outside listener quiet for this dismissal only.
     */
    fun dismissWindow(notifyDismissListener: Boolean) {
        notifyOnDismiss = notifyDismissListener
        super.dismiss()
    }

    /**
     * Keeps the photo-list button 15dp above the visible bottom edge of the sheet.
     */
    override fun onExpandedChanged(expanded: Boolean) {
        super.onExpandedChanged(expanded)
        val lp = getContentView().findViewById<TextView>(R.id.btnPhotoList)
            .layoutParams as FrameLayout.LayoutParams
        if (expanded) {
            lp.bottomMargin = DisplayUtils.dpToPx(15.0f)
        } else {
            // When collapsed, the sheet's lower fullHeight - peekHeight pixels lie past the
            // visible area, so that gap is added to the margin. For example, with fullHeight 2050
            // and peekHeight 915 (305dp at density 3), the margin is 1135 + 45 = 1180 px.
            lp.bottomMargin = fullHeight - peekHeight + DisplayUtils.dpToPx(15.0f)
        }
        getContentView().findViewById<TextView>(R.id.btnPhotoList).layoutParams = lp
    }

    /**
     * Any positive height counts as the keyboard showing. A height of 0 or less counts as hidden.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height > 0) onKeyboardShown(height) else onKeyboardHidden(height)
    }

    /**
     * The lookups go through the content view, so they find tvDismiss only after page 1 has been
     * added to the pager, and the null checks cover the earlier case.
     */
    fun onKeyboardHidden(height: Int) {
        if (getContentView() != null && getContentView().findViewById<TextView>(R.id.tvDismiss) != null) {
            getContentView().findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * An open keyboard expands the sheet and shows the saved search history under the search box.
     */
    fun onKeyboardShown(height: Int) {
        setExpandedIfChanged(true)
        loadSearchHistory()
    }

    /**
     * The title bar buttons are disabled only when a view is given, and the dismiss listener turns
     * them back on. The search icon starts hidden because page 0 comes first, and onPageSelected
     * toggles it afterwards.
     */
    fun showAsGallery(view: View?, titleBar: EditTitleBar?) {
        if (view != null) {
            this.titleBar = titleBar
            titleBar?.setLeftEnable(false)
            titleBar?.setTvRightEnable(false)
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        getContentView().findViewById<ImageView>(R.id.ivGallerySearch).setVisibility(View.GONE)
        // Selects page 0 from a runnable delayed by 50 ms after the window is shown.
        getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .postDelayed({
                getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
                    .setCurrentItem(0)
            }, 50)
    }

    override fun onClick(v: View?) {
        // ivClassification leaves search mode: browse mode is restored and page 1 of the current
        // tag is reloaded.
        if (v == getContentView().findViewById<ImageView>(R.id.ivClassification)) {
            mode = MODE_BROWSE
            applyMode()
            pageIndex = 1
            requestPixabay(currentTagName, 1, false)
        }
        // tvCancel returns to browsing without a new request. The gallery list gets moreAdapter
        // back with whatever data it already held.
        if (v == getContentView().findViewById<TextView>(R.id.tvCancel)) {
            mode = MODE_BROWSE
            InputMethodUtils.hideKeyboard(v)
            applyMode()
        }
        // Either dismiss control closes the window and then notifies closeListener.
        if (v == getContentView().findViewById<ImageView>(R.id.ivDismiss) || v == pages!![1]!!.findViewById<TextView>(R.id.tvDismiss)) {
            dismiss()
            closeListener?.onClose()
        }
        // The search icon works only after the Pixabay license has been accepted, a flag kept in
        // preferences. It then swaps the title bar for the search bar, moves to page 1, expands
        // the sheet, loads the history and opens the keyboard.
        if (v == getContentView().findViewById<ImageView>(R.id.ivGallerySearch)) {
            if (PreferenceUtils.getBoolean("PREF_IS_AGREE_PIXABAY", false)) {
                getContentView().findViewById<LinearLayout>(R.id.linearTop).visibility =
                    View.VISIBLE
                getContentView().findViewById<ConstraintLayout>(R.id.conTitleBar).visibility =
                    View.GONE
                getContentView().findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(1)

                setExpandedIfChanged(true)
                loadSearchHistory()
                InputMethodUtils.showKeyboard(getContentView().findViewById<EditText>(R.id.etSearch))
            } else {
                ToastUtils.showToastById(R.string.pixabay_agree_tip)
            }
        }
        // Turns the album grid into a linear list of directories and reloads them. Choosing one in
        // OnAlbumSelectListener switches back to the 4-column photo grid.
        if (v == getContentView().findViewById<TextView>(R.id.btnPhotoList)) {
            val rv = pages!![0] as RecyclerView
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = albumListAdapter
            loadAlbums()
        }
        // Accepting stores the flag that onPageScrolled and the search icon read. It also replaces
        // the license notice with the gallery list and requests the tags again.
        if (v == getContentView().findViewById<TextView>(R.id.btnAgreePixabay)) {
            PreferenceUtils.putBoolean("PREF_IS_AGREE_PIXABAY", true)
            getContentView().findViewById<FrameLayout>(R.id.pixabayLayout).visibility = View.GONE
            getContentView().findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility =
                View.VISIBLE
            requestTags()
        }
    }

    /**
     * Only the keyboard's search action starts a search, and returning true consumes it. Other
     * actions return false and get the default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mode = MODE_SEARCH
            applyMode()
            return true
        }
        return false
    }

    /**
     * A failure of any tracked Retrofit call shows the error form of the empty page. Its retry
     * button then decides what to reload.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, data: Any?) {
        if (call == galleryCall || call == searchCall) {
            showEmptyPage(true)
        }
        if (call == tagCall) {
            showEmptyPage(true)
        }
    }

    /**
     * Runs on every scroll frame while page 1 is the left-hand page. Without the license flag, the
     * notice replaces the gallery list and the sheet is forced to expand.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (position == 1) {
            if (PreferenceUtils.getBoolean("PREF_IS_AGREE_PIXABAY", false)) {
                getContentView().findViewById<FrameLayout>(R.id.pixabayLayout).visibility =
                    View.GONE
                getContentView().findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility =
                    View.VISIBLE
            } else {
                setExpanded(true)
                getContentView().findViewById<FrameLayout>(R.id.pixabayLayout).visibility =
                    View.VISIBLE
                getContentView().findViewById<LinearLayout>(R.id.wallpaperListLayout).visibility =
                    View.GONE
            }
        }
    }

    /**
     * The search icon belongs to page 1 and the photo-list button to page 0.
     */
    override fun onPageSelected(position: Int) {
        getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .setCurrentItem(position)
        if (position == 0) {
            getContentView().findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
            getContentView().findViewById<TextView>(R.id.btnPhotoList).visibility = View.VISIBLE
        } else {
            getContentView().findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.VISIBLE
            getContentView().findViewById<TextView>(R.id.btnPhotoList).visibility = View.GONE
        }
        // Passing false clears any extra bottom margin and the drag offset for the newly current
        // page.
        updateBottomMargin(false)
    }

    /**
     * Tells the responses apart by whether the call is the same object as the stored tagCall,
     * galleryCall or searchCall.
     */
    override fun onResponse(
        call: Call<Any>,
        response: Response<Any>,
        data: Any,
        extra: Any?
    ) {
        if (call == tagCall) {
            // The list must hold at least one tag, because its first entry is read next.
            val tagList = (response.body() as BaseListResponse<NetPhotoTag>).resultList.list
            // The first tag is the default selection. A pending category id from showWithTag() overrides
            // it, along with currentTagName for the request below.
            val defaultSelectTag = tagList[0]
            photoCategoryId = defaultSelectTag.photoCategoryId
            currentTagName = defaultSelectTag.name
            setupTagList(tagList)
            pageIndex = 1
            if (pendingCategoryId != 0L) {
                photoCategoryId = pendingCategoryId
                // If no tag carries the pending id, the first tag's name is kept while
                // photoCategoryId still holds the pending id.
                currentTagName = tagList.firstOrNull { it.photoCategoryId == photoCategoryId }?.name ?: currentTagName
                val tagPosition = tagAdapter!!.selectByCategory(photoCategoryId)
                // The id is reset so that a later reload of the tags does not apply the same
                // category again.
                pendingCategoryId = 0
                getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    .scrollToPosition(tagPosition)
            }
            requestPixabay(currentTagName, pageIndex, false)
        }
        // The page info drives paging: load-more stays enabled while pageNum * pageSize < total.
        // For example, page 2 with pageSize 20 and total 45 gives 40 < 45, so one more page is
        // allowed.
        if (call == galleryCall) {
            val galleryResponse =
                response.body() as BaseListResponse<GalleryModel.ListBean>
            // A missing result or missing page info is treated as an empty result, not an error.
            if (galleryResponse.resultList == null || galleryResponse.resultList.pageInfo == null) {
                photoAdapter!!.clearPhotos()
                showEmptyPage(false)
                return
            }
            showContentList()
            val galleryList = galleryResponse.resultList.list
            val pageInfo = galleryResponse.resultList.pageInfo
            pageIndex = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            // Page 1 replaces the list contents, and later pages append to them.
            if (pageIndex == 1) {
                moreAdapter?.setData(galleryList)
            } else {
                moreAdapter?.addData(galleryList)
            }
            getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishLoadMore()
            hasMore = pageIndex * pageSize < total
            getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setEnableLoadMore(pageIndex * pageSize < total)
        }
        // Applies the same paging rule as the category response, but the body comes in through
        // data and pageNum is converted with toInt().
        if (call == searchCall) {
            data as GalleryModel
            if (data.list == null || data.pageInfo == null) {
                photoAdapter!!.clearPhotos()
                showEmptyPage(false)
                return
            }
            showContentList()
            val galleryList = data.list
            val pageInfo = data.pageInfo
            pageIndex = data.pageInfo.pageNum.toInt()
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (pageIndex == 1) {
                searchAdapter?.setData(galleryList)
            } else {
                searchAdapter?.addData(galleryList)
            }
            getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishLoadMore()
            hasMore = pageIndex * pageSize < total
            getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setEnableLoadMore(pageIndex * pageSize < total)
        }
    }

    /**
     * closeListener is notified after either dismiss control closes the window.
     */
    fun setOnCloseClickListener(closeListener: OnCloseClickListener) {
        this.closeListener = closeListener
    }

    /**
     * Kept separate from selectedGalleryListener, which the album photo click uses.
     */
    fun setOnGallerySelectListener(listener: OnGallerySelectListener) {
        gallerySelectListener = listener
    }

    /**
     * OnGalleryItemClickListener reports chosen album photos through this listener.
     */
    fun setOnSelectedGalleryListener(onSelectedGalleryListener: OnGallerySelectListener) {
        selectedGalleryListener = onSelectedGalleryListener
    }

    /**
     * The work runs in a posted runnable, so canScrollVertically and the layout params reflect the
     * latest layout. Page 0 adjusts the album grid. Page 1 adjusts the tag list and then the
     * gallery list with the same rule, and both share one scrollDownOffset. scrollY comes from the
     * base class.
     */
    override fun updateBottomMargin(dragging: Boolean) {
        if (getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
                .currentItem == 0
        ) {
            val view = pages!![0]!!
            view.post {
                val lp = view.layoutParams as FrameLayout.LayoutParams
                // The first time the list cannot scroll further down during a drag, with no offset
                // yet recorded, the current scrollY is stored.
                val canScrollVertically = view.canScrollVertically(1)
                // The first time the list reaches its bottom during a drag (dragging true), the scrollY
                // is recorded and a bottom margin equal to the expanded-minus-collapsed gap is
                // added. This lets the last rows scroll above the part of the sheet that is off
                // screen.
                if (dragging && !canScrollVertically && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    lp.bottomMargin = fullHeight - peekHeight
                } else if (Math.abs(scrollY - scrollDownOffset) < 20 && dragging) {
                    // While dragging within 20 px of the recorded offset, the extra margin stays.
                    // Moving farther away, or a call with dragging false, clears both the margin
                    // and the offset. For example, with an offset of 600, a scrollY of 615 keeps
                    // the margin, while 630 clears it.
                    lp.bottomMargin = fullHeight - peekHeight
                } else {
                    lp.bottomMargin = 0
                    scrollDownOffset = 0
                }
                // The height is set back to MATCH_PARENT, which undoes the fixed height that
                // resetContentHeight sets.
                if (lp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                view.layoutParams = lp
            }
        } else {
            val view = pages!![1]!!
            view.post {
                val tagListView = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                val canScrollVertically = tagListView.canScrollVertically(1)
                val lp = tagListView.layoutParams as ViewGroup.MarginLayoutParams
                if (dragging && !canScrollVertically && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    lp.bottomMargin = fullHeight - peekHeight
                } else if (Math.abs(scrollY - scrollDownOffset) < 20 && dragging) {
                    lp.bottomMargin = fullHeight - peekHeight
                } else {
                    lp.bottomMargin = 0
                    scrollDownOffset = 0
                }
                if (lp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                tagListView.layoutParams = lp

                val galleryListView = view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                val canScrollVertical = galleryListView.canScrollVertically(1)
                val galleryListLp = galleryListView.layoutParams as ViewGroup.MarginLayoutParams
                // The tag-list block above may already have set or cleared scrollDownOffset, and
                // this check sees the updated value.
                if (dragging && !canScrollVertical && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY
                    galleryListLp.bottomMargin = fullHeight - peekHeight
                } else if (Math.abs(scrollY - scrollDownOffset) < 20 && dragging) {
                    galleryListLp.bottomMargin = fullHeight - peekHeight
                } else {
                    galleryListLp.bottomMargin = 0
                    scrollDownOffset = 0
                }
                if (galleryListLp.height != FrameLayout.LayoutParams.MATCH_PARENT) {
                    galleryListLp.height = FrameLayout.LayoutParams.MATCH_PARENT
                }
                galleryListView.layoutParams = galleryListLp
            }
        }
    }

    /**
     * Gives the current page a fixed height of peekHeight minus the base class's bottom gap. On
     * page 1 only the tag list is resized, and its margin is cleared. The drag offset used by
     * updateBottomMargin is reset in both cases.
     */
    override fun resetContentHeight() {
        if (getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
                .currentItem == 0
        ) {
            val view = pages!![0]
            val lp = view!!.layoutParams as FrameLayout.LayoutParams
            lp.height = peekHeight - getBottomGap()
            view.layoutParams = lp
        } else {
            val view = pages!![1]
            val tagListLp = view!!.findViewById<SwipePopupRecyclerView>(
                R.id.rvGalleryTagList
            ).layoutParams as ViewGroup.MarginLayoutParams
            tagListLp.height = peekHeight - getBottomGap()
            tagListLp.bottomMargin = 0
            view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                .layoutParams = tagListLp
        }
        scrollDownOffset = 0
    }

    override fun getScrollableView(): View {
        return getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    /**
     * The collapsed height is 305dp, which is 915 px at density 3.
     */
    override fun getPeekHeight(): Int {
        return DisplayUtils.dpToPx(305f)
    }

    /**
     * Dragging to expand is allowed on the gallery page but not on the album page.
     */
    protected override fun isDragToExpandEnabled(): Boolean {
        return getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .currentItem != 0
    }

    /**
     * The value is passed through as keep in onPixabaySelected when an album photo is chosen.
     */
    fun setKeepOpen(value: Boolean) {
        keepOpen = value
    }

    /**
     * Queued on the pager's message queue rather than applied immediately.
     */
    fun setPagerPositionLater(position: Int) {
        getContentView().findViewById<NoScrollViewPager>(R.id.viewPager).post {
            getContentView().findViewById<NoScrollViewPager>(R.id.viewPager)
                .setCurrentItem(position)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Stores the listener instead of installing it. The internal listener from setupContent calls
     * it unless dismissWindow(false) silenced it.
     */
    override fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        dismissListener = listener
    }

    override fun isDragEnabled(): Boolean {
        return true
    }

    /**
     * Provides two fixed pages. instantiateItem wraps each page in a new FrameLayout through
     * getPagerView and returns that frame as the key, which isViewFromObject matches by identity.
     */
    inner class PagerAdapter internal constructor() : androidx.viewpager.widget.PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            super.destroyItem(container, position, any)
        }

        /**
         * Keeps the default result, POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
         * the pages.
         */
        override fun getItemPosition(any: Any): Int {
            return super.getItemPosition(any)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) context.getString(R.string.phone_album) else context.getString(
                R.string.gallery
            )
        }

        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = getPagerView(position)
            container.addView(itemView)
            return itemView
        }
    }

    /**
     * The gallery list and the search list share this listener, and the holder type selects the
     * adapter to read from. The chosen item's full-size imgUrl is downloaded behind a loading
     * dialog to a PNG path inside a cache subdirectory named from a random UUID.
     */
    inner class OnMoreGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                val position = viewHolder.adapterPosition
                // The AtomicReference holds the chosen item so it can be handed to
                // PixabayDownloadCallback along with the path, this window and the directory.
                val listDataBean = AtomicReference<GalleryModel.ListBean?>()
                if (viewHolder is WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    listDataBean.set(moreAdapter!!.getItem(position))
                } else {
                    listDataBean.set(searchAdapter!!.getItem(position))
                }

                val subDirectory = CacheKeyUtil.getSubDirectory(UUID.randomUUID().toString())
                val imagePath = subDirectory + "tempImage" + ".png"
                // Items with an empty imgUrl are ignored, and no dialog is shown for them.
                if (!TextUtils.isEmpty(listDataBean.get()!!.imgUrl)) {
                    LoadingDialogUtils.show(
                        context,
                        "",
                        0,
                        true,
                        false,
                        -1,
                        null
                    )
                    ApiManager.getInstance().downloadFile(
                        listDataBean.get()!!.imgUrl,
                        PixabayDownloadCallback(imagePath, this@PixabayGalleryPopupWindow, listDataBean, subDirectory)
                    )
                }
            }
        }
    }

    /**
     * A tag tap clears the gallery, marks the tapped tag and stores its category. It then loads
     * page 1 using the tag's name as the query and hides the search history.
     */
    inner class OnGelleryMoreTagItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                moreAdapter?.clearData()
                val position = viewHolder.adapterPosition
                tagAdapter!!.setSelectedPosition(position)
                pageIndex = 1
                photoCategoryId = tagAdapter!!.getItem(position).photoCategoryId
                currentTagName = tagAdapter!!.getItem(position).name
                requestPixabay(currentTagName, 1, false)
                getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                    .setScrollY(0)
                getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }
    }

    /**
     * Clicks are ignored while the directory list is showing. Otherwise the tapped photo's file
     * path is reported with zero sizes and the current keepOpen value.
     */
    inner class OnGalleryItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if ((pages!![0] as RecyclerView).adapter == albumListAdapter) {
                return
            }
            if (viewHolder != null) {
                if (viewHolder is SelectPhotoListAdapter.NormalViewHolder) {
                    val position = viewHolder.adapterPosition
                    // The adapter position indexes mediaItems directly. showAlbum fills both the
                    // adapter and mediaItems from the same list, which keeps them aligned.
                    val mediaItem = mediaItems!![position]
                    selectedGalleryListener?.onPixabaySelected(
                        mediaItem.path,
                        0,
                        0,
                        keepOpen
                    )
                }
            }
        }
    }

    /**
     * This listener and OnGalleryItemClickListener sit on the same RecyclerView. Each one checks
     * the current adapter, so only one of them acts on a tap.
     */
    inner class OnAlbumSelectListener(view: RecyclerView?) :
        OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val rvGallery = pages!![0] as RecyclerView
            if (rvGallery.adapter !== albumListAdapter) {
                return
            }
            val position = vh.adapterPosition
            // Positions outside directories, including the -1 given for a holder without an
            // adapter position, are ignored.
            if (position < 0 || position >= directories!!.size) {
                return
            }
            val directory = directories!![position]
            rvGallery.layoutManager = GridLayoutManager(context, 4)
            rvGallery.adapter = photoAdapter
            showAlbum(directory)
        }
    }

    /**
     * Each request is stored so that the callbacks can match a response to it by identity.
     */
    private var tagCall: Call<BaseListResponse<NetPhotoTag>>? = null
    private var galleryCall: Call<BaseListResponse<GalleryModel.ListBean>>? = null
    private var searchCall: Call<BaseResponse<GalleryModel>>? = null

    /**
     * Holds the category of the selected tag, which is copied into each result's photoId when
     * results arrive.
     */
    internal var photoCategoryId = 0L
    /**
     * A value of 0 means no category is waiting to be applied.
     */
    internal var pendingCategoryId = 0L
    internal var gallerySelectListener: OnGallerySelectListener? = null

    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var titleBar: EditTitleBar? = null
    /**
     * Mirrors the load-more enabled state after each page arrives.
     */
    internal var hasMore = false
    /**
     * Set by setAlbums and indexed by position in the directory list.
     */
    internal var directories: List<PhotoDirectory>? = null
    internal var mediaItems: List<MediaItem>? = null

    /**
     * Page 0 is a bare RecyclerView and page 1 is an inflated layout. Both are created once, and
     * getPagerView reuses them.
     */
    internal val pages: Array<View?>? = arrayOf(
        SwipePopupRecyclerView(context),
        LayoutInflater.from(context).inflate(R.layout.popup_photo_gallery, null, false),
    )

    internal var photoAdapter: SelectPhotoListAdapter? = null

    internal var tagAdapter: NetPhotoTagListAdapter? = null

    internal var selectedGalleryListener: OnGallerySelectListener? = null

    private var closeListener: OnCloseClickListener? = null

    internal var keepOpen = false

    internal var moreAdapter: WallpaperMoreListAdapter? = null

    internal var searchAdapter: WallpaperSearchListAdapter? = null

    /**
     * Holds the text of the last search started through applyMode. Load-more and the retry button
     * reuse it.
     */
    private var searchKeyword = ""

    /**
     * Holds the 1-based page of the active list, shared by browsing and search. Each of them
     * resets it to 1 when it starts over.
     */
    internal var pageIndex = 1

    /**
     * Used as the Pixabay query while browsing, so a category is searched by its tag name.
     */
    internal var currentTagName = ""

    private var mode = MODE_BROWSE

    /**
     * Read and then set back to true by the internal dismiss listener.
     */
    private var notifyOnDismiss = true

    // Set in setupContent, which the base constructor calls
    private lateinit var keyboardHeightPopup: KeyboardHeightPopup

    internal val albumListAdapter = AlbumListAdapter()

    /**
     * Requests the photo categories. The reply arrives in onResponse or onFailure under tagCall.
     */
    private fun requestTags() {
        tagCall = ApiManager.getInstance().apiService.listPhotoCategories(0, 100)
        RequestHelper.request(tagCall, this)
    }

    /**
     * A null directory leaves the grid unchanged. mediaItems keeps the list the adapter shows, and
     * OnGalleryItemClickListener indexes into it.
     */
    internal fun showAlbum(directory: PhotoDirectory?) {
        if (directory == null) return
        mediaItems = directory.mediaItems
        val list = mediaItems as MutableList<MediaItem>?
        if (list != null) {
            photoAdapter!!.setPhotos(list)
        }
    }

    // Builds page 0 (phone album grid) or page 1 (Pixabay gallery with tags and search)
    internal fun getPagerView(position: Int): View {
        bindScrollListeners()
        if (position == 0) {
            val recyclerView = pages!![0] as RecyclerView
            recyclerView.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            recyclerView.addOnItemTouchListener(OnGalleryItemClickListener(recyclerView))
            recyclerView.addOnItemTouchListener(OnAlbumSelectListener(recyclerView))
            recyclerView.setPadding(DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(8.0f), 0, 0)
            recyclerView.addItemDecoration(
                RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(8.0f))
            )
            recyclerView.adapter = photoAdapter
            recyclerView.setOnTouchListener(this)
            if (position == 0) {
                loadAlbums()
            }
            // Wrapping the list in a FrameLayout lets updateBottomMargin and resetContentHeight
            // cast its layout params to FrameLayout.LayoutParams.
            val group = FrameLayout(context)
            group.addView(recyclerView)
            return group
        }
        val view = pages!![1]!!
        // New adapters are created each time this page is built. searchAdapter is attached to the
        // list only when applyMode enters search mode.
        moreAdapter = WallpaperMoreListAdapter()
        searchAdapter = WallpaperSearchListAdapter()
        val manager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutManager = manager
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = moreAdapter
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnItemTouchListener(
            OnMoreGalleryItemClickListener(view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList))
        )
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
            .addOnScrollListener(PixabayGalleryPopupWindowGetPagerViewClosure(manager, this, view))
        view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addItemDecoration(
            RecyclerViewItemDecoration(
                DisplayUtils.dpToPx(3.0f),
                DisplayUtils.dpToPx(3.0f),
                DisplayUtils.dpToPx(3.0f),
                DisplayUtils.dpToPx(3.0f)
            )
        )
        view.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
        view.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
        searchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.THEME_DARK)
        // A tapped history entry fills the search box and then runs the search. A null entry still
        // searches with whatever text is already in the box.
        searchHistoryAdapter!!.setOnItemEventListener { _, event, _, _, itemPosition ->
            if (event == "click") {
                val data = searchHistoryAdapter!!.getItemAt(itemPosition)
                if (data != null) {
                    searchKeyword = data.history
                    getContentView().findViewById<EditText>(R.id.etSearch).setText(searchKeyword)
                }
                mode = MODE_SEARCH
                applyMode()
            }
        }
        view.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).adapter = searchHistoryAdapter
        view.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).setOnTouchListener(this)
        view.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btnAgreePixabay).setOnClickListener(this)
        // The whole CC0 phrase is one clickable span that opens a web page. LinkMovementMethod,
        // set below, is what lets the span receive clicks.
        val licenseText = SpannableString("Creative Commons Zero(CC0)")
        licenseText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(context, "Creative Commons Zero(CC0)", UrlUtils.getCreativeCommonsUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = FormatUtils.parseColor("#74b5fe")
                ds.isUnderlineText = true
            }
        }, 0, licenseText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.tv_pixabay).text =
            "All photos published on Picabay are licensed under "
        view.findViewById<TextView>(R.id.tv_pixabay).append(licenseText)
        view.findViewById<TextView>(R.id.tv_pixabay)
            .append(". Read and agree license before using the photos. ")
        view.findViewById<TextView>(R.id.tv_pixabay).movementMethod = LinkMovementMethod.getInstance()
        // The tags are requested every time page 1 is built, whether or not the license has been
        // accepted.
        requestTags()
        val group = FrameLayout(context)
        group.addView(view)
        return group
    }

    /**
     * Builds a Pixabay photo query with 50 results per page and the keyword URL-encoded as UTF-8.
     * On success Gson parses the reply, and each hit becomes a ListBean carrying the preview URL,
     * the large image URL and its size, tagged with photoCategoryId.
     */
    internal fun requestPixabay(keyword: String, page: Int, isSearch: Boolean) {
        var url =
            "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=" + URLEncoder.encode(keyword, "UTF-8") + "&image_type=photo" + "&page=" + page + "&per_page=" + 50
        // For example, a keyword containing Han ideographs adds lang=zh, while "cat" adds lang=en.
        if (containsChinese(keyword)) {
            url += "&lang=zh"
        } else {
            url += "&lang=en"
        }
        FileDownloader.requestString(url) { success: Boolean, res: String? ->
            if (success && !TextUtils.isEmpty(res)) {
                val pixabayModel = Gson().fromJson(res, PixabayModel::class.java)
                pixabayModel.total
                val totalHits = pixabayModel.totalHits
                val hits = pixabayModel.hits
                if (pixabayModel.hits == null) {
                    if (isSearch) {
                        searchAdapter?.clearData()
                    } else {
                        moreAdapter?.clearData()
                    }
                    showEmptyPage(false)
                    return@requestString
                }
                showContentList()
                val list = mutableListOf<GalleryModel.ListBean>()
                for (hit in hits) {
                    val bean = GalleryModel.ListBean()
                    bean.previewImgUrl = hit.previewURL
                    bean.imgUrl = hit.largeImageURL
                    bean.width = hit.imageWidth
                    bean.height = hit.imageHeight
                    list.add(bean)
                }
                // Every result on this page gets the selected category id, even in search mode.
                for (bean in list) {
                    bean.photoId = photoCategoryId
                }
                if (isSearch) {
                    // Uses the field pageIndex, not the page argument, to choose between replacing
                    // and appending. Every caller sets pageIndex to the requested page before
                    // calling.
                    if (pageIndex == 1) {
                        searchAdapter?.setData(list)
                    } else {
                        searchAdapter?.addData(list)
                    }
                } else {
                    if (pageIndex == 1) {
                        moreAdapter?.setData(list)
                    } else {
                        moreAdapter?.addData(list)
                    }
                }
                getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // Paging continues while pageIndex * 50 < totalHits. For example, page 3 with 180
                // hits gives 150 < 180, so load-more stays on.
                hasMore = pageIndex * 50 < totalHits
                getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .setEnableLoadMore(pageIndex * 50 < totalHits)
            } else {
                // On failure, load-more is marked as failed. A failed later page steps pageIndex
                // back by one, while a failed first page shows the error page instead.
                getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                if (page > 1) {
                    pageIndex = page - 1
                } else {
                    showEmptyPage(true)
                }
            }
        }
    }

    /**
     * Prefers a directory named "ALL", taking the last one if there are several, and falls back to
     * the first directory. An empty list leaves the photo grid unchanged.
     */
    private fun setAlbums(list: List<PhotoDirectory>) {
        directories = list
        albumListAdapter.setAlbumList(list)
        var albumDirectory: PhotoDirectory? = null
        for (directory in list) {
            if (TextUtils.equals("ALL", directory.name)) {
                albumDirectory = directory
            }
        }
        if (albumDirectory == null && list.size > 0) {
            albumDirectory = directories!![0]
        }
        showAlbum(albumDirectory)
    }

    /**
     * Does the reverse of showEmptyPage by hiding the empty view and showing the refresh layout.
     */
    private fun showContentList() {
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
            View.VISIBLE
    }

    /**
     * A new adapter is built each time the tags arrive, and the tag list starts with the selection
     * state that the adapter is given.
     */
    private fun setupTagList(list: List<NetPhotoTag>) {
        tagAdapter = NetPhotoTagListAdapter(list)
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).adapter =
            tagAdapter
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            .addOnItemTouchListener(
                OnGelleryMoreTagItemClickListener(getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList))
            )
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
            .setOnTouchListener(this)
    }

    /**
     * Reads all saved keywords through LitePal, newest first. The adapter is null until page 1 has
     * been built, and then only the view's visibility changes.
     */
    private fun loadSearchHistory() {
        if (getContentView() != null) {
            if (getContentView().findViewById<View?>(R.id.searchHistory) != null) {
                getContentView().findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
            }
        }
        val history = LitePal.order("time desc")
            .find(PhotoSearchHistoryModel::class.java)
        if (searchHistoryAdapter != null) {
            searchHistoryAdapter!!.setData(history)
        }
    }

    private fun saveSearchHistory(keyword: String?) {
        val model = PhotoSearchHistoryModel()
        model.time = System.currentTimeMillis()
        model.history = keyword
        // saveOrUpdate with the condition history=? updates the existing row for the same keyword.
        // Repeating a search therefore refreshes its time instead of adding a second entry.
        model.saveOrUpdate("history=?", keyword)
    }

    /**
     * Browse mode restores the title bar and the tag list, clears the search text and shows the
     * moreAdapter results. Search mode reads the box, saves it to history, requests page 1, hides
     * the keyboard and history, and shows the searchAdapter results. An empty box still runs a
     * search with an empty query.
     */
    private fun applyMode() {
        if (mode == MODE_BROWSE) {
            getContentView().findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility =
                View.VISIBLE
            getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            getContentView().findViewById<EditText>(R.id.etSearch).setText("")
            getContentView().findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            getContentView().findViewById<ConstraintLayout>(R.id.conTitleBar).visibility =
                View.VISIBLE
            pages!![1]!!.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)
                .smoothScrollBy(0, 1)
            pages!![1]!!.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                .setAdapter(moreAdapter)
        }
        if (mode == MODE_SEARCH) {
            getContentView().findViewById<ImageView>(R.id.ivClassification).visibility =
                View.VISIBLE
            getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility =
                View.GONE
            searchKeyword = getContentView().findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(searchKeyword)
            pageIndex = 1
            requestPixabay(searchKeyword, 1, true)
            InputMethodUtils.hideKeyboard(getContentView())
            getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            pages!![1]!!.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)
                .setAdapter(searchAdapter)
        }
    }

    /**
     * The retry button repeats the search at pageIndex in search mode. Otherwise it reloads the
     * tags when none are loaded, or else the current tag at pageIndex.
     */
    private fun showEmptyPage(isError: Boolean) {
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
            View.GONE
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView)
            .setOnActionButtonClickListener { v: View? ->
                if (mode == MODE_SEARCH) {
                    requestPixabay(searchKeyword, pageIndex, true)
                } else if (tagAdapter == null || tagAdapter!!.itemCount == 0) {
                    requestTags()
                } else {
                    requestPixabay(currentTagName, pageIndex, false)
                }
            }
    }

    /**
     * The context must be a FragmentActivity. The loader's result is cast to a list of directories
     * and passed to setAlbums.
     */
    private fun loadAlbums() {
        AlbumLoader.load(
            context as FragmentActivity, null
        ) { result ->
            setAlbums(
                result as List<PhotoDirectory>
            )
        }
    }

    /**
     * For album photos, imgUrl carries a local file path, and both sizes are 0.
     */
    fun interface OnGallerySelectListener {
        fun onPixabaySelected(imgUrl: String?, previewWidth: Int, previewHeight: Int, keep: Boolean)
    }

    /**
     * Called after either dismiss control has closed the window.
     */
    fun interface OnCloseClickListener {
        fun onClose()
    }

}
