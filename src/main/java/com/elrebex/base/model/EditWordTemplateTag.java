package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 文字模版标签
 */
public class EditWordTemplateTag implements Serializable
{
    // 标签ID
    public long wordTemplateGroupId;
    // 标签名字
    public String name;
    // 标签状态
    public boolean isSelected;
}
