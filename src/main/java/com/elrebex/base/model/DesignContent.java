/*
 * Abstract contract for a design object (template, user work or collected entry), covering ids,
 * owner, size in pixels and millimetres, display name and images, edit and local state, collect,
 * buy and VIP flags, and its item list. The concrete classes in this package back it either with
 * parsed fields or by delegating to a parsed payload.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设计对象抽象类
 */
public abstract class DesignContent implements Serializable
{
    //设计类型
    //1：海报 2：视频 3：H5
    public static final int DESIGN_TYPE_POSTER = 1;
    public static final int DESIGN_TYPE_VIDEO = 2;
    public static final int DESIGN_TYPE_H5 = 3;

    /**
     * 获取当前对象的ID
     */
    public abstract long getID();

    /**
     * 获取对象具体的ID
     * 例如：模板：templateID 作品：userWorksId
     */
    public abstract long getConcreteID();

    //类型相关
    public abstract long getUserID();

    public abstract long getTeamID();

    public abstract long getTemplateID();

    public abstract String getResDomain();

    public abstract int getShareType();

    public abstract int getDesignType();

    public abstract int getSizeType();
    //类型相关

    //设计内容信息相关
    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getCover();

    public abstract String getPreviewImageURL();

    public abstract int getEditState();

    public abstract void setEditState(int editState);

    public abstract boolean isLocal();

    public abstract void setLocal(boolean isLocal);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getWidthMM();

    public abstract int getHeightMM();

    public abstract int getBleedMM();

    //设计内容信息相关

    public abstract boolean isCollect();

    public abstract void setCollect(boolean isCollect);

    public abstract boolean isBuy();

    public abstract void setBuy(boolean isBuy);

    public abstract boolean isVip();

    /**
     * The wildcard lets implementations return List<DesignTemplateItem> or List<DesignWorksItem>;
     * DesignWorksContent narrows the return type.
     */
    public abstract List<? extends DesignContentItem> getItemList();


}
