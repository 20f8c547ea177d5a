package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;

/**
 * Grouping (action 1) or ungrouping (action 2): the group is restored around its members, or
 * split back into them.
 */
public class GroupCommand extends ElementAnimation {
    private CanvasEditController layerManager;
    private int action;

    public GroupCommand(Context context, CanvasEditElementGroup group, CanvasEditController layerManager, int action) {
        super(context, group);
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

    private void apply(boolean group) {
        if (null == layerManager || null == element) {
            return;
        }
        if (group) {
            layerManager.restoreGroup((CanvasEditElementGroup) element);
        } else {
            layerManager.ungroup((CanvasEditElementGroup) element, false);
        }
    }
}
