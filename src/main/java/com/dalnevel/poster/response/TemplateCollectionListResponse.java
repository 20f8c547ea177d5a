/*
 * One page of collected templates. Each ListBean stores size, image and preview URLs, JSON URL,
 * name, sort value, VIP and collect flags and types, and is exposed to shared code as
 * ITemplateModel. The interface view reuses existing fields: item view size is the stored width
 * and height, media type is templateType, and title is name. Design id and the buy flag are fixed
 * at 0, and their setters drop input. PageInfoBean carries the paging numbers.
 */
package com.dalnevel.poster.response;

import com.dalnevel.poster.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateCollectionListResponse {

    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public static class ListBean implements ITemplateModel{

        private int height;
        private String imgDomain;
        private String imgUrl;
        private int isCollect;
        private int isVip;
        private String jsonUrl;
        private String name;
        private String previewImgUrl;
        /**
         * sort is a double, unlike the other numeric fields; nothing in this class orders the list
         * by it.
         */
        private double sort;
        private long templateId;
        private int templateType;
        private int type;
        private int width;

        public int getHeight() {
            return height;
        }

        public String getImgDomain() {
            return imgDomain;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public int getIsVip() {
            return isVip;
        }

        public String getJsonUrl() {
            return jsonUrl;
        }

        public String getName() {
            return name;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        public double getSort() {
            return sort;
        }

        public long getTemplateId() {
            return templateId;
        }

        public int getTemplateType() {
            return templateType;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        public void setSort(double sort) {
            this.sort = sort;
        }

        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Item view size shares storage with width and height, so setItemViewWidth overwrites the
         * template's own width. Example: a server width of 1080 followed by setItemViewWidth(360)
         * makes getWidth return 360.
         */
        @Override
        public int getItemViewWidth() {
            return getWidth();
        }

        @Override
        public int getItemViewHeight() {
            return getHeight();
        }

        @Override
        public void setItemViewWidth(int width) {
            setWidth(width);
        }

        @Override
        public void setItemViewHeight(int height) {
            setHeight(height);
        }

        /**
         * Media type and templateType are one field: setMediaType(2) makes getTemplateType return
         * 2, and setting either one changes the other.
         */
        @Override
        public int getMediaType() {
            return getTemplateType();
        }

        /**
         * Design id always reads 0; setDesignId keeps nothing.
         */
        @Override
        public long getDesignId() {
            return 0;
        }

        @Override
        public void setDesignId(long designId) {

        }

        @Override
        public void setMediaType(int mediaType) {
            setTemplateType(mediaType);
        }

        /**
         * Title reads and writes name, so getTitle and getName return the same string.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        /**
         * The buy flag always reads 0 and setIsBuy has no effect, so no buy state is kept on this
         * type.
         */
        public int getIsBuy() {
            return 0;
        }

        @Override
        public void setIsBuy(int isBuy) {

        }
    }

    /**
     * Paging numbers for this list, plain ints that stay 0 until set.
     */
    public static class PageInfoBean {

        private int pageNum;
        private int pageSize;
        private int total;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
