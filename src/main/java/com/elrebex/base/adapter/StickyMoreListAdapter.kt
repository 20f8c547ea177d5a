/*
 * Backs a paged list of stickers that callers fill with setItems and grow with appendItems, which
 * notifies only the inserted range. Each row shows a preview and a VIP badge. An SVG preview is
 * downloaded as a file and checked against the URL the holder is currently bound to. Its text is
 * then read for the size and loaded from its bytes as a PictureDrawable. Other URLs load straight
 * into the view.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.bitmap.BitmapUtils
import app.image.GlideOptions
import com.elrebex.base.R
import com.elrebex.base.model.EditStickyContent
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import svg.SvgRequestListener
import java.io.File

class StickyMoreListAdapter : RecyclerView.Adapter<StickyMoreListAdapter.StickyMoreListHolder>() {
    private var items = arrayListOf<EditStickyContent>()

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyMoreListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_more, parent, false)
        return StickyMoreListHolder(view)
    }

    /**
     * Throws for any position outside the current list.
     */
    fun getItemAt(position: Int): EditStickyContent{
        return items[position]
    }

    override fun onBindViewHolder(holder: StickyMoreListHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(data: List<EditStickyContent>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun appendItems(data: List<EditStickyContent>){
        // The new rows start at the old size. With 20 items and 10 new ones, positions 20 to 29
        // are notified as inserted.
        val startIndex = items.size
        items.addAll(data)
        notifyItemRangeInserted(startIndex, data.size)
    }

    fun clearItems(){
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class StickyMoreListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These are set only by a finished SVG download that still matches boundUrl; a non-SVG
         * bind leaves the previous values in place.
         */
        var svgContent = ""
        var svgWidth = 0
        var svgHeight = 0
        /**
         * This is written first in every bind, so an earlier download that finishes later sees a
         * different URL and is dropped.
         */
        private var boundUrl = ""

        fun bind(data: EditStickyContent) {
            val imgUrl = data.imgUrl
            boundUrl = imgUrl
            if (imgUrl.endsWith(".svg")) {
                // The view is emptied only on the SVG path; on the other path the direct load
                // below replaces its image.
                itemView.findViewById<ImageView>(R.id.ivPreview).setImageDrawable(null)
                Glide.with(itemView).downloadOnly().load(imgUrl)
                    .addListener(object : RequestListener<File> {
                        override fun onResourceReady(
                            resource: File,
                            model: Any,
                            target: Target<File>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The holder may have been rebound to another sticker while this
                            // download ran.
                            if (boundUrl != model) {
                                return false
                            }
                            // 显示
                            svgContent = FileUtils.readStringFromFile(resource)
                            // Index 0 of the parsed size is taken as the width and index 1 as the
                            // height.
                            val size = BitmapUtils.parseSvgSize(svgContent)
                            svgWidth = size[0]
                            svgHeight = size[1]
                            // Loads from the text already read rather than from the file, so the
                            // file is not read a second time.
                            Glide.with(itemView)
                                .`as`(PictureDrawable::class.java)
                                .listener(SvgRequestListener())
                                .load(svgContent.toByteArray())
                                .apply(GlideOptions.radiusOptions(DisplayUtils.dpToPx(3f)))
                                .into(itemView.findViewById(R.id.ivPreview))
                            // Returning false lets Glide carry on with its own handling of the
                            // result or the failure.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<File>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    }).preload()
            } else {
                Glide.with(itemView).load(imgUrl)
                    .apply(GlideOptions.radiusOptions(DisplayUtils.dpToPx(3f)))
                    .into(itemView.findViewById(R.id.ivPreview))
            }
            // Only an isVip value of 0 hides the badge; any other value, such as 1 or -1, shows
            // it.
            itemView.findViewById<ImageView>(R.id.imgv_sticky_vip_flag).visibility = if(data.isVip == 0)  View.GONE else View.VISIBLE
        }
    }
}
