/*
 * One page of gallery photos: PageInfoBean holds the paging numbers and each ListBean holds a
 * photo's id, type, image URL, size and VIP flag. Both nested types are plain getters and setters.
 * The only state beyond the server fields is the public isSelected flag on each item.
 */
package com.dalnevel.poster.response;

import java.util.List;

public class GalleryModel {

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

    public static class ListBean {

        private long photoId;
        private int type;
        private String imgUrl;
        private int width;
        private int height;
        private int isVip;
        /**
         * Public mutable selection flag, false by default; callers read and write it directly
         * rather than through accessors. It is not one of the photo's data fields, so any caller
         * can toggle it.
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

        public void setType(int type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public static class PageInfoBean {

        /**
         * pageNum is a long here, while pageSize and total are ints, so setPageNum takes a long.
         * Paging code shared with the other page types, which use int, needs a cast.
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
