/*
 * Shows a list of photo albums, each row bound from a PhotoDirectory in an internal list that
 * setAlbumList replaces whole. Each row loads its cover from the album's path with Glide and shows
 * the name followed by the image count in parentheses. Rows whose album, cover path or cover file
 * is missing are cleared instead of loaded.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import album.PhotoDirectory
import java.io.File

class AlbumListAdapter : RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder>() {
    /**
     * Holds the adapter's own copy of the albums; changes to a caller's list reach the adapter
     * only through another setAlbumList call.
     */
    private val albumList = ArrayList<PhotoDirectory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album_list, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bindAlbum(albumList[position])
    }

    override fun getItemCount(): Int = albumList.size

    fun setAlbumList(data: List<PhotoDirectory>) {
        albumList.clear()
        albumList.addAll(data)
        // A full refresh is used because the new list may differ from the old one in length and
        // order.
        notifyDataSetChanged()
    }

    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindAlbum(album: PhotoDirectory?) {
            val coverPath = album?.getPath()
            // An album with no cover path or a missing cover file gets an empty image and name.
            if (album == null || coverPath == null || !File(coverPath).exists()) {
                // Clearing cancels any load still pending into this recycled view, so a previous
                // album's cover cannot show up in this row.
                Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.ivPreview))
                itemView.findViewById<TextView>(R.id.tvName).text = ""
                return
            }

            Glide.with(itemView).load(File(coverPath))
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false;
                        }
                    })
                    .into(itemView.findViewById<ImageView>(R.id.ivPreview))
            // For example, an album named Camera holding 12 images shows "Camera (12)".
            itemView.findViewById<TextView>(R.id.tvName).text = album.name + " (${album.getImages().size})"
        }
    }
}
