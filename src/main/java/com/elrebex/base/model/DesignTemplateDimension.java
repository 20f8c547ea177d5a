/*
 * Serializable preset template size: id, name, image, pixel and millimetre dimensions, a blend
 * value, type, tag id and size type.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class DesignTemplateDimension implements Serializable
{
    public long templateCommonId;
    public String name;
    public String imgUrl;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int blend;
    public int type;
    public long templateTagId;
    public int sizeType;
}
