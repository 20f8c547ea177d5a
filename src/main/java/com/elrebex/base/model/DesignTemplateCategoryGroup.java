/*
 * Serializable category group record with id, display name, search name and image URL.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class DesignTemplateCategoryGroup implements Serializable
{
    public long templateCategoryGroupId;
    public String name;
    public String searchName;
    public String imgUrl;
}
