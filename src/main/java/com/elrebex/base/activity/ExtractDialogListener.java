/*
 * Handles the clipboard-link confirm dialog for MaterialExtractActivity: onGiveUp puts the link in
 * the input field and extracts it, while onSave does nothing else. Both clear the clipboard, so
 * the next resume does not offer the same link again.
 */
package com.elrebex.base.activity;

import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.util.ClipboardUtils;

class ExtractDialogListener implements  TipDialog.TipDialogListener
{
    final MaterialExtractActivity activity;
    final String url;

    @Override
    public void onGiveUp()
    {
        activity.mEtMaterialUrl.setText(url);
        activity.extractMaterial(url);
        ClipboardUtils.clearClipboard(activity);
    }

    ExtractDialogListener(MaterialExtractActivity whichActivity, String urlText)
    {
        activity = whichActivity;
        url = urlText;
    }

    @Override
    public void onSave()
    {
        ClipboardUtils.clearClipboard(activity);
    }
}
