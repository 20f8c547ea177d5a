/*
 * Wraps a paged list reply: a status code ret, a message, a server time and a ResultListBean that
 * holds one page of items plus its PageInfoBean. isSucceed reads only ret, so callers check it
 * before they trust getResultList. The class has getters but no setters, so its fields are filled
 * from outside it.
 */
package com.dalnevel.poster.response;

import java.util.List;

public class BaseListResponse<T> {

    private String msg;
    private ResultListBean<T> result;
    private int ret;
    private long systemTime;

    public String getMsg() {
        return msg;
    }

    public ResultListBean<T> getResultList() {
        return result;
    }

    public int getRet() {
        return ret;
    }

    public long getSystemTime() {
        return systemTime;
    }

    /**
     * Success means ret equals 0; any other code, negative ones included, counts as failure.
     */
    public boolean isSucceed() {
        return ret == 0;
    }

    public static class ResultListBean<E>{

        private List<E> list;
        private PageInfoBean pageInfo;

        public List<E> getList() {
            return list;
        }

        public PageInfoBean getPageInfo() {
            return pageInfo;
        }

    }

    public static class PageInfoBean {

        private int total;
        private int pageSize;
        private int pageNum;
        private boolean hasNextPage;

        public int getTotal() {
            return total;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }
    }
}
