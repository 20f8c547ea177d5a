/*
 * Shows one paged, two-column staggered list of design items, chosen by the pager type read from
 * the arguments: common-size templates, collected templates, the user's works merged with local
 * drafts, or the templates of one tag. initViews builds the adapter and wires the fragment in as
 * refresh and load-more listener; onRefresh, onLoadMore and onRetry set pageNumber and call
 * loadCurrentPage, which sets the adapter mode and enqueues the matching request, keeping its Call
 * in a field. onResponse and onFailure tell replies apart by comparing the returned call with
 * those fields, then replace or append items, toggle load-more and stop the refresh animation.
 * Item clicks, the more-menu, activity results and payloads then open, delete, rename, sync or
 * share the selected item.
 */
package com.dalnevel.poster.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.activity.CreateDesignTemplateListActivity
import com.dalnevel.poster.activity.DesignsRenameActivity
import com.dalnevel.poster.activity.EditActivity
import com.dalnevel.poster.activity.LoginActivity
import com.dalnevel.poster.adapter.DesignCommonAdapter
import com.dalnevel.poster.c.ApiClient
import com.dalnevel.poster.c.ApiRequest
import com.dalnevel.poster.db.DesignSaveFailedModel
import com.dalnevel.poster.fragment.common.BaseFragment
import com.dalnevel.poster.g.DesignFileManager
import com.dalnevel.poster.g.DesignNavigator
import com.dalnevel.poster.h.ActivityHelper
import com.dalnevel.poster.h.ColorUtil
import com.dalnevel.poster.h.DesignPathHelper
import com.dalnevel.poster.h.DisplayUtils
import com.dalnevel.poster.h.FileUtil
import com.dalnevel.poster.h.ToastUtil
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.CommonTemplateListResponse
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.SaveDesignResultModel
import com.dalnevel.poster.response.TemplateCollectionListResponse
import com.dalnevel.poster.response.TemplateModel
import com.dalnevel.poster.response.WorksListModel
import com.dalnevel.poster.ui.dialog.BaseTipDialog
import com.dalnevel.poster.ui.dialog.DesignTemplateDetailFragmentDialog
import com.dalnevel.poster.ui.popupWindow.CustomSizeInputPopupWindow
import com.dalnevel.poster.ui.popupWindow.DesignMenuPopupWindow
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.dalnevel.poster.ui.widget.EmptyPageView
import com.dalnevel.poster.user.UserCache
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.litepal.LitePal
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * The fragment is its own listener for every callback it registers: the custom-size popup, API
 * replies, pull-to-refresh, load-more, adapter item actions and the more-menu.
 */
class TemplateFragment : BaseFragment(), CustomSizeInputPopupWindow.OnCustomSizeConfirmListener,
    ApiRequest.RequestCallback, OnRefreshListener, OnLoadMoreListener, DesignCommonAdapter.OnTemplateItemClickListener, DesignMenuPopupWindow.OnMenuClickListener {

    // 默认的内容显示，作为常用尺寸来显示
    var pagerType = 0

    /**
     * Tag id read from KEY_TEMPLATE_TAG_ID and passed to requestDrafts in the PAGER_DRAFT mode;
     * stays 0 when the argument is absent.
     */
    private var templateTagId: Long = 0

    /**
     * Created in initViews; many methods dereference it with !!, so they must not run before
     * initViews.
     */
    internal var adapter: DesignCommonAdapter? = null

    /**
     * Each request Call is kept in its own field so onResponse and onFailure can work out which
     * request a reply belongs to by comparing calls.
     */
    private var templateCall: Call<BaseResponse<CommonTemplateListResponse>>? = null

    private var collectionCall: Call<BaseResponse<TemplateCollectionListResponse>>? = null

    private var worksCall: Call<BaseResponse<WorksListModel>>? = null

    private var templateDetailCall: Call<BaseResponse<TemplateModel>>? = null

    /**
     * Item the more-menu or cloud button acted on; delete, rename and the delete reply read it,
     * and the delete reply or failure clears it.
     */
    private var selectedModel: ITemplateModel? = null

    private var syncCall: Call<BaseResponse<SaveDesignResultModel>>? = null

    private var deleteCall: Call<BaseResponse<Any>>? = null

    private var shareCall: Call<BaseResponse<Any>>? = null

    /**
     * Set by scrollToDesign; the next first page of works reads it to open the detail dialog of
     * scrollTarget, then resets it to false.
     */
    internal var pendingScroll: Boolean = false

    /**
     * Canvas width, with templateHeight, passed to EditActivity when the leading create item of
     * the tag list is tapped.
     */
    internal var templateWidth = 0

    internal var templateHeight = 0

    /**
     * True only for the works and collection pagers; showLoginPrompt does nothing while it is
     * false.
     */
    private var loginRequired: Boolean = false

    /**
     * Tag id handed to EditActivity together with templateWidth and templateHeight.
     */
    internal var tagId:Long = 0L

    override fun getLayoutId(): Int = R.layout.fragment_design

    /**
     * One-based page to request. Refresh and retry reset it to 1, load-more adds 1, and a failed
     * list request on a page above 1 subtracts 1 again; the works and tag replies overwrite it
     * with the server's pageNum.
     */
    private  var pageNumber: Int = 1

    /**
     * Fixed row count per request; the template and collection replies also use it to decide
     * whether more pages exist.
     */
    private  val  pageSize:Int = 20

    /**
     * When 2, the tag list gets no leading create-design item, and position 0 opens the detail
     * dialog like every other row.
     */
    internal var commonType:Int = 1

    /**
     * Reads the arguments, and missing keys come back as 0, so pagerType falls back to
     * PAGER_TEMPLATE. No data is requested here; loading starts with a refresh.
     */
    override fun initViews() {
        arguments?.apply {
            pagerType = getInt("pager")
            templateTagId = getLong(KEY_TEMPLATE_TAG_ID)
            templateWidth = getInt(KEY_TEMPLATE_WIDTH)
            templateHeight = getInt(KEY_TEMPLATE_HEIGHT)
            commonType = getInt(KEY_COMMON_TYPE)
            tagId = getLong(KEY_TAG_ID,0)
        }
        // Must be set before showLoginPrompt below, which returns early unless this flag is true.
        loginRequired = pagerType == PAGER_WORKS || pagerType == PAGER_COLLECTION

        adapter = DesignCommonAdapter()

        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two vertical columns whose items keep their own heights.
        rv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv.adapter = adapter
        // Adds the item decoration with 8dp for each of its four spacing values.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewItemDecoration(DisplayUtils.dp2px(8f),
            DisplayUtils.dp2px(8f),
            DisplayUtils.dp2px(8f),
            DisplayUtils.dp2px(8f)))

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)

        val userCache = UserCache.getInstance()
        // A logged-out user on the works or collection pager sees the login prompt instead of an
        // empty list; other pagers ignore this call.
        if (!userCache.isUserLogin) {
            showLoginPrompt()
        }
    }

    /**
     * After a 1000 ms delay on the main thread, scrolls to the top and reloads page 1. The two
     * flags are set at once, so they are already in place when that first works page arrives and
     * opens the detail dialog of designId.
     */
    fun scrollToDesign(designId: Long) {
        DesignApplication.getExecutors().runOnMainDelayed(Runnable {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollTo(0, 0)
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { refreshLayout ->
                onRefresh(refreshLayout)
            }
        }, 1000)
        pendingScroll = true
        scrollTarget = designId
    }

    internal var scrollTarget: Long = -1

    /**
     * Each request code is tested by its own if. Code 0 reloads from page 1, 2 shows the login
     * prompt and empties the list, 8 removes one item, 9 renames one, and 15 or 16 reload the
     * collection pager.
     */
    override fun handleActivityPayload(requestCode: Int, data: Intent?) {
        if (0 == requestCode) {
            pageNumber= 1
            loadCurrentPage()
        }

        if (2 == requestCode) {
            showLoginPrompt()
            adapter!!.clearItems()
        }

        if (8 == requestCode) {
            // 删除作品
            data?.let {
                // A draft is deleted together with its local files; a work is only taken out of
                // the adapter, with no server call here.
                when (val obj = it.getSerializableExtra("works")) {
                    is DesignSaveFailedModel -> deleteDraft(obj)
                    is WorksListModel.ListBean -> {
                        adapter?.removeByDesignId(obj.designId)
                    }
                }
            }
        }

        if (9 == requestCode) {
            // 重命名
            data?.let {
                // The extra must hold an ITemplateModel; updateItemTitle then acts only on works
                // and drafts.
                val model: ITemplateModel = it.getSerializableExtra("model") as ITemplateModel
                updateItemTitle(model)
            }
        }

        // Only the collection pager reloads for these codes; other pagers ignore them.
        if (requestCode == 16 || requestCode == 15) {
            // 刷新收藏列表
            if (pagerType == PAGER_COLLECTION) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { refreshLayout ->
                    onRefresh(refreshLayout)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sets the adapter mode before the request, so the reply is drawn in the layout of this pager;
     * an unknown pagerType requests nothing.
     */
    private fun loadCurrentPage() {
        when (pagerType) {
            PAGER_TEMPLATE -> {
                adapter!!.mode = DesignCommonAdapter.modeSizeInfo
                requestTemplates()
            }
            PAGER_COLLECTION -> {
                adapter?.mode = DesignCommonAdapter.modeWorksList
                requestCollections()
            }
            PAGER_WORKS -> {
                adapter?.mode = DesignCommonAdapter.modeWorksList
                requestWorks()
            }
            PAGER_DRAFT -> {
                adapter?.mode = DesignCommonAdapter.modeTitleOnly
                requestDrafts(templateTagId)
            }
        }
    }

    /**
     * Common-size templates need no login, unlike works and collections.
     */
    private fun requestTemplates() {
        // 常用尺寸模板接口
        val call = ApiClient.getInstance().getCommonService().getCommonTemplates(pageNumber, pageSize)
        templateCall = call
        ApiRequest.enqueue(call, this)
    }

    /**
     * Without a login no request is made, so no reply reaches onResponse or onFailure.
     */
    private fun requestWorks() {
        val userCache = UserCache.getInstance()
        if (userCache.isUserLogin) {
            // 作品
            val call = ApiClient.getInstance().getDesignService().getWorksList(pageNumber, pageSize)

            worksCall = call
            ApiRequest.enqueue(call, this)
        }
    }

    private fun requestCollections() {
        val userCache = UserCache.getInstance()
        if (userCache.isUserLogin) {
            val call = ApiClient.getInstance().getDesignService().getCollectionList(pageNumber, pageSize)

            collectionCall = call
            ApiRequest.enqueue(call, this)
        }
    }

    /**
     * Tag list request; its reply is handled by the separate templateDetailCall block in
     * onResponse.
     */
    private fun requestDrafts(id:Long) {
        val call = ApiClient.getInstance().getDesignService().getTagTemplateList(id, pageNumber, pageSize)
        templateDetailCall = call
        ApiRequest.enqueue(call, this)
    }

    /**
     * Keyed by work id; handleGeneratingVideos removes the entry of each work on the page that is
     * not a video still being generated.
     */
    internal val generatingVideos = HashMap<Long, Int>()

    /**
     * No-argument Handler, bound to the looper of the thread that builds the fragment; the works
     * reply clears its pending messages before each status check.
     */
    internal val handler = Handler()

    /**
     * Collects the ids of works with type 2 and generateStatus 1 into one string, each followed by
     * a comma, so ids 5 and 9 give "5,9,". With no such work, nothing is queried; otherwise the
     * status query is sent with a TemplateListCallback holding this fragment and the page list.
     */
    internal fun handleGeneratingVideos(list: List<WorksListModel.ListBean>) {
        var generatingVideoList: String = ""
        list.forEach {
            if (it.type == 2 && it.generateStatus == 1) {
                generatingVideoList += it.workId.toString() + ","
            } else {
                generatingVideos.remove(it.workId)
            }
        }

        Log.d("handleGeneratingVideo","generatingVideoList:$generatingVideoList")
        if (TextUtils.isEmpty(generatingVideoList)) {
            return
        } else {

            val call = ApiClient.getInstance().queryWorksStatus(generatingVideoList)
            call.enqueue(TemplateListCallback(this, list))
        }
    }

    /**
     * Hides the empty view and shows the list; each non-empty list reply calls it.
     */
    private fun showContent() {
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).apply { visibility = View.GONE }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
    }

    // 查询本地草稿，删除缺少数据文件的记录
    internal fun queryLocalDrafts(): MutableList<DesignSaveFailedModel> {
        val list =
            LitePal.order("time desc").where("userId=?", UserCache.getInstance().userId.toString()).find<DesignSaveFailedModel>(DesignSaveFailedModel::class.java)

        // 对应的文件可能不存在了，本地设计文件存在json才在结果中显示
        var i = 0
        while (i < list.size) {
            val model = list[i]
            if (model.failedType == 0) {
                val dir = DesignPathHelper.getDraftDir(UserCache.getInstance().userId, model.designId)
                if (!File(dir, "data.json").exists()) {
                    FileUtil.deleteFile(dir)
                    list.remove(model)
                    model.delete()
                    continue
                }
            } else {
                // 作品
                val editDir = DesignPathHelper.getEditDir(UserCache.getInstance().userId, model.designId)
                val workDir = DesignPathHelper.getWorkDir(UserCache.getInstance().userId, model.designId)

                val editFile = File(editDir + "data.json")
                val workFile = File(workDir + "data.json")

                if (!editFile.exists() && !workFile.exists()) {
                    FileUtil.deleteFile(editDir)
                    FileUtil.deleteFile(workDir)

                    list.remove(model)
                    model.delete()
                    continue
                }
            }
            i++
        }

        return list;
    }

    /**
     * A work's new title only updates the adapter. A draft is first saved to LitePal, matched on
     * its designId, and then updated in the adapter. Other model types are ignored.
     */
    private fun updateItemTitle(model: ITemplateModel) {
        if (model is WorksListModel.ListBean) {
            // 更新标题
            adapter?.updateTitle(model.designId, model.title)
        } else if (model is DesignSaveFailedModel) {
            model.saveOrUpdate("designId=?", model.designId.toString())
            // 更新标题
            adapter?.updateTitle(model.designId, model.title)
        }
    }

    /**
     * Called from onViewStateRestored. Works and collections get clicks through the adapter
     * callback onItemAction, while the template and tag pagers use a touch listener on the
     * RecyclerView and differ only in background colour.
     */
    private fun setupItemClickListeners() {
        if (pagerType == PAGER_WORKS || pagerType == PAGER_COLLECTION) {
            // 作品和收藏
            adapter?.setOnTemplateItemClickListener(this)
        } else if (pagerType == PAGER_TEMPLATE){
            requireView().findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(ColorUtil.parseColor("#F2FFFFFF"))
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(OnTemplateListItemClickListener(requireView().findViewById<RecyclerView>(R.id.recyclerView)))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(ColorUtil.parseColor("#FFFFFF"))
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(OnTemplateListItemClickListener(requireView().findViewById<RecyclerView>(R.id.recyclerView)))
        }
    }

    /**
     * The action button runs autoRefresh, which reaches onRefresh and reloads from page 1.
     */
    private fun showEmptyState(error: Boolean) {
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(error)
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setContent("什么也没有")
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener { requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh() }
    }

    /**
     * Also turns pull-to-refresh off; onResponse turns it back on as soon as any reply arrives.
     */
    private fun showLoginPrompt() {
        if (!loginRequired) {
            return
        }

        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(false)
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setContent("请先登录")
        requireView().findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener { LoginActivity.start(requireContext())}
    }

    /**
     * The three actions are tested independently. The item is always taken from the adapter by
     * position, not from the model argument.
     */
    override fun onItemAction(position: Int, action: Int, model: ITemplateModel?) {
        if (action == DesignCommonAdapter.actionMoreClick) {
            // 更多菜单
            context?.let {

                // Remembered so the menu's delete and rename handlers know which item to act on.
                selectedModel = adapter!!.getItem(position)
                val menuPop = DesignMenuPopupWindow(it)
                if (pagerType == PAGER_COLLECTION) {
                    menuPop.setRenameVisible(false)
                }
                menuPop.show()
                menuPop.setOnMenuClickListener(this)
            }
        }


        // Collection items open the detail dialog. Works whose mediaType is 2 and whose status is
        // 1, 3 or 4 only show a toast, and any other work opens the dialog. Drafts reopen in the
        // editor, and failedType 1 takes the failed-design route.
        if (action == DesignCommonAdapter.actionItemClick) {
            val model1 = adapter!!.getItem(position)
            if (pagerType == PAGER_COLLECTION) {
                DesignTemplateDetailFragmentDialog.launcher.show(childFragmentManager, model1 as ITemplateModel, false)
            } else if (model1 is WorksListModel.ListBean) {

                // 判断视频是不是正常生成了
                if (model1.mediaType == 2) {
                    val status = model1.generateStatus
                    if (status == 1) {
                        ToastUtil.show("作品正在制作中，请稍候。")
                        return
                    } else if (status == 3) {
                        ToastUtil.show("作品制作失败。")
                        return
                    } else if (status == 4) {
                        ToastUtil.show("作品内容违规。")
                        return
                    }
                }

                DesignTemplateDetailFragmentDialog.launcher.show(childFragmentManager, model1, false)
            } else if (model1 is DesignSaveFailedModel) {
                // 跳转编辑

                val designId = model1.designId

                if (model1.failedType == 1) {
                    DesignNavigator.openFailedDesign(requireContext(), designId)
                } else {
                    DesignNavigator.openDraftDesign(requireContext(), designId)
                }
            }
        }

        // Only local drafts can be synced; the reply is matched through syncCall, and a success
        // refreshes the list.
        if (action == DesignCommonAdapter.actionCloudClick) {
            // 同步到云端
            selectedModel = adapter!!.getItem(position)
            if (selectedModel is DesignSaveFailedModel) {
                syncCall = DesignFileManager.syncDesign(context, selectedModel as DesignSaveFailedModel, this)
            }
        }
    }

    /**
     * Opens the dialog of the first adapter item with this designId, passing true where item
     * clicks pass false; with no match nothing happens.
     */
    internal fun showDetailDialog(designId: Long) {
        for (model in adapter!!.items) {
            if (model.designId == designId) {
                DesignTemplateDetailFragmentDialog.launcher.show(childFragmentManager, model, true)
                break
            }
        }
    }

    /**
     * Moves to the next page; onFailure moves back if that page fails to load.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNumber++
        loadCurrentPage()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNumber = 1
        loadCurrentPage()
    }

    /**
     * Touch-based click handling for the template and tag pagers, whose clicks do not go through
     * onItemAction.
     */
    inner class OnTemplateListItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            vh ?: return
            val pos = vh.adapterPosition

            val model = adapter!!.getItem(pos)

            // Position 0 of the template list is the placeholder item that onResponse inserts on
            // page 1, so it opens the custom size input instead of a template.
            if (pagerType == PAGER_TEMPLATE && pos == 0) {
                // 显示对话框输入自定义大小
                val popup = CustomSizeInputPopupWindow(0, 1080, 1920)
                popup.show(childFragmentManager, "")
                popup.setOnCustomSizeConfirmListener(this@TemplateFragment)
                return
            }

            if (pagerType == PAGER_TEMPLATE) {
                CreateDesignTemplateListActivity.start(context!!, model)
            } else if (pagerType == PAGER_DRAFT) {

                // Position 0 is the create-design item added on page 1 unless commonType is 2, and
                // it opens a blank editor at templateWidth by templateHeight for tagId.
                if (pos == 0 && commonType != 2) {
                    EditActivity.start(requireContext(), templateWidth, templateHeight, tagId)
                } else {
                    DesignTemplateDetailFragmentDialog.launcher.show(childFragmentManager, model, false)
                }
            }
        }
    }

    /**
     * A custom size starts the editor with tag id 0.
     */
    override fun onSizeConfirmed(width: Int, height: Int) {
        EditActivity.start(context, width, height, 0)
    }

    /**
     * Delete asks for confirmation first, and DeleteConfirmListener gets selectedModel and this
     * fragment. Rename starts the rename screen, and its result comes back in onActivityResult
     * under REQUEST_CODE_RENAME.
     */
    override fun onMenuItemClick(menuId: Int) {
        if (menuId == DesignMenuPopupWindow.menuIds.deleteId) {
            // 删除
            if (selectedModel != null) {
                val dialog = BaseTipDialog(requireActivity())
                dialog.setTexts(getString(R.string.confirm_delete_design), getString(R.string.cancel), getString(R.string.confirm))
                dialog.setOnButtonClickListener(DeleteConfirmListener(selectedModel!!, this))
                dialog.show()
            }
        }

        if (menuId == DesignMenuPopupWindow.menuIds.renameId) {
            if (selectedModel != null) {
                DesignsRenameActivity.start(this, REQUEST_CODE_RENAME, selectedModel!!)
            }
        }
    }

    /**
     * Deletes on the server behind a loading indicator. On success onResponse removes the item
     * whose designId equals selectedModel's, not the argument's.
     */
    internal fun deleteWork(item: WorksListModel.ListBean?) {
        item ?: return

        val call = ApiClient.getInstance().getDesignService().deleteWork(item.designId)
        deleteCall = call
        ApiRequest.enqueueWithLoading(call, this, true)
    }

    /**
     * Deletes only the local design files and adapter row; no request is sent.
     */
    internal fun deleteDraft(item: DesignSaveFailedModel?) {
        item ?: return

        DesignFileManager.deleteDesign(UserCache.getInstance().userId, item.designId)

        adapter?.removeItem(item)
    }

    /**
     * On success onResponse shows a toast and refreshes the list.
     */
    internal fun shareTemplate(item: TemplateCollectionListResponse.ListBean?) {
        item ?: return
        val call = ApiClient.getInstance().getDesignService().shareTemplate(item.type, item.templateId)
        shareCall = call
        ApiRequest.enqueueWithLoading(call, this, true)
    }

    /**
     * The new title is applied only if the returned designId equals selectedModel's, so a result
     * for any other item is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (REQUEST_CODE_RENAME == requestCode && Activity.RESULT_OK == resultCode) {
            val newTitle = data!!.getStringExtra("currentTitle")
            val designId = data.getLongExtra("designId", 0)
            val model = selectedModel
            if (model != null && designId == model.designId) {
                selectedModel?.title = newTitle
                updateItemTitle(model)
            }
        }
    }

    /**
     * The chain from templateCall down to deleteCall is else-if, but the templateDetailCall and
     * shareCall blocks are separate ifs tested after it. Pull-to-refresh is turned back on first,
     * since the login prompt may have turned it off.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, body: Any, tag: Any?) {

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)

        if (call == templateCall) {
            body as CommonTemplateListResponse
            val page = body.pageInfo

            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

            // With no rows the empty view is shown, but the template branch leaves the adapter
            // items as they are; the collection branch below clears them.
            if (page == null || page.total == 0) {
                showEmptyState(false)
            }
            else {
                showContent()

                // Page 1 gets a synthetic 1080 by 1080 item with viewType 1 at the front, which
                // the touch listener treats as the custom-size entry at position 0.
                if (page.pageNum == 1) {
                    val model = CommonTemplateListResponse.ListBean()
                    model.viewType = 1
                    model.itemViewWidth = 1080 //宽度
                    model.itemViewHeight = 1080 //高度

                    body.list.add(0, model)
                    adapter!!.replaceItems(body.list)
                } else {
                    adapter!!.appendItems(body.list)
                }
                // For example, pageNum 2 with 20 rows per page against a total of 45 gives 40 <
                // 45, so load-more stays on; a total of 40 turns it off.
                if (page.pageNum * pageSize < page.total) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(false)
                }
            }
        } else if (collectionCall == call) {
            body as TemplateCollectionListResponse
            val page = body.pageInfo

            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

            if (page == null || page.total == 0) {
                showEmptyState(false)
                adapter!!.clearItems()
                return
            }

            showContent()

            if (page.pageNum == 1) {
                adapter!!.replaceItems(body.list)
            } else {
                adapter!!.appendItems(body.list)
            }
            if (page.pageNum * pageSize < page.total) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(false)
            }
        } else if (worksCall == call) {

            body as WorksListModel
            val page = body.pageInfo

            // An empty works reply only ends the refresh, so the load-more animation of that path
            // is not finished here.
            if (null == page || page.total == 0) {
                // 显示界面
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                showEmptyState(false)
                return
            }
            showContent()
            // Adopts the server's page number, and the load-more check uses the server's pageSize:
            // page 1 of 20 with a total of 20 gives 20 < 20, which is false, so load-more is
            // turned off.
            pageNumber = page.pageNum
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(pageNumber * page.pageSize < page.total)

            val list = body.list
            if (pageNumber == 1) {

                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

                // 本地草稿在后台线程查询，完成后回到主线程合并到列表
                DesignApplication.getExecutors().runOnBackground(Runnable {
                    val localList: MutableList<DesignSaveFailedModel> = queryLocalDrafts()
                    DesignApplication.getExecutors().runOnMain(Runnable {
                        adapter?.replaceItems(list)
                        if (pendingScroll) {
                            showDetailDialog(scrollTarget)
                            ActivityHelper.bringToFront(requireContext())
                        }
                        pendingScroll = false
                        localList?.let { adapter?.insertUniqueAtTop(it) }
                    })
                })
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                adapter?.appendItems(list)
            }

            // Drops any pending handler messages before the generating videos of this page are
            // checked again.
            handler.removeCallbacksAndMessages(null)
            handleGeneratingVideos(body.list)
        }
        else if (call == syncCall) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }
        else if (call == deleteCall) {
            // delete remote
            if (selectedModel != null) {
                adapter?.removeByDesignId(selectedModel!!.designId)
            }

            selectedModel = null
        }

        // Tag list reply. Like the works reply, it takes pageNumber and the page size from the
        // server.
        if (call == templateDetailCall) {

            body as TemplateModel
            val page = body.pageInfo

            if (null == page || page.total == 0) {
                // 显示界面
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                showEmptyState(false)
                return
            }
            showContent()
            pageNumber = page.pageNum
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(pageNumber * page.pageSize < page.total)

            val list = body.list
            if (pageNumber == 1) {
                // Adds a create-design item named from resources with type 1 at the front, which
                // the touch listener opens as a blank editor.
                if (commonType != 2) {
                    val model = TemplateModel.ListBean()
                    model.type = 1
                    model.itemViewWidth = 1080 //宽度
                    model.itemViewHeight = 1080 //高度
                    model.name=getString(R.string.create_design)

                    body.list.add(0, model)
                }

                // Set again so the tag list keeps its title-only layout even if the mode changed
                // after the request was sent.
                adapter!!.mode = DesignCommonAdapter.modeTitleOnly
                adapter!!.replaceItems(body.list)

                // 如果是空目录的时候会默认加载这个item，这个时候auto refresh 不会主动停止
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                adapter?.appendItems(list)
            }
        }

        // A share success shows a toast and reloads the list through autoRefresh.
        if (call == shareCall) {
            ToastUtil.show(R.string.share_success)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }
    }

    /**
     * Rolls back the page of a failed list request so the next load-more asks for it again: a
     * load-more from page 2 to 3 that fails goes back to 2, and the next attempt requests 3 again.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, tag: Any?) {
        if (pageNumber > 1 && (call == templateCall || call == collectionCall || call == worksCall || call == templateDetailCall)) {
            pageNumber--
        }
        if (call == templateCall) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            ToastUtil.show("获取常用大小失败")
            showEmptyState(true)
        }

        if (call == collectionCall) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            ToastUtil.show("获取收藏模板失败")
            showEmptyState(true)
        }

        // Ends both animations as failed, replaces the list with local drafts loaded in the
        // background, and shows the error empty view at once.
        if (call == worksCall) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)

            DesignApplication.getExecutors().runOnBackground(Runnable {
                val list: MutableList<DesignSaveFailedModel> = queryLocalDrafts()
                DesignApplication.getExecutors().runOnMain(Runnable {
                    list?.let { adapter?.replaceItems(it) }
                })
            })
            showEmptyState(true)
        }
        else if (call == deleteCall) {
            ToastUtil.show("删除失败")
            selectedModel = null
        }
        else if (call == syncCall) {
            ToastUtil.show("同步失败")
        }
        // Separate if, tested after the chain above, like the matching block in onResponse.
        if (call == templateDetailCall) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
            ToastUtil.show("获取模板列表失败")
            showEmptyState(true)
        }
    }

    /**
     * Saved under "pagerIndex" and read back in onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pagerIndex", pagerType)
    }

    /**
     * The saved pager type is restored before setupItemClickListeners, which picks the click
     * handling from it.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            pagerType = savedInstanceState.getInt("pagerIndex")

        }

        super.onViewStateRestored(savedInstanceState)

        setupItemClickListeners()
    }

    /**
     * Retry reloads from page 1, the same as pull-to-refresh.
     */
    override fun onRetry() {
        pageNumber = 1
        loadCurrentPage()
    }

    /**
     * The PAGER_ values are the possible pagerType values, and the KEY_ strings are the argument
     * keys that initViews reads.
     */
    companion object TemplateConstants {
        // 设计主界面
        val PAGER_TEMPLATE = 0 // 模板界面
        val PAGER_COLLECTION = 1 // 收藏界面
        val PAGER_WORKS = 2 // 作品界面
        val PAGER_DRAFT = 3 // 标签模板界面
        val REQUEST_CODE_RENAME = 0 // 设计重命名
        val KEY_TEMPLATE_TAG_ID = "INTENT_KEY_TEMPLATE_TAG_ID" // 模板目录id
        val KEY_TEMPLATE_WIDTH = "INTENT_KEY_TEMPLATE_WIDTH"
        val KEY_TEMPLATE_HEIGHT = "INTENT_KEY_TEMPLATE_HEIGHT"
        val KEY_COMMON_TYPE = "INTENT_KEY_COMMON_TYPE"
        val KEY_TAG_ID = "INTENT_KEY_TAG_ID"
    }
}
