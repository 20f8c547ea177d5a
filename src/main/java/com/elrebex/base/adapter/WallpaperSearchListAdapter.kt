/*
 * Shows wallpaper search results as square thumbnails, three across the full screen width. The
 * adapter only holds the list: setData replaces it, addData appends to it, clearData empties it,
 * and each of them redraws every row. Each row loads a 163 × 163 resized image and draws a
 * highlighted frame when the bean's isSelected flag is set.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.response.GalleryModel.ListBean
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.UrlUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.image.GlideOptions

class WallpaperSearchListAdapter : RecyclerView.Adapter<WallpaperSearchListAdapter.WallpaperSearchListHolder>() {
    private var dataList = ArrayList<ListBean>()
    /**
     * The formula is (real screen width − two 4 dp insets) / 3 − 8 dp; for example, with 1080 px
     * and 8 dp = 24 px, (1080 − 24) / 3 − 24 = 328 px.
     */
    private val itemSize = (
            DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()) -
                    DisplayUtils.dpToPx(4f * 2)
            ) / 3 - DisplayUtils.dpToPx(4f * 2)

    fun addData(data: List<ListBean>) {
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: WallpaperSearchListHolder, position: Int) {
        holder.bindData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperSearchListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_photo_list, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.height = itemSize
        layoutParams.width = itemSize
        view.layoutParams = layoutParams
        return WallpaperSearchListHolder(view)
    }

    fun setData(data: List<ListBean>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): ListBean {
        return dataList[position]
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class WallpaperSearchListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var bean: ListBean? = null
        private val imageWidth = 163
        private val imageHeight = 163
        private var imageUrl = ""

        fun bindData(data: ListBean) {
            // The resized URL asks for a 163 × 163 image, far smaller than a typical source image.
            bean = data
            val resizedUrl = UrlUtils.buildResizedImageUrl(data.imgUrl, imageWidth, imageHeight, 90)
            Glide.with(itemView)
                .load(resizedUrl)
                .apply(RequestOptions().centerCrop().placeholder(GlideOptions.placeholderDrawable()))
                .into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)
            // Nothing in this adapter changes isSelected, so the highlight shows whatever state
            // the bean already carries; both branches reset padding and background for recycled
            // views.
            if (data.isSelected) {
                val padding = DisplayUtils.dpToPx(6f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape)
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.background = null
            }
        }
    }
}
