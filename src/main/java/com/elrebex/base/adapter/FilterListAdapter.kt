/*
 * Shows a list of filters, each with its name and a rounded icon taken from a fixed drawable table
 * by the model's type. Selection is not stored in the models. The holders' updateSelection moves
 * it between rows through sharedView, a single view reference that every holder of this adapter
 * shares and that holds the icon last touched. bind always resets the icon to unselected, so a
 * rebind or recycle drops the highlight until updateSelection runs again.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.FilterListModel
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import app.image.GlideOptions

class FilterListAdapter : RecyclerView.Adapter<FilterListAdapter.FilterHolder>() {
    /**
     * Indexed by FilterListModel.type, so each type must be between 0 and 9 or bind throws.
     */
    private val filterIcons = arrayOf(R.drawable.filter_saturate, R.drawable.filter_lomo, R.drawable.filter_skin,
            R.drawable.filter_enhance, R.drawable.ic_crayon_filter, R.drawable.ic_antique_filter,
            R.drawable.ic_pixar_filter, R.drawable.ic_sketch_filter, R.drawable.ic_warm_filter, R.drawable.ic_water_colour_filter)
    private val filterList = ArrayList<FilterListModel>()
    // 当前选中的滤镜预览视图
    private var sharedView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        return FilterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_list, parent, false))
    }

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        holder.bind(filterList[position])
    }

    override fun getItemCount(): Int = filterList.size

    fun setFilters(data: List<FilterListModel>) {
        filterList.clear()
        filterList.addAll(data)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): FilterListModel {
        return filterList.get(position)
    }

    /**
     * Declared inner so holders can read filterIcons and share sharedView.
     */
    inner class FilterHolder(private val mItemView: View) : RecyclerView.ViewHolder(mItemView) {

        fun bind(model: FilterListModel) {
            mItemView.findViewById<TextView>(R.id.tvFilterName).text = model.name
            Glide.with(mItemView).load(filterIcons[model.type])
                    .apply(GlideOptions.radiusOptions(DisplayUtils.dpToPx(3f)))
                    .into(mItemView.findViewById<ImageView>(R.id.ivFilterImage))
            // Rebinding always shows the row as unselected, with no padding.
            mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected = false
            mItemView.findViewById<ImageView>(R.id.ivFilterImage).setPadding(0, 0, 0, 0)

        }

        fun updateSelection(selected: Boolean) {
            // First clears the previous highlight, even when it is this same icon. This icon then
            // becomes sharedView and gets 6dp padding when selected, or none otherwise.
            sharedView?.isSelected = false
            sharedView?.setPadding(0, 0, 0, 0)
            mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected = selected
            sharedView = mItemView.findViewById<ImageView>(R.id.ivFilterImage)
            if (mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected) {
                val padding = DisplayUtils.dpToPx(6f)
                sharedView?.setPadding(padding, padding, padding, padding)
            } else {
                sharedView?.setPadding(0,0,0,0)
            }
        }

        fun isSelected(): Boolean {
            // Reads the icon view's state, which bind resets, so a row that has been rebound
            // reports false.
            return mItemView.findViewById<ImageView>(R.id.ivFilterImage).isSelected
        }
    }
}
