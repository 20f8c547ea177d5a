/*
 * Moves an element to a stored layer index through the controller's moveElementToIndex: the end
 * index on applyEnd, the start index on applyStart.
 */
package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;

public class ZOrderAnimation extends ElementAnimation {
    private CanvasEditController layerManager;
    private int startIndex;
    private int endIndex;
    public ZOrderAnimation(Context context, CanvasEditController layerManager, EditElement element, int startIndex, int endIndex) {
        super(context, element);
        this.layerManager = layerManager;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public void applyEnd() {
        // A null controller or element, or an index of -1, leaves the layer order unchanged.
        if (null == layerManager || null == element || -1 == endIndex) {
            return;
        }
        layerManager.moveElementToIndex(element, endIndex, false);
    }

    @Override
    public void applyStart() {
        if (null == layerManager || null == element || -1 == startIndex) {
            return;
        }
        layerManager.moveElementToIndex(element, startIndex, false);
    }
}
