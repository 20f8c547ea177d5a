package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 素材提取内容
 */
public class ExtractMaterialContent implements Serializable
{
    // 文字
    public List<String> text;
    // 图片
    public List<String> images;
    // 视频
    public List<String> videos;
    // 拓展数据
    public ExtData ext;

    // 拓展数据
    public static class ExtData implements Serializable
    {
        // Referer
        public String referer;
    }
}
