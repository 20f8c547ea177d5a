package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 风格模版数据
 */
public class EditStyleContent implements Serializable
{
    // 无风格ID
    public static long ID_NONE_STYLE = -1;

    // 风格样式ID
    public long styleId;
    // 类型
    public int type;
    // 子类型
    public int subType;
    // 图片Url
    public String imgUrl;
    // 预览图片
    public String previewImgUrl;
    // 图片域名
    public String imgDomain;
    // Json配置
    public String jsonUrl;
    // 是否是VIP
    public int isVip;
    // 是否有边框
    public boolean hasFrame = false;

    public EditStyleContent()
    {

    }
}
