/*
 * Carries one page of sticky entries: a PageInfoBean with paging counters plus a list of ListBean
 * items, each filled through plain setters. Nothing links the counters to the list, so total and
 * the list's size can differ, and a list that was never set reads as null rather than empty.
 */
package com.dalnevel.poster.response;

import java.util.List;

public class StickyListModel {

    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Paging counters kept as independent ints; no check ties pageNum, pageSize or total together,
     * and each reads 0 until set.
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

    public static class ListBean {

        private String imgUrl;
        private long stickyId;
        private long stickyTagId;

        public String getImgUrl() {
            return imgUrl;
        }

        public long getStickyId() {
            return stickyId;
        }

        public long getStickyTagId() {
            return stickyTagId;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setStickyId(long stickyId) {
            this.stickyId = stickyId;
        }

        public void setStickyTagId(long stickyTagId) {
            this.stickyTagId = stickyTagId;
        }
    }
}
