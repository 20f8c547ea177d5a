/*
 * Single page of a template exposed as DesignContentItem; the getters return the fields directly,
 * and detectJsonUrl has no getter in the abstract type.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

public class DesignTemplateItem extends DesignContentItem {
    public long typeTemplateId;
    public String jsonUrl;
    public String imgUrl;
    public String previewImgUrl;
    public String videoUrl;
    public String detectJsonUrl;
    public int width;
    public int height;

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    @Override
    public String getJsonURL() {
        return jsonUrl;
    }

    @Override
    public String getImageURL() {
        return imgUrl;
    }

    @Override
    public String getImagePreviewURL() {
        // Falls back to imgUrl when previewImgUrl is null or empty.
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
}
