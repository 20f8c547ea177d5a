/*
 * Describes one texture option: veinId, a background colour string, image and preview URLs and a
 * VIP flag, each behind a getter and setter. Besides these server fields, isNone is a public flag,
 * false by default, that callers read and write directly.
 */
package com.dalnevel.poster.response;

public class TextureModel {

    private String bgColor;
    private String imgUrl;
    private int isVip;
    private String previewImgUrl;
    private long veinId;

    public boolean isNone = false;

    public String getBgColor() {
        return bgColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public long getVeinId() {
        return veinId;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public void setVeinId(long veinId) {
        this.veinId = veinId;
    }
}
