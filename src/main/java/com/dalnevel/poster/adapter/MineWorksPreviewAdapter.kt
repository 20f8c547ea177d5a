/*
 * Shows design works as a list of cover images: the adapter keeps its own list, inflates one item
 * layout per row, and each holder loads that work's cover with Glide into the row.
 */
package com.dalnevel.poster.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dalnevel.poster.R
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder
import com.dalnevel.poster.model.DesignWorksContent

class MineWorksPreviewAdapter : BaseRecyclerAdapter<MineWorksPreviewAdapter.MineWorksPreviewViewHolder>() {

    /**
     * Adapter positions index straight into this list, so getItemCount, getItem and binding all
     * agree on its order and size.
     */
    private val datas = ArrayList<DesignWorksContent>()

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): MineWorksPreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_designs_preview, parent, false)
        return MineWorksPreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: MineWorksPreviewViewHolder, position: Int) {
        holder.bindData(datas[position])
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException rather than returning null.
     */
    override fun getItem(position: Int): Any? {
        return datas[position]
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class MineWorksPreviewViewHolder(itemView: View) : BaseViewHolder(itemView) {

        // The item layout's root view is the cover image itself
        fun bindData(data: DesignWorksContent) {
            // The cast requires the layout root to be an ImageView; any other root throws
            // ClassCastException at bind time.
            Glide.with(itemView).load(data.cover).into(itemView as ImageView)
        }
    }

}
