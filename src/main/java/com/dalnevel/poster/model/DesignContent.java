/*
 * Abstract view of a design shared by templates, user works and collected items. It covers ids,
 * the name, plain and millimetre sizes, cover and preview images, the page item list, and the
 * local, collect, VIP, bought, owner and share values.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public abstract class DesignContent implements Serializable {
    public abstract long getID();
    /**
     * getID and getConcreteID can differ: a collected item answers with its collect id and with
     * the id of the item it points at.
     */
    public abstract long getConcreteID();
    public abstract String getName();
    public abstract void setName(String name);
    public abstract int getSizeType();
    public abstract String getCover();
    public abstract String getPreviewImageURL();
    public abstract int getDesignType();
    public abstract String getResDomain();
    public abstract int getWidthMM();
    public abstract int getHeightMM();
    public abstract int getBleedMM();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract List<? extends DesignContentItem> getItemList();

    public abstract boolean isLocal();
    public abstract void setLocal(boolean local);
    public abstract boolean isCollect();
    public abstract void setCollect(boolean collect);
    public abstract boolean isVip();
    public abstract boolean isBuy();
    public abstract void setBuy(boolean buy);

    public abstract long getTemplateID();

    public abstract long getTeamID();
    public abstract long getUserID();
    public abstract int getShareType();
}
