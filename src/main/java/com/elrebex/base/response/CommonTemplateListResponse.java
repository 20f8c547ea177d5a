/*
 * Holds one page of common-template entries plus paging counts, where each entry adapts its own
 * fields to the template-model interface. The adapter maps title to name, template id to the tag
 * id and item-view size to separate item width and height fields. Media type, image domain, JSON
 * URL, preview URL, design id and the buy, collect and VIP flags are fixed constants, and their
 * setters do nothing. Type and view type are kept only as plain fields outside the interface.
 */
package com.elrebex.base.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class CommonTemplateListResponse {

    private List<ListBean> list;
    private PageInfoBean pageInfo;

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
     * Paging counts for the list; the setters allow a page to be built locally as well as read.
     */
    public static class PageInfoBean {
        /**
         * pageNum : 0
         * pageSize : 0
         * total : 0
         */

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
     * Entry that keeps two size pairs: width and height are the interface's size, while item width
     * and height back the item-view size, so setting one pair leaves the other unchanged.
     */
    public static class ListBean implements ITemplateModel {

        private String name;
        private long templateTagId;
        private String imgUrl;
        private int type;
        private int itemWidth;
        private int itemHeight;
        private int width;
        private int height;
        private long templateCommonId;

        private int viewType;

        public String getName() {
            return name;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        public long getTemplateCommonId() {
            return templateCommonId;
        }

        public int getViewType() {
            return viewType;
        }

        /**
         * Fixed at 0 whatever was received; the matching setter discards its value.
         */
        @Override
        public int getMediaType() {
            return 0;
        }

        /**
         * This getter and the next three return null or 0 constants, so callers reading image
         * domain, JSON URL, preview URL or design id get nothing from this entry.
         */
        @Override
        public String getImgDomain() {
            return null;
        }

        @Override
        public String getJsonUrl() {
            return null;
        }

        @Override
        public String getPreviewImgUrl() {
            return null;
        }

        @Override
        public long getDesignId() {
            return 0;
        }

        /**
         * The tag id doubles as the template id, so two entries with the same tag report the same
         * template id, and setTemplateId does not change it.
         */
        @Override
        public long getTemplateId() {
            return templateTagId;
        }

        /**
         * Template type is always 1 for these entries, independent of the type field.
         */
        @Override
        public int getTemplateType() {
            return 1;
        }

        /**
         * Buy, collect and VIP flags are always 0 here, and their setters are no-ops.
         */
        @Override
        public int getIsBuy() {
            return 0;
        }

        @Override
        public int getIsCollect() {
            return 0;
        }

        @Override
        public int getIsVip() {
            return 0;
        }

        public int getType() {
            return type;
        }

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Title reads through to name and setTitle writes it, so both views stay in step.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public int getItemViewWidth() {
            return itemWidth;
        }

        @Override
        public int getItemViewHeight() {
            return itemHeight;
        }

        /**
         * The setters for values this entry fixes are empty, so writes through the interface are
         * silently dropped.
         */
        @Override
        public void setMediaType(int mediaType) {
        }

        @Override
        public void setImgDomain(String imgDomain) {
        }

        @Override
        public void setJsonUrl(String jsonUrl) {
        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {
        }

        @Override
        public void setDesignId(long id) {
        }

        @Override
        public void setTemplateId(long templateId) {
        }

        @Override
        public void setTemplateType(int templateType) {
        }

        @Override
        public void setIsBuy(int isBuy) {
        }

        @Override
        public void setIsCollect(int isCollect) {
        }

        @Override
        public void setIsVip(int isVip) {
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        @Override
        public void setItemViewWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public void setItemViewHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public void setType(int type) {
            this.type = type;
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

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        public void setTemplateCommonId(long templateCommonId) {
            this.templateCommonId = templateCommonId;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
