/*
 * Holds one page of gallery photos plus paging counts. Each photo carries image and preview URLs,
 * size, a type, a VIP flag and an id, along with a public selection flag that starts false. Here
 * the page number is a long, while the page size and total are ints.
 */
package com.elrebex.base.response;

import java.util.List;

public class GalleryModel {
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
     * Photo entry; every stored value has a getter and setter except the selection flag, which is
     * a public field read and written directly.
     */
    public static class ListBean {
        /**
         * height : 0
         * imgUrl : string
         * isVip : 0
         * photoId : 0
         * previewImgUrl : string
         * type : 0
         * width : 0
         */

        private int height;
        private String imgUrl;
        private int isVip;
        private long photoId;
        private String previewImgUrl;
        private int type;
        private int width;
        /**
         * Selection state kept on the entry itself; it has no accessor and starts false for every
         * new entry.
         */
        public boolean isSelected = false;
        public int getHeight() {
            return height;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getIsVip() {
            return isVip;
        }

        public long getPhotoId() {
            return photoId;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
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

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }

        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * The page number is a long here, unlike the int page numbers of the other paging classes in
     * this package, so code copying between them must convert.
     */
    public static class PageInfoBean {
        /**
         * pageNum : 0
         * pageSize : 0
         * total : 0
         */

        private long pageNum;
        private int pageSize;
        private int total;

        public long getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setPageNum(long pageNum) {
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
