/*
 * One page of templates in which each ListBean is a full ITemplateModel with stored id, name,
 * image and preview URLs, JSON URL, size, VIP, collect and buy flags, type and template type.
 * There are two constructors. The no-arg one leaves every field at its default; the other takes an
 * image URL, a size and a name to build an entry in code. The interface view reuses fields: item
 * view size shares width and height, media type shares templateType, and title shares name. Design
 * id is fixed at 0.
 */
package com.dalnevel.poster.response;

import com.dalnevel.poster.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateModel {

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

        private String name;
        private String imgUrl;
        private int width;
        private int height;
        private String previewImgUrl;
        /**
         * templateId and type are separate fields: getTemplateId reads templateId, getType reads
         * type, and getMediaType reads a third field, templateType.
         */
        private long templateId;
        private int type;
        private String imgDomain;
        private int isVip;
        private int isCollect;

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public long getTemplateId() {
            return templateId;
        }

        @Override
        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        @Override
        public int getIsVip() {
            return isVip;
        }

        @Override
        public int getIsCollect() {
            return isCollect;
        }

        @Override
        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        /**
         * getMediaType returns templateType, the field declared at the bottom, and setMediaType
         * writes through setTemplateType, so both names always agree.
         */
        @Override
        public int getMediaType() {
            return getTemplateType();
        }

        /**
         * Design id always reads 0, and setDesignId discards its argument.
         */
        @Override
        public long getDesignId() {
            return 0;
        }

        @Override
        public void setDesignId(long designId) {

        }

        @Override
        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        @Override
        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        @Override
        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public int getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setMediaType(int mediaType) {
            setTemplateType(mediaType);
        }

        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        @Override
        public int getTemplateType() {
            return templateType;
        }

        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Builds an entry from an image URL, a size and a name; the parameter order puts imgUrl
         * first and name last. Ids, flags, other URLs and types stay at 0 or null.
         */
        public ListBean(String imgUrl, int width, int height, String name) {
            this.name = name;
            this.imgUrl = imgUrl;
            this.width = width;
            this.height = height;
        }

        /**
         * Item view size and template size share storage. An entry built with height 1920 that
         * then gets setItemViewHeight(640) returns 640 from getHeight, so the server height is
         * lost once the layout writes item sizes.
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
         * Leaves every field at its 0, null or false default, to be filled later through the
         * setters.
         */
        public ListBean() {
        }

        public String getImgDomain() {
            return imgDomain;
        }

        public String getJsonUrl() {
            return jsonUrl;
        }

        public int getIsBuy() {
            return isBuy;
        }

        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        public void setIsBuy(int isBuy) {
            this.isBuy = isBuy;
        }

        /**
         * These fields are declared after their accessors, which does not change behaviour; isBuy
         * and templateType read 0 and jsonUrl reads null until set.
         */
        private String jsonUrl;
        private int isBuy;
        private int templateType;
    }

    /**
     * Paging numbers for this list, plain ints that stay 0 until set.
     */
    public static class PageInfoBean {

        private int total;
        private int pageSize;
        private int pageNum;

        public int getTotal() {
            return total;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}
