/*
 * Handles the server reply that allocates IDs for copying a design into a new local edit. The
 * first ID becomes the edit ID, and the remaining IDs go to the design's items in order. A local
 * design is answered at once with an EditContent that points at its existing JSON files. A remote
 * design has its JSON, detect and splice files downloaded through
 * DesignEditManager.saveSpliceJsons, and ItemListCallback finishes the work. A network error or an
 * unsuccessful reply sends false with null to the callback.
 */
package app.editor;

import android.text.TextUtils;

import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.CacheKeyUtil;

import app.BiCallback;
import app.PathConfig;
import app.network.ResponseSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DesignIdDetailHandler extends ResponseSubscriber<BaseResponse<DesignIDDetail>> {
    final DesignEditManager manager;
    final DesignContent designContent;
    final BiCallback callback;

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        callback.onResult(false, null);
    }

    @Override
    public void onResponse(BaseResponse<DesignIDDetail> response) {
        if (response == null || !response.isSucceed()) {
            callback.onResult(false, null);
        } else {
            List<Long> idList = response.getResult().idList;
            // Reads element 0 without a size check, so the reply must hold at least one ID.
            long editId = idList.get(0);
            List subIds = new ArrayList();
            // Copied into a new list instead of keeping the subList view of the reply's list.
            subIds.addAll(idList.subList(1, idList.size()));
            // Local directory for the edit; each item later gets a subfolder named by its own ID
            // inside it.
            String basePath = CacheKeyUtil.getDesignNewDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), editId);
            if (designContent.isLocal()) {
                List<EditContentItem> editContentItems = new ArrayList<>();
                for (int i = 0; i < designContent.getItemList().size(); i++) {
                    DesignContentItem designItem = designContent.getItemList().get(i);
                    // subIds is indexed by item position, so the reply needs one ID per item after
                    // the edit ID. Local items get empty detect and splice paths and an images
                    // folder at basePath plus the ID.
                    EditContentItem editContentItem = new EditContentItem((long) subIds.get(i), designItem.getTypeTemplateID(),
                            designItem.jsonPath, "", "", basePath + subIds.get(i) + File.separator + "images", designItem.getImageURL());
                    editContentItems.add(editContentItem);
                }
                callback.onResult(true, new EditContent(editId, designContent.getTemplateID(), UserCache.getInstance().getUserId(),
                        designContent.getName(), designContent.getSizeType(), designContent.getWidth(), designContent.getHeight(),
                        designContent.getWidthMM(), designContent.getHeightMM(), designContent.getBleedMM(), designContent.getResDomain(), designContent.isVip(), designContent.isBuy(),
                        editContentItems));
            } else {
                List<String> jsonUrls = new ArrayList<>();
                List<String> detectJsonUrls = new ArrayList<>();
                List<String> spliceJsonUrls = new ArrayList<>();
                for (DesignContentItem designItem : designContent.getItemList()) {
                    // Items without a JSON URL are skipped. Detect and splice entries use empty
                    // strings, so all three lists stay the same length and aligned by index.
                    if (!TextUtils.isEmpty(designItem.getJsonURL())) {
                        jsonUrls.add(designItem.getJsonURL());
                        detectJsonUrls.add(TextUtils.isEmpty(designItem.getDetectJsonUrl()) ? "" : designItem.getDetectJsonUrl());
                        spliceJsonUrls.add(TextUtils.isEmpty(designItem.getSpliceJsonUrl()) ? "" : designItem.getSpliceJsonUrl());
                    }
                }
                // If any item had no JSON URL, or the server sent a different number of item IDs,
                // the counts differ and the whole request reports failure.
                if (jsonUrls.size() == subIds.size()) {
                    manager.saveSpliceJsons(basePath, subIds, jsonUrls, detectJsonUrls,
                            spliceJsonUrls, new ItemListCallback(this, subIds, basePath, editId));
                } else {
                    callback.onResult(false, null);
                }
            }
        }
    }

    DesignIdDetailHandler(DesignEditManager manager, DesignContent designContent, BiCallback callback) {
        this.manager = manager;
        this.designContent = designContent;
        this.callback = callback;
    }
}
