package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 水印模版标签
 */
public class EditWatermarkTag implements Serializable
{
    // 水印模版标签Id
    public long watermarkTemplateTagId = 0;
    // 水印模版名称
    public String name;
}
