package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 贴纸标签
 */
public class EditStickyTag implements Serializable
{
    // 贴纸标签ID
    public long stickyTagId;
    // 标签名称
    public String name;
    // 标签图片
    public String imgUrl;
}
