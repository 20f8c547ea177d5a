/*
 * Serializable response of a segmentation request, carrying a status code, a message and a data
 * block with lists of text and instance segments.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

public class AISegmentResult implements Serializable
{
    public int code;     // 200 2xx 表示成功
    public String message;

    public AISegmentData data;
    public static class AISegmentData implements Serializable
    {
        public List<AITextSegmentContent> text_seg;
        public List<AIInstanceSegmentContent> instance_seg;
    }
}
