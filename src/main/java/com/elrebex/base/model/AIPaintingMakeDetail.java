/*
 * Tracks one AI painting result slot: the requested aspect ratio, the server result URL, the
 * downloaded bitmap, a status, an unsafe flag and a selection flag. The constructor takes only the
 * aspect ratio and starts the slot as processing, with no result, not unsafe and not selected.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * AI绘画生成信息
 */
public class AIPaintingMakeDetail
{
    public static int MAKE_STATUS_PROCESSING = 0;   //生成处理中
    public static int MAKE_STATUS_SUCCEED = 1;      //生成成功
    public static int MAKE_STATUS_FAILED = 2;       //生成失败

    public float           aspect;          //宽高比

    public String          resultUrl;       //Svr结果图

    public Bitmap          resultBitmap;    //本地下载的结果图

    public int             status;          //状态

    public boolean         isUnsafeResult;  // 是否是非安全的结果，就是生成有内容检测违规

    public boolean         isSelected;

    public AIPaintingMakeDetail(float aspect)
    {
        this.status = MAKE_STATUS_PROCESSING;
        this.aspect = aspect;
        this.resultBitmap = null;
        this.resultUrl = null;
        this.isUnsafeResult = false;
        this.isSelected = false;
    }
}
