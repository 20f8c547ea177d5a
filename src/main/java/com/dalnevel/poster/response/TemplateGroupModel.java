/*
 * Holds one page of template-group entries and adapts each entry to ITemplateModel. Paging
 * counters sit in PageInfoBean and entries in ListBean, while the outer class only stores both.
 * ListBean maps the interface's title and item-view size onto its own name, width and height. Its
 * imgUrl setter writes the same field that getImgUrl reads, while the other interface accessors it
 * implements have no backing field.
 */
package com.dalnevel.poster.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateGroupModel {

    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    /**
     * Keeps the given list reference, not a copy.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Same counter shape as the paging holder in StickyListModel but a separate type; values are
     * stored unchecked and default to 0.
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

    /**
     * Entry whose width and height double as the interface's item-view size, so
     * setItemViewWidth(300) followed by getWidth() returns 300, and setTitle writes the name that
     * getName and getTitle both return.
     */
    public static class ListBean implements ITemplateModel {

        private int height;
        private String imgUrl;
        private String name;
        private String searchName;
        private long templateCategoryId;
        private long templateTagId;
        private int width;
        /**
         * Public selection flag that callers set directly, outside the getter and setter pairs; it
         * starts false.
         */
        public boolean isSelected = false;

        public int getHeight() {
            return height;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public String getSearchName() {
            return searchName;
        }

        public long getTemplateCategoryId() {
            return templateCategoryId;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSearchName(String searchName) {
            this.searchName = searchName;
        }

        public void setTemplateCategoryId(long templateCategoryId) {
            this.templateCategoryId = templateCategoryId;
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Not backed by a field, so it returns null whatever setJsonUrl was given; getTemplateId,
         * getPreviewImgUrl, getIsBuy, getTemplateType, getIsCollect, getMediaType, getIsVip,
         * getDesignId and getImgDomain likewise return a fixed null or 0.
         */
        @Override
        public String getJsonUrl() {
            return null;
        }

        @Override
        public long getTemplateId() {
            return 0;
        }

        /**
         * Empty body, so the argument is discarded; the same holds for every other setter here
         * whose body is empty.
         */
        @Override
        public void setJsonUrl(String jsonUrl) {

        }

        @Override
        public void setTemplateId(long templateId) {

        }

        /**
         * Delegates to getName, so title and name are one value.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public int getItemViewWidth() {
            return getWidth();
        }

        @Override
        public int getItemViewHeight() {
            return getHeight();
        }

        @Override
        public String getPreviewImgUrl() {
            return null;
        }

        @Override
        public int getIsBuy() {
            return 0;
        }

        @Override
        public int getTemplateType() {
            return 0;
        }

        @Override
        public int getIsCollect() {
            return 0;
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        @Override
        public void setItemViewWidth(int width) {
            setWidth(width);
        }

        @Override
        public void setItemViewHeight(int height) {
            setHeight(height);
        }

        @Override
        public int getMediaType() {
            return 0;
        }

        @Override
        public void setPreviewImgUrl(String url) {

        }

        @Override
        public void setIsBuy(int isBuy) {

        }

        @Override
        public void setTemplateType(int templateType) {

        }

        @Override
        public void setIsCollect(int isCollect) {

        }

        @Override
        public void setMediaType(int imageType) {

        }

        @Override
        public void setIsVip(int isVip) {

        }

        @Override
        public int getIsVip() {
            return 0;
        }

        @Override
        public long getDesignId() {
            return 0;
        }

        @Override
        public void setDesignId(long designId) {

        }

        /**
         * Overrides the interface setter and writes the field that getImgUrl returns, unlike most
         * other interface setters here.
         */
        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public String getImgDomain() {

            return null;
        }

        @Override
        public void setImgDomain(String imgDomain) {

        }
    }
}
