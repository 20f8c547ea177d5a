/*
 * Hosts an EditEffectColorSelectorView in a bottom dialog with no dim. bindData hands the view the
 * edit type, the CanvasEditController and the SVG element, and setColors feeds it a converted
 * colour list. Every close, confirm or button click only dismisses the dialog, which keeps no
 * selection of its own.
 */
package app.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog.BaseDialog
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditController
import com.elrebex.base.edit.SvgEditElement
import com.elrebex.base.model.EditColorInfoModel
import com.elrebex.base.ui.widget.EditEffectColorSelectorView

class ColorSelectorDialog(
    context: Context,
    private val editType: Int,
    private val stage: CanvasEditController,
    private val svgElement: SvgEditElement
) : BaseDialog(
    context, R.style.BottomDialogStyleNoneDim
), View.OnClickListener {
    private var colors: List<EditColorInfoModel>? = null

    override fun getLayoutResId(): Int = R.layout.popupwindow_sticky_color_selector

    override fun initViews() {
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
            .setOnCloseClickListener({ view: View -> this.onCloseClick(view) })
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
            .setOnConfirmClickListener({ view: View -> this.onConfirmClick(view) })
    }

    override fun bindData() {
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!.selectColor(
            editType, stage,
            svgElement
        )
    }

    /**
     * The cancel and confirm text views inside the selector both just close the dialog.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
                .findViewById<TextView>(R.id.tvCancel)
        ) {
            dismiss()
        }

        if (view == findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
                .findViewById<TextView>(R.id.tvConfirmCrop)
        ) {
            dismiss()
        }
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    private fun onConfirmClick(view: View?) {
        dismiss()
    }

    /**
     * Converts the raw colour ints with EditColorInfoModel.parse, keeps the result and pushes it
     * to the selector view. The !! throws if that view is not yet in the dialog's content.
     */
    fun setColors(colorList: List<Int>) {
        colors = EditColorInfoModel.parse(colorList)
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)!!
            .setChangeColorList(colors)
    }

    override fun show() {
        super.showDialog()
    }
}
