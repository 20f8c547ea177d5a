/*
 * Serializable AI painting template that combines a style word and a prompt with a display image,
 * a ratio value, and a width and height.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AIPaintingTemplateContent implements Serializable
{
    public int      id;     // 模板id
    public long      ai_painting_template_id; // 类别id
    public String   style;      // 绘画风格（prompt中使用）,例如“卡通”、“水彩”等等
    public String   prompt;     // 提示词
    public String   imgUrl;     //展示图
    public int      rate; // 比例
    public int      width;
    public int      height;
}
