/*
 * Feeds a RecyclerView of full-size banner images. Each item is a plain ImageView built in code,
 * loaded with Glide from the banner's image URL. Clicks report the adapter position and the bound
 * banner to one optional listener. setBanners replaces the whole list and redraws every item.
 */
package com.dalnevel.poster.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalnevel.poster.response.BannerListResponse

class DesignPagerBannerAdapter : RecyclerView.Adapter<DesignPagerBannerAdapter.BannerViewHolder>() {

    private val banners = ArrayList<BannerListResponse.ListBean>()

    private var clickListener: OnBannerClickListener? = null

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        /**
         * Kept so that onClick can pass back the banner last bound to this holder.
         */
        private var banner: BannerListResponse.ListBean? = null

        /**
         * The click listener and banner are updated before any checks. The image loads only when
         * the view's context is an Activity that is neither finishing nor destroyed, because
         * Glide.with refuses a destroyed Activity. Any other context gets no image.
         */
        fun bind(data: BannerListResponse.ListBean) {
            itemView.setOnClickListener(this)
            banner = data
            itemView.run {
                if (this is ImageView) {
                    if (this.context is Activity) {
                        val activity: Activity = this.context as Activity
                        if (activity.isFinishing || activity.isDestroyed) {
                            return
                        }
                        Glide.with(this)
                            .load(data.imgUrl)
                            .into(this)
                    }
                }
            }
        }

        override fun onClick(view: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION, which is -1, while the item is
            // being removed.
            clickListener?.onBannerClick(adapterPosition, banner)
        }
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val data = banners[position]
        holder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val itemView = ImageView(parent.context)
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        itemView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(itemView)
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the adapter.
     */
    fun setBanners(banners: List<BannerListResponse.ListBean>) {
        this.banners.clear()
        this.banners.addAll(banners)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return banners.size
    }

    fun setOnBannerClickListener(l: OnBannerClickListener) {
        clickListener = l
    }

    interface OnBannerClickListener {
        fun onBannerClick(position: Int, banner: BannerListResponse.ListBean?)
    }
}
