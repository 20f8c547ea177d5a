package com.elrebex.base.model;

import java.io.Serializable;

/**
 * H5分享链接
 */
public class H5ShareUrl implements Serializable
{
    // 作品名称
    public String name;
    // 作品描述
    public String desc;
    // H5分享链接
    public String shareUrl;
    // 封面图片
    public String thumbnail;
}
