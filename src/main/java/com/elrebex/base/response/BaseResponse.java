/*
 * Status envelope carrying a single payload of type T with a code, a message and a time; unlike
 * the list form it has setters, so it can also be built by hand.
 */
package com.elrebex.base.response;

/**
 * 描述：返回数据结构实体类
 */

public class BaseResponse<T> {
    private int ret;
    private String msg;
    private long systemTime;
    private T result;

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public int getRet() {
        return ret;
    }

    public long getSystemTime() {
        return systemTime;
    }

    /**
     * Only a ret of exactly 0 counts as success.
     */
    public boolean isSucceed() {
        return ret == 0;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}
