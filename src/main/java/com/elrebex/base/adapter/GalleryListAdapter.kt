/*
 * Shows a grid of gallery images as square cells, sized at construction so that four fit across
 * the screen. Items are replaced or appended. The single selected item is tracked both in
 * selectedItem and in that item's isSelected flag; a holder's select moves it and clearSelection
 * unflags it. bind reads isSelected to draw padding and a selection background, so a change shows
 * up through notifyItemChanged on the affected rows.
 */
package com.elrebex.base.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.UrlUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.image.GlideOptions

class GalleryListAdapter : RecyclerView.Adapter<GalleryListAdapter.GalleryViewHolder>() {
    private val items = ArrayList<GalleryModel.ListBean>()
    private var selectedItem: GalleryModel.ListBean? = null
    private val itemSize: Int

    init {
        // Splits the screen width, less 8dp, into four columns and takes another 8dp off each. For
        // example, at 1080px wide with 8dp equal to 24px, (1080 - 24) / 4 - 24 = 240px per side.
        itemSize = (DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()) - DisplayUtils.dpToPx(8f)) / 4 - DisplayUtils.dpToPx(8f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_photo_list, parent, false)
        // Setting both dimensions makes every cell square, whatever size the layout file declares.
        val layoutParams = itemView.layoutParams
        layoutParams.height = itemSize
        layoutParams.width = itemSize
        itemView.layoutParams = layoutParams
        return GalleryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bind(items.get(position))
    }

    override fun getItemCount(): Int = items.size

    fun setItems(data: List<GalleryModel.ListBean>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addItems(data: List<GalleryModel.ListBean>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): GalleryModel.ListBean {
        return items[position]
    }

    /**
     * Only the item's flag is cleared and its row redrawn; selectedItem keeps referring to that
     * item.
     */
    fun clearSelection() {
        if (selectedItem != null) {
            selectedItem?.isSelected = false
            notifyItemChanged(items.indexOf(selectedItem!!))
        }
    }

    inner class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Remembered so select knows which item this holder currently shows.
         */
        private var boundItem: GalleryModel.ListBean? = null
        private val imageWidth = 163
        private val imageHeight = 163

        fun bind(data: GalleryModel.ListBean) {
            boundItem = data

            // The preview URL is preferred, and the full image URL is used when the preview is
            // empty. The chosen URL is then passed to UrlUtils with the fixed 163 by 163 size and
            // the value 90.
            val imageUrl = if (TextUtils.isEmpty(data.previewImgUrl)) {
                data.imgUrl
            } else {
                data.previewImgUrl
            }
            val loadUrl = UrlUtils.buildResizedImageUrl(imageUrl, imageWidth, imageHeight, 90)

            Glide.with(itemView).load(loadUrl)
                    .apply(RequestOptions().placeholder(GlideOptions.placeholderDrawable()).centerCrop())
                    .into(itemView.findViewById<ImageView>(R.id.ivPreview))
            // A selected cell gets 6dp padding and a selection background; an unselected one has
            // both reset, so a recycled view does not keep them.
            if (data.isSelected) {
                val padding = DisplayUtils.dpToPx(6f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape)
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.setBackground(null)
            }
        }

        /**
         * Unflags and redraws the previous selection, then flags and redraws the item bound to
         * this holder. Calling it twice on the same holder leaves that item selected.
         */
        fun select() {
            if (selectedItem != null) {
                selectedItem?.isSelected = false
                notifyItemChanged(items.indexOf(selectedItem!!))
            }

            selectedItem = boundItem
            boundItem?.isSelected = true
            notifyItemChanged(items.indexOf(selectedItem))
        }
    }
}
