/*
 * Finishes creating a new single-image design once its JSON file has been written. On success it
 * builds a one-item EditContent with template ID 0, a default name, the reply's image domain and
 * the size fields kept by DesignUploadResponseHandler. The item's images folder sits in the same
 * directory as the JSON file. On failure it deletes the edit's whole local directory and reports
 * false with null.
 */
package app.editor;

import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;

import app.BiCallback;

import java.util.ArrayList;
import java.util.List;

class ImageUrlCallback implements BiCallback<Boolean, String> {
    final DesignUploadResponseHandler parent;
    final long itemId;
    final long designId;
    final String imgDomain;
    final String basePath;

    @Override
    public void onResult(Boolean success, String jsonPath) {
        if (success) {
            String imagePath = FileUtils.getDirPath(jsonPath) + "images";
            List<EditContentItem> editContentItems = new ArrayList<>();
            // The type template ID is 0, and the detect path, splice path and image URL are empty
            // strings.
            EditContentItem editContentItem = new EditContentItem(itemId, 0, jsonPath, "", "", imagePath, "");
            editContentItems.add(editContentItem);
            parent.callback.onResult(true, new EditContent(designId, 0, UserCache.getInstance().getUserId(), parent.manager.createDefaultName(),
                    parent.sizeType, parent.width, parent.height, parent.widthMM, parent.heightMM, parent.bleedMM, imgDomain, false, false, editContentItems));
        } else {
            // Removing basePath also clears anything that was partly written for this edit before
            // failure is reported.
            FileUtils.deleteDir(basePath);
            parent.callback.onResult(false, null);
        }
    }

    ImageUrlCallback(DesignUploadResponseHandler parent, long itemId, long designId, String imgDomain, String basePath) {
        this.parent = parent;
        this.itemId = itemId;
        this.designId = designId;
        this.imgDomain = imgDomain;
        this.basePath = basePath;
    }
}
