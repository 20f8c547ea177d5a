/*
 * Describes one splice-grid tag with a normal and a highlighted image; the Bitmap fields are
 * transient, so serialization keeps only the URLs and a deserialized tag has null bitmaps.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 拼图标签
 */
public class EditGridSpliceTag implements Serializable
{
    public static long ID_ALL = -1;

    // 标签ID
    public long spliceTemplateTagId;
    // 标签名
    public String name;
    // 标签图片Url
    public String imgUrl;
    // 标签图片Bitmap
    public transient Bitmap imgBitmap;
    // 标签高亮图片Url
    public String highlightImgUrl;
    // 标签高亮图片Bitmap
    public transient Bitmap highlightImgBitmap;
}
