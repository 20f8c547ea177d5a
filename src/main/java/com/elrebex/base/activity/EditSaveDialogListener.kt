/*
 * Handles the unsaved-edit TipDialog buttons: giving up dismisses it and calls updateState(2,
 * true) on the content, while saving dismisses it and reopens the content in the editor as local
 * works.
 */
package com.elrebex.base.activity

import com.elrebex.base.model.EditContent
import com.elrebex.base.ui.dialog.TipDialog
import app.editor.DesignEditManager

class EditSaveDialogListener(private val dialog: TipDialog, private val content: EditContent, private val poster: MainActivityForPoster) :
    TipDialog.TipDialogListener {

    override fun onGiveUp() {
        dialog.dismiss()
        content.updateState(2, true)
    }

    override fun onSave() {
        dialog.dismiss()

        val worksContent = content.toWorksContent()
        worksContent.isLocal = true
        DesignEditManager.getInstance().openSplicedDesign(poster, 0, worksContent, false, null)
    }
}
