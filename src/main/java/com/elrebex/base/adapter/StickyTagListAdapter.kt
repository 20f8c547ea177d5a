/*
 * Draws a list of sticker tags in which one position is highlighted, and the rows just before and
 * after it use edge backgrounds that join it. The tag list is taken at construction and kept as
 * given. The selection is stored as a position, and each selection change redraws all rows by
 * default.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.EditStickyTag
import com.elrebex.base.util.FormatUtils

class StickyTagListAdapter(data: List<EditStickyTag>) :
    RecyclerView.Adapter<StickyTagListAdapter.StickyTagListViewHolder>() {

    private val tags = data
    private var selectedPosition: Int = 0

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyTagListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_tag_list, parent, false)
        return StickyTagListViewHolder(view)
    }

    fun getTagAt(position: Int): EditStickyTag{
        return tags[position]
    }

    override fun onBindViewHolder(holder: StickyTagListViewHolder, position: Int) {
        holder.bind(position, tags[position])
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    /**
     * Finds the first tag with the given id and selects its index. If none matches, 0 is returned
     * and the selection is left unchanged.
     */
    fun selectTagById(id: Long): Int{
        for(tag in tags){
            if(tag.stickyTagId == id){
                val index = tags.indexOf(tag)
                setSelectedPosition(index)
                return index
            }
        }
        return 0
    }

    /**
     * All rows are redrawn because the old and new selected rows, and the neighbours of each,
     * change their look. Pass false to set the position without a redraw.
     */
    fun setSelectedPosition(index: Int, notifyDataSetChanged: Boolean = true){
        selectedPosition = index
        if(notifyDataSetChanged){
            notifyItemRangeChanged(0, itemCount)
        }
    }

    inner class StickyTagListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(position: Int, data: EditStickyTag) {
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            // Every bind resets the colour and size first, since a recycled view may still carry
            // the selected style.
            itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#999999"))
            itemView.findViewById<TextView>(R.id.tvTag).setTextSize(13f)
            if(selectedPosition == position){
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                itemView.findViewById<TextView>(R.id.tvTag).setTextColor(FormatUtils.toColorInt("#FFFFFF"))
                itemView.findViewById<TextView>(R.id.tvTag).setTextSize(17f)
            }
            else{
                // With selectedPosition 3, row 2 gets the bottom background and row 4 gets the top
                // one; all other unselected rows use the normal one.
                val dif = selectedPosition - position
                if(dif == 1){
                    itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
                }
                else if(position - selectedPosition == 1){
                    itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
                }
                else{
                    itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
                }
            }
        }
    }
}
