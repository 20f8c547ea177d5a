/*
 * Shows design templates and saved works in a RecyclerView, sizing each card so its preview keeps
 * the source aspect ratio. Callers fill the list through the item-mutating methods and pick a
 * display variant with setMode. The adapter builds either a TemplateViewHolder or a
 * CustomTemplateViewHolder, depending on the item's view type. TemplateViewHolder shares one
 * measured card width through the adapter's itemWidth field. It waits for layout before loading
 * the preview with Glide, and reports clicks to the listener with one of the ACTION codes.
 */
package com.dalnevel.poster.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.db.DesignSaveFailedModel
import com.dalnevel.poster.image.ImageOptions
import com.dalnevel.poster.image.WatermarkTransform
import com.dalnevel.poster.util.DateUtils
import com.dalnevel.poster.util.DisplayUtils
import com.dalnevel.poster.util.ImageCacheManager
import com.dalnevel.poster.util.ImageUrlUtil
import com.dalnevel.poster.response.CommonTemplateListResponse
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.TemplateModel
import com.dalnevel.poster.response.WorksListModel
import com.dalnevel.poster.user.UserCache
import kotlinx.android.synthetic.main.layState_shade_bg.view.*
import java.util.Date

/**
 * @Description 通用的模板布局
 */
class DesignCommonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The MODE values are compared against the adapter's mode inside bindView, and the ACTION
     * values are passed as the action argument of onItemAction.
     */
    companion object {
        /**
         * 默认模式
         */
        val MODE_DEFAULT = 0

        /**
         * 作品模式
         */
        val MODE_MY_WORKS = 1

        /**
         * 显示稿件标题和更多按钮
         */
        val MODE_WORKS_LIST = 2

        /**
         * 宽度按屏幕宽度比例计算
         */
        val MODE_CUSTOM_WIDTH = 3

        /**
         * 正方形预览，显示标题
         */
        val MODE_SIZE_INFO = 4

        val MODE_TITLE_ONLY = 5

        /**
         * 显示VIP标签
         */
        val MODE_VIP_TEMPLATE = 6

        /**
         * 点击事件
         */
        val ACTION_ITEM_CLICK = 0

        /**
         * 更多点击
         */
        val ACTION_MORE_CLICK = 1

        /**
         * 云点击
         */
        val ACTION_CLOUD_CLICK = 2
    }

    /**
     * This is the backing list for every position-based call, and each mutator below pairs its
     * change with a notify call.
     */
    private val items = ArrayList<ITemplateModel>()

    /**
     * Read on every bind; a value outside the MODE constants matches no branch in bindView and
     * keeps the default padding.
     */
    private var mode = MODE_DEFAULT

    private var clickListener: OnTemplateItemClickListener? = null

    /**
     * Card width in pixels, shared by all holders. It stays 0 until the first bound card is
     * measured, and MODE_CUSTOM_WIDTH overwrites it.
     */
    private var itemWidth: Int = 0

    /**
     * Binds regular template cards, and is one click listener for the card itself, the more button
     * and the cloud button.
     */
    inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Set in bind before any posted work runs, so clicks and updateGenerateState always see
         * the latest bound item.
         */
        private var model: ITemplateModel? = null

        private fun bindView(model: ITemplateModel) {
            itemView.setOnClickListener(this)
            itemView.ivMore.setOnClickListener(this)
            itemView.ivCloud.setOnClickListener(this)
            var height = 0
            var realWidth = model.itemViewWidth
            var realHeight = model.itemViewHeight
            // The first card to be laid out sets the width that later cards use in the ratio
            // below.
            if (itemWidth == 0) {
                itemWidth = itemView.width
            }
            val layoutParams = itemView.layoutParams
            // Extra vertical space added to the computed height; each mode can shrink it or set it
            // to zero.
            var padding = DisplayUtils.dp2px(16f)
            val isVip = model.isVip == 1
            // Each branch sets which views are visible and may change the extra height, padding or
            // source size that go into the height formula.
            when {
                mode == MODE_VIP_TEMPLATE -> {
                    itemView.tvTitle.visibility = View.GONE
                    padding = DisplayUtils.dp2px(6f)
                    itemView.ivVipCorner.visibility = if (isVip) View.VISIBLE else View.GONE
                }
                // In these modes the card height is just the scaled image plus the 16dp padding.
                mode == MODE_MY_WORKS || mode == MODE_DEFAULT -> {
                    height = DisplayUtils.dp2px(0f)
                    itemView.tvTitle.visibility = View.GONE
                    itemView.ivVipCorner.visibility = if (isVip) View.VISIBLE else View.GONE
                }
                // Reserves 39dp under the image for the title row and shows the more button.
                MODE_WORKS_LIST == mode -> {
                    itemView.tvTitle.visibility = View.VISIBLE
                    height = DisplayUtils.dp2px(39f)
                    itemView.ivMore.visibility = View.VISIBLE
                }
                MODE_CUSTOM_WIDTH == mode -> {
                    itemView.tvTitle.visibility = View.GONE
                    itemView.ivMore.visibility = View.GONE
                    // 宽度根据屏幕分辨率获取
                    val targetWidth = (DisplayUtils.getScreenWidth(DesignApplication.getInstance()) * 0.264f).toInt()
                    // With a 1080px-wide screen this gives (1080 × 0.264).toInt() = 285px. Writing
                    // it to itemWidth also changes the width that later binds use.
                    layoutParams.width = targetWidth
                    itemWidth = targetWidth
                    itemView.ivVipCorner.visibility = if (isVip) View.VISIBLE else View.GONE
                    padding = 0
                }
                // Making the source size equal to itemWidth gives a ratio of 1, so the card
                // becomes a square image plus 39dp for the title and 16dp of padding.
                MODE_SIZE_INFO == mode -> {
                    itemView.tvTitle.visibility = View.VISIBLE
                    itemView.ivMore.visibility = View.GONE
                    itemView.tvSize.visibility = View.GONE
                    height = DisplayUtils.dp2px(39f)
                    realHeight = itemWidth
                    realWidth = itemWidth
                }
                MODE_TITLE_ONLY == mode -> {
                    itemView.tvTitle.visibility = View.GONE
                    itemView.ivMore.visibility = View.GONE
                    itemView.tvSize.visibility = View.GONE
                    itemView.ivVipCorner.visibility = if (isVip) View.VISIBLE else View.GONE
                }
            }
            // 根据真实宽高计算比例
            val ratio = realWidth * 1f / itemWidth
            // With itemWidth 300 and a 600×900 source, ratio = 2.0 and the image area is 450px.
            // MODE_WORKS_LIST then adds 39dp and 16dp to that.
            layoutParams.height = (realHeight / ratio).toInt() + height + padding
            itemView.layoutParams = layoutParams
            // The image is loaded only after the new layout params have been applied, so
            // itemView.width matches the resized card. The listener removes itself on its first
            // call, so each bind loads the image once.
            itemView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    itemView.removeOnLayoutChangeListener(this)

                    // An empty image URL, or one containing ".mp4", falls back to previewImgUrl.
                    // Any other URL is requested at a size scaled to the measured card width.
                    val previewUrl = if (!model.imgUrl.isNullOrEmpty() && !model.imgUrl.contains(".mp4")) {
                        ImageUrlUtil.getResizedUrl(model.imgUrl, itemView.width, realWidth, realHeight)
                    } else {
                        model.previewImgUrl
                    }
                    // Records which preview URL was used for this imgUrl, so other code can look
                    // it up through ImageCacheManager.
                    ImageCacheManager.getInstance().put(model.imgUrl, previewUrl)
                    // The watermark flag is true only in MODE_WORKS_LIST, for a VIP item, when the
                    // current user is not VIP.
                    var option = RequestOptions().placeholder(ImageOptions.getPlaceholder())
                        .transform(WatermarkTransform(mode == MODE_WORKS_LIST && isVip && !UserCache.getInstance().isVip))
                    // 如果是保存失败的数据，直接不缓存，每次都加载
                    if (model is DesignSaveFailedModel) {
                        option = option.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    }
                    val context = itemView.context
                    if (context is Activity) {
                        // Returning here skips the image request and also leaves the title, cloud
                        // icon and size text as they were.
                        if (context.isDestroyed) {
                            return
                        }
                        Glide.with(context).load(previewUrl).apply(option).into(itemView.ivImage)
                    } else {
                        Glide.with(itemView.ivImage).load(previewUrl).apply(option).into(itemView.ivImage)
                    }
                    // The title, cloud icon and size are set at the same time as the image load
                    // starts, whatever the load's outcome.
                    itemView.tvTitle.text = model.title
                    // 如果存在失败的数据就显示上传按钮，不管加载成功还是失败
                    if (model is DesignSaveFailedModel) {
                        itemView.ivCloud.visibility = View.VISIBLE
                    } else {
                        itemView.ivCloud.visibility = View.GONE
                    }
                    // 显示尺寸
                    itemView.tvSize.text = "${model.itemViewWidth}px*${model.itemViewHeight}px"
                }
            })
            // The video badge follows mediaType == 2, and both branches refresh the generation
            // overlay.
            if (model.mediaType == 2) {
                itemView.ivVideo.visibility = View.VISIBLE
                updateGenerateState()
            } else {
                itemView.ivVideo.visibility = View.GONE
                // A recycled holder may still show a previous video's progress or failure.
                updateGenerateState()
            }
        }

        /**
         * Resets the progress bar and generating overlay to match the current model. Only
         * WorksListModel.ListBean items with mediaType 2 can show them.
         */
        private fun updateGenerateState() {
            if (model !is WorksListModel.ListBean) {
                itemView.progressBar.visibility = View.GONE
                itemView.conGenerating.visibility = View.GONE
                return
            }
            val tempModel = model as WorksListModel.ListBean
            if (tempModel.mediaType == 2) {
                // Status 1 shows progress and an optional finish time, 3 and 4 show a fixed
                // message without progress, and any other value hides the overlay.
                when (tempModel.generateStatus) {
                    1 -> {
                        // 生成中
                        itemView.progressBar.visibility = View.VISIBLE
                        itemView.conGenerating.visibility = View.VISIBLE
                        itemView.tvGeneratingText.setText(R.string.making)
                        itemView.progressBar.progress = tempModel.progress
                        if (tempModel.finishTimeStamp == 0L) {
                            itemView.tvVideoFinishTime.visibility = View.GONE
                        } else {
                            itemView.tvVideoFinishTime.visibility = View.VISIBLE
                            // finishTimeStamp is in milliseconds and is shown as the time of day.
                            val date = Date(tempModel.finishTimeStamp)
                            val hourMinute = DateUtils.format(date, "HH:mm")
                            itemView.tvVideoFinishTime.text = "将在$hourMinute" + "完成"
                        }
                    }
                    3 -> {
                        // 失败
                        itemView.progressBar.visibility = View.GONE
                        itemView.conGenerating.visibility = View.VISIBLE
                        itemView.tvVideoFinishTime.visibility = View.GONE
                        itemView.tvGeneratingText.text = "视频制作失败"
                    }
                    4 -> {
                        // 内容违规
                        itemView.progressBar.visibility = View.GONE
                        itemView.conGenerating.visibility = View.VISIBLE
                        itemView.tvVideoFinishTime.visibility = View.GONE
                        itemView.tvGeneratingText.text = "内容违规"
                    }
                    else -> {
                        // 制作完成
                        itemView.progressBar.visibility = View.GONE
                        itemView.conGenerating.visibility = View.GONE
                    }
                }
            } else {
                itemView.progressBar.visibility = View.GONE
                itemView.conGenerating.visibility = View.GONE
            }
        }

        /**
         * A card is bound at once only after itemWidth is known. Otherwise binding is posted until
         * after the view has been laid out, so itemView.width is non-zero.
         */
        fun bind(model: ITemplateModel) {
            this.model = model
            if (itemWidth != 0) {
                bindView(model)
            } else {
                itemView.post {
                    bindView(model)
                }
            }
        }


        /**
         * The three checks are independent, but a click event has one source view, so one action
         * fires per click; with no listener set nothing happens.
         */
        override fun onClick(view: View?) {
            if (view == itemView) {
                clickListener?.onItemAction(adapterPosition, ACTION_ITEM_CLICK, model)
            }
            if (view == itemView.ivMore) {
                clickListener?.onItemAction(adapterPosition, ACTION_MORE_CLICK, model)
            }
            if (view == itemView.ivCloud) {
                clickListener?.onItemAction(adapterPosition, ACTION_CLOUD_CLICK, model)
            }
        }
    }


    /**
     * Binds the custom template card. It uses the same ratio formula as TemplateViewHolder but
     * with its own measured width and a fixed 16dp of padding.
     */
    class CustomTemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Posting waits for layout, so itemView.width is measured; for example, width 300 and a
         * 300×600 source give 600px plus 16dp.
         */
        fun bind(model: ITemplateModel) {
            itemView.post {
                val realWidth = model.itemViewWidth
                val realHeight = model.itemViewHeight
                val ratio = realWidth * 1f / itemView.width
                val layoutParams = itemView.layoutParams
                layoutParams.height = (realHeight / ratio).toInt() + DisplayUtils.dp2px(16f)
                itemView.layoutParams = layoutParams
                if (!TextUtils.isEmpty(model.title)) {
                    itemView.tvTitle.text = model.title
                }
            }
        }
    }

    /**
     * View type 0 builds a TemplateViewHolder, and every other value builds a
     * CustomTemplateViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                TemplateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layState_shade_bg, parent, false))
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_template_custom, parent, false)
                CustomTemplateViewHolder(itemView)
            }
        }
    }

    /**
     * Only the two ListBean types can choose their own view type. Every other model uses type 0,
     * the regular template card.
     */
    override fun getItemViewType(position: Int): Int {
        val model = items[position]
        return if (model is CommonTemplateListResponse.ListBean) {
            model.viewType
        } else if (model is TemplateModel.ListBean) {
            model.type
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = items[position]
        if (holder is TemplateViewHolder) {
            holder.bind(model)
        } else if (holder is CustomTemplateViewHolder) {
            holder.bind(model)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the preview URL's hash, or the position when that URL is empty, so two items with
     * the same preview URL get the same id.
     */
    override fun getItemId(position: Int): Long {
        val previewUrl = items[position].previewImgUrl
        return if (TextUtils.isEmpty(previewUrl)) {
            position.toLong()
        } else {
            previewUrl.hashCode().toLong()
        }
    }

    /**
     * Unlike the insert methods, this changes the list on the caller's thread.
     */
    fun appendItems(data: List<ITemplateModel>) {
        val startIndex = items.size
        items.addAll(data)
        // The rows from startIndex on are new, so they are reported as inserted.
        notifyItemRangeInserted(startIndex, data.size)
    }

    /**
     * The change and the full refresh are both posted to the UI thread, so the list may not be
     * updated yet when this returns.
     */
    fun insertItems(data: List<ITemplateModel>, index: Int) {
        DesignApplication.getInstance().runOnUiThread {
            items.addAll(index, data)
            notifyDataSetChanged()
        }
    }

    /**
     * For example, items [A(id 1), B(id 2)] with data [C(id 2)] lose B, leaving [C, A]. Only the
     * first old item with a matching designId is removed for each new item.
     */
    fun insertUniqueAtTop(data: List<ITemplateModel>) {
        // Duplicate removal and the insert run together on the UI thread, so the list never
        // changes while it is bound and the whole list is refreshed once.
        DesignApplication.getInstance().runOnUiThread {
            data.forEach { new ->
                for (index in 0 until items.size) {
                    val old = items[index]
                    if (new.designId == old.designId) {
                        // 存在则移除
                        items.remove(old)
                        break
                    }
                }
            }
            // 插入列表
            items.addAll(0, data)
            notifyDataSetChanged()
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnTemplateItemClickListener(listener: OnTemplateItemClickListener) {
        clickListener = listener
    }

    /**
     * Stops after the first item with this designId. Breaking right after the removal also ends
     * the for-each loop before it can step past the changed list.
     */
    fun removeByDesignId(designId: Long) {
        for (bean in items) {
            if (bean.designId == designId) {
                val indexOf = items.indexOf(bean)
                items.removeAt(indexOf)
                notifyItemRangeRemoved(indexOf, 1)
                break
            }
        }
    }

    /**
     * The position is read before removal, so the notify call points at the row the item used to
     * occupy.
     */
    fun removeItem(item: ITemplateModel) {
        val indexOf = items.indexOf(item)
        items.remove(item)
        notifyItemRangeRemoved(indexOf, 1)
    }

    fun getItem(position: Int): ITemplateModel {
        return items[position]
    }

    /**
     * Returns the backing list itself, so changes made through it are not reported to the
     * RecyclerView.
     */
    fun getItems(): ArrayList<ITemplateModel> {
        return items
    }

    /**
     * Clears and refills the same list object, so a reference taken from getItems keeps following
     * the adapter.
     */
    fun replaceItems(datas: List<ITemplateModel>) {
        items.clear()
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Only stores the mode; rows already on screen keep their layout until they are bound again.
     */
    fun setMode(newMode: Int) {
        this.mode = newMode
    }

    /**
     * The title is changed on the model object itself, and only the first match is refreshed.
     */
    fun updateTitle(designId: Long, title: String) {
        for (bean in items) {
            if (bean.designId == designId) {
                val indexOf = items.indexOf(bean)
                bean.title = title
                notifyItemRangeChanged(indexOf, 1)
                break
            }
        }
    }

    /**
     * The model is null only when a click arrives before any bind has set the holder's model.
     */
    interface OnTemplateItemClickListener {
        fun onItemAction(position: Int, action: Int, model: ITemplateModel?)
    }
}
