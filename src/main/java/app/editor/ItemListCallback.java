/*
 * Completes the copy of a remote design after its item files have been downloaded. For each item,
 * in order, it builds an EditContentItem from the allocated sub ID and the downloaded JSON, detect
 * and splice paths. For collected content of type 2, each item's canvas is exported through
 * CanvasRenderer and counted by CanvasPrefixCallback. Other items are counted here straight away.
 * One counter serves both paths, and the EditContent goes to the request's callback when the count
 * reaches the item total. A failed download deletes the edit directory and reports false.
 */
package app.editor;

import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;

import app.PathConfig;
import app.QuadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ItemListCallback implements QuadCallback<Boolean, List<String>, List<String>, List<String>> {
    final DesignIdDetailHandler parent;
    final List subIds;
    final String basePath;
    final long editId;

    @Override
    public void accept(Boolean success, List<String> jsonPaths, List<String> detectUrls, List<String> spliceJsonUrls) {
        if (success) {
            List<EditContentItem> editContentItems = new ArrayList<>();
            long userId = UserCache.getInstance().getUserId();
            // Array, so that CanvasPrefixCallback instances can increment the same count from
            // their own callbacks.
            int[] counter = {0};
            // subIds and the three path lists are indexed by item position, so each needs one
            // entry per design item.
            for (int i = 0; i < parent.designContent.getItemList().size(); i++) {
                long subId = (long) subIds.get(i);
                String jsonPath = jsonPaths.get(i);
                String detectJsonUrl = detectUrls.get(i);
                String spliceJsonUrl = spliceJsonUrls.get(i);
                DesignContentItem designItem = parent.designContent.getItemList().get(i);
                EditContentItem editContentItem = new EditContentItem(subId, designItem.getTypeTemplateID(),
                        jsonPath, detectJsonUrl, spliceJsonUrl, basePath + subId + File.separator + "images", designItem.getImageURL());
                editContentItems.add(editContentItem);
                // collected works: point the canvas image paths at the local images folder
                if (parent.designContent instanceof DesignCollectContent && 2 == ((DesignCollectContent) parent.designContent).type) {
                    // This cast relies on type-2 collected content holding DesignWorksItem
                    // entries.
                    DesignWorksItem workItem = (DesignWorksItem) designItem;
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(jsonPaths.get(i));
                    CanvasRenderer.getInstance().exportModel(canvasModel, PathConfig.worksDir, parent.designContent.getUserID(),
                            parent.designContent.getTeamID(), parent.designContent.getConcreteID(), workItem.designId, parent.designContent.getResDomain(), PathConfig.editDir, userId,
                            editId, (Long) subIds.get(i), new CanvasPrefixCallback(this, workItem, jsonPath, counter, userId, editContentItems));
                } else {
                    List editItems = editContentItems;
                    // Example with three items: the third increment makes the counter 3, which
                    // reaches the size and fires onResult.
                    counter[0]++;
                    if (counter[0] >= parent.designContent.getItemList().size()) {
                        parent.callback.onResult(true, new EditContent(editId, parent.designContent.getTemplateID(), userId,
                                parent.designContent.getName(), parent.designContent.getSizeType(), parent.designContent.getWidth(),
                                parent.designContent.getHeight(), parent.designContent.getWidthMM(), parent.designContent.getHeightMM(),
                                parent.designContent.getBleedMM(), parent.designContent.getResDomain(), parent.designContent.isVip(), parent.designContent.isBuy(),
                                editItems));
                    }
                }
            }
        } else {
            // Failed downloads also remove any files already saved under the edit directory.
            FileUtils.deleteDir(basePath);
            parent.callback.onResult(false, null);
        }
    }

    ItemListCallback(DesignIdDetailHandler parent, List subIds, String basePath, long editId) {
        this.parent = parent;
        this.subIds = subIds;
        this.basePath = basePath;
        this.editId = editId;
    }
}
