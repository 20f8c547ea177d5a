package com.dalnevel.poster.ui.dialog

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnevel.poster.R
import com.dalnevel.poster.utils.ImageUrlUtil

/**
 * Comment: 如果无法拿到图片Bitmap，只能用Glide加载的事后加载
 */
class FallbackPreviewRunnable(val listener: PreviewLoadListener):Runnable {

    /**
     * Reloads the resized template image straight into the preview view, without keeping a bitmap
     * on the dialog.
     */
    override fun run() {
        listener.dialog.view?.findViewById<ImageView>(R.id.ivPreview)?.let {

            // Skips if the dialog has no template model or its view has been torn down.
            val model = listener.dialog.getTemplateModel() ?: return@let
            Glide.with(it)
                .load(ImageUrlUtil.resizeUrl(model.getImgUrl(), listener.width, listener.height))
                .apply(RequestOptions().transform(listener.transform))
                .into(it)
        }
    }

}
