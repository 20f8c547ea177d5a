/*
 * Shows a grid of media items as square thumbnails, one of which can be marked selected. setPhotos
 * and clearPhotos replace the list. The view holder's select moves the selected flag from the old
 * item to its own and redraws both rows, and bind draws a padded, outlined frame for any item
 * whose selected flag is set.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import album.MediaItem

class SelectPhotoListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val photos = ArrayList<MediaItem>()

    /**
     * 选中的图片
     */
    private var selectedItem: MediaItem? = null
    /**
     * 每个Item的尺寸
     */
    private val itemSize = (DisplayUtils.getScreenRealWidth(BaseApplication.getInstance())-DisplayUtils.dpToPx(8f))/4 - DisplayUtils.dpToPx(8f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_photo_list, parent, false)
        val layoutParams = view.getLayoutParams()
        layoutParams.width = itemSize
        layoutParams.height = itemSize
        view.setLayoutParams(layoutParams)
        return NormalViewHolder(view)
    }

    fun clearPhotos() {
        photos.clear()
        notifyDataSetChanged()
    }

    fun clearSelection() {
        // This clears the flag and redraws that row, while selectedItem itself still points at the
        // item.
        selectedItem?.let {
            it.selected = false
            notifyItemChanged(photos.indexOf(it))
        }
    }

    fun setPhotos(data: List<MediaItem>) {
        photos.clear()
        photos.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is NormalViewHolder) {
            val icon: MediaItem = photos[i]
            holder.bind(icon)
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    inner class NormalViewHolder(iview: View) : RecyclerView.ViewHolder(iview) {
        private var photo: MediaItem? = null
        // 绑定数据
        fun bind(data: MediaItem) {
            photo = data
            // 图片预览
            Glide.with(itemView).load(data.path).apply(RequestOptions().centerCrop())
                .into(itemView.findViewById(R.id.ivPreview))
            // 显示选中状态
            if (data.selected) {
                val padding = DisplayUtils.dpToPx(6f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape)
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.setBackground(null)
            }
        }

        fun select() {
            // The previous item is cleared and redrawn first, so its frame is removed before this
            // row's frame is drawn.
            selectedItem?.let {
                it.selected = false
                notifyItemChanged(photos.indexOf(it))
            }
            selectedItem = photo
            selectedItem?.selected = true
            notifyItemChanged(photos.indexOf(photo))
        }
    }
}
