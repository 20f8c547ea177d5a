/*
 * Holds the nine-patch settings of an image: a mode string, an ordered list of stretch-area values
 * and two scale factors for the middle region. equals compares all four values, and clone gives
 * the copy its own stretch list.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫裁切模型
 */
public class CanvasNinePatch implements Serializable {

    // 九宫裁切模式，拉伸
    public static final String NINE_PATCH_MODE_STRETCH = "stretch";

    // 九宫裁切模式，重复
    public static final String NINE_PATCH_MODE_REPEAT = "repeat";

    // 九宫裁切模式，stretch或repeat，默认是stretch模式
    public String mode = NINE_PATCH_MODE_STRETCH;

    // 拉伸区域
    public List<Float> stretchArea;

    // 中间区域缩放系数，x轴
    public float scaleX = 1.0f;

    // 中间区域缩放系数，y轴
    public float scaleY = 1.0f;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasNinePatch cnp = (CanvasNinePatch) obj;
        // mode is compared null-safely; stretchArea matches when both are null or the lists are
        // element-wise equal in order; the scales must be exactly equal floats.
        return TextUtils.equals(mode, cnp.mode)
                && (stretchArea == cnp.stretchArea || (stretchArea != null && stretchArea.equals(cnp.stretchArea)))
                && scaleX == cnp.scaleX
                && scaleY == cnp.scaleY;
    }

    @Override
    public CanvasNinePatch clone() {
        CanvasNinePatch result = new CanvasNinePatch();
        result.mode = this.mode;
        if (stretchArea != null) {
            // A fresh list keeps later edits to the copy's stretch area from changing this
            // instance; a null list stays null.
            result.stretchArea = new ArrayList<>();
            for (float pos : stretchArea) {
                result.stretchArea.add(pos);
            }
        }
        result.scaleX = this.scaleX;
        result.scaleY = this.scaleY;
        return result;
    }
}
