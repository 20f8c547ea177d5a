/*
 * Closes the loading dialog once a template has been opened, and toasts an open-failed message
 * when the result is false.
 */
package com.elrebex.base.activity

import app.ResultCallback
import com.elrebex.base.R
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.ToastUtils

class TemplateOpenCallback : ResultCallback<Boolean> {
    override fun onComplete(result: Boolean?) {
        LoadingDialogUtils.dismiss()
        if(!result!!) ToastUtils.showToastById(R.string.open_failed)
    }
}
