/*
 * Template design object whose fields are filled from JSON. Its ids come from templateId, while
 * owner and team ids are always 0 and share type is always 1. It has no local or edit state:
 * isLocal is false, edit state is 0, and both setters ignore their input. Integer flags read as
 * true when nonzero, and setters store them as 1 or 0.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import java.util.List;

public class DesignTemplateContent extends DesignContent
{
    public String imgDomain;
    public long templateId;
    public int type;
    public int width;
    public int height;
    public String name;
    public String cover;
    public String previewImgUrl;
    public int sizeType;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public int isVipTemplate;
    public int isBuyTemplate;
    public int isCollect;
    public int isPassport;
    public int isSplice;
    /**
     * Returned as is by getItemList, so it is null when the JSON lacked the list.
     */
    public List<DesignTemplateItem> itemList;

    @Override
    public long getID()
    {
        // Both getID and getConcreteID return templateId.
        return templateId;
    }

    @Override
    public long getConcreteID()
    {
        return templateId;
    }

    @Override
    public long getTeamID()
    {
        return 0;
    }

    @Override
    public long getUserID()
    {
        return 0;
    }

    @Override
    public long getTemplateID()
    {
        return templateId;
    }

    @Override
    public String getResDomain()
    {
        return imgDomain;
    }

    @Override
    public int getShareType()
    {
        return 1;
    }

    @Override
    public String getCover()
    {
        return cover;
    }

    @Override
    public String getPreviewImageURL()
    {
        // Falls back to cover when previewImgUrl is null or empty; previewImgUrl "" with a cover
        // set returns the cover.
        return TextUtils.isEmpty(previewImgUrl) ? cover : previewImgUrl;
    }

    @Override
    public int getDesignType()
    {
        return type;
    }

    @Override
    public int getSizeType()
    {
        return sizeType;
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
    public int getWidthMM()
    {
        return mmWidth;
    }

    @Override
    public int getHeightMM()
    {
        return mmHeight;
    }

    @Override
    public int getBleedMM()
    {
        return mmBleed;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isLocal()
    {
        return false;
    }

    @Override
    public void setLocal(boolean isLocal)
    {
    }

    @Override
    public boolean isCollect()
    {
        // Any nonzero value counts as collected, not just 1.
        return isCollect != 0;
    }

    @Override
    public void setCollect(boolean isCollect)
    {
        this.isCollect = isCollect ? 1 : 0;
    }

    @Override
    public boolean isBuy()
    {
        return isBuyTemplate != 0;
    }

    @Override
    public void setBuy(boolean isBuy)
    {
        isBuyTemplate = isBuy ? 1 : 0;
    }

    @Override
    public boolean isVip()
    {
        return isVipTemplate != 0;
    }

    @Override
    public List<? extends DesignContentItem> getItemList()
    {
        return itemList;
    }

    @Override
    public int getEditState()
    {
        return 0;
    }

    @Override
    public void setEditState(int editState)
    {

    }
}
