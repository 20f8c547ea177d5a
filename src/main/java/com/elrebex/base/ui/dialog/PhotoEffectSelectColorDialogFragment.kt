/*
 * Bottom-sheet dialog for recoloring the color slots of an element's effect style. The caller
 * passes the editor and element through show. onViewCreated then loads the element's effect colors
 * into the slot strip and keeps them in originalColors, while the palette grid is built in a
 * posted runnable. Picking a slot selects it. Picking a palette swatch or a color-picker result
 * writes that color into the slot and applies it to the element at once through applyEffectColor.
 * Confirm keeps the applied colors; dismiss replays the snapshot entries whose colorType is 0
 * before closing.
 */
package com.elrebex.base.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.PathConfig
import app.popup.ColorPickerPopup
import com.elrebex.base.R
import com.elrebex.base.adapter.ColorListAdapter
import com.elrebex.base.adapter.ColorSelectedListAdapter
import com.elrebex.base.edit.CanvasEditController
import com.elrebex.base.edit.EditElement
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditColorInfoModel
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.DisplayUtils

class PhotoEffectSelectColorDialogFragment : DialogFragment(), ColorPickerPopup.ColorConfirmListener, View.OnClickListener {
    // 初始化时记录原始颜色s
    private val originalColors: MutableList<EditColorInfoModel> = ArrayList()
    /**
     * Position of the slot being edited in selectedAdapter; set by show and by taps on the slot
     * strip.
     */
    private var selectedIndex: Int = 0
    /**
     * Stays null until the posted setupColorList runs.
     */
    private var colorAdapter: ColorListAdapter? = null
    private val currentColors: MutableList<EditColorInfoModel> = ArrayList()
    private var closeClickListener: View.OnClickListener? = null
    private var confirmClickListener: View.OnClickListener? = null
    private val selectedAdapter = ColorSelectedListAdapter()
    private var element: EditElement? = null
    private var editManager: CanvasEditController? = null

    private fun applyColor(color: Int) {
        // If setColorAt returns null, nothing is applied; otherwise the returned model carries the
        // layer index, type and index that address the slot in the element.
        val selectedColor = selectedAdapter.setColorAt(selectedIndex, color) ?: return
        // The color goes through a hex string and back before it is highlighted in the palette.
        val hexColor = FormatUtils.toHexColor(color, true)
        colorAdapter!!.setSelectedColor(FormatUtils.toColorInt(hexColor))
        editManager!!.applyEffectColor(element, selectedColor.layerIndex, selectedColor.type, selectedColor.index, selectedColor.color)
    }

    private fun loadColors() {
        currentColors.clear()
        currentColors.addAll(EditColorInfoModel.convert(editManager!!.getEffectStyleColors(element)))

        originalColors.clear()
        // Snapshot taken on every load; the dismiss path replays it to undo changes made while the
        // dialog was open.
        originalColors.addAll(EditColorInfoModel.copy(currentColors))

        selectedAdapter.setItems(currentColors)
        // Selects the slot that show asked for, so the strip opens with that slot highlighted.
        val color = selectedAdapter.getItem(selectedIndex)
        selectedAdapter.select(color)
    }

    private fun setupColorList() {
        val layoutManager = GridLayoutManager(context, 8, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorList).layoutManager = layoutManager
        colorAdapter = ColorListAdapter(context, PathConfig.defaultPalette)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorList).adapter = colorAdapter
    }

    override fun onColorConfirmed(color: String) {
        applyColor(FormatUtils.toColorInt(color))
    }

    override fun onColorPreview(color: String) {
        applyColor(FormatUtils.toColorInt(color))
    }

    override fun onClick(view: View?) {
        view?.let {

            // Colors were already applied as they were chosen, so confirm only notifies and
            // closes.
            if (it === requireView().findViewById<ImageView>(R.id.ivConfirm)) {
                confirmClickListener?.onClick(it)
                dismiss()
            }

            // 如果点击了关闭按钮，就要恢复颜色
            if (it === requireView().findViewById<ImageView>(R.id.ivDismiss)) {
                // 恢复初始化时记录的颜色
                for (color in originalColors) {
                    // Only entries with colorType 0 are written back; the others keep their
                    // current colors.
                    if (color.colorType == 0) {
                        editManager!!.applyEffectColor(element, color.layerIndex, color.type, color.index, color.color)
                    }
                }

                closeClickListener?.onClick(it)
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sizes the window as a full-width sheet, 286 dp tall, pinned to the bottom with no
        // dimming behind it.
        val window = dialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = DisplayUtils.dpToPx(286F)
        lp.gravity = Gravity.BOTTOM
        lp.alpha = 1.0f
        lp.dimAmount = 0.0f
        lp.windowAnimations = R.style.BottomDialogStyleNoneDim
        window.attributes = lp
        window.setBackgroundDrawable(ColorDrawable())
        return inflater.inflate(R.layout.fragment_photo_effect_select_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 颜色列表
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorList).addOnItemTouchListener(OnColorListItemClickListener(requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorList)))
        // Posted, so the palette is built on a later UI-thread pass rather than inside
        // onViewCreated.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorList).post(Runnable {
            setupColorList()
        })

        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorListSelected).layoutManager = LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorListSelected).adapter = selectedAdapter
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorListSelected).addOnItemTouchListener(EffectColorListItemClickListener(requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorListSelected)))

        // Spreads the slot strip evenly: e.g. at 3 px per dp on a 1080 px screen, (1080 − 2·51 −
        // 9·99) / 8 = 87 / 8, about 10.9 px before any truncation.
        val spacing = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(17F) * 2 - DisplayUtils.dpToPx(33F) * 9) / 8
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvColorListSelected).addItemDecoration(RecyclerViewItemDecoration().setSpacing(spacing))

        // 加载颜色数据
        loadColors()

        requireView().findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
    }

    /**
     * Shows the dialog for one effect color slot of the element on that editor.
     */
    fun show(manager: FragmentManager, tag: String?, editManager: CanvasEditController, element: EditElement, selectedIndex: Int) {
        // editManager and element must be set before the view is created, because loadColors
        // dereferences editManager with !!; calling the inherited show(manager, tag) directly
        // leaves them null.
        this.editManager = editManager
        this.element = element
        this.selectedIndex = selectedIndex
        show(manager, tag)
    }

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        this.closeClickListener = listener
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        this.confirmClickListener = listener
    }

    override fun onColorDismissed(color: String?) {
        applyColor(FormatUtils.toColorInt(color))
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class OnColorListItemClickListener(view: RecyclerView) : OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            val index = vh.adapterPosition
            // 如果是第一个 使用取色器
            if (index == 0) {
                val currentColor = selectedAdapter.getItem(selectedIndex).color
                val originalColor = FormatUtils.toHexColor(currentColor, false)
                val colorPickerPopup = ColorPickerPopup(requireContext())
                colorPickerPopup.setOriginalColor(originalColor)
                colorPickerPopup.showAtBottom(requireView().findViewById<RecyclerView>(R.id.rvColorList))
                colorPickerPopup.setOnColorConfirmListener(this@PhotoEffectSelectColorDialogFragment)
                colorAdapter?.setSelectedColor(-2)
            } else if (index < PathConfig.defaultPalette.size + 1) {
                val color = colorAdapter!!.getColorAt(index)
                applyColor(color)
            }
        }
    }

    inner class EffectColorListItemClickListener(view: RecyclerView) : OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            // 选择图层
            selectedIndex = vh.adapterPosition
            val color = selectedAdapter.getItem(selectedIndex)
            selectedAdapter.select(color)
            colorAdapter?.setSelectedColor(color.color)
        }

    }
}
