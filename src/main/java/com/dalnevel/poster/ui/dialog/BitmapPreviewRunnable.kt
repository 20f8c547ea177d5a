/*
 * Posted by PreviewLoadListener after the first load succeeds, it loads the template image again
 * at the listener's width and height. The result goes through a BitmapPreviewTarget, with a
 * watermark transform whose flag depends on the template and the user.
 */
package com.dalnevel.poster.ui.dialog

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnevel.poster.R
import com.dalnevel.poster.transform.WatermarkTransform
import com.dalnevel.poster.utils.ImageUrlUtil
import com.dalnevel.poster.utils.VipTemplateUtil
import com.dalnevel.poster.response.WorksListModel
import com.dalnevel.poster.user.UserCache

/**
 * Comment:事前加载图片的Runnable
 */
class BitmapPreviewRunnable(val listener:PreviewLoadListener):Runnable {

    override fun run() {
        listener.dialog.view?.findViewById<ImageView>(R.id.ivPreview)!!.let {
            // The watermark flag is true only when the model is a WorksListModel.ListBean,
            // VipTemplateUtil reports it as a VIP template, and the cached user is not VIP; any
            // other model type gets false.
            Glide.with(it).asBitmap()
                .load(ImageUrlUtil.resizeUrl(
                    listener.dialog.getTemplateModel()!!.getImgUrl(),
                    listener.width, listener.height)
                )
                .apply(RequestOptions().transform(WatermarkTransform(
                    listener.dialog.getTemplateModel() is WorksListModel.ListBean
                            && VipTemplateUtil.isVipTemplate(listener.dialog.getTemplateModel())
                            && !UserCache.getInstance().isVip())))
                .into(BitmapPreviewTarget(this))
        }
    }

}
