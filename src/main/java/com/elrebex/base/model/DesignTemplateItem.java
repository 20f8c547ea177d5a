/*
 * One page of a template parsed from JSON, exposing its images, project and detection JSON URLs,
 * video and H5 addresses, splice JSON URL and type template id. Each getter returns its field
 * directly, except the image preview, which falls back to the full image.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

public class DesignTemplateItem extends DesignContentItem
{
    public String imgUrl;
    public String previewImgUrl;
    public int width;
    public int height;
    //工程文件地址
    public String jsonUrl;
    //智能识别工程文件地址
    public String detectJsonUrl;
    //视频地址
    public String videoUrl;
    //联表H5地址
    public String h5Url;
    public long typeTemplateId;
    //拼接模板json文件地址
    public String spliceJsonUrl;

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public String getImageURL()
    {
        return imgUrl;
    }

    public String getImagePreviewURL()
    {
        // previewImgUrl null or "" returns imgUrl; otherwise the preview address wins.
        return  TextUtils.isEmpty(previewImgUrl) ? imgUrl : previewImgUrl;
    }

    @Override
    public String getJsonURL()
    {
        return jsonUrl;
    }

    public String getSpliceJsonUrl() { return  spliceJsonUrl; }

    @Override
    public String getVideoURL()
    {
        return videoUrl;
    }

    @Override
    public String getH5URL()
    {
        // Exposes the template's h5Url field as the H5 address.
        return h5Url;
    }

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    @Override
    public String getDetectJsonUrl()
    {
        return detectJsonUrl;
    }
}
