/*
 * Shows template groups as rows that can expand to reveal a nested list of categories fetched per
 * group from the API. Each holder owns its own nested adapter. On every bind, it fills that
 * adapter from childDatas, a cache keyed by group name that all holders share, or from a paged
 * request whose result goes into that cache. toggleExpand collapses the previously toggled group
 * when another one opens. selectedPosition decides the background of the rows directly above and
 * below it. Category taps leave through OnClassSelectedListener together with the tapped item and
 * the holder.
 */
package com.dalnevel.poster.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder
import com.dalnevel.poster.api.Api
import com.dalnevel.poster.api.ApiRequest
import com.dalnevel.poster.util.DisplayUtils
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.TemplateGroupListResponse
import com.dalnevel.poster.response.TemplateGroupModel
import retrofit2.Call
import retrofit2.Response

class TemplateTagListAdapter : BaseRecyclerAdapter<TemplateTagListAdapter.TemplateViewHolder>() {

    /**
     * The group toggled most recently; toggleExpand uses it to collapse that group when a
     * different one is opened.
     */
    var selectedGroup: TemplateGroupListResponse.ListBean? = null
    private val tags = ArrayList<TemplateGroupListResponse.ListBean>()
    /**
     * Index of the selected row, changed through setSelectedPosition; bindData compares each row's
     * position against it.
     */
    private var selectedPosition = 0
    /**
     * Keyed by group name, so two groups with the same name share one cached category list.
     */
    private var childDatas = HashMap<String, TemplateGroupModel>()
    private var listener: OnClassSelectedListener? = null

    inner class TemplateViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var tag: TemplateGroupListResponse.ListBean? = null
        private val pageSize = 20
        private val categoryAdapter = TemplateCategoryListAdapter()

        private lateinit var request: Call<BaseResponse<TemplateGroupModel>>

        fun bindData(position: Int, data: TemplateGroupListResponse.ListBean) {
            tag = data
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            // An expanded row uses its own background. A collapsed row picks one by its distance
            // from selectedPosition: with selectedPosition 3, row 2 gets the first variant, row 4
            // the second, and every other row the default.
            if (data.isExpand) {
                itemView.setBackgroundResource(2131165350)
            } else {
                // 判断上下关系
                if (selectedPosition - position == 1) {
                    itemView.setBackgroundResource(2131165351)
                } else if (position - selectedPosition == 1) {
                    itemView.setBackgroundResource(2131165352)
                } else {
                    itemView.setBackgroundResource(2131165349)
                }
            }
            itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).apply {
                // The nested adapter, layout manager and item listener are attached only on the
                // first bind of this view; later binds reuse them and only swap the data.
                if (adapter == null) {
                    adapter = categoryAdapter
                    layoutManager = LinearLayoutManager(itemView.context)
                    categoryAdapter.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
                        override fun onItemEvent(
                            holder: RecyclerView.ViewHolder,
                            type: String,
                            target: View,
                            data: Any,
                            position: Int
                        ) {
                            // Casts the item to TemplateGroupModel.ListBean, so the nested adapter
                            // must report items of that type.
                            if (listener != null) {
                                listener!!.onClassSelected(data as TemplateGroupModel.ListBean, holder)
                            }
                        }
                    })
                }
            }
            // Runs on every bind, expanded or not, so a group's categories are fetched before the
            // user expands it.
            loadChildren(data)
            if (data.isExpand) {
                itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).visibility =
                    View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivExpand).apply {
                    visibility = View.VISIBLE
                    setImageResource(2131165440)
                }
            } else {
                itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivExpand).visibility = View.GONE
            }

            // The first row never shows the expand icon, even when it is expanded.
            if (position == 0) {
                itemView.findViewById<ImageView>(R.id.ivExpand).visibility = View.GONE
            }
        }

        /**
         * A cache hit is applied at once. A miss requests page 1 with pageSize 20 for the group's
         * templateCategoryGroupId. A failure is ignored, so the nested list keeps whatever it
         * showed before.
         */
        private fun loadChildren(group: TemplateGroupListResponse.ListBean) {
            val cached = childDatas[group.name]
            if (cached != null) {
                val list = cached!!.list
                Log.d("onResponse get", group.name)
                setExpandHeight(list.size)
                categoryAdapter.setData(list)
                return
            }
            request = Api.getInstance()
                .getService()
                .getTemplateCategories(group.templateCategoryGroupId, 1, pageSize)
            ApiRequest.enqueue(request, object : ApiRequest.RequestCallback {
                override fun onFailure(call: Call<Any>, t: Throwable, requestCode: Any?) {

                }

                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>,
                    data: Any,
                    requestCode: Any?
                ) {
                    // The response is always cached, but it is applied to the views only if this
                    // holder still shows the same group when the response arrives.
                    val model: TemplateGroupModel = data as TemplateGroupModel
                    Log.d("onResponse put", group.name)
                    childDatas[group.name] = model
                    if (tag !== group) {
                        return
                    }
                    setExpandHeight(model.list.size)
                    categoryAdapter.setData(model.list)
                }
            })
        }

        /**
         * Sets the nested list's height to 48dp per category, so 5 categories give 240dp converted
         * to pixels. The cast requires the nested RecyclerView's layout params to be LinearLayout
         * params.
         */
        private fun setExpandHeight(childCount: Int) {
            val each = DisplayUtils.dp2px(48f)
            val height = each * childCount
            val expandRecyclerView =
                itemView.findViewById<RecyclerView>(R.id.expandRecyclerView)
            val params = expandRecyclerView.layoutParams as LinearLayout.LayoutParams
            params.height = height
            itemView.findViewById<RecyclerView>(R.id.expandRecyclerView).layoutParams = params
        }

        /**
         * Clears the expand flag of the previously toggled group if it is a different group, then
         * flips this group's flag and rebinds only this row.
         */
        fun toggleExpand() {
            if (selectedGroup != null) {
                if (selectedGroup != tag) {
                    selectedGroup!!.isExpand = false
                }
            }
            val isExpand = !tag!!.isExpand
            tag!!.isExpand = isExpand
            notifyItemChanged(adapterPosition)
            selectedGroup = tag
        }
    }

    override fun getItem(position: Int): Any { return tags[position] }

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout_template_tag, parent, false)
        return TemplateViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bindData(position, tags[position])
    }

    /**
     * When isNeedUpdate is true, every row is rebound so the neighbour backgrounds follow the new
     * position.
     */
    fun setSelectedPosition(selectedPosition: Int, isNeedUpdate: Boolean) {
        this.selectedPosition = selectedPosition
        if (isNeedUpdate) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * Replaces the groups while childDatas keeps its cached entries by name, so a returning group
     * name is served from the cache.
     */
    fun setTags(tags: List<TemplateGroupListResponse.ListBean>) {
        this.tags.clear()
        this.tags.addAll(tags)
        notifyDataSetChanged()
    }

    /**
     * Clears the selection flag on every cached category in all groups, then rebinds all rows;
     * groups that are not yet loaded have nothing to clear.
     */
    fun clearSelections() {
        for (key in childDatas.keys) {
            val model = childDatas[key]
            for (bean in model!!.list) {
                bean.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    fun setOnClassSelectedListener(listener: OnClassSelectedListener) {
        this.listener = listener
    }

    interface OnClassSelectedListener {
        fun onClassSelected(bean: TemplateGroupModel.ListBean, parent: RecyclerView.ViewHolder)
    }
}
