/*
 * Lists recently used stickers and loads each preview with Glide, either as a plain image or, for
 * URLs ending in .svg, as a downloaded SVG file. setItems and clearItems replace the list and
 * refresh every row. For an SVG, the holder first downloads the file. If it is still bound to the
 * same URL, it reads the file's text, records the parsed width and height in public fields for
 * callers, and then loads the file again as a PictureDrawable into the preview view.
 */
package com.elrebex.base.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.bitmap.BitmapUtils
import app.image.GlideOptions
import com.elrebex.base.R
import com.elrebex.base.db.RecentlyUsedStickyModel
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import svg.SvgRequestListener
import java.io.File

class StickyListAdapter : RecyclerView.Adapter<StickyListAdapter.EditStickyViewHolder>() {
    private val items = arrayListOf<RecentlyUsedStickyModel>()

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditStickyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_edit, parent, false)
        return EditStickyViewHolder(view)
    }

    /**
     * There is no bounds check, so an index outside 0 until itemCount throws.
     */
    fun getItemAt(position: Int): RecentlyUsedStickyModel{
        return items[position]
    }

    override fun onBindViewHolder(holder: EditStickyViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(data: List<RecentlyUsedStickyModel>){
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun clearItems(){
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class EditStickyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Holds the URL of the sticker most recently bound, so that SVG results arriving for an
         * earlier binding can be dropped.
         */
        var imageUrl = ""
            private set
        /**
         * These are only written when an SVG download finishes for the URL the holder is still
         * bound to.
         */
        var svgContent = ""
        var svgWidth = 0
        var svgHeight = 0

        fun bind(data: RecentlyUsedStickyModel) {
            imageUrl = data.imgUrl
            // Clears the previous sticker so a recycled holder does not show it while the new one
            // loads.
            itemView.findViewById<ImageView>(R.id.siv).setImageDrawable(ColorDrawable(Color.parseColor("#00000000")))
            if (imageUrl.endsWith(".svg")) {
                // downloadOnly fetches the raw file into Glide's cache without decoding it, and
                // preload starts the request without a target view.
                Glide.with(itemView)
                    .downloadOnly()
                    .load(imageUrl)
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
                            if (imageUrl != model) {
                                return false
                            }
                            // 显示
                            svgContent = FileUtils.readStringFromFile(resource)
                            // The parsed size is read as width at index 0 and height at index 1.
                            val size = BitmapUtils.parseSvgSize(svgContent)
                            svgWidth = size[0]
                            svgHeight = size[1]
                            Glide.with(itemView).`as`(PictureDrawable::class.java)
                                .listener(SvgRequestListener())
                                .load(resource)
                                .apply(
                                    GlideOptions
                                        .radiusOptions(DisplayUtils.dpToPx(3f))
                                        .placeholder(GlideOptions.placeholderDrawable())
                                )
                                .into(itemView.findViewById(R.id.siv))
                            // Returning false in either callback leaves the request's normal
                            // handling to Glide.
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
                    })
                    .preload()
            } else {
                // Non-SVG URLs are decoded and shown directly with 3dp rounded corners.
                Glide.with(itemView)
                    .load(imageUrl)
                    .apply(GlideOptions.radiusOptions(DisplayUtils.dpToPx(3f)))
                    .into(itemView.findViewById(R.id.siv))
            }
        }
    }
}
