/*
 * Holds one page of a design work (template id, pixel size, image, preview, JSON and video URLs,
 * and status codes) and exposes it through the DesignContentItem getters.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class DesignWorksItem extends DesignContentItem {
    /**
     * designId : 62
     * typeTemplateId : 43
     * width : 2000
     * height : 1500
     * videoUrl :
     * generateStatus : 3
     * status : 1
     * videoId : 216
     */

    public long designId;
    public long typeTemplateId;
    public int width;
    public int height;
    public String imgUrl;
    public String previewImgUrl;
    public String jsonUrl;
    public String videoUrl;
    public int generateStatus;
    public int status;
    public long videoId;
    public JsonObject videoInfo;

    public long finishTimeStamp;

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    @Override
    public String getImageURL() {
        return imgUrl;
    }

    @Override
    public String getImagePreviewURL() {
        // When previewImgUrl is null or empty, imgUrl is returned, so pages without a separate
        // preview show the full image.
        return TextUtils.isEmpty(previewImgUrl) ? imgUrl : previewImgUrl;
    }

    @Override
    public String getVideoURL() {
        return videoUrl;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getJsonURL() {
        return jsonUrl;
    }
}
