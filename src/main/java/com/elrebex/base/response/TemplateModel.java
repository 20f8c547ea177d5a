/*
 * Holds one page of templates plus paging counts, where each entry stores its template fields and
 * implements the template-model interface over them. Most interface properties map straight to a
 * field: media type shares the template type field, title shares name, and item-view size shares
 * width and height. Only the design id has no backing field and always reads 0. An entry can be
 * built empty or from an image URL, size and name, which leaves every other field at its default.
 */
package com.elrebex.base.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateModel {
    private List<ListBean> list;
    private PageInfoBean pageInfo;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Template entry; unlike the collection entry, it stores a buy flag and lets the interface
     * write it.
     */
    public static class ListBean implements ITemplateModel {
        /**
         * imgUrl : origin_images/template/6.png
         * isBuy : 0
         * isCollect : 0
         * isVip : 0
         * jsonUrl : json/t6.json
         * previewImgUrl : preview_images/t7.jpg
         * templateId : 6
         * templateType : 1
         * name : "redsprings-black-zoom"
         */

        private String imgDomain;
        private String imgUrl;
        private String jsonUrl;
        private String previewImgUrl;
        private long templateId;
        private int isVip;
        private int isCollect;
        private int isBuy;
        private int templateType;
        /**
         * Kept apart from template type; only template type feeds the interface's media type.
         */
        private int type;
        private String name;

        private int width;
        private int height;

        /**
         * Builds an entry from an image, size and name alone: ids, flags and template type stay 0,
         * and the other URLs and the domain stay null.
         */
        public ListBean(String imgUrl, int width, int height, String name) {
            this.imgUrl = imgUrl;
            this.width = width;
            this.height = height;
            this.name = name;
        }

        /**
         * Leaves every field at its default, to be filled later through the setters.
         */
        public ListBean() {
        }

        public String getName() {
            return name;
        }

        /**
         * Design id is not stored: it is always 0, and setDesignId ignores its value.
         */
        @Override
        public long getDesignId() {
            return 0;
        }

        /**
         * Media type reads the template type, so the two always match.
         */
        @Override
        public int getMediaType() {
            return getTemplateType();
        }

        public String getImgDomain() {
            return imgDomain;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getJsonUrl() {
            return jsonUrl;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        @Override
        public long getTemplateId() {
            return templateId;
        }

        @Override
        public int getTemplateType() {
            return templateType;
        }

        @Override
        public int getIsBuy() {
            return isBuy;
        }

        @Override
        public int getIsCollect() {
            return isCollect;
        }

        @Override
        public int getIsVip() {
            return isVip;
        }

        public int getType() {
            return type;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public String getTitle() {
            return getName();
        }

        /**
         * Item-view size returns the plain width and height; there is no separate item size.
         */
        @Override
        public int getItemViewWidth() {
            return width;
        }

        @Override
        public int getItemViewHeight() {
            return height;
        }

        /**
         * Writing the media type overwrites the template type, e.g. after setMediaType(2),
         * getTemplateType returns 2.
         */
        @Override
        public void setMediaType(int mediaType) {
            setTemplateType(mediaType);
        }

        @Override
        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        @Override
        public void setDesignId(long id) {
        }

        @Override
        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        @Override
        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        @Override
        public void setIsBuy(int isBuy) {
            this.isBuy = isBuy;
        }

        @Override
        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        @Override
        public void setIsVip(int isVip) {
            this.isVip = isVip;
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

        /**
         * Title writes go to name, so getName and getTitle return the same value.
         */
        @Override
        public void setTitle(String title) {
            setName(title);
        }

        /**
         * The item-view setters overwrite the same width and height that setWidth and setHeight
         * write, so the last call wins.
         */
        @Override
        public void setItemViewWidth(int itemWidth) {
            this.width = itemWidth;
        }

        @Override
        public void setItemViewHeight(int itemHeight) {
            this.height = itemHeight;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Paging counts for the template page; the fields start at 0 until set.
     */
    public static class PageInfoBean {
        /**
         * pageNum : 1
         * pageSize : 10
         * total : 10
         */

        private int pageNum;
        private int pageSize;
        private int total;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
