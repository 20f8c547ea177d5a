/*
 * Category group with an id, a display name and an image URL.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

// 模板分类组
public class DesignTemplateCategoryGroup implements Serializable {
    public long templateCategoryGroupId;
    public String name;
    public String imgUrl;
}
