/*
 * A LitePal row recording a sticker the user used: its tag id, sticker id, image URL, VIP flag and
 * a time value. Nothing here fills in the time; callers set it.
 */
package com.dalnevel.poster.db;

import org.litepal.crud.LitePalSupport;

public class RecentlyUsedStickyModel extends LitePalSupport {

    private long stickyTagId;

    private long stickyId;

    private String imgUrl;

    private int isVip;

    private long time;

    /**
     * Leaves every field at its default, so ids and isVip start at 0 and imgUrl at null.
     */
    public RecentlyUsedStickyModel() {

    }

    /**
     * The time field stays 0 until setTime is called.
     */
    public RecentlyUsedStickyModel(long stickyTagId, long stickyId, String imgUrl, int isVip) {

        this.stickyId = stickyId;
        this.imgUrl = imgUrl;
        this.stickyTagId = stickyTagId;
        this.isVip = isVip;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public long getStickyId() {
        return stickyId;
    }

    public long getStickyTagId() {
        return stickyTagId;
    }

    public long getTime() {
        return time;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setStickyId(long stickyId) {
        this.stickyId = stickyId;
    }

    public void setStickyTagId(long stickyTagId) {
        this.stickyTagId = stickyTagId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
