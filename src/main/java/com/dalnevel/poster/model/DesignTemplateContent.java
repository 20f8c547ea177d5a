/*
 * Template as DesignContent, filled from flat fields. getID, getConcreteID and getTemplateID all
 * return templateId, the int flags map to booleans with any non-zero value meaning true, and the
 * preview image falls back to the cover. Local state, team, user and share type are not stored:
 * they answer false, 0, 0 and 1.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import java.util.List;

public class DesignTemplateContent extends DesignContent {
    public long templateId;
    public String name;
    public int width;
    public int height;
    public String imgDomain;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public List<DesignTemplateItem> itemList;
    public String cover;
    public int type;
    public int sizeType;
    public String previewImgUrl;
    /**
     * Setters write exactly 1 or 0; reading treats any non-zero value, such as 2, as true.
     */
    public int isBuyTemplate;
    public int isVipTemplate;
    public int isCollect;

    @Override
    public long getID() {
        return templateId;
    }

    @Override
    public long getConcreteID() {
        return templateId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSizeType() {
        return sizeType;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getPreviewImageURL() {
        // A null or empty previewImgUrl yields cover instead.
        return TextUtils.isEmpty(previewImgUrl) ? cover : previewImgUrl;
    }

    @Override
    public int getDesignType() {
        return type;
    }

    @Override
    public String getResDomain() {
        return imgDomain;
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
    public int getBleedMM() {
        return mmBleed;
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
    public List<? extends DesignContentItem> getItemList() {
        return itemList;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * Accepts and discards the value, so isLocal stays false.
     */
    @Override
    public void setLocal(boolean local) {

    }

    @Override
    public boolean isCollect() {
        return isCollect != 0;
    }

    @Override
    public void setCollect(boolean collect) {
        isCollect = collect ? 1 : 0;
    }

    @Override
    public boolean isVip() {
        // VIP status has no setter here; only the collect and buy flags can be changed.
        return isVipTemplate != 0;
    }

    @Override
    public boolean isBuy() {
        return isBuyTemplate != 0;
    }

    @Override
    public void setBuy(boolean buy) {
        isBuyTemplate = buy ? 1 : 0;
    }

    @Override
    public long getTemplateID() {
        return templateId;
    }

    @Override
    public long getTeamID() {
        return 0;
    }

    @Override
    public long getUserID() {
        return 0;
    }

    /**
     * Fixed at 1 for every template.
     */
    @Override
    public int getShareType() {
        return 1;
    }
}
