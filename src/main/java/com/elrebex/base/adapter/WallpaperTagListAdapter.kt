/*
 * Lists wallpaper category tags over a fixed list given at construction, with one selected
 * position. The selected tag gets white 17 sp text and its own background, while all others get
 * grey 13 sp text. The tags directly before and after the selected one get their own bottom or top
 * backgrounds. Because neighbours depend on the selection, changing it rebinds every row.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.EditWallpaperTag
import com.elrebex.base.util.FormatUtils

class WallpaperTagListAdapter(private val tags: List<EditWallpaperTag>) :
    RecyclerView.Adapter<WallpaperTagListAdapter.WallpaperTagListViewHolder>() {
    /**
     * Defaults to 0, so the first tag shows as selected until something else is chosen.
     */
    private var selectedPosition = 0
    override fun onBindViewHolder(holder: WallpaperTagListViewHolder, position: Int) {
        holder.bindData(position, tags[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperTagListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sticky_tag_list, parent, false)
        return WallpaperTagListViewHolder(view)
    }

    /**
     * Selects the first tag whose category id matches and returns its index. If none matches, it
     * returns 0 and leaves the selection unchanged, so a caller cannot tell "no match" from "first
     * tag".
     */
    fun selectTagByCategoryId(categoryId: Long): Int {
        for (tag in tags) {
            if (tag.wallpaperCategoryId == categoryId) {
                val index = tags.indexOf(tag)
                setSelectedPosition(index)
                return index
            }
        }
        return 0
    }

    /**
     * All rows are rebound, not just two, because the selected row's neighbours change background
     * as well. Passing false only stores the position, and rows pick it up at their next bind.
     */
    fun setSelectedPosition(position: Int, isNeedNotify: Boolean = true) {
        selectedPosition = position
        if (isNeedNotify) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    fun getTag(position: Int): EditWallpaperTag {
        return tags[position]
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    inner class WallpaperTagListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, data: EditWallpaperTag) {
            // The default grey 13 sp style is applied first on every bind, so a recycled holder
            // that was selected does not keep its white 17 sp text.
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#999999"))
            itemView.findViewById<TextView>(R.id.tvTag).textSize = 13f
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#FFFFFF"))
                itemView.findViewById<TextView>(R.id.tvTag).textSize = 17f
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
            } else if (position - selectedPosition == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
            }
        }
    }
}
