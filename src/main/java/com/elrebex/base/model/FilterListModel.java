/*
 * One filter list entry, kept as public fields.
 */
package com.elrebex.base.model;

/**
 * 滤镜列表项
 */
public class FilterListModel {
    public String name;
    public int isVip;
    // 滤镜类型，也是图标数组的下标
    public int type;
}
