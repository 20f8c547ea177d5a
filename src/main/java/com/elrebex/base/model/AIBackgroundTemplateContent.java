/*
 * Serializable AI background template entry holding a style ID, a display image URL, a title and a
 * type ID.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * AI背景模板（展示的模板，可用来重新生成）
 */
public class AIBackgroundTemplateContent implements Serializable
{
    public long style;  //风格ID
    public String imgUrl;        //展示图
    public String title;         //标题
    public long typeId;          //类型ID
}
