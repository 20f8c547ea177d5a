/*
 * Holds the result of saving a design: the saved design's id, and an isUpdate flag set through
 * setUpdate and read through isUpdate.
 */
package com.dalnevel.poster.response;

public class SaveDesignResultModel {
    private long designId;
    private boolean isUpdate;

    public long getDesignId() {
        return designId;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
