/*
 * Popup asking the user to enable notifications. The close icon dismisses it; the open button
 * sends the user to this app's system details settings screen and then dismisses.
 */
package app.popup

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.elrebex.base.R
import com.elrebex.base.ui.popupWindow.BasePopupWindow
import com.elrebex.base.util.DisplayUtils

class NotifyPermissionPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {
    override fun initContent() {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_notify_permission, null, false)
        setContentView(contentView)
        // Screen width minus a 41dp margin on each side. On a 1080px screen at 3x density that is
        // 1080 - 123*2 = 834px.
        width = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(41f) * 2
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())

        val btnOpenNotify = contentView.findViewById<Button>(R.id.btnOpenNotify)
        val ivClose = contentView.findViewById<ImageView>(R.id.ivClose)

        btnOpenNotify.setOnClickListener(this)
        ivClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (contentView.findViewById<ImageView>(R.id.ivClose) == v) {
            dismiss()
        }
        if (contentView.findViewById<Button>(R.id.btnOpenNotify) == v) {
            // Any failure to start the settings screen is only printed, and the popup still closes
            // afterwards.
            try {
                // 跳转到应用详情设置界面
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismiss()
        }
    }
}
