/*
 * One page of a user work, carrying image, project JSON, video and H5 addresses plus video-related
 * id, raw info, code and status values. Works items have no splice or detection JSON, so those
 * getters return null.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class DesignWorksItem extends DesignContentItem
{
    public long designId;
    public long typeTemplateId;
    public String imgUrl;
    public String previewImgUrl;
    public int width;
    public int height;
    public String jsonUrl;
    public String videoUrl;
    public String previewUrl;   //H5地址
    //视频
    public long videoId;        //视频作品id
    /**
     * Kept as an unparsed Gson JsonObject.
     */
    public JsonObject videoInfo;//后台的JSON数据
    public String code;
    public int status;          //当前视频或H5的状态
    public int generateStatus;  //作品审核状态
    public long finishTimeStamp;//视频已完成的时间戳
    public int hasNewMessage;   //作品是否有新的留言信息

    @Override
    public String getImageURL()
    {
        return imgUrl;
    }

    @Override
    public String getImagePreviewURL()
    {
        return  TextUtils.isEmpty(previewImgUrl) ? imgUrl : previewImgUrl;
    }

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
    public String getVideoURL()
    {
        return videoUrl;
    }

    @Override
    public String getH5URL()
    {
        // The H5 address is stored in previewUrl, not in a separate H5 field.
        return previewUrl;
    }

    @Override
    public String getJsonURL()
    {
        return jsonUrl;
    }

    /**
     * Always null for works items, unlike template items.
     */
    public String getSpliceJsonUrl() { return  null; }

    @Override
    public long getTypeTemplateID() {
        return typeTemplateId;
    }

    public String getDetectJsonUrl()
    {
        // Always null for works items.
        return null;
    }
}
