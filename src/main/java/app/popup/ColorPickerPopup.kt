/*
 * Shows a bottom popup with a colour wheel that live-edits the solid text colour of a canvas text
 * element. Each wheel change becomes a hex string in onColorChanged, goes to the listener as a
 * preview and, for a text element, is painted without a record. Confirming appends one record from
 * originalColor to selectedColor and reports it. Any other dismissal runs onDismiss, which paints
 * originalColor back and reports the cancel. setElement or setOriginalColor must run before the
 * user picks, because both the restore and the record use originalColor.
 */
package app.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasTextElement
import com.elrebex.base.edit.EditElement
import com.elrebex.base.edit.model.CanvasColour
import com.elrebex.base.edit.model.CanvasTextContent
import com.elrebex.base.ui.popupWindow.BasePopupWindow
import com.elrebex.base.util.FormatUtils
import com.elrebex.base.util.DisplayUtils
import com.jaredrummler.android.colorpicker.ColorPickerView

class ColorPickerPopup(context: Context) : BasePopupWindow(context),
    View.OnClickListener,
    ColorPickerView.OnColorChangedListener,
    PopupWindow.OnDismissListener {
    private var element: EditElement? = null
    private var selectedColor: String? = null
    /**
     * Stays null unless setElement finds a solid colour or setOriginalColor sets one; while it is
     * null, onDismiss restores nothing and the record gets a null old colour.
     */
    private var originalColor: String? = null

    override fun initContent() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = DisplayUtils.dpToPx(286f)
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_color_picker, null, false)
        setContentView(contentView)
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setOnColorChangedListener(this)
        contentView.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        setOnDismissListener(this)
    }

    override fun onClick(view: View?) {
        // 关闭颜色选择器
        if (view == contentView.findViewById<ImageView>(R.id.ivCancel)) {
            dismiss()
        }
        // 确定颜色选择器
        if (view == contentView.findViewById<ImageView>(R.id.ivConfirm)) {
            // The dismiss listener is cleared first so this dismiss() does not run onDismiss,
            // which would paint originalColor over the chosen colour and report a cancel.
            setOnDismissListener(null)
            dismiss()
            applyColor(selectedColor, true)
            // If the wheel was never moved, selectedColor is null, so applyColor returns at once
            // and no confirmation is sent.
            if (selectedColor != null) {
                confirmListener?.onColorConfirmed(selectedColor!!)
            }
        }
    }

    override fun onDismiss() {
        if (originalColor != null) {
            applyColor(originalColor, false)
        }
        confirmListener?.onColorDismissed(originalColor)
    }

    /**
     * originalColor is set only for a CanvasTextElement whose textColour has type "solid" and at
     * least one entry, taking entry 0. For other elements or colour types the previous
     * originalColor is kept.
     */
    fun setElement(element: EditElement?) {
        this.element = element
        if (element is CanvasTextElement) {
            val textContentData = element.contentData as CanvasTextContent
            if (textContentData.textColour != null) {
                if (textContentData.textColour.type.equals("solid")) {
                    if (textContentData.textColour.colors != null && textContentData.textColour.colors.size >= 1) {
                        this.originalColor = textContentData.textColour.colors[0]
                    }
                }
            }
        }
    }

    /**
     * With recordChange false the colour is painted straight onto the element. With true nothing
     * is repainted, relying on the preview calls to have painted it; only a modify record is
     * appended, with originalColor and color each wrapped as a single-entry solid CanvasColour.
     * Null colours and non-text elements are ignored.
     */
    private fun applyColor(color: String?, recordChange: Boolean) {
        if (color == null) {
            return
        }

        if (element is CanvasTextElement) {
            if (recordChange) {
                val oldColor = CanvasColour()
                oldColor.type = "solid"
                oldColor.colors = mutableListOf(originalColor)
                val newColor = CanvasColour()
                newColor.type = "solid"
                newColor.colors = mutableListOf(color)
                // 执行操作记录修改
                element?.appendModifyRecord(8203, oldColor, newColor)
            } else {
                (element as CanvasTextElement).applySolidColour(color, recordChange)
            }
        }
    }

    fun setPickerColor(color: Int) {
        val colorPickerView = contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view)!!
        // Passing false keeps the picker from calling onColorChanged, so presetting the wheel
        // neither previews nor paints a colour.
        colorPickerView.setColor(color, false)
    }

    fun setOriginalColor(originalColor: String?) {
        this.originalColor = originalColor
    }

    override fun showAtBottom(view: View?) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    override fun onColorChanged(color: Int) {
        selectedColor = FormatUtils.toHexColor(color, true)
        confirmListener?.onColorPreview(selectedColor!!)
        if (element is CanvasTextElement) {
            applyColor(selectedColor, false)
        }
    }

    // 颜色选择器确定事件监听
    private var confirmListener: ColorConfirmListener? = null

    fun setOnColorConfirmListener(onColorConfirmListener: ColorConfirmListener) {
        confirmListener = onColorConfirmListener
    }

    interface ColorConfirmListener {
        // 确定颜色
        fun onColorConfirmed(color: String)

        // 颜色预览
        fun onColorPreview(color: String)

        // 取消颜色选择
        fun onColorDismissed(color: String?)
    }
}
