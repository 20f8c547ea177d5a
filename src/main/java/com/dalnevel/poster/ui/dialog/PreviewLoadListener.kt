/*
 * Listens to a Glide bitmap request for the dialog's preview. On success it stores the bitmap on
 * the dialog and posts BitmapPreviewRunnable to ivPreview; on failure it posts
 * FallbackPreviewRunnable. Both runnables read the width, height and transform back through this
 * listener.
 */
package com.dalnevel.poster.ui.dialog

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnevel.poster.R
import com.dalnevel.poster.transform.WatermarkTransform

/**
 * Comment: 预览图加载监听
 */
class PreviewLoadListener(val dialog:DesignTemplateDetailFragmentDialog,
                          val width:Int,
                          val height:Int,
                          val transform: WatermarkTransform):RequestListener<Bitmap> {

    override fun onResourceReady(resource: Bitmap?, model: Any?,
                                 target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        dialog.mPreviewBitmap = resource
        dialog.view?.findViewById<ImageView>(R.id.ivPreview)!!.post(BitmapPreviewRunnable(this))
        // Returning false lets Glide still hand the result to the request's own target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        dialog.view?.findViewById<ImageView>(R.id.ivPreview)!!.post(FallbackPreviewRunnable(this))
        return false
    }
}
