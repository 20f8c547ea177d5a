/*
 * Shows word templates in a grid whose cell width comes from the screen width, the span count, and
 * 9 dp spacing. View type 2 uses a brand layout cell that is twice as wide plus one gap. Selection
 * lives in two places: each content's isSelected flag, which bindData draws from, and the
 * selectedView and selectedContent fields. A holder's select() updates the fields directly on the
 * views without a notify. setSpanCount and setViewType affect only holders created after the call.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.model.EditWordTemplateContent
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class WordTemplateListAdapter : BaseRecyclerAdapter<WordTemplateListAdapter.WordTemplateViewHolder>() {
    private val itemSpacing = DisplayUtils.dpToPx(9f)
    private val totalPadding = DisplayUtils.dpToPx(16f) * 2
    private val screenWidth = DisplayUtils.getScreenWidth(BaseApplication.getInstance())
    private var spanCount = 4
    private var categoryId: Long = 0
    /**
     * This field, not the viewType parameter of createItemHolder, decides which layout is inflated
     * and how wide cells are.
     */
    private var viewType = 1
    private val contents = ArrayList<EditWordTemplateContent>()
    private var selectedView: View? = null
    private var selectedContent: EditWordTemplateContent? = null
    private val selectedPadding = DisplayUtils.dpToPx(5.5f)

    fun addData(data: List<EditWordTemplateContent>) {
        contents.addAll(data)
        notifyDataSetChanged()
    }

    fun setData(data: List<EditWordTemplateContent>) {
        contents.clear()
        // addData does the refresh, so setData notifies only once.
        addData(data)
    }

    override fun createItemHolder(parent: ViewGroup, viewType: Int): WordTemplateViewHolder {
        val view: View
        view = if (this.viewType == 2) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_word_brand_template_list, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_word_template_list, parent, false)
        }

        val contentWidth = screenWidth - totalPadding
        // For example, with a 1080 px screen, 16 dp = 48 px, 9 dp = 27 px and span 4: contentWidth
        // = 1080 − 96 = 984, and itemWidth = (984 − 108) / 4 = 219, integer division.
        val itemWidth = (contentWidth - itemSpacing * spanCount) / spanCount
        if (this.viewType == 2) {
            // Brand cells are 2 × 219 + 27 = 465 px wide and 219 px high in that example, so they
            // take the space of two cells plus the gap between them.
            view.layoutParams =
                RecyclerView.LayoutParams(this.viewType * itemWidth + itemSpacing, itemWidth)
        } else {
            view.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth)
        }

        return WordTemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordTemplateViewHolder, position: Int) {
        holder.bindData(contents[position])
    }

    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    fun setCategoryId(categoryId: Long) {
        this.categoryId = categoryId
    }

    fun setViewType(viewType: Int) {
        this.viewType = viewType
    }

    /**
     * Returns the content typed as Any to match the base adapter; a position out of range throws.
     */
    override fun getItem(position: Int): Any {
        return contents[position]
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    inner class WordTemplateViewHolder(iview: View) : BaseViewHolder(iview) {
        private var content: EditWordTemplateContent? = null

        fun bindData(data: EditWordTemplateContent) {
            content = data
            itemView.findViewById<CardView>(R.id.cardView).isSelected = data.isSelected
            // The selected look is rebuilt from data.isSelected on every bind, so recycled holders
            // show the right state.
            val padding = if (data.isSelected) selectedPadding else 0
            itemView.setPadding(padding, padding, padding, padding)
            itemView.isSelected = data.isSelected
            // Records the view of a bound selected item so a later select() can clear it;
            // selectedContent is set only by select(), and selectedView is not cleared when a
            // different item binds into it.
            if (data.isSelected) {
                selectedView = itemView
            }
            itemView.findViewById<CardView>(R.id.cardView)
                .setBackgroundResource(R.drawable.bg_text_style_item_selector)
            val tempColor = ColorDrawable(FormatUtils.toColorInt("#404040"))
            // Loads through the application context, so the request is not tied to an activity's
            // lifecycle; a dark grey color fills the cell until the image arrives.
            Glide.with(BaseApplication.getInstance())
                .load(data.previewImgUrl)
                .apply(RequestOptions().placeholder(tempColor))
                .into(itemView.findViewById<ImageView>(R.id.ivPreview))
            // The VIP mark is hidden only when isVip is exactly 0.
            itemView.findViewById<ImageView>(R.id.imgv_word_template_vip_flag)
                .setVisibility(if (data.isVip == 0) View.GONE else View.VISIBLE)
        }

        /**
         * Selection is tracked through the last selected view and content, and in the content's
         * flag, which a rebind restores the view from.
         */
        fun select() {
            // The previous view is cleared directly, with no notify, and the old content's flag is
            // cleared so that a later rebind of that row also shows it unselected.
            if (selectedView != null) {
                selectedView!!.isSelected = false
                if (selectedContent != null) {
                    selectedContent!!.isSelected = false
                }
                if (selectedView != null) {
                    selectedView!!.setPadding(0, 0, 0, 0)
                }
            }
            // Marks this holder's view as selected immediately and flags its content, so the state
            // survives the row being recycled and rebound.
            itemView.isSelected = true
            itemView.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding)
            selectedView = itemView
            selectedContent = content
            content?.isSelected = true
        }

        /**
         * Returns null until this holder has been bound.
         */
        fun getContent(): EditWordTemplateContent? {
            return content
        }
    }
}
