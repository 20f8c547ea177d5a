/*
 * Shows a bottom popup that loads paged word-template tags and, for the selected tag, paged
 * template contents, and turns a tapped template into a downloaded JSON file that is handed to a
 * background load task. initViews wires the horizontal tag list, the content grid and their two
 * refresh layouts, then sends the first tag request. Every reply comes back to onResponse or
 * onFailure, which tell tag replies from content replies by comparing the call with tagCall or
 * contentCall. The first tag page picks which tab to show, either the one named by pendingKeyword
 * or the first tag, and requests its contents. Tab selection lives in the isSelected flags of the
 * shared pagerData items, which PagerTabAdapter both displays and changes.
 */
package com.dalnevel.poster.ui.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevel.poster.App
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.BaseRecyclerAdapter
import com.dalnevel.poster.adapter.WordTemplateListAdapter
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder
import com.dalnevel.poster.network.ApiClient
import com.dalnevel.poster.network.RequestHelper
import com.dalnevel.poster.utils.ColorUtils
import com.dalnevel.poster.utils.DensityUtils
import com.dalnevel.poster.utils.PathUtils
import com.dalnevel.poster.utils.screen.DisplayUtils
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.model.EditWordTemplateContent
import com.dalnevel.poster.model.EditWordTemplateTag
import com.dalnevel.poster.response.BaseListResponse
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.dalnevel.poster.ui.recyclerView.SwipePopupRecyclerView
import com.dalnevel.poster.ui.widget.EmptyPageView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the click listener for the top bar icons and as the API callback, so every request this
 * window enqueues reports back to this same object.
 */
class EditQuickInputWindow(context: Context) : BasePopupWindow(context), View.OnClickListener,
    RequestHelper.ApiCallback {
    /**
     * Latest tag request. onResponse and onFailure only act when the call they receive equals this
     * field, so a reply whose call has since been replaced matches neither branch.
     */
    private var tagCall: Call<BaseListResponse<EditWordTemplateTag>>? = null
    /**
     * Latest content request, matched in the same way as tagCall.
     */
    private var contentCall: Call<BaseListResponse<EditWordTemplateContent>>? = null

    /**
     * Only onKeyboardClicked is invoked from this class. When no listener is set, tapping the
     * keyboard icon does nothing, not even dismiss.
     */
    internal var textTemplateListener: OnTextTemplateSelectedListener? = null
    private var pagerTabAdapter: PagerTabAdapter? = null
    /**
     * Backing list of PagerTabAdapter. A tag page with pageNum 1 replaces its contents and later
     * pages append to it.
     */
    private var pagerData = ArrayList<EditWordTemplateTag>()
    /**
     * 1-based tag page index, increased by the tab strip's load-more before requestTags runs.
     * initViews resets it to 1 and sets the size to 20.
     */
    private var tagPageNum = 1
    private var tagPageSize = 40


    /**
     * 1-based content page index. It is reset to 1 whenever another tab is chosen and increased by
     * the grid's load-more; initViews sets the size to 20.
     */
    private var contentPageNum = 1
    private var contentPageSize = 80
    private var wordTemplateAdapter = WordTemplateListAdapter()
    /**
     * Group id of the last requestContents call, reused by the grid's load-more to fetch the next
     * page of the same tag.
     */
    private var currentGroupId: Long = 0
    /**
     * Tag name waiting for the tag list to arrive. When it is empty, the first tag page falls back
     * to selecting the first tag.
     */
    private var pendingKeyword: String = ""

    override fun createContentView(): View {
        // Inflated without a parent, so the root view's layout attributes are not resolved against
        // one.
        return LayoutInflater.from(mContext).inflate(2131427597, null)
    }

    /**
     * Width is the screen width minus the edge inset and a dimension offset, all read through the
     * application context. For example, a 1080 px screen with a 0 px inset and a 48 px offset
     * gives a 1032 px popup.
     */
    override fun getPopupWidth(): Int =
        DensityUtils.getScreenWidth(App.getContext()) - DisplayUtils.getEdgeInset(App.getContext()) - App.getContext().resources.getDimensionPixelOffset(2131099802)

    override fun getPopupHeight(): Int {
        return mContext.resources.getDimensionPixelSize(2131100008)
    }

    /**
     * Resets the paging state and the content adapter, then wires the views. The tab adapter is
     * created before its item listener is set, and the grid adapter is attached before refreshTags
     * sends the request whose reply fills both lists.
     */
    override fun initViews() {
        tagPageNum = 1
        tagPageSize = 20
        contentPageNum = 1
        contentPageSize = 20
        wordTemplateAdapter = WordTemplateListAdapter()
        this.setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<ImageView>(R.id.ivKeyBoard).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        // This window is registered as the touch listener for the top bar here, and later for the
        // tab list and the grid as well.
        contentView.findViewById<LinearLayout>(R.id.linearTopBar).setOnTouchListener(this@EditQuickInputWindow)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).C(false)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).A(true)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                // The tag page is advanced before the request, so requestTags fetches the next
                // page. Its reply appends to pagerData because its pageNum is not 1.
                override fun onLoadMore(it: RefreshLayout) {
                    tagPageNum++
                    requestTags()
                }
            })
        pagerTabAdapter = PagerTabAdapter()
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setLayoutManager(
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        )
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setAdapter(pagerTabAdapter)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).addItemDecoration(
            RecyclerViewItemDecoration().apply {
                // The 18 dp gap between tabs is the same amount that createItemHolder subtracts
                // per tab when it sizes three or fewer tabs.
                this.setItemSpace(DensityUtils.dpToPx(18f))
            })
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setOnTouchListener(this@EditQuickInputWindow)
        // Tapping a tab restarts its contents at page 1, requests them and moves the highlight.
        // The first tab gets a 5-column grid and every other tab 4 columns, and the adapter is
        // given the same span count.
        pagerTabAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
            override fun onItemEvent(
                viewHolder: RecyclerView.ViewHolder?,
                event: String?,
                targetView: View?,
                data: Any?,
                position: Int
            ) {
                contentPageNum = 1
                // The cast is unchecked, so every item this adapter reports must be an
                // EditWordTemplateTag; getItem returns entries of pagerData.
                val tag = data as EditWordTemplateTag
                requestContents(tag.wordTemplateGroupId)
                pagerTabAdapter!!.selectTag(tag)
                if (position == 0) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
                        .setLayoutManager(GridLayoutManager(mContext, 5))
                    wordTemplateAdapter.setSpanCount(5)
                } else {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
                        .setLayoutManager(GridLayoutManager(mContext, 4))
                    wordTemplateAdapter.setSpanCount(4)
                }
            }

        })
        // Starts at 5 columns, matching the first tab, which is the one selected when the first
        // tag page arrives with no pending keyword.
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager =
            GridLayoutManager(mContext, 5)
        val space = DensityUtils.dpToPx(9f)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).addItemDecoration(
            RecyclerViewItemDecoration(
                0,
                0,
                space,
                space
            )
        )
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).setOnTouchListener(this@EditQuickInputWindow)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter =
            wordTemplateAdapter
        // Item clicks in the grid are detected by this touch listener rather than by the adapter,
        // and each click leads to downloadTemplateJson.
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).addOnItemTouchListener(
            OnWordTemplateList(contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate))
        )
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).C(false)
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).A(true)
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                // Load-more fetches the next page of the group stored in currentGroupId, not of
                // whichever tab happens to be highlighted.
                override fun onLoadMore(it: RefreshLayout) {
                    contentPageNum++
                    requestContents(currentGroupId)
                }
            })
        // Only tags are requested here. The first tag reply triggers the first content request.
        refreshTags()
    }

    private fun refreshTags() {
        requestTags()
    }

    override fun showPopup(view: View) {
        // Anchored at the bottom of the window that holds view, with no offset.
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Each view is matched by comparing it with a fresh findViewById lookup. The keyboard icon
     * calls the listener and then dismisses, but only when a listener is set.
     */
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView>(R.id.ivKeyBoard)) {
            textTemplateListener?.let {
                it.onKeyboardClicked()
                dismiss()
            }
        }
        if (v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
        }
    }

    /**
     * A failed tag call shows the error page with the tag flag set to true, while a failed content
     * call shows it with the flag false. A reply matching neither stored call is ignored.
     */
    override fun onFailure(call: Call<Any?>?, t: Throwable?, tag: Any?) {
        if (call == tagCall) {
            showErrorPage(isTagItem = true)
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(false)
        }
        if (call == contentCall) {
            showErrorPage()
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).n(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(false)
        }
    }


    /**
     * In each branch, a missing page info, a page size of 0 or an empty list counts as nothing to
     * show and brings up the empty page. Otherwise the list is shown, the page is merged, and
     * pageSize * pageNum < total is passed to the refresh layout. For example, size 20 at page 2
     * with 45 in total gives 40 < 45, which is true; page 3 gives 60 < 45, which is false.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>, data: Any, tag: Any?) {
        if (call == tagCall) {
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).k()
            // The body is cast without a check, so a body of any other type throws here.
            val body = response.a() as BaseListResponse<EditWordTemplateTag>
            val tags = body.resultList
            val pageInfo = tags.pageInfo
            if (pageInfo == null || pageInfo.pageSize == 0 || tags.list == null || tags.list.size == 0) {
                showErrorPage()
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(false)
            } else {
                showContentList()
                // Page 1 replaces the tabs and chooses the tab to show. Later pages only append,
                // leaving the selection and the grid as they are.
                if (pageInfo.pageNum == 1) {
                    pagerData.clear()
                    // pagerData is filled before the keyword lookup, so findTagByName searches the
                    // tabs that just arrived.
                    pagerData.addAll(tags.list)
                    val defaultTag = tags.list[0]
                    if (!TextUtils.isEmpty(pendingKeyword)) {
                        // findTagByName also selects the matching tab. If no tab has that name,
                        // nothing is selected and no content request is sent.
                        pagerTabAdapter?.findTagByName(pendingKeyword)?.let {
                            requestContents(it.wordTemplateGroupId)
                        }
                    } else {
                        contentPageNum = 1
                        pagerTabAdapter?.selectTag(defaultTag)
                        requestContents(defaultTag.wordTemplateGroupId)
                    }
                } else {
                    pagerData.addAll(tags.list)
                }
                // Sent after any per-item notifications that selectTag has already issued for the
                // new data.
                pagerTabAdapter?.notifyDataSetChanged()
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(
                    pageInfo.pageSize * pageInfo.pageNum < pageInfo.total
                )
                //标签总宽度不足时居中显示
                contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).post(object :
                    Runnable {
                    // Runs after layout, so the width and the scroll range reflect the new tabs.
                    // Half the spare width becomes left padding: a 1000 px list with a 600 px
                    // range gets 200 px, while a 1200 px range gives a negative span and the
                    // padding is left as it is.
                    override fun run() {
                        var rangeWidth =
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).computeHorizontalScrollRange()
                        var contentWidth =
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width
                        var span =
                            (contentWidth - rangeWidth) / 2
                        if (span > 0) {
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setPadding(
                                span,
                                0,
                                0,
                                0
                            )
                        }
                    }

                })
            }
        }
        if (call == contentCall) {
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).k()
            val body = response.a() as BaseListResponse<EditWordTemplateContent>
            val contents = body.resultList
            val pageInfo = contents.pageInfo
            if (pageInfo == null || pageInfo.pageSize == 0 || contents.list == null || contents.list.size == 0) {
                showErrorPage()
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(false)
            } else {
                showContentList()
                // Page 1 replaces the grid items, as for a newly chosen tab, and later pages
                // append to them.
                if (pageInfo.pageNum == 1) {
                    wordTemplateAdapter.replaceItems(contents.list)
                } else {
                    wordTemplateAdapter.addItems(contents.list)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(
                    pageInfo.pageSize * pageInfo.pageNum < pageInfo.total
                )
                // The adapter is assigned again only if the list does not already hold it.
                if (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter !== wordTemplateAdapter) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter =
                        wordTemplateAdapter
                }
            }
        }
    }

    /**
     * The flag passed to setIsError is true only for tag failures. Every empty or failed case
     * hides the grid, and the action button always retries requestTags with the current
     * tagPageNum, even after a content failure.
     */
    private fun showErrorPage(isTagItem: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isTagItem)
        contentView.findViewById<ViewGroup>(R.id.recyclerWordTemplate).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requestTags()
                }
            })
    }

    private fun showContentList() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        // The reverse of showErrorPage: the grid is shown and the empty page is hidden.
        contentView.findViewById<ViewGroup>(R.id.recyclerWordTemplate).visibility = View.VISIBLE
    }

    /**
     * 下载文字id对应的json数据
     * @param data
     */
    private fun downloadTemplateJson(data: EditWordTemplateContent) {
        // The JSON file path is derived by PathUtils from the template id.
        val filePath = PathUtils.getWordTemplateJsonPath(data.wordTemplateId)
        // applyTemplate is only reached from the override b, which receives the saved file path;
        // error and the other overrides are empty, so a failed download leaves no template
        // applied.
        FileDownloader.d().create(data.jsonUrl).j(filePath).setListener(
            object : FileDownloadListener() {
                override fun b(task: BaseDownloadTask?) {
                    Log.d("downloadJsonFile", "下载完成")
                    applyTemplate(
                        data.wordTemplateId,
                        data.type,
                        filePath,
                        data.imgDomain,
                        data.isVip
                    )
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {}
                override fun f(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun g(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun h(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}
                override fun k(task: BaseDownloadTask?) {}
            }).start()
    }

    private fun applyTemplate(
        wordTemplateId: Long,
        type: Int,
        filePath: String,
        imgDomain: String,
        isVIP: Int
    ) {
        // Any loading already in progress is cancelled before the new parse task is queued.
        if (isLoading) {
            cancelLoading(false)
        }
        //开始解析数据任务
        DesignApplication.getInstance().executeTask(
            JsonFileLoadTask(
                this,
                filePath, wordTemplateId, type, imgDomain, isVIP
            )
        )
    }

    private fun requestTags() {
        // The call is enqueued inside apply, and tagCall is only assigned after apply returns.
        // Replies are matched against tagCall, so they must arrive after that assignment, as they
        // do with asynchronous delivery.
        tagCall = ApiClient.getInstance().getService().getWordTemplateTags(tagPageNum, tagPageSize).apply {
            RequestHelper.enqueue(this, this@EditQuickInputWindow)
        }
    }

    override fun isSwipeEnabled(): Boolean = true

    /**
     * The group is recorded first so that load-more can repeat it. The page sent is whatever
     * contentPageNum holds, so callers reset it to 1 when switching to another tab.
     */
    private fun requestContents(groupId: Long) {
        this.currentGroupId = groupId
        // Same rule as requestTags: contentCall is assigned after the enqueue inside apply
        // returns.
        contentCall = ApiClient.getInstance().getService().getWordTemplateContents(groupId, contentPageNum, contentPageSize).apply {
            RequestHelper.enqueue(this, this@EditQuickInputWindow)
        }
    }

    fun setOnTextTemplateSelectedListener(listener: OnTextTemplateSelectedListener) {
        this.textTemplateListener = listener
    }

    /**
     * Host callbacks. onKeyboardClicked runs just before the popup dismisses itself.
     */
    interface OnTextTemplateSelectedListener {
        fun onKeyboardClicked()
        fun onTextTemplateSelected(
            wordTemplateId: Long,
            type: Int,
            filePath: String,
            imgDomain: String,
            isVIP: Int
        )

    }

    override fun getScrollableRecyclerViews(): List<RecyclerView?>? {
        // No list of recycler views is reported here; the grid is exposed only through
        // getScrollableView.
        return null
    }

    override fun getScrollableView(): View? {
        return contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
    }

    /**
     * 查询某个标签下的内容
     */
    fun searchByKeyword(keyword: String) {
        // When tabs are already loaded, the keyword is used at once: it is cleared, and a matching
        // tab is selected and its first page requested. With no tabs yet, it stays pending until
        // onResponse handles the first tag page.
        this.pendingKeyword = keyword
        if (pagerTabAdapter != null && pagerTabAdapter!!.itemCount > 0) {
            val findTag = pagerTabAdapter!!.findTagByName(this.pendingKeyword)
            this.pendingKeyword = ""
            findTag?.let {
                contentPageNum = 1
                requestContents(it.wordTemplateGroupId)
            }
        }
    }

    /**
     * Displays pagerData directly; it keeps no copy of its own, and its selection is the
     * isSelected flag on each tag.
     */
    inner class PagerTabAdapter : BaseRecyclerAdapter<PagerTabAdapter.TabViewHolder>() {
        override fun createItemHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(2131427531, parent, false)
            val itemSize = itemCount
            // With three or fewer tabs, each tab gets an equal share of the list width after
            // subtracting 18 dp per tab. For example, a 1080 px list with 3 tabs and 54 px for 18
            // dp gives (1080 − 162) / 3 = 306 px. With more tabs, the inflated layout's width is
            // kept.
            if (itemSize <= 3) {
                val width =
                    (contentView.findViewById<ViewGroup>(R.id.recyclerTabLayout).width - DensityUtils.dpToPx(
                        18f
                    ) * itemSize) / itemSize
                val params = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
                view.layoutParams = params
            }
            return TabViewHolder(view)
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            holder.bindTag(pagerData[position])
        }

        /**
         * Clears every selected flag, notifying each changed item, then flags data and notifies
         * its position. data must be an item of pagerData, since its position is found with
         * indexOf.
         */
        fun selectTag(data: EditWordTemplateTag) {
            for (tag in pagerData) {
                if (tag.isSelected) {
                    tag.isSelected = false
                    notifyItemChanged(pagerData.indexOf(tag))
                }
            }
            val index = pagerData.indexOf(data)
            data.isSelected = true
            notifyItemChanged(index)
        }

        override fun getItem(position: Int): Any {
            return pagerData[position]
        }

        /**
         * Returns the first tab whose name equals name and selects it as a side effect. When none
         * match, it returns null and leaves the selection unchanged.
         */
        fun findTagByName(name: String): EditWordTemplateTag? {
            for (tag in pagerData) {
                if (tag.name == name) {
                    selectTag(tag)
                    return tag
                }
            }
            return null
        }


        override fun getItemCount(): Int {
            return pagerData.size
        }

        inner class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {
            fun bindTag(data: EditWordTemplateTag) {
                // The item layout's root must be a TextView because it is cast directly. Selected
                // tabs are drawn in white and all others in grey.
                val textView = itemView as TextView
                textView.text = data.name
                if (data.isSelected) {
                    textView.setTextColor(Color.WHITE)
                } else {
                    textView.setTextColor(ColorUtils.parseColor("#999999"))
                }
            }
        }

    }

    inner class OnWordTemplateList(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * The holder is cast to the adapter's view holder, marked as selected, and its content is
         * downloaded. The content must be non-null by the time of the click.
         */
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder != null) {
                val wordTemplateHolder: WordTemplateListAdapter.WordTemplateViewHolder =
                    holder as WordTemplateListAdapter.WordTemplateViewHolder
                wordTemplateHolder.select()
                val data = wordTemplateHolder.content!!
                downloadTemplateJson(data)
            }
        }
    }

}
