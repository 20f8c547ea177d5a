/*
 * Groups the outputs of one cutout step: the mask result bitmap, the image with it applied, the
 * cropped file path and the crop rectangle.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.Serializable;

public class MattingResult implements Serializable
{
    // 抠图结果Bitmap
    public Bitmap resultBitmap;

    // 应用抠图结果后的Bitmap
    public Bitmap resultApplyBitmap;

    // 裁剪后图片路径
    public String croppedImagePath;

    // 裁剪区域
    public Rect cropArea;
}
