/*
 * Opens the template's edit content after detect data has been applied to all of its items. It
 * reuses the activity, mode and edit-mode flag held by LoginCheckedCallback, then reports success.
 */
package app.editor;

import app.CompleteCallback;

import com.elrebex.base.model.EditContent;

class ProcessTemplateCallback implements CompleteCallback {
    final LoginCheckedCallback parent;
    final EditContent content;

    @Override
    public void onComplete() {
        parent.manager.openEditContent(parent.activity, parent.mode, content, true, parent.openInEditMode, false);
        if (parent.callback != null) {
            parent.callback.onComplete(true);
        }
    }

    ProcessTemplateCallback(LoginCheckedCallback parent, EditContent content) {
        this.parent = parent;
        this.content = content;
    }
}
