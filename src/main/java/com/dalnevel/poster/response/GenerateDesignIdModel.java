/*
 * Mutable holder that pairs a design id with an image domain string; unset fields read as 0 and
 * null, and the setters store values without checks.
 */
package com.dalnevel.poster.response;

public class GenerateDesignIdModel {

    private long designId;
    private String imgDomain;

    public long getDesignId() {
        return designId;
    }

    public String getImgDomain() {
        return imgDomain;
    }

    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }
}
