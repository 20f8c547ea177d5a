/*
 * Opens the edit content in mode 9 once the transformed detect data has been saved to the first
 * item, then reports success to the optional callback.
 */
package app.editor;

import com.elrebex.base.model.EditContent;

import app.CompleteCallback;

class TransformSavedCallback implements CompleteCallback {
    final TransformSpliceCallback parent;
    final EditContent content;

    @Override
    public void onComplete() {
        parent.manager.openEditContent(parent.activity, 9, content, true, true, false);
        if (parent.callback != null) {
            parent.callback.onComplete(true);
        }
    }

    TransformSavedCallback(TransformSpliceCallback parent, EditContent content) {
        this.parent = parent;
        this.content = content;
    }
}
