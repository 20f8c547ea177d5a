/*
 * Describes one texture by id, VIP flag, image and preview URLs and a background color string,
 * each with a getter and setter, plus one public flag.
 */
package com.elrebex.base.response;

public class TextureModel {
    private long veinId;
    private int isVip;
    private String previewImgUrl;
    private String imgUrl;
    /**
     * The color is kept as text as received; no parsing happens here.
     */
    private String bgColor;
    /**
     * Read and written directly with no accessor; every new instance starts with it false.
     */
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
