/*
 * Describes one word template: its id and name, image and preview URLs with an image domain, a
 * JSON URL, its size, VIP and type codes, and a list of typeface entries. Every value passes
 * through its setter unchanged, and nothing here combines imgDomain with imgUrl or checks width
 * and height.
 */
package com.dalnevel.poster.response;

import java.util.List;

public class WordTemplateGroupModel {

    private int height;
    private String imgDomain;
    private String imgUrl;
    /**
     * An int code rather than a boolean; it reads 0 until set.
     */
    private int isVip;
    private String jsonUrl;
    private String previewImgUrl;
    /**
     * Typed as Object, unlike the int subType in WordTemplateModel's items, so callers must check
     * its runtime type before using it; it is null until set.
     */
    private Object subType;
    private int type;
    /**
     * Holds the same list reference the setter received and is null until set, so callers should
     * guard before iterating.
     */
    private List<TypefaceInfoBean> typefaceInfo;
    private int width;
    private long wordTemplateId;
    private String wordTemplateName;
    /**
     * Public selection flag outside the getter and setter pairs; it starts false.
     */
    public boolean isSelected;

    public int getHeight() {
        return height;
    }

    public String getImgDomain() {
        return imgDomain;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public Object getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public List<TypefaceInfoBean> getTypefaceInfo() {
        return typefaceInfo;
    }

    public int getWidth() {
        return width;
    }

    public long getWordTemplateId() {
        return wordTemplateId;
    }

    public String getWordTemplateName() {
        return wordTemplateName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public void setSubType(Object subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypefaceInfo(List<TypefaceInfoBean> typefaceInfo) {
        this.typefaceInfo = typefaceInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWordTemplateId(long wordTemplateId) {
        this.wordTemplateId = wordTemplateId;
    }

    public void setWordTemplateName(String wordTemplateName) {
        this.wordTemplateName = wordTemplateName;
    }

    /**
     * Each entry carries only a typeface name string.
     */
    public static class TypefaceInfoBean {
        private String psdTypefaceName;

        public String getPsdTypefaceName() {
            return psdTypefaceName;
        }

        public void setPsdTypefaceName(String psdTypefaceName) {
            this.psdTypefaceName = psdTypefaceName;
        }
    }
}
