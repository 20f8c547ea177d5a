/*
 * Shows a list of photo tags from a list fixed at construction, with one selected position that
 * changes how the selected row and its two neighbours are drawn. setSelectedPosition stores the
 * position and by default rebinds every row, because the neighbours' backgrounds depend on it too.
 * selectByCategory finds a tag by category id and selects it through setSelectedPosition.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.util.FormatUtils

class NetPhotoTagListAdapter(data: List<NetPhotoTag>) : RecyclerView.Adapter<NetPhotoTagListAdapter.NetPhotoTagListViewHolder>() {
    private val tags: List<NetPhotoTag>
    /**
     * Starts at 0, so the first tag is drawn as selected until something else is chosen.
     */
    private var selectedPosition = 0

    init {
        tags = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetPhotoTagListViewHolder {
        return NetPhotoTagListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_tag_list, parent, false))
    }

    override fun onBindViewHolder(holder: NetPhotoTagListViewHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int = tags.size

    fun getItem(position: Int): NetPhotoTag {
        return tags[position]
    }

    fun setSelectedPosition(position: Int, notifyRange: Boolean = true) {
        selectedPosition = position
        // Callers who pass false must refresh the rows themselves, or the old selection stays
        // drawn until those rows rebind.
        if (notifyRange) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    inner class NetPhotoTagListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, data: NetPhotoTag) {
            itemView.findViewById<TextView>(R.id.tvTag).setText(data.name)
            // Grey 13sp text is set on every bind, so a recycled row that was selected does not
            // keep white 17sp text.
            itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#999999"))
            itemView.findViewById<TextView>(R.id.tvTag).textSize = 13f
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#FFFFFF"))
                itemView.findViewById<TextView>(R.id.tvTag).textSize = 17f
            } else {
                // The row just above the selected one gets the bottom-style background, and the
                // row just below gets the top-style one. For example, with position 3 selected,
                // row 2 gets the bottom variant, row 4 the top one, and every other row the normal
                // one.
                if (selectedPosition - position == 1) {
                    itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
                } else {
                    if (position - selectedPosition == 1) {
                        itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the first tag with that category id. When none matches, it returns 0
     * and leaves the selection unchanged.
     */
    fun selectByCategory(categoryId: Long): Int {
        for (tag in tags) {
            if (tag.photoCategoryId == categoryId) {
                val position = tags.indexOf(tag)
                setSelectedPosition(position)
                return position
            }
        }
        return 0
    }
}
