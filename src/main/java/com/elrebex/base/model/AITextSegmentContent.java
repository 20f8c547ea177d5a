/*
 * Serializable text detection entry: a four-point box, a confidence score and the recognised text.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

public class AITextSegmentContent implements Serializable
{
    public List<List<Float>> box_coord; //检测到文字部分的box，由四个点组成
    public float score; //检测置信度
    public String text; //识别到的文字部分
}
