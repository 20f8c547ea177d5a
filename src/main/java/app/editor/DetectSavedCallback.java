/*
 * Runs after the detect values have been written into the first item. It stores the parsed detect
 * items on the manager, opens the edit content in the caller's mode, and reports success to the
 * optional callback.
 */
package app.editor;

import com.elrebex.base.model.EditContent;

import app.CompleteCallback;

import java.util.List;

class DetectSavedCallback implements CompleteCallback {
    final SpliceDetectCallback parent;
    final List detectItems;
    final EditContent content;

    @Override
    public void onComplete() {
        parent.manager.detectItems = detectItems;
        parent.manager.openEditContent(parent.activity, parent.mode, content, false, true, false);
        if (parent.callback != null) {
            parent.callback.onComplete(true);
        }
    }

    DetectSavedCallback(SpliceDetectCallback parent, List detectItems, EditContent content) {
        this.parent = parent;
        this.detectItems = detectItems;
        this.content = content;
    }
}
