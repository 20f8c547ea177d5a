/*
 * Puts one image value, and optionally a canvas transform, into every detect slot of a single-page
 * design before opening it. It parses the first item's splice JSON into DesignDetectItem objects
 * and writes the value into each slot when it starts with http or names an existing file. It saves
 * the items through DesignEditManager.applyDetectToFirstItem, and TransformSavedCallback opens the
 * editor. Unlike SpliceDetectCallback, the same value goes to all slots instead of one value per
 * position.
 */
package app.editor;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.google.gson.Gson;

import app.BiCallback;
import app.ResultCallback;

import java.io.File;
import java.util.List;

class TransformSpliceCallback implements BiCallback<Boolean, EditContent> {
    final DesignEditManager manager;
    final String value;
    final CanvasTransform transform;
    final FragmentActivity activity;
    final ResultCallback callback;

    @Override
    public void onResult(Boolean success, EditContent editContent) {
        if (success) {
            // When the file is missing or empty, the callback is told of failure.
            if (editContent.itemList != null
                    && editContent.itemList.size() == 1
                    && FileUtils.isFileExist(editContent.itemList.get(0).spliceJsonPath)) {
                String json = FileUtils.readFile(new File(editContent.itemList.get(0).spliceJsonPath));
                if (!TextUtils.isEmpty(json)) {
                    List<DesignDetectItem> detectItems = new Gson().fromJson(json, new TransformItemListToken(this).getType());
                    for (int i = 0; i < detectItems.size(); i++) {
                        // The test does not depend on i, so either every slot gets the value or
                        // none does. When none does, the parsed items are still saved unchanged.
                        if (value.startsWith("http") || value.startsWith("https") || FileUtils.isFileExist(value)) {
                            detectItems.get(i).value = value;
                            // A null transform leaves each slot's parsed transform in place.
                            if (transform != null) {
                                detectItems.get(i).transform = transform;
                            }
                        }
                    }
                    manager.applyDetectToFirstItem(editContent, detectItems, UserCache.getInstance().getUserId(), new TransformSavedCallback(this, editContent));
                    // Returning here skips the shared failure report below.
                    return;
                }
            }
            // Also reached when itemList is null or holds a number of items other than one.
            if (callback != null) {
                callback.onComplete(false);
            }
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    TransformSpliceCallback(DesignEditManager manager, String value, CanvasTransform transform, FragmentActivity activity, ResultCallback callback) {
        this.manager = manager;
        this.value = value;
        this.transform = transform;
        this.activity = activity;
        this.callback = callback;
    }
}
