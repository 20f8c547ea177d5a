/*
 * A user's own design work. Its ids come from userWorksId, and owner, team and template ids come
 * from fields. Unlike templates it keeps mutable state: name, edit state, local flag, and collect
 * and buy flags. Integer flags read as true when nonzero, while isLocal is a plain boolean.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import java.util.List;

public class DesignWorksContent extends DesignContent
{
    public int shareContr = 1;
    /**
     * Boxed so a missing value stays null; getTeamID turns that into 0.
     */
    public Long teamId;
    public long userWorksId;
    public long userId;
    public long templateId;
    public int shareType;
    public int editState;      //作品当前的编辑状态
    public int type;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public String name;
    public String cover;
    public String previewImgUrl;
    public String imgDomain;
    /**
     * Creation and update times in milliseconds.
     */
    public long createdTimeMillis;
    public long updatedTimeMillis;
    public long size;              //文件大小 B
    public List<DesignWorksItem> itemList;

    public int isCollect;          //是否收藏
    public int isBuyTemplate;      //是否购买
    public int isVipTemplate;      //是否是VIP模板
    public boolean isLocal;        //是否是本地作品

    @Override
    public long getID()
    {
        // Both getID and getConcreteID return userWorksId.
        return userWorksId;
    }

    @Override
    public long getConcreteID()
    {
        return userWorksId;
    }

    @Override
    public long getTeamID()
    {
        // A null teamId gives 0, and teamId 42 gives 42 after unboxing.
        return teamId == null ? 0 : teamId;
    }

    @Override
    public long getUserID()
    {
        return userId;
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
        return shareType;
    }

    @Override
    public String getCover()
    {
        return cover;
    }

    @Override
    public String getPreviewImageURL()
    {
        // Uses cover when previewImgUrl is null or empty.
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
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public boolean isCollect()
    {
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

    /**
     * Narrows the base wildcard so callers get DesignWorksItem elements directly.
     */
    @Override
    public List<DesignWorksItem> getItemList()
    {
        return itemList;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public int getEditState()
    {
        return editState;
    }

    @Override
    public void setEditState(int editState)
    {
        this.editState = editState;
    }
}
