/*
 * Holds a status envelope whose payload is one page of items plus its paging counts. No setter or
 * constructor writes the fields, so only reflection can fill them. isSucceed treats a ret of 0 as
 * success and any other value as failure.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * 描述：返回数据为列表的返回结构实体类
 */
public class BaseListResponse<T> {
    private int ret;
    private String msg;
    private long systemTime;
    private ResultListBean<T> result;

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the nested page object, which holds both the item list and its paging counts; it is
     * null until a result has been filled in.
     */
    public ResultListBean<T> getResultList() {
        return result;
    }

    public int getRet() {
        return ret;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isSucceed() {
        return ret == 0;
    }

    public static class PageInfoBean {
        private boolean hasNextPage;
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
    }

    public static class ResultListBean<E> {
        private List<E> list;
        private PageInfoBean pageInfo;

        public List<E> getList() {
            return list;
        }

        public PageInfoBean getPageInfo() {
            return pageInfo;
        }
    }
}
