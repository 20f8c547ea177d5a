/*
 * A single-method callback: implementers receive one value of type T through onComplete.
 */
package com.elrebex.base;

/**
 * 异步数据回调
 */
public interface DataCallback<T> {
    void onComplete(T data);
}
