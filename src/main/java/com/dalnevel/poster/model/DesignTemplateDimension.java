/*
 * Size preset for templates: ids, type, size type, name, plain and millimetre width and height, a
 * blend value and an image URL.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class DesignTemplateDimension implements Serializable {
    public long templateCommonId;
    public long templateTagId;
    public int type;
    public int sizeType;
    public String name;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int blend;
    public String imgUrl;
}
