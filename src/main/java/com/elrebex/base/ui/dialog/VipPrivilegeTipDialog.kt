/*
 * A fixed-width dialog that tells the user their cloud space is full, shows a top image with
 * rounded corners, and offers a cancel action, a link to the VIP page and two close icons. The
 * companion factories build the dialog, set the tip as HTML in colour #333333, show it, and only
 * then attach the cancel listener, which forwards to the caller and then dismiss()es. The init
 * block must inflate the layout before anything looks up views. The VIP link and both close icons
 * go through the top-level functions at the end of the file, which call cancel() rather than
 * dismiss().
 */
package com.elrebex.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.HtmlUtils
import com.elrebex.base.util.NavigationUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import app.image.RoundedCornersTransformation

class VipPrivilegeTipDialog(context: Context) : Dialog(context, R.style.dialog) {

    companion object {
        /**
         * Never sets the cancel text, so tv_cancel keeps the text from its layout.
         */
        fun show(context: Context, listener: View.OnClickListener?) {
            val dialog = VipPrivilegeTipDialog(context)
            val tipText = HtmlUtils.wrapWithFontColor("#333333", context.getString(R.string.cloud_space_is_full))
            dialog.setTipText(tipText)
            dialog.show()
            // The caller's listener gets a null view instead of the clicked one, so it must not
            // use its argument; a null listener just dismisses.
            dialog.setCancelClickListener(View.OnClickListener { _ ->
                if (listener != null) {
                    listener.onClick(null)
                }
                dialog.dismiss()
            })
        }

        /**
         * The same flow as show(), except that tv_cancel also gets the localized cancel string
         * before the dialog is shown.
         */
        fun showCloudSpaceFullTipWithCancel(context: Context, listener: View.OnClickListener?) {
            val dialog = VipPrivilegeTipDialog(context)
            val tipText = HtmlUtils.wrapWithFontColor("#333333", context.getString(R.string.cloud_space_is_full))
            dialog.setTipText(tipText)
            val cancelText = context.getString(R.string.cancel)
            dialog.setCancelText(cancelText)
            dialog.show()
            //点击取消
            dialog.setCancelClickListener(View.OnClickListener { _ ->
                if (listener != null) {
                    listener.onClick(null)
                }
                dialog.dismiss()
            })
        }
    }

    init {
        // Must come first: until the layout is set, every findViewById below and in the setters
        // would return null.
        setContentView(R.layout.dialog_vip_privilege_tip)
        // Width is 240dp converted to pixels; the changed attributes are assigned back so the
        // window applies them.
        window?.attributes?.let {
            it.width = DisplayUtils.dpToPx(240f)
            window?.attributes = it
        }
        // This 9.6dp radius in pixels is passed twice, followed by two zeros, to the
        // transformation; Glide loads the top image at its original size rather than at the view's
        // size.
        val cornerSize = DisplayUtils.dpToPx(9.6f)
        Glide.with(findViewById<ImageView>(R.id.iv_top))
                .load(R.drawable.ic_vip_dialog_top)
                .override(Target.SIZE_ORIGINAL)
                .transform(RoundedCornersTransformation(cornerSize, cornerSize, 0, 0)).into(findViewById<ImageView>(R.id.iv_top))
        // Each handler receives this dialog and the clicked view and is declared as a top-level
        // function below.
        findViewById<TextView>(R.id.tv_more_vip_privilege).setOnClickListener {
            onMoreVipPrivilegeClick(context, this, it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick(this, it)
        }
        findViewById<ImageView>(R.id.iv_bottom_close).setOnClickListener {
            onBottomCloseClick(this, it)
        }
    }

    fun setCancelText(text: String) {
        findViewById<TextView>(R.id.tv_cancel).setText(text)
    }

    fun setTipText(text: String) {
        // The string is parsed as HTML, so the font-colour markup from the factories becomes
        // styled text.
        findViewById<TextView>(R.id.tv_tip).setText(Html.fromHtml(text))
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(listener)
    }
}

private fun onMoreVipPrivilegeClick(context: Context, dialog: VipPrivilegeTipDialog, v: View) {
    // Opens the VIP page with a fixed source tag and then cancels, so any cancel listener on the
    // dialog runs before it closes.
    NavigationUtils.openVipDefault(context, "vippage_design_cloud_limit_pop")
    dialog.cancel()
}

/**
 * The top close icon and the bottom close icon do exactly the same thing: cancel the dialog.
 */
private fun onCloseClick(dialog: VipPrivilegeTipDialog, v: View) {
    dialog.cancel()
}

private fun onBottomCloseClick(dialog: VipPrivilegeTipDialog, v: View) {
    dialog.cancel()
}
