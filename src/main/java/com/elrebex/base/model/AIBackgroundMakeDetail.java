/*
 * Tracks one AI background generation request: its name, style, prompts and aspect ratio, plus a
 * result URL, two result bitmaps, a status and an unsafe flag. The constructor stores the request
 * inputs and starts each instance in MAKE_STATUS_PROCESSING. It also leaves every result field
 * null and isUnsafeResult false. All of these fields are public, and this class never changes them
 * after construction.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * AI背景生成信息表
 */
public class AIBackgroundMakeDetail
{
    public static int MAKE_STATUS_PROCESSING = 0;   //生成处理中
    public static int MAKE_STATUS_SUCCEED = 1;      //生成成功
    public static int MAKE_STATUS_FAILED = 2;       //生成失败

    public String name;

    public float aspect;    //宽高比

    public String prompt;   //提示词

    public String negativePrompt;   //负面提示词

    public long styleId;   //风格ID

    public String resultUrl;        //结果图

    public Bitmap resultDigOutBitmap;   //结果扣出的位图

    public Bitmap resultPreviewBitmap; //缩略图

    public int status;              //状态

    public boolean isUnsafeResult;  // 是否是非安全的结果，就是生成有内容检测违规


    public AIBackgroundMakeDetail(String name, long styleId, String prompt, String negativePrompt, float aspect)
    {
        this.status = MAKE_STATUS_PROCESSING;
        this.name = name;
        this.styleId = styleId;
        this.prompt = prompt;
        this.negativePrompt = negativePrompt;
        this.aspect = aspect;
        this.resultUrl = null;
        this.resultDigOutBitmap = null;
        this.resultPreviewBitmap = null;
        this.isUnsafeResult = false;
    }
}
