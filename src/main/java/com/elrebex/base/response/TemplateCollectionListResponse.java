/*
 * Holds one page of collected templates plus paging counts, where each entry stores its template
 * fields and adapts them to the template-model interface. Media type is another view of template
 * type, title another view of name, and item-view size another view of width and height, so a
 * write through either name changes the same field. Design id and the buy flag are not stored:
 * they always read 0 and their setters do nothing.
 */
package com.elrebex.base.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateCollectionListResponse {

    /**
     * list : [{"height":0,"imgDomain":"string","imgUrl":"string","isCollect":0,"isVip":0,"jsonUrl":"string","name":"string","previewImgUrl":"string","sort":0,"templateId":0,"templateType":0,"type":0,"width":0}]
     * pageInfo : {"pageNum":0,"pageSize":0,"total":0}
     */

    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Paging counts for the collection page, each starting at 0 until set.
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

    /**
     * Entry whose getters mostly satisfy the template-model interface directly by name, while the
     * extra overrides below map the interface's other properties onto these same fields.
     */
    public static class ListBean implements ITemplateModel {
        /**
         * height : 0
         * imgDomain : string
         * imgUrl : string
         * isCollect : 0
         * isVip : 0
         * jsonUrl : string
         * name : string
         * previewImgUrl : string
         * sort : 0
         * templateId : 0
         * templateType : 0
         * type : 0
         * width : 0
         */

        private int height;
        private String imgDomain;
        private String imgUrl;
        private int isCollect;
        private int isVip;
        private String jsonUrl;
        private String name;
        private String previewImgUrl;
        /**
         * Sort order is kept as a double, so ordering values need not be whole numbers.
         */
        private double sort;
        private long templateId;
        /**
         * Template type also serves as the interface's media type.
         */
        private int templateType;
        private int type;
        private int width;

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getImgDomain() {
            return imgDomain;
        }

        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public String getJsonUrl() {
            return jsonUrl;
        }

        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        public double getSort() {
            return sort;
        }

        public void setSort(double sort) {
            this.sort = sort;
        }

        public long getTemplateId() {
            return templateId;
        }

        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        public int getTemplateType() {
            return templateType;
        }

        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Design id has no backing field: it is always 0, and the matching setter drops its value.
         */
        @Override
        public long getDesignId() {
            return 0;
        }

        /**
         * The buy flag is likewise fixed at 0 whatever was received.
         */
        @Override
        public int getIsBuy() {
            return 0;
        }

        /**
         * Reads the template type, so media type and template type always agree for this entry.
         */
        @Override
        public int getMediaType() {
            return getTemplateType();
        }

        @Override
        public String getTitle() {
            return getName();
        }

        /**
         * Item-view size is the stored width and height, so setItemViewWidth(300) also makes
         * getWidth return 300.
         */
        @Override
        public int getItemViewWidth() {
            return width;
        }

        @Override
        public int getItemViewHeight() {
            return height;
        }

        @Override
        public void setDesignId(long id) {
        }

        @Override
        public void setIsBuy(int isBuy) {
        }

        /**
         * Writing the media type overwrites the template type, e.g. setMediaType(2) makes
         * getTemplateType return 2.
         */
        @Override
        public void setMediaType(int mediaType) {
            setTemplateType(mediaType);
        }

        /**
         * Writing the title renames the entry.
         */
        @Override
        public void setTitle(String title) {
            setName(title);
        }

        /**
         * These overwrite width and height directly; there is no separate item-view size.
         */
        @Override
        public void setItemViewWidth(int itemWidth) {
            this.width = itemWidth;
        }

        @Override
        public void setItemViewHeight(int itemHeight) {
            this.height = itemHeight;
        }
    }
}
