/*
 * Shows sticker entries in a RecyclerView as preview images, each with a VIP badge. The adapter
 * owns one list; addItems, setItems and clearItems change it and then post the matching notify
 * call, and onBindViewHolder passes each entry to its holder's bind. For URLs ending in ".svg" the
 * holder first downloads the file, reads its text and size, and then has Glide render that text as
 * a PictureDrawable. Other URLs go straight to Glide.
 */
package com.dalnevel.poster.adapter

import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnevel.poster.R
import com.dalnevel.poster.image.ImageOptions
import com.dalnevel.poster.utils.DensityUtils
import com.dalnevel.poster.utils.FileUtil
import com.dalnevel.poster.model.EditStickyContent
import com.dalnevel.poster.svg.SvgPictureListener
import com.dalnevel.poster.svg.SvgUtil
import java.io.File

class StickyMoreListAdapter : RecyclerView.Adapter<StickyMoreListAdapter.StickyMoreListHolder>() {

    /**
     * Backing list; every change to it below is followed by a RecyclerView notify call so the
     * shown rows stay in step.
     */
    private val dataList: MutableList<EditStickyContent> = ArrayList()

    fun addItems(itemList: List<EditStickyContent>) {
        // Size is taken before addAll so the insert notice starts at the first new index: with 5
        // items and 3 added, positions 5 to 7 are reported.
        val currentSize = dataList.size
        dataList.addAll(itemList)
        notifyItemRangeInserted(currentSize, itemList.size)
    }

    fun clearItems() {
        dataList.clear()
        notifyDataSetChanged()
    }


    /**
     * Indexes the backing list directly, so a position outside 0 until getItemCount throws.
     */
    fun getItem(position: Int): EditStickyContent {
        return dataList[position]
    }

    override fun onBindViewHolder(holder: StickyMoreListHolder, position: Int) {
        val designItem = dataList[position]
        holder.bind(designItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyMoreListHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_edit_sticky_more_list, parent, false)
        return StickyMoreListHolder(v)
    }


    fun setItems(dataList: List<EditStickyContent>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return dataList.size
    }


    inner class StickyMoreListHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Filled only for SVG items once their download finishes: the raw SVG text and the two
         * values from SvgUtil.parseSize. Until then they stay empty and 0, and a reused holder
         * keeps the last SVG's values when it is bound to a non-SVG item.
         */
        var svgContent: String = ""
        var width: Int = 0
        var height: Int = 0
        private var boundUrl: String = ""

        fun bind(data: EditStickyContent) {
            boundUrl = data.imgUrl

            // The suffix test is case-sensitive, so ".SVG" takes the bitmap branch.
            if (data.imgUrl.endsWith(".svg")) {

                // Clears the old preview so a recycled row shows nothing, rather than the previous
                // sticker, while the download runs.
                itemView.findViewById<ImageView>(R.id.ivPreview).setImageDrawable(null)
                // downloadOnly fetches the file, and preload starts the request with no view
                // target; rendering into the preview happens later in onResourceReady.
                Glide.with(itemView).downloadOnly().load(data.imgUrl)
                    .addListener(object : RequestListener<File> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<File>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide run its normal failure handling; the
                            // preview stays cleared.
                            return false
                        }

                        override fun onResourceReady(
                            resource: File?,
                            model: Any?,
                            target: Target<File>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {

                            // The holder may have been rebound to another sticker while this
                            // download ran.
                            if (boundUrl != model) {
                                return false
                            }
                            // The downloaded file is read as text; parseSize's first element
                            // becomes width and its second becomes height.
                            svgContent = FileUtil.readStringFromFile(resource)
                            val sizePair = SvgUtil.parseSize(svgContent)
                            width = sizePair[0]
                            height = sizePair[1]
                            // The SVG text's bytes are decoded as a PictureDrawable with
                            // SvgPictureListener attached and the same 3 dp corner rounding as the
                            // bitmap branch.
                            Glide.with(itemView)
                                .`as`(PictureDrawable::class.java)
                                .listener(SvgPictureListener())
                                .load(svgContent.toByteArray())
                                .apply(ImageOptions.roundedCorner(DensityUtils.dp2px(3f)))
                                .into(itemView.findViewById<ImageView>(R.id.ivPreview))


                            return false
                        }
                    }).preload()
            } else {
                Glide.with(itemView).load(data.imgUrl)
                    .apply(ImageOptions.roundedCorner(DensityUtils.dp2px(3f)))
                    .into(itemView.findViewById<ImageView>(R.id.ivPreview))
            }
            // Any isVip value other than 0 shows the badge.
            itemView
                .findViewById<ImageView>(R.id.imgv_sticky_vip_flag).visibility =
                if (data.isVip == 0) View.GONE else View.VISIBLE
        }
    }
}
