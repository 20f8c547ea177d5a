package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;

/**
 * Adding (action 1) or removing (action 2) an element: the element goes back into the canvas at
 * its zorder, or is taken out of canvas and model again.
 */
public class ElementAddRemoveCommand extends ElementAnimation {
    protected CanvasEditController layerManager;
    private int action;

    public ElementAddRemoveCommand(Context context, EditElement element, CanvasEditController layerManager, int action) {
        super(context, element);
        this.layerManager = layerManager;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public void applyEnd() {
        apply(1 == action);
    }

    @Override
    public void applyStart() {
        apply(2 == action);
    }

    protected void apply(boolean add) {
        if (null == layerManager || null == element) {
            return;
        }
        if (add) {
            layerManager.insertElementSorted(element, true, false);
        } else {
            layerManager.removeElementAndClear(element, true, false);
        }
    }
}
