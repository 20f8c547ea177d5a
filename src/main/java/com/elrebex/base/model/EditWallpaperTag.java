/*
 * Holds a wallpaper category ID and its display name as a serializable value.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 壁纸分类标签
 */
public class EditWallpaperTag implements Serializable
{
    public long wallpaperCategoryId;
    public String name;
}
