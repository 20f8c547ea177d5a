package app.animation;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;

/**
 * Grouping (action 1) or ungrouping (action 2): the group is restored around its members, or
 * split back into them. Recorded and replayed as ElementAddRemoveCommand is.
 */
public class GroupCommand extends ElementAddRemoveCommand {
    public GroupCommand(Context context, CanvasEditElementGroup group, CanvasEditController layerManager, int action) {
        super(context, group, layerManager, action);
    }

    @Override
    protected void apply(boolean group) {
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
