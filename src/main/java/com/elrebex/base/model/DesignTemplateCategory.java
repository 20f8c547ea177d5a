/*
 * Serializable template category record with display and search names, image, pixel size, template
 * type and tag id.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class DesignTemplateCategory implements Serializable
{
    public long templateCategoryId;
    public String name;
    public String searchName;
    public String imgUrl;
    public int width;
    public int height;
    public int templateType;
    public long templateTagId;
}
