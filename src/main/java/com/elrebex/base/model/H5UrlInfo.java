package com.elrebex.base.model;

import java.io.Serializable;

/**
 * H5链接信息
 */
public class H5UrlInfo implements Serializable
{
    // 访问的目标URL
    public String url;
}
