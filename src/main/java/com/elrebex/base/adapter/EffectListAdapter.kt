/*
 * Lists effect templates, keeps one marked as selected, and works out which entry matches the
 * element being edited. Items are replaced with setEffects or appended with addEffects. The
 * selection lives in each model's isSelected flag: selectModel moves it, and the view holder reads
 * it to pad the selected row. selectByElement reads the template id stored in the element's custom
 * data and selects the matching entry. When nothing matches, it falls back to the first or second
 * entry, depending on whether the element's effect is plain black.
 */
package com.elrebex.base.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditController
import com.elrebex.base.edit.EditElement
import com.elrebex.base.edit.PhotoEditElement
import com.elrebex.base.edit.model.CanvasEffectLayer
import com.elrebex.base.model.EditElementCustomData
import com.elrebex.base.response.EffectModelResponse
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.FormatUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * mode is compared with MODE_SINGLE when rows are created.
 */
class EffectListAdapter(private val mode: Int) : RecyclerView.Adapter<EffectListAdapter.EffectViewHolder>() {
    private val dataList = ArrayList<EffectModelResponse>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val view = if (mode == MODE_SINGLE) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
        }
        return EffectViewHolder(view)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setEffects(data: List<EffectModelResponse>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun addEffects(data: List<EffectModelResponse>) {
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): EffectModelResponse {
        return dataList[position]
    }

    /**
     * Clears and redraws every selected entry before flagging the given model, so no other entry
     * stays selected afterwards. If model is not in the list, indexOf returns -1 and no row is
     * redrawn for it.
     */
    fun selectModel(model: EffectModelResponse) {
        for (i in dataList) {
            if (i.isSelected) {
                i.isSelected = false
                // lastIndexOf gives the row position; with duplicate entries it points at the last
                // copy.
                notifyItemChanged(dataList.lastIndexOf(i))
            }
        }
        model.isSelected = true
        notifyItemChanged(dataList.indexOf(model))
    }

    fun selectByElement(stage: CanvasEditController, element: EditElement) {
        // Stays 0 when the element's custom data holds no effect info, so such an element matches
        // an entry whose wordTemplateId is 0.
        var wordTemplateId = 0L
        if (element is PhotoEditElement) {
            // Photo elements carry PhotoEffectInfo and all other elements carry TextEffectInfo; a
            // null getData result leaves the id unchanged.
            val photoEffectInfo = EditElementCustomData.create<Any>(element.getCustomData()).getData() as EditElementCustomData.PhotoEffectInfo?
            if (null != photoEffectInfo) {
                wordTemplateId = photoEffectInfo.wordTemplateId
            }
        } else {
            val textEffectInfo = EditElementCustomData.create<Any>(element.getCustomData()).getData() as EditElementCustomData.TextEffectInfo?
            if (null != textEffectInfo) {
                wordTemplateId = textEffectInfo.wordTemplateId
            }
        }

        var effectModel: EffectModelResponse
        for (model in dataList) {
            // An id of -1 never matches, so such an element always goes to the default choice
            // below.
            if (model.wordTemplateId == wordTemplateId && wordTemplateId != -1L) {
                effectModel = model
                selectModel(effectModel)
                return
            }
        }

        // 当前图文为平面效果，则选中平面模板
        if (isPlainBlackEffect(stage, element)) {
            // The fallback reads fixed positions, so the list must hold at least two entries for a
            // plain black element and at least one otherwise.
            effectModel = dataList[1]
        } else {
            effectModel = dataList[0]
        }
        selectModel(effectModel)
    }

    /**
     * True only when the effect style has exactly one layer, and that layer has an enabled colour
     * with a single value equal to black. Stroke, shadow and texture must each be absent or
     * disabled, and the mask URI must be empty. Colours are compared after converting both to ints
     * with FormatUtils.
     */
    private fun isPlainBlackEffect(stage: CanvasEditController, element: EditElement): Boolean {
        val effectStyle = stage.getEffectStyle(element)
        val layerList = effectStyle.effects
        return (1 == layerList.size
                && (layerList[0] as CanvasEffectLayer).colour != null
                && (layerList[0] as CanvasEffectLayer).colour.isEnable()
                && (layerList[0] as CanvasEffectLayer).colour.colors.size == 1
                && FormatUtils.toColorInt((layerList[0] as CanvasEffectLayer).colour.colors[0]) == FormatUtils.toColorInt("#000000")
                && ((layerList[0] as CanvasEffectLayer).stroke == null
                || !(layerList[0] as CanvasEffectLayer).stroke.isEnable())
                && ((layerList[0] as CanvasEffectLayer).shadow == null
                || !(layerList[0] as CanvasEffectLayer).shadow.isEnable())
                && ((layerList[0] as CanvasEffectLayer).texture == null
                || !(layerList[0] as CanvasEffectLayer).texture.isEnable())
                && TextUtils.isEmpty((layerList[0] as CanvasEffectLayer).maskURI))
    }

    class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: EffectModelResponse) {
            // Type 0 shows the default text label in place of the icon; every other type shows the
            // icon.
            when (data.effectType) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvDefaultText).visibility = View.VISIBLE
                }

                else -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvDefaultText).visibility = View.GONE
                }
            }
            when (data.effectType) {
                -1 -> {
                    Glide.with(itemView.findViewById<ImageView>(R.id.ivIcon)).load(R.drawable.ic_none_frame).into(itemView.findViewById<ImageView>(R.id.ivIcon))
                    val minPadding = DisplayUtils.dpToPx(12f)
                    itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(minPadding, minPadding, minPadding, minPadding)
                }

                else -> {
                    Glide.with(itemView.findViewById<ImageView>(R.id.ivIcon)).load(data.previewImgUrl).apply(RequestOptions().centerCrop()).into(itemView.findViewById<ImageView>(R.id.ivIcon))
                    val padding = DisplayUtils.dpToPx(10f)
                    itemView.findViewById<ImageView>(R.id.ivIcon).setPadding(padding, padding, padding, padding)
                }
            }

            // Selection is shown as 4dp padding around the whole item; resetting to 0 removes
            // padding left over from a recycled selected row.
            if (data.isSelected) {
                val padding = DisplayUtils.dpToPx(4f)
                itemView.setPadding(padding, padding, padding, padding)
            } else {
                itemView.setPadding(0, 0, 0, 0)
            }

            // Any non-zero isVip shows the flag.
            itemView.findViewById<ImageView>(R.id.imgv_effect_vip_flag).visibility = if(data.isVip == 0) View.GONE else View.VISIBLE

            itemView.isSelected = true
        }
    }

    companion object {
        /**
         * Lets Java code read the value through a static getter.
         */
        @JvmStatic
        val MODE_SINGLE = 1
    }
}
