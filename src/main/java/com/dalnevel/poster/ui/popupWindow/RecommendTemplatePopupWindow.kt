/*
 * Shows a popup with a three-column grid of templates, fetched page by page from either the
 * recommend list or one group's list and filtered by size, type and tags. showAt sets the filters,
 * resets to page 1 and starts loading; G moves to the next page and loads again. Only the
 * callbacks of the call held in mRequest are applied. The first page replaces the adapter's items,
 * later pages are appended, and empty or failed results switch to an empty page whose button
 * retries. Tapping an item reports it through OnTemplateSelectListener and dismisses the popup.
 */
package com.dalnevel.poster.ui.popupWindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.DesignCommonAdapter
import com.dalnevel.poster.net.Api
import com.dalnevel.poster.net.ApiRequest
import com.dalnevel.poster.utils.DisplayUtils
import com.dalnevel.poster.utils.ToastUtil
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.TemplateModel
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.scwang.smartrefresh.layout.a.i_2
import com.scwang.smartrefresh.layout.g.b_2
import h.d_2
import h.t
import kotlinx.android.synthetic.main.pop_recommend_template.view.*

class RecommendTemplatePopupWindow(context: Context) : BasePopupWindow(context),
        View.OnClickListener, ApiRequest.RequestCallback, b_2 {


    // Holds the latest call; the callbacks compare against it, so a response from an earlier,
    // replaced call is ignored.
    private var mRequest = null as d_2<BaseResponse<TemplateModel>>?
    private var mTagIds = longArrayOf()
    // 1-based page to request; showAt resets it to 1 and G raises it.
    private var mPageNum = 1
    private val mPageSize = 30
    // 0 selects getRecommendTemplateList; any other value selects getGroupTemplateList with this
    // id.
    private var mGroupId = 0L
    private var mSizeFilter = 0
    private var mTypeFilter = 0
    private var mAdapter = null as DesignCommonAdapter?
    private var mOnSelectTemplateListener = null as OnTemplateSelectListener?

    override fun initView() {
        isFocusable = true
        isOutsideTouchable = true
        backgroundDrawable = ColorDrawable()
        mAdapter = DesignCommonAdapter()
        mAdapter?.setMode(DesignCommonAdapter.DISPLAY_MODE_GRID)
        contentView.rvRecommendTemplate.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        contentView.rvRecommendTemplate.adapter = mAdapter
        contentView.rvRecommendTemplate.addItemDecoration(RecyclerViewItemDecoration(0, 0, DisplayUtils.dp2px(6f), DisplayUtils.dp2px(6f)))
        // Taps on grid items go to OnTemplateItemClickListener, which reads the adapter's item at
        // the tapped position.
        contentView.rvRecommendTemplate.addOnItemTouchListener(OnTemplateItemClickListener(contentView.rvRecommendTemplate))
        contentView.ivDismiss.setOnClickListener(this)
        contentView.rvRecommendTemplate.setOnTouchListener(this)
        contentView.constraintLayout.setOnTouchListener(this)
        contentView.refreshLayout.G(this)
        contentView.refreshLayout.E(false)
    }

    private fun showContent() {
        contentView.emptyPageView.visibility = View.GONE
        contentView.rvRecommendTemplate.visibility = View.VISIBLE
    }

    private fun showEmptyState(isNetError: Boolean) {
        contentView.emptyPageView.setIsError(isNetError)
        // Retry reloads with the current mPageNum and filters, so a failed later page is requested
        // again rather than page 1.
        contentView.emptyPageView.setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadTemplates()
            }
        })
        contentView.emptyPageView.visibility = View.VISIBLE
        contentView.rvRecommendTemplate.visibility = View.GONE
    }

    override fun createContentView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.pop_recommend_template, mParent, false)
    }

    override fun getPopupWidth(): Int {
        return DisplayUtils.dp2px(275f)
    }

    override fun getPopupHeight(): Int {
        return height
    }

    override fun isSwipeDismissEnabled(): Boolean {
        return true
    }

    override fun G(refreshLayout: i_2) {
        // The page is raised first so that loadTemplates asks for the next one; its response has
        // pageNum above 1 and is appended.
        mPageNum++
        loadTemplates()
    }

    override fun onClick(v: View?) {
        when (v) {
            contentView.ivDismiss -> {
                dismiss()
            }
        }
    }

    private fun loadTemplates() {
        // The call is stored before it is enqueued so that its callbacks can be matched against
        // mRequest.
        mRequest = if (mGroupId == 0L)
            Api.getInstance().getService().getRecommendTemplateList(mPageNum, mPageSize, mTagIds, mSizeFilter, mTypeFilter)
        else
            Api.getInstance().getService().getGroupTemplateList(mPageNum, mPageSize, mGroupId, mTagIds, mSizeFilter, mTypeFilter)
        ApiRequest.enqueue(mRequest!!, this)

    }

    fun showAt(parent: View?, id: Long, sizeFilter: Int, typeFilter: Int, tagId : Long) {
        super.show(parent)
        mGroupId = id
        mSizeFilter = sizeFilter
        mTypeFilter = typeFilter
        // Every showAt starts from page 1, so its response replaces the grid's items.
        mPageNum = 1
        mTagIds = mTagIds
        // A zero tagId keeps mTagIds from the previous showAt (empty on the first); a nonzero one
        // replaces it with a one-element filter.
        if (tagId != 0L) {
            mTagIds = longArrayOf(tagId)
        }
        loadTemplates()
    }

    override fun getRecyclerViews(): List<RecyclerView> {
        val rvs = ArrayList<RecyclerView>()
        rvs.add(contentView.rvRecommendTemplate)
        return rvs
    }

    override fun getRecyclerView(): RecyclerView {
        return contentView.rvRecommendTemplate
    }

    override fun onFailure(call: d_2<Any?>?, t: Throwable?, i: Any?) {
        if (call == mRequest) {
            // A failure shows the error variant of the empty page.
            showEmptyState(true)
            contentView.refreshLayout.q(false)
        }
    }

    override fun onResponse(call: d_2<Any?>, response: t<Any?>, data: Any, i: Any?) {
        if (call == mRequest) {
            val base: BaseResponse<TemplateModel> = response.a() as BaseResponse<TemplateModel>
            val result = base.result
            // A null result, a missing pageInfo or a total of 0 counts as no content and shows the
            // non-error empty page.
            if (result == null || result.pageInfo == null || result.pageInfo.total == 0) {
                ToastUtil.show("没有内容")
                showEmptyState(false)
            } else {
                showContent()
                val pageInfo = result.pageInfo
                val list = result.list
                // The page number reported by the server, not mPageNum, decides between replacing
                // and appending.
                if (pageInfo.pageNum == 1) {
                    mAdapter?.replaceItems(list)
                } else {
                    mAdapter?.appendItems(list)
                }
                contentView.refreshLayout.n()
                // Passes true while items remain beyond the pages fetched. With total 75 and
                // pageSize 30, page 2 gives 75 > 60, which is true, and page 3 gives 75 > 90,
                // which is false.
                contentView.refreshLayout.a(pageInfo.total > pageInfo.pageSize * pageInfo.pageNum)
            }
        }
    }

    fun setOnSelectTemplateListener(listener: OnTemplateSelectListener) {
        mOnSelectTemplateListener = listener
    }

    interface OnTemplateSelectListener {
        fun onTemplateSelected(model: ITemplateModel)
    }

    /*==============================================InnerClasses=======================================================*/
    inner class OnTemplateItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * A null holder is ignored. Any other tap dismisses the popup, but only an ITemplateModel
         * item is passed to the listener, which may be unset.
         */
        override fun onItemClick(item: RecyclerView.ViewHolder?) {
            if (item != null) {
                val position = item.adapterPosition
                val obj = mAdapter!!.getItem(position)
                if (obj is ITemplateModel) {
                    mOnSelectTemplateListener?.onTemplateSelected(obj as ITemplateModel)
                }
                dismiss()
            }
        }
    }
}
