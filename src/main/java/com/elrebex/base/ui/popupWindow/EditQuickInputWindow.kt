/*
 * Shows quick-input text templates in a bottom-sheet popup, with a horizontal row of group tags
 * above a paged grid of the templates in the selected group. Setup asks only for tags. The tag
 * reply fills tagList, picks a group and then asks for that group's templates, so template
 * requests always follow a tag load, a tag tap or a keyword search. Both kinds of request report
 * to the same onResponse and onFailure, which tell them apart by comparing the call with
 * tagRequest and contentRequest. Tapping a template downloads its JSON files, reads them off the
 * main thread and passes their text to the listener after the window closes.
 */
package com.elrebex.base.ui.popupWindow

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
import app.BaseApplication
import app.PathConfig
import app.network.ApiManager
import app.network.RequestHelper
import com.elrebex.base.R
import com.elrebex.base.adapter.BaseRecyclerAdapter
import com.elrebex.base.adapter.WordTemplateListAdapter
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditWordTemplateContent
import com.elrebex.base.model.EditWordTemplateTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.util.FileDownloader
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.CacheKeyUtil
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import retrofit2.Call
import retrofit2.Response

class EditQuickInputWindow(context: Context) : BottomSheetPopup(context), RequestHelper.RequestCallback,View.OnClickListener {

    /**
     * Gets the chosen template and keyboard requests. While it is null, the keyboard button does
     * nothing (not even dismiss) and finished downloads deliver nothing.
     */
    private var textTemplateListener: OnTextTemplateSelectedListener? = null
    private var tabAdapter: PagerTabAdapter? = null

    /**
     * Backs PagerTabAdapter directly, so every change must be followed by a notify call; the first
     * tag of page one never enters it.
     */
    private val tagList: ArrayList<EditWordTemplateTag> = ArrayList()
    /**
     * Kept so onResponse can match a reply to the latest tag call; once a newer request replaces
     * it, a reply to the older call matches neither field and is ignored.
     */
    private var tagRequest: Call<BaseListResponse<EditWordTemplateTag>>? = null
    /**
     * setupContent resets these to page 1 and size 20, so the initial 40 only stands until setup
     * runs.
     */
    private var tagPageNum: Int = 1
    private var tagPageSize: Int = 40

    /**
     * Written only by requestContents, and read by template load-more and by the grid-layout
     * choice in onResponse.
     */
    private var selectedGroupId: Long = 0    // 当前选中的分组id
    private var contentRequest: Call<BaseListResponse<EditWordTemplateContent>>? = null
    private var contentPageNum = 1
    private var contentPageSize = 80
    /**
     * setupContent replaces this, so each setup binds the template list to a fresh, empty adapter.
     */
    private var wordTemplateAdapter = WordTemplateListAdapter()


    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.popup_edit_quick_input, null)
    }

    // 屏幕高度减去状态栏、导航栏和标题栏的高度
    override fun getFullHeight(): Int {
        return (DisplayUtils.getScreenRealHeight(BaseApplication.getInstance())
                - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance())
                - DisplayUtils.getNavBarHeight(BaseApplication.getInstance())
                - BaseApplication.getInstance()
            .resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height))
    }

    override fun setupContent() {
        // 初始化状态
        tagPageNum = 1
        tagPageSize = 20
        contentPageNum = 1
        contentPageSize = 20
        wordTemplateAdapter = WordTemplateListAdapter()

        setBackgroundDrawable(BitmapDrawable())
        // A focusable popup receives key events, such as Back, instead of the window beneath it.
        isFocusable = true

        contentView.findViewById<ImageView>(R.id.ivKeyBoard).setOnClickListener(this)

        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)

        // 顶部栏的触摸事件交给窗口处理
        contentView.findViewById<LinearLayout>(R.id.linearTopBar).setOnTouchListener(this)

        // tag数据的刷新配置
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).run {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            // The page number is raised before the request, so the call asks for the next tag
            // page; setEnableRefresh(false) leaves load-more as the only gesture.
            setOnLoadMoreListener {
                tagPageNum++
                this@EditQuickInputWindow.requestTags()
            }
        }

        // 设置tab 的标签切换列表
        tabAdapter = PagerTabAdapter()
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).run {
            layoutManager = LinearLayoutManager(this@EditQuickInputWindow.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = tabAdapter
            addItemDecoration(RecyclerViewItemDecoration().setSpacing(DisplayUtils.dpToPx(18f)))
            // Like the top bar, touches on the tab row also reach the window's own touch handling.
            setOnTouchListener(this@EditQuickInputWindow)
        }
        // A tag tap starts that group's contents from page one; requestContents stores the new
        // group id first, so setCategoryId receives the tapped group and not the previous one.
        tabAdapter!!.setOnItemEventListener { holder, type, view, data, position ->
            contentPageNum = 1
            val currentTag = (data as EditWordTemplateTag)
            requestContents(currentTag.wordTemplateGroupId)
            tabAdapter!!.selectTag(currentTag)
            wordTemplateAdapter.setCategoryId(selectedGroupId)
        }

        // 设置模板列表列表
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).run {
            // Leaves 9dp and 14dp gaps on two sides of each template cell and none on the other
            // two.
            addItemDecoration(RecyclerViewItemDecoration(
                0, 0,
                DisplayUtils.dpToPx(9f), DisplayUtils.dpToPx(14f))
            )
            setOnTouchListener(this@EditQuickInputWindow)
            adapter = wordTemplateAdapter
        }
        // Template taps are handled by OnWordTemplateList, which marks the cell and starts the
        // file download.
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
            .addOnItemTouchListener(OnWordTemplateList(contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)))

        // 设置模板数据的刷新configuration
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).run {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setOnLoadMoreListener {
                contentPageNum++
                this@EditQuickInputWindow.requestContents(selectedGroupId)
            }
        }

        // Only tags are requested here; the first template request waits for the tag reply.
        loadInitialData()
    }

    override fun onClick(view: View?) {
        // Each click compares the view with a fresh findViewById lookup, so the two branches
        // handle only these two buttons.
        if (view == contentView.findViewById<ImageView>(R.id.ivKeyBoard)) {
            textTemplateListener?.let {
                it.openKeyboard()
                dismiss()
            }
        }
        if (view == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
        }
    }

    /**
     * Uses the current tagPageNum and stores the call so that onResponse and onFailure can
     * recognise it.
     */
    private fun requestTags() {
        tagRequest = ApiManager.getInstance().apiService.listWordTemplateGroups(tagPageNum, tagPageSize)
        RequestHelper.request(tagRequest, this)
    }

    /**
     * The group is stored before the call so that load-more and the layout choice in onResponse
     * see it; callers set contentPageNum before calling.
     */
    private fun requestContents(selectedGroupId: Long) {
        this.selectedGroupId = selectedGroupId
        contentRequest = ApiManager.getInstance().apiService.listWordTemplatesByGroup(selectedGroupId, contentPageNum, contentPageSize)
        RequestHelper.request(contentRequest, this)
    }

    /**
     * Runs for every request made with this window as callback; a call matching neither stored
     * field passes through with no effect.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, responseData: Any, extra: Any?) {
        // tag
        if (call == tagRequest) {
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore()
            val tagResponse = response.body() as BaseListResponse<EditWordTemplateTag>
            val listResult = tagResponse.resultList
            val pageInfo = listResult.pageInfo
            // 没数据
            if (pageInfo == null || pageInfo.pageSize == 0 || listResult.list == null || listResult.list.size == 0) {
                showErrorView(false)
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore(false)
                return
            }
            // 有数据的情况就直接显示正常
            showContentView()
            // Page one replaces the tag list and chooses a selection; later pages only append.
            if (pageInfo.pageNum == 1) {
                tagList.clear()
                // 跳过第一个标签
                if (listResult.list.size > 0) {
                    // Only the first tag of page one is dropped. Later pages are added whole.
                    tagList.addAll(listResult.list.subList(1, listResult.list.size))
                }
                // The first tag left after the skip becomes the default selection. If the page
                // holds a single tag, tagList is empty after the skip and nothing is selected.
                val mostWordTag = tagList.getOrNull(0)
                // A reloaded tag page starts the selected group's contents at page one again.
                contentPageNum = 1
                // A keyword from searchTag that arrived before any tags existed takes priority
                // over the default tag. The keyword is cleared here, and a keyword that matches
                // no tag falls back to the default tag.
                val keywordTag = if (!TextUtils.isEmpty(pendingKeyword)) tabAdapter?.selectTagByName(pendingKeyword) else null
                pendingKeyword = ""
                if (keywordTag != null) {
                    requestContents(keywordTag.wordTemplateGroupId)
                } else if (mostWordTag != null) {
                    tabAdapter?.selectTag(mostWordTag)
                    requestContents(mostWordTag.wordTemplateGroupId)
                }
            } else {
                if (listResult.list.size > 0) {
                    tagList.addAll(listResult.list)
                }
            }
            // No more tags once pageSize × pageNum reaches total; for example, size 20 on page 2
            // with total 35 gives 40 ≥ 35.
            tabAdapter?.notifyDataSetChanged()
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)
                .setNoMoreData(pageInfo.pageSize * pageInfo.pageNum >= pageInfo.total)


            // Posted so that the width and scroll range are measured after layout; tabs narrower
            // than the row are centred, e.g. width 1000 and range 600 give a left padding of 200.
            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).post {
                val totalItemW = contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).computeHorizontalScrollRange()
                val paddingW = (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width - totalItemW) / 2
                if (paddingW > 0) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setPadding(paddingW, 0, 0, 0)
                }
            }
        }

        // 模板数据
        if (call == contentRequest) {
            // The footer is stopped first, so it never stays in the loading state whatever the
            // reply holds.
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore()
            val contentResponse = response.body() as BaseListResponse<EditWordTemplateContent>
            val listResult = contentResponse.resultList
            val pageInfo = listResult.pageInfo
            // 没数据
            if (pageInfo == null || pageInfo.pageSize == 0 || listResult.list == null || listResult.list.size == 0) {
                // An empty later page only marks the end of the list and keeps what is shown; an
                // empty first page replaces the list with the empty view.
                if (contentPageNum > 1) {
                    contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMoreWithNoMoreData()
                    return
                }
                showErrorView(false)
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore(false)
                return
            }
            showContentView()
            // Page one replaces the adapter's data and later pages append to it.
            if (pageInfo.pageNum == 1) {
                wordTemplateAdapter.setData(listResult.list)
            } else {
                wordTemplateAdapter.addData(listResult.list)
            }
            // Uses the same end test as tags: 20 per page on page 3 with total 55 gives 60 ≥ 55,
            // so load-more stops.
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout)
                .setNoMoreData(pageInfo.pageSize * pageInfo.pageNum >= pageInfo.total)
            // A load-more page keeps the layout manager and adapter, so the list keeps its scroll
            // position.
            if (pageInfo.pageNum != 1) {
                return
            }
            // This one group id gets a 2-column grid and view type 2; every other group gets 4
            // columns and view type 1.
            if(selectedGroupId == 4827489295990848L) {
                contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(context, 2)
                wordTemplateAdapter.setSpanCount(4)
                wordTemplateAdapter.setViewType(2)
            } else {
                contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(context, 4)
                wordTemplateAdapter.setSpanCount(4)
                wordTemplateAdapter.setViewType(1)
            }
            // On page one the layout manager is replaced and then the adapter is set again, so the
            // list is laid out again with the new span and view type.
            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter = wordTemplateAdapter
        }
    }

    /**
     * A tag failure shows the error version of the empty view, while a template failure shows the
     * plain one; both offer a retry that asks for tags.
     */
    override fun onFailure(call: Call<Any>?, throwable: Throwable?, errorCode: Any?) {
        if (call == tagRequest) {
            showErrorView(true)
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore(false)
        }
        if (call == contentRequest) {
            showErrorView(false)
            // Clears any earlier end-of-list mark so that the user can pull to load more again
            // after a template failure.
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setNoMoreData(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore(false)
        }
    }

    fun setOnTextTemplateSelectedListener(listener: OnTextTemplateSelectedListener) {
        textTemplateListener = listener
    }


    /**
     * Reads and selects items in the window's tagList and keeps no list of its own.
     */
    inner class PagerTabAdapter :
        BaseRecyclerAdapter<PagerTabAdapter.TabViewHolder>() {

        inner class TabViewHolder(itemView: View) :
            BaseViewHolder(itemView) {

            fun bindData(tag: EditWordTemplateTag) {
                val textView = this.itemView as TextView
                textView.text = tag.name
                // isSelected is compared with true, so a null value is drawn as unselected grey.
                if (tag.isSelected == true) {
                    textView.setTextColor(Color.WHITE)
                } else {
                    textView.setTextColor(FormatUtils.toColorInt("#999999"))
                }
            }
        }

        override fun createItemHolder(
            parent: ViewGroup,
            viewType: Int
        ): TabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_template_tab, parent, false)
            // 数据源个数不超过三个时，均分布局
            val size = getItemCount()
            if (size <= 3) {
                val itemWith = (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width - DisplayUtils.dpToPx(18F) * size) / size
                view.layoutParams = RecyclerView.LayoutParams(itemWith, RecyclerView.LayoutParams.MATCH_PARENT)
            }
            return TabViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: TabViewHolder,
            position: Int
        ) {
            holder.bindData(tagList[position])
        }

        override fun getItemCount(): Int {
            return tagList.size
        }

        override fun getItem(position: Int): Any = tagList[position]

        /**
         * Clears every selected tag and redraws each one, then marks the given tag, so at most one
         * tag looks selected when the tag passed in belongs to tagList.
         */
        fun selectTag(data: EditWordTemplateTag) {
            for (item in tagList) {
                if (item.isSelected == true) {
                    item.isSelected = false
                    notifyItemChanged(tagList.indexOf(item))
                }
            }
            val position = tagList.indexOf(data)
            data.isSelected = true
            notifyItemChanged(position)
        }

        /**
         * Selects the first tag whose name equals the keyword exactly; if none matches, it returns
         * null and the selection stays as it was.
         */
        fun selectTagByName(name: String): EditWordTemplateTag? {
            for (item in tagList) {
                if (item.name == name) {
                    selectTag(item)
                    return item
                }
            }
            return null
        }

    }

    /**
     * Turns taps on the template grid into template selection.
     */
    inner class OnWordTemplateList(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            vh?.let { vh ->
                val holder = vh as WordTemplateListAdapter.WordTemplateViewHolder
                holder.select()
                downloadTemplateFiles(holder.getContent()!!)
            }
        }
    }

    /**
     * Anchored to the bottom edge with no offset.
     */
    override fun showAtBottom(anchorView: View?) {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Holds a keyword given to searchTag before any tags were loaded; it is used and cleared by
     * the next page-one tag reply.
     */
    private var pendingKeyword: String = ""

    /**
     * If tags are already loaded, the keyword is matched at once and cleared even when nothing
     * matches. Otherwise it waits in pendingKeyword for the page-one tag reply.
     */
    fun searchTag(keyWord: String) {
        pendingKeyword = keyWord
        if (tabAdapter != null && tabAdapter!!.itemCount > 0) {
            val tag = tabAdapter!!.selectTagByName(pendingKeyword)
            pendingKeyword = ""
            if (tag != null) {
                contentPageNum = 1
                requestContents(tag.wordTemplateGroupId)
            }
        }
    }

    private fun loadInitialData() {
        requestTags()
    }

    /**
     * The template grid is the view that scrolls inside the sheet.
     */
    override fun getScrollableView(): View {
        return contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
    }

    /**
     * The collapsed sheet height comes from a dimension resource.
     */
    override fun getPeekHeight(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.quick_input_window_height)
    }

    override fun getRecyclerViews(): MutableList<RecyclerView>? {
        return null
    }

    override fun isDragEnabled(): Boolean {
        return true
    }

    interface OnTextTemplateSelectedListener {
        fun onQuickInputConfirmed(wordTemplateId: Long, type: Int, jsonContent: String, detectJsonContent: String, imgDomain: String, isVip: Int,flag:String)
        fun openKeyboard()
    }

    /**
     * 下载json文件
     */
    private fun downloadTemplateFiles(item: EditWordTemplateContent) {
        val templateDir = PathConfig.TEXT_TEMPLATE_DIR + item.wordTemplateId + File.separator
        CacheKeyUtil.createDir(templateDir)
        val dataPath = templateDir + "data.json"
        val detectPath = templateDir + "detect.json"
        val urls = mutableListOf<String>()
        val paths = mutableListOf<String>()
        if (!TextUtils.isEmpty(item.jsonUrl)) {
            urls.add(item.jsonUrl)
            paths.add(dataPath)
        }
        if (!TextUtils.isEmpty(item.detectJsonUrl)) {
            urls.add(item.detectJsonUrl)
            paths.add(detectPath)
        }
        if (urls.isNotEmpty() && paths.isNotEmpty() && urls.size == paths.size) {
            FileDownloader.downloadFiles(urls, paths,object :FileDownloader.ProgressCallback{
                override fun onProgress(progress: Float) {
                }

                // Only a successful download opens the template; a failed one ends without any
                // message.
                override fun onFinished(success: Boolean) {
                    // detectPath is passed even when no detect URL was given; startTemplate reads
                    // it only if the file exists.
                    if (success) {startTemplate(item.wordTemplateId,item.type,dataPath,detectPath,item.imgDomain,item.isVip,item.flag) }
                }
            })
        }
    }

    /**
     * Closes the window and folds the sheet, reads the files on a background thread, and then
     * calls the listener on the main thread with the text.
     */
    private fun startTemplate(wordTemplateId: Long, type: Int, dataPath: String, detectPath: String, imgDomain: String, isVip: Int,flag: String) {
        dismiss()
        if (expanded) {
            setExpandedIfChanged(false)
        }
        BaseApplication.getInstance().execute {
            val jsonContent = FileUtils.readStringFromFile(File(dataPath))
            // Without a detect file, the listener receives an empty string for the detect content.
            var detectContent = ""
            if (FileUtils.fileExists(detectPath)) {
                detectContent = FileUtils.readStringFromFile(File(detectPath))
            }
            Log.d("loadJsonFileToString", jsonContent)
            BaseApplication.getInstance().runOnMainThread {
                // The listener is read when the files have been read, so a listener set later
                // still receives the result.
                textTemplateListener?.onQuickInputConfirmed(wordTemplateId, type, jsonContent, detectContent,imgDomain,isVip,flag)
            }
        }
    }

    /**
     * Hides the template grid and shows the empty view; isError picks its error look, and its
     * action button asks again for the current tag page.
     */
    private fun showErrorView(isError: Boolean) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).apply {
            setIsError(isError)
        }
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).apply {
            // 点重新加载
            setOnActionButtonClickListener {
                requestTags()
            }
        }
    }

    /**
     * Undoes showErrorView by swapping the two views' visibility back.
     */
    private fun showContentView() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.VISIBLE
    }
}
