/*
 * Abstract popup base with no content. Every companion accessor returns null, so dismiss() does
 * nothing, and initContent throws AbstractMethodError unless a subclass overrides it.
 */
package app.popup

import android.view.View
import com.elrebex.base.ui.popupWindow.BasePopupWindow

abstract class EmptyPopup protected constructor() : BasePopupWindow(null), View.OnClickListener {
    companion object {
        @JvmStatic
        fun createInstance(): EmptyPopup? {
            return null
        }

        fun getInstance(): EmptyPopup? {
            newInstance()
            return null
        }

        fun newInstance(): EmptyPopup? {
            createInstance()
            return null
        }

        fun dismiss() {
            getInstance()?.dismiss()
        }
    }

    override fun initContent() {
        throw AbstractMethodError()
    }
}
