/*
 * Turns a confirmed tip-dialog click into the fragment action chosen by the held model's runtime
 * type: drafts and works go to their delete dispatchers, collection list beans go to the share
 * dispatcher, and cancelling does nothing.
 */
package com.dalnevel.poster.fragment

import com.dalnevel.poster.db.DesignSaveFailedModel
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.TemplateCollectionListResponse
import com.dalnevel.poster.response.WorksListModel
import com.dalnevel.poster.ui.dialog.BaseTipDialog

class DeleteConfirmListener(
    private val model: ITemplateModel,
    private val fragment: TemplateFragment
) : BaseTipDialog.ButtonClickListener {
    override fun onConfirm() {
        // A model of any other type falls through every branch, so confirming does nothing for it.
        when (model) {
            is DesignSaveFailedModel -> {
                fragment.dispatchDeleteDraft(model)
            }
            is WorksListModel.ListBean -> {
                fragment.dispatchDeleteWork(model)
            }
            is TemplateCollectionListResponse.ListBean -> {
                fragment.dispatchShareTemplate(model)
            }
        }
    }

    override fun onCancel() {

    }
}
