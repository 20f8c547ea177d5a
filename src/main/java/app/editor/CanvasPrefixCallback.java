/*
 * Takes the canvas model exported for one collected-works item, replaces its server image prefixes
 * with a local images folder name, and writes it back to the item's JSON file. The counter array
 * is shared by every callback made in one ItemListCallback pass, and the call that brings it up to
 * the design's item count sends the finished EditContent to the request's callback. A null model
 * skips the rewrite but is still counted, so the count can still reach the total.
 */
package app.editor;

import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CanvasPrefixCallback implements CanvasRenderer.RenderCallback<CanvasModel> {
    final ItemListCallback parent;
    final DesignWorksItem workItem;
    final String jsonPath;
    /**
     * One-element array, so every item callback of the same load increments one shared count.
     */
    final int[] counter;
    final long userId;
    final List designItems;

    @Override
    public void accept(CanvasModel canvasModel) {
        if (canvasModel != null) {
            List<String> currentPrefixes = new ArrayList<>();
            // Example: user 7, concrete ID 3 and design 42 give user/7/design_new/3/42/.
            String currentUserWorksPrefix = String.format("user/%s/design_new/%s/%s/", parent.parent.designContent.getUserID(), parent.parent.designContent.getConcreteID(), workItem.designId);
            currentPrefixes.add(currentUserWorksPrefix);
            // When the team ID is 0, only the user prefix is passed for replacement.
            if (parent.parent.designContent.getTeamID() != 0) {
                String currentTeamWorksPrefix = String.format("team/%s/works/%s/%s/", parent.parent.designContent.getTeamID(), parent.parent.designContent.getConcreteID(), workItem.designId);
                currentPrefixes.add(currentTeamWorksPrefix);
            }
            String[] currentPrefixesArray = new String[currentPrefixes.size()];
            currentPrefixes.toArray(currentPrefixesArray);
            // Both prefixes are replaced with the images folder name followed by the platform
            // separator.
            canvasModel.replaceImagePrefix(currentPrefixesArray, "images" + File.separator);
            canvasModel.saveToJsonFile(jsonPath);
        }
        counter[0]++;
        // Compares against the full item list size, so only the last item to finish delivers the
        // result, whatever order the exports complete in.
        if (counter[0] >= parent.parent.designContent.getItemList().size()) {
            parent.parent.callback.onResult(true, new EditContent(parent.editId, parent.parent.designContent.getTemplateID(),
                    userId, parent.parent.designContent.getName(), parent.parent.designContent.getSizeType(), parent.parent.designContent.getWidth(),
                    parent.parent.designContent.getHeight(), parent.parent.designContent.getWidthMM(), parent.parent.designContent.getHeightMM(),
                    parent.parent.designContent.getBleedMM(), parent.parent.designContent.getResDomain(), parent.parent.designContent.isVip(), parent.parent.designContent.isBuy(),
                    designItems));
        }
    }

    CanvasPrefixCallback(ItemListCallback parent, DesignWorksItem workItem, String jsonPath, int[] counter, long userId, List designItems) {
        this.parent = parent;
        this.workItem = workItem;
        this.jsonPath = jsonPath;
        this.counter = counter;
        this.userId = userId;
        this.designItems = designItems;
    }
}
