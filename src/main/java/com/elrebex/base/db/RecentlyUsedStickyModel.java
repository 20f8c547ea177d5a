/*
 * Stores a recently used sticker as a LitePal row: its id, tag id, image URL and VIP flag, plus a
 * time value set separately through setTime.
 */
package com.elrebex.base.db;

import org.litepal.crud.LitePalSupport;

public class RecentlyUsedStickyModel extends LitePalSupport {
    private long stickyId;
    private long stickyTagId;
    private String imgUrl;
    private int isVip;
    private long time;

    /**
     * Takes the tag id before the sticker id, the reverse of the field order; time stays 0 until
     * setTime is called.
     */
    public RecentlyUsedStickyModel(long stickyTagId, long stickyId, String imgUrl, int isVip) {
        this.stickyId = stickyId;
        this.imgUrl = imgUrl;
        this.stickyTagId = stickyTagId;
        this.isVip = isVip;
    }

    /**
     * LitePal needs a no-argument constructor to create instances when it loads rows.
     */
    public RecentlyUsedStickyModel() {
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
