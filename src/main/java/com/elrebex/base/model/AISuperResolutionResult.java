/*
 * Serializable response holding a status code, a message and, inside data, the URL of the
 * super-resolution result image.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AISuperResolutionResult implements Serializable
{
    public int code;     // 200 2xx 表示成功
    public String message;

    public AISuperResolutionData data;

    public static class AISuperResolutionData implements Serializable
    {
        public String upsample_image; // 超分辨率结果图地址
    }
}
