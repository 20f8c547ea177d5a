/*
 * Shows wallpaper thumbnails as square cells, three across, inside a width narrowed by wide side
 * margins. Selection is stored on the beans' isSelected flag and in selectedBean. A holder's
 * select() clears the previous bean, marks its own, and rebinds both rows, so rebinding redraws
 * the highlight from the flag. clearSelection only removes the flag, and setData and clearData
 * replace the list without touching selectedBean.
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

class WallpaperMoreListAdapter : RecyclerView.Adapter<WallpaperMoreListAdapter.WallpaperMoreListHolder>() {
    private var dataList = ArrayList<ListBean>()
    private var selectedBean: ListBean? = null
    /**
     * The formula is (real screen width − two 52.5 dp margins − two 4 dp insets) / 3 − 8 dp; for
     * example, with 1080 px, 105 dp = 315 px and 8 dp = 24 px, (1080 − 315 − 24) / 3 − 24 = 223
     * px.
     */
    private val itemSize = (
            DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()) -
                    DisplayUtils.dpToPx(52.5f * 2) -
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

    /**
     * Unflags the bean and rebinds its row, but keeps the reference in selectedBean, so a later
     * select() clears that same bean again.
     */
    fun clearSelection() {
        selectedBean?.run {
            isSelected = false
            notifyItemChanged(dataList.indexOf(this))
        }
    }

    override fun onBindViewHolder(holder: WallpaperMoreListHolder, position: Int) {
        holder.bindData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperMoreListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_photo_list, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.height = itemSize
        layoutParams.width = itemSize
        view.layoutParams = layoutParams
        return WallpaperMoreListHolder(view)
    }

    fun setData(data: List<ListBean>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): ListBean {
        return dataList[position]
    }

    inner class WallpaperMoreListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageWidth = 163
        private val imageHeight = 163
        private var bean: ListBean? = null
        private var imageUrl = ""

        fun bindData(data: ListBean) {
            // Remembers the bound bean so that select() knows which item this holder currently
            // shows.
            bean = data
            // Requests a 163 × 163 resized copy instead of the full image, with centerCrop filling
            // the square cell.
            val resizedUrl =
                UrlUtils.buildResizedImageUrl(data.imgUrl, imageWidth, imageHeight, 90)
            Glide.with(itemView)
                .load(resizedUrl)
                .apply(RequestOptions().centerCrop().placeholder(GlideOptions.placeholderDrawable()))
                .into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)
            // The selected look (6 dp inset plus the selected background) comes only from the
            // bean's flag, and the else branch resets both values for recycled views.
            if (data.isSelected) {
                val padding = DisplayUtils.dpToPx(6f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape)
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.background = null
            }
        }

        /**
         * Must run after bindData, because it selects whichever bean was bound last. The previous
         * bean is unflagged and its row rebound before the new one is flagged; if the same bean is
         * chosen again, it ends up selected.
         */
        fun select() {
            if (selectedBean != null) {
                selectedBean?.isSelected = false
                notifyItemChanged(dataList.indexOf(selectedBean!!))
            }
            selectedBean = bean
            bean?.isSelected = true
            val pos = dataList.indexOf(selectedBean)
            notifyItemChanged(pos)
        }
    }
}
