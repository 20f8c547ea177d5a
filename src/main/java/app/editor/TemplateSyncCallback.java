/*
 * Switches an existing edit to a new template once the template's item files have been downloaded.
 * On success it deletes each old item's folder and database record. It then copies the template's
 * ID, name, domain, flags and sizes onto the EditContent and rebuilds the item list from the
 * template items, the new IDs and the downloaded paths. Finally it updates the time and saves the
 * content if the subscriber asks for that. True or false goes to the subscriber's callback, and on
 * failure the content is left as it was.
 */
package app.editor;

import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.FileUtils;

import app.QuadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TemplateSyncCallback implements QuadCallback<Boolean, List<String>, List<String>, List<String>> {
    final DesignTemplateSubscriber parent;
    final List ids;

    @Override
    public void accept(Boolean success, List<String> jsonPaths, List<String> detectJsonPaths, List<String> spliceJsonPaths) {
        if (success) {
            // Old items are cleared before the list is replaced, because the EditContent object
            // itself is reused.
            for (EditContentItem editContentItem : parent.editContent.itemList) {
                FileUtils.deleteDir(parent.basePath + editContentItem.designId + File.separator);
                editContentItem.deleteFromDB();
            }
            parent.editContent.templateId = parent.template.templateId;
            parent.editContent.name = parent.template.name;
            parent.editContent.resDomain = parent.template.imgDomain;
            // Template flags are integers; any non-zero value counts as true.
            parent.editContent.isVipTemplate = parent.template.isVipTemplate != 0;
            parent.editContent.isBuyTemplate = parent.template.isBuyTemplate != 0;
            parent.editContent.sizeUnit = parent.template.sizeType;
            parent.editContent.width = parent.template.width;
            parent.editContent.height = parent.template.height;
            parent.editContent.mmWidth = parent.template.mmWidth;
            parent.editContent.mmHeight = parent.template.mmHeight;
            parent.editContent.mmBleed = parent.template.mmBleed;
            parent.editContent.itemList = new ArrayList<>();
            for (int i = 0; i < parent.template.itemList.size(); i++) {
                DesignTemplateItem item = parent.template.itemList.get(i);
                // ids and the three path lists are matched to template items by index; for example
                // ID 42 gives basePath + 42 + separator + images.
                String imagePath = parent.basePath + ids.get(i) + File.separator + "images";
                EditContentItem editContentItem = new EditContentItem((long) ids.get(i), item.typeTemplateId,
                        jsonPaths.get(i), detectJsonPaths.get(i), spliceJsonPaths.get(i), imagePath, item.imgUrl);
                parent.editContent.itemList.add(editContentItem);
            }
            // The time is reset to the current milliseconds because the content has changed.
            parent.editContent.time = System.currentTimeMillis();
            // Without saveToDb, the changes stay only in memory, although the old items' records
            // and folders are already deleted.
            if (parent.saveToDb) {
                parent.editContent.saveToDB();
            }
            parent.callback.onComplete(true);
        } else {
            parent.callback.onComplete(false);
        }
    }

    TemplateSyncCallback(DesignTemplateSubscriber parent, List ids) {
        this.parent = parent;
        this.ids = ids;
    }
}
