/*
 * Generic reply envelope with a status code, a message and a payload of type T, with no setters.
 */
package com.elrebex.base.response;

/**
 * 升级服务返回的数据结构，数据在data中
 */
public class BaseResponseAppUpdate<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
