/*
 * One menu entry: the constructor sets type, name and icon, and isHot stays false until it is
 * assigned.
 */
package com.elrebex.base.model;

/**
 * 首页/工具菜单中的一个功能入口
 */
public class FunctionContent {
    // 功能id，决定点击后打开的工具
    public int type;
    public String name;
    public int iconResId;
    // 是否显示“热门”角标
    public boolean isHot;

    public FunctionContent(int type, String name, int iconResId) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
    }
}
