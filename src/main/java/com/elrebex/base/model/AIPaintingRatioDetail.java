/*
 * Describes one aspect-ratio choice for AI painting, set up in full by its constructor from an id,
 * a ratio value, a label and an icon.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * AI绘画宽高比设置
 */
public class AIPaintingRatioDetail
{
    public static int ORIGIN_RATIO_ID = -1;

    public int              id;

    public float            aspect;  //宽高比

    public String           name;    //名称，例如16:7这种

    public Bitmap           icon;    //不同比例显示的图标

    public AIPaintingRatioDetail(int id, float aspect, String name, Bitmap icon)
    {
        this.id = id;
        this.aspect = aspect;
        this.name = name;
        this.icon = icon;
    }
}
