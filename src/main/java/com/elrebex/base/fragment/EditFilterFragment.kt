/*
 * Shows a fixed horizontal list of nine filters and turns taps into undoable filter changes on the
 * PhotoEditElement passed to setElement. initView sets up the list's layout, spacing and tap
 * listener, and initData fills the adapter and attaches it. Tapping an unselected item marks it
 * selected and applies its type, while tapping the selected item clears it and sends -1.
 */
package com.elrebex.base.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.adapter.FilterListAdapter
import com.elrebex.base.edit.PhotoEditElement
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.FilterListModel
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.util.DisplayUtils

class EditFilterFragment : BaseFragment() {
    /**
     * Stays null until setElement is called; every use goes through ?., so earlier taps only
     * change the selection look.
     */
    private var element: PhotoEditElement? = null

    private var adapter: FilterListAdapter = FilterListAdapter()
    private val filterList = ArrayList<FilterListModel>()

    inner class MyOnRecyclerViewItemClickListener(recyclerView: RecyclerView) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            // The position is read before the holder's type is checked, and a null holder throws
            // here.
            val position = vh!!.adapterPosition
            if (vh is FilterListAdapter.FilterHolder) {
                val isSelected = vh.isSelected()

                // A second tap on the selected item deselects it and returns early with -1, so the
                // type lookup below never runs for it.
                if (isSelected) {
                    vh.updateSelection(false)
                    element?.setImageFilterWithUndo(-1)
                    return
                } else {
                    vh.updateSelection(true)
                }
            }

            // Holders that are not FilterHolder skip the selection toggle but still apply the type
            // found at their position.
            val type = adapter.getItem(position).type
            element?.setImageFilterWithUndo(type)
        }
    }


    override fun initData() {
        // Types run from 1 to 9 in list order, so position 0 maps to type 1, and tapping position
        // 3 applies type 4. Only the first entry has isVip = 1.
        var filterItem = FilterListModel()
        filterItem.name = "LOMO"
        filterItem.isVip = 1
        filterItem.type = 1
        var filterItem1 = FilterListModel()
        filterItem1.name = "美肤"
        filterItem1.isVip = 0
        filterItem1.type = 2
        var filterItem2 = FilterListModel()
        filterItem2.name = "美白"
        filterItem2.isVip = 0
        filterItem2.type = 3
        var filterItem3 = FilterListModel()
        filterItem3.name = "彩铅"
        filterItem3.isVip = 0
        filterItem3.type = 4
        var filterItem4 = FilterListModel()
        filterItem4.name = "复古"
        filterItem4.isVip = 0
        filterItem4.type = 5
        var filterItem5 = FilterListModel()
        filterItem5.name = "日系小清新"
        filterItem5.isVip = 0
        filterItem5.type = 6
        var filterItem6 = FilterListModel()
        filterItem6.name = "素描"
        filterItem6.isVip = 0
        filterItem6.type = 7
        var filterItem7 = FilterListModel()
        filterItem7.name = "粉粉女生"
        filterItem7.isVip = 0
        filterItem7.type = 8
        var filterItem8 = FilterListModel()
        filterItem8.name = "水彩"
        filterItem8.isVip = 0
        filterItem8.type = 9

        filterList.add(filterItem);
        filterList.add(filterItem1);
        filterList.add(filterItem2);
        filterList.add(filterItem3);
        filterList.add(filterItem4);
        filterList.add(filterItem5);
        filterList.add(filterItem6);
        filterList.add(filterItem7);
        filterList.add(filterItem8);
        // filterList is only appended to, never cleared, before it is passed to the adapter.
        adapter.setFilters(filterList)
        rootView.findViewById<RecyclerView>(R.id.recyclerFilterList).adapter = adapter
    }

    override fun initView() {
        // Horizontal and not reversed, so item 0 sits at the start edge.
        rootView.findViewById<RecyclerView>(R.id.recyclerFilterList).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rootView.findViewById<RecyclerView>(R.id.recyclerFilterList)
            .addItemDecoration(RecyclerViewItemDecoration().setItemSpace(DisplayUtils.dpToPx(8f)))
        rootView.findViewById<RecyclerView>(R.id.recyclerFilterList)
            .addOnItemTouchListener(MyOnRecyclerViewItemClickListener(rootView.findViewById(R.id.recyclerFilterList)))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_filter
    }

    fun setElement(element: PhotoEditElement) {
        this.element = element
    }
}
