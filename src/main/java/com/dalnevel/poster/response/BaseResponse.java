/*
 * Generic reply carrying one result of type T with the same status fields as the list wrapper;
 * unlike that wrapper every field has a setter, so a reply can also be built by hand.
 */
package com.dalnevel.poster.response;

public class BaseResponse<T> {
    private int ret;
    private long systemTime;
    private String msg;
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
