/*
 * Describes one text effect entry: its image, preview, size, VIP flag and a URL to JSON data, plus
 * a local selection flag. getJsonData delivers the JSON through a callback, either from
 * cacheJsonData when it was loaded before or through JsonLoader.load. Before passing a loaded
 * result on, cacheAndNotifyJson keeps it in the cache when the load succeeded. The constructor
 * sets effectType to NORMAL; NONE and DEFAULT are the other declared values a caller can set.
 */
package com.dalnevel.poster.response;

import android.text.TextUtils;

import com.dalnevel.poster.util.JsonLoader;

public class EffectModelResponse {

    private int effectType;
    private int height;
    private String imgDomain;
    private String imgUrl;
    private int isVip;
    private String jsonUrl;
    private String previewImgUrl;
    private long styleId;
    private int type;
    private int width;
    private long wordTemplateId;
    /**
     * Holds the last successfully loaded JSON; it stays null until the first successful load.
     */
    private String cacheJsonData;
    private boolean isSelected;
    public static final int NONE = -1;
    public static final int DEFAULT = 0;
    public static final int NORMAL = 1;


    public EffectModelResponse() {
        effectType = NORMAL;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * There are three paths. A null or empty jsonUrl returns without ever calling the callback, so
     * a caller waiting on it hears nothing. A non-empty cache answers at once with success true.
     * Otherwise JsonLoader fetches the data. An empty string stored after a successful load counts
     * as uncached, so it is fetched again next time.
     */
    public void getJsonData(JsonLoader.JsonCallback callback) {
        if (TextUtils.isEmpty(jsonUrl)) {
            return;
        }

        if (!TextUtils.isEmpty(cacheJsonData)) {
            callback.onResult(true, cacheJsonData);
            return;
        }
        JsonLoader.load(jsonUrl, (success, json) -> {
            cacheAndNotifyJson(callback, success, json);
        });
    }

    /**
     * Only successful results are cached, so a failed load is tried again on the next getJsonData
     * call; the callback receives success and json either way.
     */
    private void cacheAndNotifyJson(JsonLoader.JsonCallback callback, boolean success, String json) {
        if (success) {
            cacheJsonData = json;
        }
        callback.onResult(success, json);
    }
}
