package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 网络图片标签
 */
public class NetPhotoTag implements Serializable
{
    // 网络素材标签Id
    public long photoCategoryId;
    // 网络素材名称
    public String name;
}
