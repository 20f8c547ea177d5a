/*
 * Handles the server reply that allocates IDs for a new single-page design built from an image.
 * The first ID becomes the edit ID and the second becomes the ID of the one item.
 * DesignEditManager.createDesignJson then builds that item's JSON in the edit's local directory.
 * ImageUrlCallback reads the size fields held here to build the final EditContent. Errors and
 * unsuccessful replies send false with null to the callback.
 */
package app.editor;

import android.graphics.Bitmap;

import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.CacheKeyUtil;

import app.BiCallback;
import app.PathConfig;
import app.network.ResponseSubscriber;

import java.util.List;

class DesignUploadResponseHandler extends ResponseSubscriber<BaseResponse<DesignIDDetail>>  {
    final DesignEditManager manager;
    final int unit;
    final int width;
    final int height;
    final String imagePath;
    final Bitmap bitmap;
    final boolean needsCrop;
    final BiCallback callback;
    /**
     * sizeType and the millimetre fields are not used in this class; ImageUrlCallback reads them
     * when it builds the EditContent.
     */
    final int sizeType;
    final int widthMM;
    final int heightMM;
    final int bleedMM;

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
            // The image domain from the reply becomes the resource domain of the new EditContent.
            String imgDomain = response.getResult().imgDomain;
            long editId = idList.get(0);
            // Needs at least two IDs in the reply: one for the edit and one for its single item.
            long handleItemId = idList.get(1);
            String basePath = CacheKeyUtil.getDesignNewDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), editId);
            manager.createDesignJson(basePath, handleItemId, unit, width, height, imagePath, bitmap, needsCrop, new ImageUrlCallback(this, handleItemId, editId, imgDomain, basePath));
        }
    }

    DesignUploadResponseHandler(DesignEditManager manager, int unit, int width, int height, String imagePath, Bitmap bitmap, boolean needsCrop, BiCallback callback, int sizeType, int widthMM, int heightMM, int bleedMM) {
        this.manager = manager;
        this.unit = unit;
        this.width = width;
        this.height = height;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.needsCrop = needsCrop;
        this.callback = callback;
        this.sizeType = sizeType;
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.bleedMM = bleedMM;
    }
}
