package com.elrebex.base.model;

import java.io.Serializable;

/**
 * H5设计链接
 */
public class H5DesignUrl implements Serializable
{
    // 编码
    public String code;
    // 链接
    public String designUrl;
}
