/*
 * Fills a single-page design's detect slots with values from the caller before opening it. It
 * reads the first item's splice JSON into DesignDetectItem objects and copies each usable value
 * into the matching slot. It then hands the items to DesignEditManager.applyDetectToFirstItem, and
 * DetectSavedCallback stores them and opens the editor. Every other outcome reports false to the
 * optional callback.
 */
package app.editor;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.google.gson.Gson;

import app.BiCallback;
import app.ResultCallback;

import java.io.File;
import java.util.List;

class SpliceDetectCallback implements BiCallback<Boolean, EditContent> {
    final DesignEditManager manager;
    final List detectValues;
    final FragmentActivity activity;
    final int mode;
    final ResultCallback callback;

    @Override
    public void onResult(Boolean success, EditContent editContent) {
        // Only content with exactly one item and an existing splice file goes on; anything else
        // falls through to the failure report.
        if (success
                && editContent.itemList != null
                && editContent.itemList.size() == 1
                && FileUtils.isFileExist(editContent.itemList.get(0).spliceJsonPath)) {
            String json = FileUtils.readFile(new File(editContent.itemList.get(0).spliceJsonPath));
            if (!TextUtils.isEmpty(json)) {
                List<DesignDetectItem> detectItems = new Gson().fromJson(json, new DetectItemListToken(this).getType());
                // Values are matched to slots by position, so detectValues needs at least as many
                // entries as the parsed list.
                for (int i = 0; i < detectItems.size(); i++) {
                    String value = (String) detectValues.get(i);
                    // A value is used only if it starts with http or names an existing file;
                    // otherwise the slot keeps the value parsed from the JSON.
                    if (value.startsWith("http") || value.startsWith("https") || FileUtils.isFileExist(value)) {
                        detectItems.get(i).value = value;
                    }
                }
                manager.applyDetectToFirstItem(editContent, detectItems, UserCache.getInstance().getUserId(), new DetectSavedCallback(this, detectItems, editContent));
            } else if (callback != null) {
                callback.onComplete(false);
            }
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    SpliceDetectCallback(DesignEditManager manager, List detectValues, FragmentActivity activity, int mode, ResultCallback callback) {
        this.manager = manager;
        this.detectValues = detectValues;
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
    }
}
