/*
 * Shows search-history rows and keyword rows in one list, styled by a light or dark theme fixed at
 * construction. setData replaces the backing list and refreshes every row. When a row's delete
 * icon is tapped, the view holder edits that same list and then reports a "delete" event through
 * dispatchItemEvent with the row's earlier position. Rows whose item is a
 * SearchKeyWordResponse.ListBean get a search icon and no delete icon; all other rows get a
 * history icon and a delete icon.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.response.SearchKeyWordResponse
import com.elrebex.base.util.FormatUtils
import app.history.SearchHistoryItem
import org.litepal.crud.LitePalSupport

class SearchHistoryAdapter(val theme: Int): BaseRecyclerAdapter<SearchHistoryAdapter.StickySearchHistoryViewHolder>() {

    private val items = arrayListOf<SearchHistoryItem>()

    /**
     * Bounds-checked lookup: it returns null for -1 or for any index at or past the end instead of
     * throwing.
     */
    fun getItemAt(i: Int) : SearchHistoryItem?{
        return if(i >= 0 && i < items.size) items[i] else null
    }

    public override fun createItemHolder(parent: ViewGroup, viewType: Int): StickySearchHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_search_history, parent, false)
        return StickySearchHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StickySearchHistoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setData(data: List<SearchHistoryItem>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Only -1 is mapped to null; any other out-of-range position throws from the list.
     */
    override fun getItem(position: Int): Any? {
        if (position == -1){
            return null
        }
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class StickySearchHistoryViewHolder(itemView: View): BaseViewHolder(itemView){

        fun bind(data: SearchHistoryItem) {
            itemView.findViewById<ImageView>(R.id.ivDeleteHistory).setImageResource(R.drawable.ic_x_black_selector)
            itemView.findViewById<View>(R.id.line).setBackgroundColor(FormatUtils.toColorInt("#EEEEEE"))
            itemView.setBackgroundColor(FormatUtils.toColorInt("#ffffff"))

            if (data is SearchKeyWordResponse.ListBean){
                itemView.findViewById<ImageView>(R.id.ivHistoryIcon).setImageResource(R.drawable.ic_search_black)
                itemView.findViewById<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
            }else{
                itemView.findViewById<ImageView>(R.id.ivDeleteHistory).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivHistoryIcon).setImageResource(R.drawable.ic_search_history_black)
            }
            // Any theme value other than THEME_LIGHT, including THEME_DARK, takes the dark branch,
            // and this replaces the white background set above.
            if(theme == THEME_LIGHT)
            {
                itemView.setBackgroundColor(FormatUtils.toColorInt("#ffffff"))
                itemView.findViewById<TextView>(R.id.tvSearchHistory).setTextColor(FormatUtils.toColorInt("#999999"))
            }else
            {
                itemView.findViewById<TextView>(R.id.tvSearchHistory).setTextColor(FormatUtils.toColorInt("#FFFFFF"))
                itemView.setBackgroundColor(FormatUtils.toColorInt("#FF1F1F1E"))
            }
            itemView.findViewById<TextView>(R.id.tvSearchHistory).text = data.history
            itemView.findViewById<ImageView>(R.id.ivDeleteHistory).setOnClickListener {
                // The position is read before any removal and refresh are requested.
                val position = this@StickySearchHistoryViewHolder.adapterPosition
                // Only items backed by LitePal are deleted from the database and dropped from the
                // list here; other items stay in the list but still raise the event below.
                if(data is LitePalSupport){
                    data.delete()
                    items.remove(data)
                    notifyDataSetChanged()
                }
                dispatchItemEvent(this@StickySearchHistoryViewHolder, "delete", it, data, position)
            }
        }
    }

    companion object {
        const val THEME_LIGHT = 0
        const val THEME_DARK = 1
    }
}
