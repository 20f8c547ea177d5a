/*
 * Template category with its ids, display and search names, width, height and image URL.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

// 模板分类
public class DesignTemplateCategory implements Serializable {
    public long templateCategoryId;
    public long templateTagId;
    public String name;
    public String searchName;
    public int width;
    public int height;
    public String imgUrl;
}
