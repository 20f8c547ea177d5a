/*
 * Shows texture thumbnails in a RecyclerView as square cells sized so that eight fit across the
 * screen width. The adapter holds the texture list and one selected position. setData replaces the
 * list, addData appends to it, and both redraw every row. setSelectedPosition rebinds only the old
 * and new rows, and the bind step reads the position to choose the selected padding and state.
 * Each cell shows the preview image, falls back to the full image, and uses a bundled frame
 * drawable when both are missing.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.response.TextureModel
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class TextureListAdapter : RecyclerView.Adapter<TextureListAdapter.TextureViewHolder>() {
    private val textures = ArrayList<TextureModel>()
    /**
     * The 43 dp starting value is overwritten in init by calculateItemSize, so the screen-based
     * size is the one every cell gets.
     */
    private var itemSize = DisplayUtils.dpToPx(43f)
    /**
     * Starts at 0, so the first texture is drawn as selected before any call to
     * setSelectedPosition.
     */
    private var selectedPosition = 0

    init {
        calculateItemSize()
    }

    private fun calculateItemSize() {
        // The formula is (screen width − two 13.5 dp side margins − nine 2.5 dp gaps) / 8, with
        // integer division dropping the remainder; for example, on a 1080 px screen where 13.5 dp
        // is 40 px and 2.5 dp is 8 px, (1080 − 80 − 72) / 8 = 116 px per cell. It runs only once,
        // from init, so a later change in screen width does not resize cells.
        itemSize = (DisplayUtils.getScreenWidth(BaseApplication.getInstance()) - DisplayUtils.dpToPx(13.5f) * 2 - DisplayUtils.dpToPx(2.5f) * (8 + 1)) / 8
    }

    fun addData(data: List<TextureModel>) {
        textures.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TextureViewHolder, position: Int) {
        holder.bindData(textures[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextureViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_texture_list, parent, false)
        val layoutParams = view.layoutParams
        // Every cell is forced to a square of itemSize, whatever the layout file declares.
        layoutParams.height = itemSize
        layoutParams.width = itemSize
        view.layoutParams = layoutParams
        return TextureViewHolder(view)
    }

    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        // The old row is rebound so it loses its highlight, and the new row is rebound so it gains
        // it; if both positions are the same, that row is simply rebound twice.
        this.notifyItemChanged(oldPosition)
        this.notifyItemChanged(selectedPosition)
    }

    fun setData(data: List<TextureModel>) {
        textures.clear()
        textures.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Reads straight from the list, so a position outside 0 until getItemCount() throws
     * IndexOutOfBoundsException.
     */
    fun getTexture(position: Int): TextureModel {
        return textures[position]
    }

    override fun getItemCount(): Int {
        return textures.size
    }

    fun getItemSize(): Int {
        return itemSize
    }

    inner class TextureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: TextureModel) {
            // Falls back to imgUrl when there is no preview URL; the result is null only if both
            // are null.
            val previewImgUrl = if (data.previewImgUrl != null) data.previewImgUrl else data.imgUrl
            val bgColor = data.bgColor
            itemView.findViewById<CardView>(R.id.viewTexture).setCardBackgroundColor(FormatUtils.toColorInt(bgColor))

            // With no image at all, the bundled frame drawable is shown, inset by 7 dp so it sits
            // inside the colored card.
            if (previewImgUrl == null) {
                val padding = DisplayUtils.dpToPx(7f)
                itemView.findViewById<ImageView>(R.id.imageView).setPadding(padding, padding, padding, padding)
                Glide.with(itemView)
                        .load(R.drawable.ic_none_frame)
                        .apply(RequestOptions().centerCrop())
                        .into(itemView.findViewById<ImageView>(R.id.imageView))
            } else {
                // The padding is reset to zero because holders are recycled, and one that last
                // showed the frame drawable would otherwise keep its 7 dp inset.
                itemView.findViewById<ImageView>(R.id.imageView).setPadding(0, 0, 0, 0)
                Glide.with(itemView)
                        .load(previewImgUrl)
                        .apply(RequestOptions().centerCrop())
                        .into(itemView.findViewById<ImageView>(R.id.imageView))
            }

            // The selected cell gets a 4 dp inset and the selected flag, which state-dependent
            // drawables react to; every other cell gets 1 dp, and both branches set both values so
            // recycled views never keep the old state.
            if (adapterPosition == selectedPosition) {
                val padding = DisplayUtils.dpToPx(4f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.isSelected = true
            } else {
                val padding = DisplayUtils.dpToPx(1f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.isSelected = false
            }
        }
    }
}
