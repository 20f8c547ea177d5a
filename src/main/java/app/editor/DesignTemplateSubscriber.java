/*
 * Handles the server reply that assigns IDs to a design template's items, then asks the edit
 * manager to save each item's JSON files under those IDs. The json, detect and splice URLs are
 * gathered into three lists that stay aligned by index. Saving starts only when the count of
 * gathered items matches the count of returned IDs. A null, failed or mismatched reply, or an
 * error, reports false to the callback.
 */
package app.editor;

import android.text.TextUtils;

import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;

import app.ResultCallback;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

class DesignTemplateSubscriber extends ResponseSubscriber<BaseResponse<DesignIDDetail>> {
    final DesignEditManager editManager;
    final DesignTemplateContent template;
    final String basePath;
    final EditContent editContent;
    final boolean saveToDb;
    final ResultCallback callback;

    DesignTemplateSubscriber(DesignEditManager editManager, DesignTemplateContent template, String basePath, EditContent editContent, boolean saveToDb, ResultCallback resultCallback) {
        this.editManager = editManager;
        this.template = template;
        this.basePath = basePath;
        this.editContent = editContent;
        this.saveToDb = saveToDb;
        this.callback = resultCallback;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        // The base class handles the error first, then the caller is told the sync failed.
        super.onError(e);
        callback.onComplete(false);
    }

    @Override
    public void onResponse(BaseResponse<DesignIDDetail> baseResponse) {
        if (baseResponse != null && baseResponse.isSucceed()) {
            List<Long> idList = baseResponse.getResult().idList;
            List<String> jsonList = new ArrayList<>();
            List<String> detectJsonList = new ArrayList<>();
            List<String> spliceJsonList = new ArrayList<>();
            for (DesignTemplateItem templateItem : template.itemList) {
                // Items without a json URL are skipped entirely, so the lists hold only the items
                // that can be saved.
                if (!TextUtils.isEmpty(templateItem.jsonUrl)) {
                    jsonList.add(templateItem.jsonUrl);
                    // An empty string keeps the detect and splice lists the same length as the
                    // json list, e.g. an item with a json URL but no detect URL adds "".
                    detectJsonList.add(TextUtils.isEmpty(templateItem.detectJsonUrl) ? "" : templateItem.detectJsonUrl);
                    spliceJsonList.add(TextUtils.isEmpty(templateItem.spliceJsonUrl) ? "" : templateItem.spliceJsonUrl);
                }
            }
            // For example, with three items where one lacks a json URL, two entries are collected,
            // so exactly two IDs are needed. Three IDs would fail here.
            if (jsonList.size() == idList.size()) {
                // 同步模板子项
                editManager.saveSpliceJsons(basePath, idList, jsonList, detectJsonList,spliceJsonList, new TemplateSyncCallback(this, idList));
            } else {
                callback.onComplete(false);
            }
        } else {
            callback.onComplete(false);
        }
    }
}
