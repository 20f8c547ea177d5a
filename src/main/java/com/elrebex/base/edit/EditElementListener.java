/*
 * Callbacks for edits on the canvas: indexed insertions and removals, bulk change and clear, lock
 * and visibility toggles, text size changes, group membership changes and background replacement.
 * EditElement holds one listener, set through setEditListener.
 */
package com.elrebex.base.edit;

import com.elrebex.base.edit.model.CanvasBackground;

import java.util.List;

public interface EditElementListener {
    void onElementInserted(int index, EditElement element);
    void onElementRemoved(int index, EditElement element);
    void onElementsChanged(List<EditElement> elements);
    void onElementsCleared();
    void onLockChanged(boolean lock);
    void onVisibilityChanged(boolean visibility);
    void onTextSizeChanged(CanvasTextElement textElement, float fontSize);
    void onGroupElementAdded(CanvasEditElementGroup elementGroup, int index, EditElement element);
    void onGroupElementRemoved(CanvasEditElementGroup elementGroup, int index, EditElement element);
    void onBackgroundChanged(CanvasBackground background);
}
