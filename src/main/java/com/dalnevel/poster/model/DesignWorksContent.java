/*
 * Holds one design work (ids, pixel and millimetre sizes, flags and its list of pages) as public
 * fields, and exposes them through the DesignContent getters and setters. The integer flags
 * isVipTemplate, isBuyTemplate and isCollect are read as booleans where any non-zero value means
 * true, and the setters write back 1 or 0. EditContent.toWorksContent builds instances of this
 * class from locally stored works. getPreviewImageURL falls back to cover when no separate preview
 * URL is set.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import java.util.List;

public class DesignWorksContent extends DesignContent {

    /**
     * userWorksId : 49
     * templateId : 33
     * userId : 4
     * type : 1
     * name : 407077
     * sizeType : 1
     * width : 2000
     * height : 3000
     * mmWidth : 120
     * mmHeight : 260
     * mmBleed : 3
     * isVipTemplate : 0
     * isBuyTemplate : 0
     * shareType : 1
     * updatedTimeMillis : 1579663849000
     * isCollect : 0
     * isLocal : false
     */
    public boolean isLocal;//1:本地作品 ，0:网络作品
    /**
     * Returned by both getID and getConcreteID, so the work has a single identifier for both
     * lookups.
     */
    public long userWorksId;
    public long templateId;
    public long userId;
    public int type;
    public String name;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public String cover;
    public String imgDomain;
    public int isVipTemplate;
    public int isBuyTemplate;
    public int shareType;
    public long updatedTimeMillis;
    public long createdTimeMillis;
    public int isCollect;
    public List<DesignWorksItem> itemList;
    public long size;
    /**
     * Boxed so that a missing team can stay null; getTeamID maps null to 0.
     */
    public Long teamId;

    public String previewImgUrl;// 预览图，为空时使用cover

    @Override
    public long getID() {
        return userWorksId;
    }

    @Override
    public long getConcreteID() {
        return userWorksId;
    }

    @Override
    public long getUserID() {
        return userId;
    }

    @Override
    public long getTeamID() {
        return teamId == null ? 0 : teamId.longValue();
    }

    @Override
    public long getTemplateID() {
        return templateId;
    }

    @Override
    public String getResDomain() {
        return imgDomain;
    }

    @Override
    public List<? extends DesignContentItem> getItemList() {
        // Returns the field itself, so a caller that changes the list changes this work, and the
        // result is null when no pages were set.
        return itemList;
    }

    @Override
    public int getDesignType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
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
    public int getSizeType() {
        return sizeType;
    }

    @Override
    public int getShareType() {
        return shareType;
    }

    @Override
    public int getBleedMM() {
        return mmBleed;
    }

    @Override
    public int getWidthMM() {
        return mmWidth;
    }

    @Override
    public int getHeightMM() {
        return mmHeight;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isVip() {
        // Any non-zero value counts as VIP, not just 1; for example, 2 gives true.
        return isVipTemplate == 0 ? false : true;
    }

    @Override
    public boolean isBuy() {
        return isBuyTemplate == 0 ? false : true;
    }

    @Override
    public boolean isCollect() {
        return isCollect == 0 ? false : true;
    }

    @Override
    public void setBuy(boolean buy) {
        // Stores 1 or 0, so isBuy reads back the same boolean that was set.
        this.isBuyTemplate = buy ? 1 : 0;
    }

    @Override
    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect ? 1 : 0;
    }

    @Override
    public String getPreviewImageURL() {
        // TextUtils.isEmpty treats null and "" alike, so either case returns cover, which may
        // itself be null.
        return TextUtils.isEmpty(previewImgUrl) ? cover : previewImgUrl;
    }

}
