/*
 * One page of common templates: PageInfoBean carries the paging numbers and each ListBean adapts a
 * template record to ITemplateModel for shared template code. ListBean stores image URL, size,
 * name, ids and type, plus item view sizes that the list layout writes. Interface members with no
 * backing field return fixed values (0, null, or template type 1), and their setters drop the
 * argument. Title maps to name, and the template id reported through the interface comes from
 * templateTagId.
 */
package com.dalnevel.poster.response;

import com.dalnevel.poster.response.ICommon.ITemplateModel;

import java.util.List;

public class CommonTemplateListResponse {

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

    /**
     * The template's own width and height are kept apart from itemWidth and itemHeight, which only
     * setItemViewWidth and setItemViewHeight change, so laying out a cell leaves the server size
     * intact.
     */
    public static class ListBean implements ITemplateModel{

        private String imgUrl;
        private int width;
        private int height;
        private String name;
        private long templateCommonId;
        private int type;

        private int viewType;
        private int itemWidth;
        private int itemHeight;
        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public String getName() {
            return name;
        }

        public long getTemplateCommonId() {
            return templateCommonId;
        }

        public int getType() {
            return type;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewWidth() {
            return itemWidth;
        }

        @Override
        public int getItemViewHeight() {
            return itemHeight;
        }

        @Override
        public void setItemViewWidth(int width) {
            this.itemWidth = width;
        }

        @Override
        public void setItemViewHeight(int height) {
            this.itemHeight = height;
        }

        /**
         * Media type and design id always read 0; this type has no such data, and the matching
         * setters keep nothing.
         */
        @Override
        public int getMediaType() {
            return 0;
        }

        @Override
        public long getDesignId() {
            return 0;
        }

        /**
         * The interface template id comes from templateTagId, so setTemplateTagId changes what
         * getTemplateId returns while setTemplateId does nothing; templateCommonId is a separate
         * value.
         */
        @Override
        public long getTemplateId() {
            return templateTagId;
        }

        @Override
        public void setTemplateId(long templateId) {

        }

        /**
         * Preview and JSON URLs always read null, and setPreviewImgUrl and setJsonUrl discard
         * their input.
         */
        @Override
        public String getPreviewImgUrl() {
            return null;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public String getJsonUrl() {
            return null;
        }

        @Override
        public void setJsonUrl(String jsonUrl) {

        }

        /**
         * The buy, VIP and collect flags always read 0 and their setters ignore input, so
         * interface callers see 0 whatever was set.
         */
        @Override
        public int getIsBuy() {
            return 0;
        }

        @Override
        public void setIsVip(int isVip) {

        }

        @Override
        public void setIsBuy(int isBuy) {

        }

        @Override
        public int getIsVip() {
            return 0;
        }

        @Override
        public void setIsCollect(int isCollect) {

        }

        @Override
        public int getIsCollect() {
            return 0;
        }

        @Override
        public void setMediaType(int mediaType) {

        }

        @Override
        public void setDesignId(long designId) {

        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {

        }


        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setImgDomain(String imgDomain) {

        }

        @Override
        public String getImgDomain() {
            return null;
        }

        /**
         * setTitle stores into name and getTitle reads name back, so title and name always agree.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        /**
         * Template type is fixed at 1, and setTemplateType discards its argument.
         */
        @Override
        public int getTemplateType() {
            return 1;
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        @Override
        public void setTemplateType(int templateType) {

        }

        public void setTemplateCommonId(long templateCommonId) {
            this.templateCommonId = templateCommonId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        /**
         * Declared after its accessors, which is valid in Java; this one field backs both
         * getTemplateTagId and getTemplateId.
         */
        private long templateTagId;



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
