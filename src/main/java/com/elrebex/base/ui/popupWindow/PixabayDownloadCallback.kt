/*
 * A download callback for a Pixabay image picked in the popup. Whatever the outcome, it hides the
 * loading dialog, dismisses the popup and deletes the file at filePath. On success it passes the
 * URL, the size from listBean and keepOpen to the popup's selection listener. On failure it shows
 * a toast instead.
 */
package com.elrebex.base.ui.popupWindow

import com.elrebex.base.R
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.ToastUtils
import app.network.DownloadCallback
import java.util.concurrent.atomic.AtomicReference

class PixabayDownloadCallback(
        private val url: String,
        private val window: PixabayGalleryPopupWindow,
        private val listBean: AtomicReference<GalleryModel.ListBean?>,
        private val filePath: String
) : DownloadCallback(url) {
    override fun onDownloadError(errorMsg: String?) {
        super.onDownloadError(errorMsg)
        ToastUtils.showToastById(R.string.image_download_failed)
        LoadingDialogUtils.dismiss()
        window.dismiss()
        FileUtils.deleteFile(filePath)
    }

    override fun onDownloadSuccess() {
        super.onDownloadSuccess()
        // listBean must hold a value by now, or !! throws; the listener gets the URL rather than
        // filePath, and that file is deleted right afterwards.
        window.gallerySelectListener?.onPixabaySelected(url, listBean.get()!!.width, listBean.get()!!.height, window.keepOpen)
        LoadingDialogUtils.dismiss()
        window.dismiss()
        FileUtils.deleteFile(filePath)
    }
}
