package com.elrebex.base.model;

import java.io.Serializable;

/**
 * AI处理结果数据模型(Image)
 */
public class HandleImageResult implements Serializable
{
    // 处理状态码
    public int code;
    // 结果数据
    public DataBean data;
    // 提示信息
    public String message;

    // 数据信息
    public static class DataBean implements Serializable
    {
        // 缩放比率
        public float scale;
        // 结果图片地址
        public String result_image;
        // X轴偏移量
        public float trans_x;
        // Y轴偏移量
        public float trans_y;
    }

}
