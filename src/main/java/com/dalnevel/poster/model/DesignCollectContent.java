/*
 * Represents one collected design and exposes it as DesignContent by delegating to the item it
 * points at. The raw JSON in detail is parsed on first use, into a template when type is 1 or into
 * a user work when type is 2, and the result is cached in a private field. Every getter except
 * getID and getConcreteID asks that parsed object and falls back to an empty or zero value when
 * there is none. Every setter writes only to that object and leaves detail unchanged.
 */
package com.dalnevel.poster.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class DesignCollectContent extends DesignContent {
    /**
     * Id of the collect record itself, returned by getID; typeId is what getConcreteID returns.
     */
    public long collectId;
    public int type;
    public long typeId;
    public double sort;
    public JsonObject detail;

    /**
     * Parse caches, filled once by detailToDesignContent and reused afterwards, so replacing
     * detail later does not refresh an object already cached.
     */
    private DesignTemplateContent templateDetail;
    private DesignWorksContent worksDetail;

    /**
     * Returns null when detail is null or type is neither 1 nor 2. Example: with type 2, the first
     * call parses detail into a works object and stores it in worksDetail; later calls return that
     * same object without parsing again.
     */
    public DesignContent detailToDesignContent() {
        if (detail == null) {
            return null;
        }

        DesignContent designContent = null;
        if (1 == type) {
            if (templateDetail == null) {
                templateDetail = new Gson().fromJson(detail, DesignTemplateContent.class);
            }

            designContent = templateDetail;
        } else if (2 == type) {
            if (worksDetail == null) {
                worksDetail = new Gson().fromJson(detail, DesignWorksContent.class);
            }

            designContent = worksDetail;
        }

        return designContent;
    }

    @Override
    public long getID() {
        return collectId;
    }

    @Override
    public long getConcreteID() {
        return typeId;
    }

    /**
     * Each delegating getter calls detailToDesignContent, so whichever of them runs first pays the
     * parsing cost.
     */
    @Override
    public String getName() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getName() : "";
    }

    @Override
    public int getSizeType() {
        DesignContent designContent = detailToDesignContent();
        // Falls back to size type 1, unlike the numeric getters below, which fall back to 0.
        return designContent != null ? designContent.getSizeType() : 1;
    }

    @Override
    public String getCover() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getCover() : "";
    }

    @Override
    public int getDesignType() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getDesignType() : 0;
    }

    @Override
    public String getResDomain() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getResDomain() : "";
    }

    @Override
    public int getWidthMM() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getWidthMM() : 0;
    }

    @Override
    public int getHeightMM() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getHeightMM() : 0;
    }

    @Override
    public int getBleedMM() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getBleedMM() : 0;
    }

    @Override
    public int getWidth() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getHeight() : 0;
    }

    @Override
    public List<? extends DesignContentItem> getItemList() {
        DesignContent designContent = detailToDesignContent();
        // Unlike the string getters, this falls back to null rather than an empty value.
        return designContent != null ? designContent.getItemList() : null;
    }

    @Override
    public String getPreviewImageURL() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getPreviewImageURL() : "";
    }

    @Override
    public boolean isCollect() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.isCollect() : false;
    }

    @Override
    public void setCollect(boolean collect) {
        // The flag change lands on the cached parsed object, so later getters on this instance see
        // it, but it is not written back into detail.
        DesignContent designContent = detailToDesignContent();
        if (designContent != null) {
            designContent.setCollect(collect);
        }
    }

    @Override
    public boolean isVip() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.isVip() : false;
    }

    @Override
    public boolean isBuy() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.isBuy() : false;
    }

    @Override
    public void setBuy(boolean buy) {
        DesignContent designContent = detailToDesignContent();
        if (designContent != null) {
            designContent.setBuy(buy);
        }
    }

    @Override
    public long getTemplateID() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getTemplateID() : 0L;
    }

    @Override
    public int getShareType() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getShareType() : 0;
    }

    @Override
    public long getTeamID() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getTeamID() : 0L;
    }

    @Override
    public long getUserID() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.getUserID() : 0L;
    }

    @Override
    public void setName(String name) {
        DesignContent designContent = detailToDesignContent();
        if (designContent != null) {
            designContent.setName(name);
        }
    }

    /**
     * Ignored when nothing can be parsed; for a template, the target itself discards the value.
     */
    @Override
    public void setLocal(boolean local) {
        DesignContent designContent = detailToDesignContent();
        if (designContent != null) {
            designContent.setLocal(local);
        }
    }

    @Override
    public boolean isLocal() {
        DesignContent designContent = detailToDesignContent();
        return designContent != null ? designContent.isLocal() : false;
    }
}
