package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 贴纸模板数据
 */
public class EditStickyContent implements Serializable
{
    // 贴纸模板ID
    public long stickyId;
    // 贴纸模板图片
    public String imgUrl;
    // 是否需要VIP
    public int isVip;
    // 是否收费
    public int isBuy;
    // 贴纸标签ID
    public long stickyTagId;
}
