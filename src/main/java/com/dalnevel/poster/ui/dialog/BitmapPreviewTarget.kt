/*
 * Takes the bitmap loaded by BitmapPreviewRunnable, keeps it on the dialog as mPreviewBitmap and
 * shows it in ivPreview.
 */
package com.dalnevel.poster.ui.dialog

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dalnevel.poster.R

/**
 * Comment: 事前加载图片的结果Target
 */
class BitmapPreviewTarget(val runnable: BitmapPreviewRunnable):SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Overwrites the bitmap that PreviewLoadListener stored earlier, so the dialog keeps the
        // transformed one.
        runnable.listener.dialog.mPreviewBitmap = resource
        runnable.listener.dialog.view?.findViewById<ImageView>(R.id.ivPreview)!!.setImageBitmap(resource)
    }

}
