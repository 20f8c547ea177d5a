/*
 * Shows a paged horizontal list of photo effects and a row of the bound element's colours, and
 * applies the picked effect to that canvas element. bindElement must run first: it stores the
 * stage and element, snapshots the element's effect style and fetches page 1, while load-more
 * fetches later pages. Each request replaces requestCall, and responses or failures from any other
 * call are ignored. Page 1 replaces the list with two local entries prepended, and later pages
 * append. Effect clicks rewrite the element's style and the word template id in its custom JSON,
 * and colour clicks open a colour dialog; both then refresh the colour row.
 */
package com.dalnevel.poster.fragment

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.ColorSelectedListAdapter
import com.dalnevel.poster.adapter.EffectListAdapter
import com.dalnevel.poster.edit.CanvasEditElement
import com.dalnevel.poster.edit.CanvasEditPhotoElement
import com.dalnevel.poster.edit.CanvasEditor
import com.dalnevel.poster.fragment.common.BaseFragment
import com.dalnevel.poster.helper.StyleHelper
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.model.EditColorInfoModel
import com.dalnevel.poster.model.EditElementCustomData
import com.dalnevel.poster.network.Api
import com.dalnevel.poster.network.ApiRequest
import com.dalnevel.poster.response.BaseListResponse
import com.dalnevel.poster.response.EffectModelResponse
import com.dalnevel.poster.ui.dialog.PhotoEffectSelectColorDialogFragment
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.dalnevel.poster.util.DisplayUtils
import com.dalnevel.poster.util.JsonDownloadUtil
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import retrofit2.Call
import retrofit2.Response

class PhotoFrameFragment : BaseFragment(), ApiRequest.RequestCallback, OnLoadMoreListener {
    private val pageSize = 40
    private var pageNum = 1
    private val effectAdapter = EffectListAdapter(EffectListAdapter.Defaults.defaultList())
    private val colorAdapter = ColorSelectedListAdapter()
    private var stage: CanvasEditor? = null
    private var element: CanvasEditElement? = null
    private var styleString = ""
    private var requestCall: Call<BaseListResponse<EffectModelResponse>>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_frame_effect
    }

    override fun initViews() {
        requireView().findViewById<SmartRefreshHorizontal>(R.id.smartRefreshLayout).E(false)
        requireView().findViewById<SmartRefreshHorizontal>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)

        requireView().findViewById<RecyclerView>(R.id.rvColorListSelected).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvColorListSelected).adapter = colorAdapter
        requireView().findViewById<RecyclerView>(R.id.rvColorListSelected)
            .addOnItemTouchListener(OnEffectColorItemClickListener(requireView().findViewById(R.id.rvColorListSelected)))
        requireView().findViewById<RecyclerView>(R.id.rvStrokeEffect).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvStrokeEffect)
            .addOnItemTouchListener(OnEffectListItemClickListener(requireView().findViewById(R.id.rvStrokeEffect)))
        // The guard keeps the spacing from being added a second time to the same RecyclerView.
        if (requireView().findViewById<RecyclerView>(R.id.rvStrokeEffect).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rvStrokeEffect)
                .addItemDecoration(RecyclerViewItemDecoration().apply {
                    setSpacing(DisplayUtils.dpToPx(9f))
                })
        }
        requireView().findViewById<RecyclerView>(R.id.rvStrokeEffect).adapter = effectAdapter

        // Before bindElement has run this returns at once, so the colour row stays empty until the
        // first page arrives.
        refreshColorList()
    }

    private fun refreshColorList() {
        // Both stage and element must be bound, otherwise the colour row is left untouched.
        val stage = stage ?: return
        val element = element ?: return

        val list = EditColorInfoModel.convert(stage.getElementColors(element))

        // 根据屏幕宽度计算9个颜色之间的间距
        val padding = DisplayUtils.dpToPx(17f)
        val allWidth = DisplayUtils.dpToPx(33f) * 9
        // Nine 33dp swatches plus 17dp padding on each side fill the screen, and what is left is
        // split into the 8 gaps; for example, at 3 px per dp on a 1080 px screen this gives (1080
        // - 102 - 891) / 8, about 10 px per gap.
        val oneWidth = (DisplayUtils.getScreenWidth(context) - padding * 2 - allWidth) / 8
        // The adapter and gap decoration are attached only the first time, while the items are
        // replaced on every call.
        if (requireView().findViewById<RecyclerView>(R.id.rvColorListSelected).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rvColorListSelected).adapter = colorAdapter
            requireView().findViewById<RecyclerView>(R.id.rvColorListSelected).addItemDecoration(
                RecyclerViewItemDecoration().apply {
                    setSpacing(oneWidth)
                }
            )
        }

        colorAdapter.replaceItems(list)
    }

    override fun initData() {

    }

    fun applyStyle() {
        applyElementStyle()
    }

    private fun applyElementStyle() {
        // Passes the style snapshot taken at bind time together with the element's current style,
        // and throws if bindElement has not run.
        stage!!.applyEffectStyle(element, styleString, stage!!.getElementEffectStyleString(element))
    }

    fun bindElement(stage: CanvasEditor, element: CanvasEditElement) {
        this.stage = stage
        this.element = element
        // This snapshot is kept until the next bind and is what applyStyle later hands to the
        // stage.
        styleString = stage.getElementEffectStyleString(element)
        // Binding always starts again from the first page.
        pageNum = 1
        loadEffectPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request, and onFailure steps it back so the next
        // load-more asks for the same page again.
        pageNum++
        loadEffectPage()
    }

    override fun onFailure(call: Call<Any>, t: Throwable, tag: Any?) {
        // Only a failure of the newest request is handled; an older request that fails after being
        // replaced is ignored.
        if (call == requestCall) {
            if (pageNum > 1) pageNum--
            requireView().findViewById<SmartRefreshHorizontal>(R.id.smartRefreshLayout).n()
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, tag: Any?) {
        // A late response from a replaced or cancelled request is dropped, so it can't overwrite
        // newer pages.
        if (call != requestCall) return
        // These two entries are built locally, not fetched: effectType 0 restores a saved style or
        // clears it, and -1 always clears the style.
        val noEffect = EffectModelResponse()
        noEffect.effectType = 0
        val wordSync = EffectModelResponse()
        wordSync.effectType = -1
        val result = data as BaseListResponse.ResultListBean<EffectModelResponse>
        val pageInfo = result.pageInfo
        // A missing page info or a total of 0 returns before the refresh layout call at the end,
        // leaving the current list as it is.
        if (pageInfo == null || pageInfo.total == 0) return
        val list = result.list
        // The server's page number, not the local counter, decides whether to replace or append.
        if (pageInfo.pageNum == 1) {
            // The server list is changed in place into [effectType 0, effectType -1, server
            // items...].
            list.add(0, noEffect)
            list.add(1, wordSync)
            effectAdapter.replaceItems(list)
            // 无效果则选中无效果
            if (TextUtils.isEmpty(stage!!.getElementEffectStyleString(element))) {
                // With no effect style on the element, index 1 is selected, which is the
                // effectType -1 entry.
                effectAdapter.selectItem(list[1])
            } else {
                effectAdapter.selectByElement(stage!!, element!!)
            }
            refreshColorList()
        } else {
            effectAdapter.appendItems(list)
        }
        requireView().findViewById<SmartRefreshHorizontal>(R.id.smartRefreshLayout).n()
    }

    private fun loadEffectPage() {
        // Every load overwrites requestCall, so only the most recent page request can reach
        // onResponse or onFailure.
        ApiRequest.enqueue(
            Api.getInstance().service.getEffectList(1, pageNum, pageSize).also { call ->
                requestCall = call
            }, this
        )
    }

    inner class OnEffectListItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            val position = holder!!.adapterPosition
            val model = effectAdapter.getItem(position)
            // Types other than 1, 0 and -1 change nothing on the element but still move the
            // selection and refresh the colours.
            when (model.effectType) {
                1 -> {
                    // The download finishes asynchronously, so the selection and colour refresh
                    // below run first; on failure the element keeps its old style, but the new
                    // item stays selected.
                    model.getJsonData(object : JsonDownloadUtil.JsonDownloadCallback {
                        override fun onResult(isSuccess: Boolean, url: String?) {
                            if (!isSuccess) return
                            if (element != null) {
                                // The cast assumes a photo element and throws for any other
                                // element type.
                                setWordTemplateIdOnElement(element as CanvasEditPhotoElement, model.wordTemplateId.toLong())
                            }
                            stage!!.setElementStyleString(element, url)
                            refreshColorList()
                        }
                    })
                }
                0 -> {
                    // 有保存的样式则恢复，否则清除样式
                    val str = StyleHelper.getInstance().getElementStyleString(element)
                    if (TextUtils.isEmpty(str)) {
                        stage!!.clearElementStyle(element)
                    } else {
                        stage!!.setElementStyleString(element, str)
                    }
                    if (element != null) {
                        // An id of -1 is written whenever the element no longer uses a downloaded
                        // word template.
                        setWordTemplateIdOnElement(element as CanvasEditPhotoElement, -1)
                    }
                }
                -1 -> {
                    // 清除效果样式
                    stage!!.clearElementStyle(element)
                    if (element != null) {
                        setWordTemplateIdOnElement(element as CanvasEditPhotoElement, -1)
                    }
                }
            }
            effectAdapter.selectItem(model)
            refreshColorList()
        }
    }

    /**
     * Reads the element's custom JSON, reuses its existing photo effect info or starts a new one,
     * sets only the template id and writes the JSON back, so other stored fields survive; a data
     * object of another type makes the cast throw.
     */
    private fun setWordTemplateIdOnElement(element: CanvasEditPhotoElement, wordTemplateId: Long) {
        val json = element.customData
        val editData = EditElementCustomData.create(json)
        val data: EditElementCustomData.PhotoEffectInfo
        if (editData.data == null) {
            data = EditElementCustomData.PhotoEffectInfo()
        } else {
            data = editData.data as EditElementCustomData.PhotoEffectInfo
        }
        data.wordTemplateId = wordTemplateId
        // customType is forced to 1 every time the id is written, whatever it held before.
        editData.customType = 1
        editData.data = data
        element.customData = editData.toJson()
    }

    inner class OnEffectColorItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(
        recyclerView
    ) {
        override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            // The tapped position is passed to the dialog as the colour index to edit.
            val position = holder!!.adapterPosition
            val fragment = PhotoEffectSelectColorDialogFragment()
            fragment.show(
                childFragmentManager, "", stage!!, element!!,
                position
            )
            // After the dialog confirms, the colour row is rebuilt from the element's current
            // colours.
            fragment.setOnConfirmClickListener {
                refreshColorList()
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling and clearing the reference makes any callback that still arrives fail the
        // requestCall match, so requireView is not reached after the view is gone.
        requestCall?.cancel()
        requestCall = null
        super.onDestroyView()
    }
}
