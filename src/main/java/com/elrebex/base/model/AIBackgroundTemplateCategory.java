/*
 * Serializable category entry with an id and title for AI background templates.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * AI背景模板类型
 */
public class AIBackgroundTemplateCategory implements Serializable
{
    public long itemId;   // 类型ID
    public String title;  //标题
}
