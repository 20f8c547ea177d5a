package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 示例图片数据
 */
public class SampleImageContent implements Serializable
{
    // 原图路径
    public String oriImgUrl;
    // 原图的md5
    public String oriImgUrlMd5;
    // mask图片路径
    public String maskImgUrl;
}
