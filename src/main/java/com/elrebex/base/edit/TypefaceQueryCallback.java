/*
 * Handles the typeface URL reply requested by FontCheckCallback. On a successful, non-empty list,
 * it stores the entry's URL in the text content and asks the edit controller to download it, but
 * only if the entry's name matches the content's font name and its URL is non-empty. Errors and
 * completion go straight to the ResponseSubscriber base.
 */
package com.elrebex.base.edit;

import android.text.TextUtils;

import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.response.BaseListResponse;

import app.network.ResponseSubscriber;

import java.util.List;

class TypefaceQueryCallback extends ResponseSubscriber<BaseListResponse<TypefaceUrlInfo>> {
    final FontCheckCallback fontCallback;

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void onResponse(BaseListResponse<TypefaceUrlInfo> typefaceUrlInfoBaseListResponse) {
        if (typefaceUrlInfoBaseListResponse != null && typefaceUrlInfoBaseListResponse.isSucceed()) {
            List<TypefaceUrlInfo> urlInfoList = typefaceUrlInfoBaseListResponse.getResultList().getList();
            if (urlInfoList != null && !urlInfoList.isEmpty()) {
                // Only the first entry is checked; any others are ignored.
                TypefaceUrlInfo typefaceUrlInfo = urlInfoList.get(0);
                // Consider it valid if the name is the same
                if (TextUtils.equals(fontCallback.content.textFontName, typefaceUrlInfo.psdTypefaceName)
                        && !TextUtils.isEmpty(typefaceUrlInfo.url)) {
                    fontCallback.content.textMinTypeface = typefaceUrlInfo.url;
                    // The same URL is passed as both the first and second arguments.
                    fontCallback.editController.downloadTypeface(typefaceUrlInfo.url, typefaceUrlInfo.url, null);
                }
            }
        }
    }

    TypefaceQueryCallback(FontCheckCallback callback) {
        this.fontCallback = callback;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }
}
