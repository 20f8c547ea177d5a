/*
 * Pairs a style tag ID with its display name; the two negative static IDs are fixed values named
 * for round-corner and stroke tags.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 风格标签
 */
public class EditStyleTag implements Serializable
{
    public static long ID_ROUND_CORNER = -100;
    public static long ID_STROKE = -101;
    // 风格标签ID
    public long styleTagId;
    // 标签名
    public String name;

    public EditStyleTag(long styleTagId, String name)
    {
        this.styleTagId = styleTagId;
        this.name = name;
    }
}
