/*
 * Describes one effect entry with image, preview and JSON locations, size, VIP flag and selection
 * state, and fetches the JSON text behind its URL on demand. The first successful download is
 * cached on the instance, so later requests are answered at once without another download.
 */
package com.elrebex.base.response;

import android.text.TextUtils;

import com.elrebex.base.util.FileDownloader;

public class EffectModelResponse {
    /**
     * Effect type codes; a new instance starts as NORMAL (1).
     */
    public static final int NONE = -1;
    public static final int DEFAULT = 0;
    public static final int NORMAL = 1;

    private int effectType = NORMAL;
    private long styleId;
    private int isVip;
    private String imgDomain;
    private String imgUrl;
    private String jsonUrl;
    private String previewImgUrl;
    private int width;
    private int height;
    private int type;
    /**
     * Holds the downloaded JSON text after the first successful request and stays null until one
     * succeeds.
     */
    private String cacheJsonData;
    private boolean isSelected;
    private long wordTemplateId;

    /**
     * Delivers the JSON text from the cache if present, otherwise by downloading it. Failures are
     * passed on but not cached, so the next call retries, and calls made before the first result
     * arrives each start their own download.
     */
    public void getJsonData(final FileDownloader.ResultCallback callback) {
        // With an empty or null URL the callback is never called, so callers must not wait on it
        // in that case.
        if (TextUtils.isEmpty(jsonUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(cacheJsonData)) {
            callback.onResult(true, cacheJsonData);
            return;
        }
        // The text is cached before the callback runs, so a callback that asks again is answered
        // from the cache.
        FileDownloader.requestString(jsonUrl, (succeed, responseJson) -> {
            if (succeed) {
                cacheJsonData = responseJson;
            }
            callback.onResult(succeed, responseJson);
        });
    }

    public int getEffectType() {
        return effectType;
    }

    public int getHeight() {
        return height;
    }

    public String getImgDomain() {
        return imgDomain;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public long getStyleId() {
        return styleId;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public long getWordTemplateId() {
        return wordTemplateId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStyleId(long styleId) {
        this.styleId = styleId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWordTemplateId(long wordTemplateId) {
        this.wordTemplateId = wordTemplateId;
    }
}
