/*
 * Serializable response of an AI painting request: a status code and message, a task id, and a
 * data block that lists each result image URL with its unsafe flag, plus the prompt.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

public class AIPaintingResult implements Serializable
{
    public int code;      // 200 2xx 表示成功
    public String message;
    public String taskId;
    public AIPaintingData data;

    public static class AIPaintingData implements Serializable
    {
        public List<AIPaintingImage> result_images;
        public String prompt;

        public static class AIPaintingImage implements Serializable
        {

            public String imageUrl;
            public int isUnsafe;// 是否安全(0 安全，1 不安全)
        }

    }


}
