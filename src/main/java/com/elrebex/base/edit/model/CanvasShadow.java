/*
 * Describes a shadow by its offsets, blur and colour string. A negative blur means no shadow; the
 * default blur of -1 is off, and blur 0 counts as on. effectEquals compares two shadows by their
 * visible result, treating null and a disabled shadow as the same. equals compares every field
 * exactly.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasShadow implements Serializable {
    //水平偏移量
    public float dx;
    //垂直偏移量
    public float dy;
    //模糊度
    public float blur;
    //颜色
    public String color;

    public CanvasShadow() {
        this.dx = 0;
        this.dy = 0;
        this.blur = -1;
    }

    public CanvasShadow(float dx, float dy, float blur, String color) {
        this.dx = dx;
        this.dy = dy;
        this.blur = blur;
        this.color = color;
    }

    /**
     * For example, null against a shadow with blur -1 gives true, and two shadows with blur -1 and
     * -5 but different offsets also give true.
     */
    public static boolean effectEquals(CanvasShadow shadowParamsA, CanvasShadow shadowParamsB) {
        //都是空，则认为是相同的
        if (shadowParamsA == null && shadowParamsB == null) {
            return true;
        }

        //A是空，B不为空，B的模糊度小于0则认为没有阴影效果，视为相同，否则不同
        if (shadowParamsA == null && shadowParamsB != null) {
            if (shadowParamsB.blur < 0) {
                return true;
            }
            return false;
        }

        //A不空，B为空，判断A的模糊度是否小于0
        if (shadowParamsA != null && shadowParamsB == null) {
            if (shadowParamsA.blur < 0) {
                return true;
            }
            return false;
        }

        //A，B都不为空，如果模糊度都小于0，则认为都没有阴影效果
        if (shadowParamsA.blur < 0 && shadowParamsB.blur < 0) {
            return true;
        } else {
            // When one blur is negative and the other is not, the blurs differ, so equals returns
            // false: an enabled shadow never matches a disabled one.
            return shadowParamsA.equals(shadowParamsB);
        }
    }

    public boolean isEnable() {
        return blur >= 0;
    }

    @Override
    public CanvasShadow clone() {
        CanvasShadow canvasShadow = new CanvasShadow();
        canvasShadow.dx = this.dx;
        canvasShadow.dy = this.dy;
        canvasShadow.blur = this.blur;
        canvasShadow.color = this.color;
        return canvasShadow;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasShadow shadowObj = (CanvasShadow) obj;

        if (this.dx != shadowObj.dx) {
            return false;
        }

        if (this.dy != shadowObj.dy) {
            return false;
        }

        if (this.blur != shadowObj.blur) {
            return false;
        }

        if (!TextUtils.equals(this.color, shadowObj.color)) {
            return false;
        }

        return true;
    }
}
