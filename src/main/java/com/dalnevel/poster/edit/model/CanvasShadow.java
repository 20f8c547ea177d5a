/*
 * Models a drop shadow by offset, blur and colour string, with a negative blur meaning the shadow
 * is off. equals compares every field, while effectEquals compares only the visible result and
 * treats null and disabled shadows as the same.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * 阴影模型
 */
public class CanvasShadow implements Serializable {

    // 阴影沿X轴方向上的偏移位置
    public float dx = 0.0f;

    // 阴影沿Y轴方向上的偏移位置
    public float dy = 0.0f;

    // 模糊程度，小于0表示不启用阴影
    public float blur = -1.0f;

    // 阴影颜色
    public String color;

    public CanvasShadow() {
        dx = 0.0f;
        dy = 0.0f;
        blur = -1.0f;
    }

    public CanvasShadow(float dx, float dy, float blur, String color) {
        this.dx = dx;
        this.dy = dy;
        this.blur = blur;
        this.color = color;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasShadow shadow = (CanvasShadow) obj;
        return dx == shadow.dx
                && dy == shadow.dy
                && blur == shadow.blur
                && TextUtils.equals(color, shadow.color);
    }

    public boolean isEnable() {
        // A blur of exactly 0 still counts as enabled; only negative values turn the shadow off.
        return blur >= 0;
    }

    @Override
    public CanvasShadow clone() {
        CanvasShadow result = new CanvasShadow();
        result.dx = this.dx;
        result.dy = this.dy;
        result.blur = this.blur;
        result.color = this.color;
        return result;
    }

    /**
     * Null and a blur below zero both mean no shadow, so they match each other whatever the
     * offsets or colour; e.g. null against (dx 5, dy 5, blur -1) returns true. Once either shadow
     * is enabled, every field must match.
     */
    public static boolean effectEquals(CanvasShadow shadow1, CanvasShadow shadow2) {
        if (shadow1 == null && shadow2 == null) {
            return true;
        }
        if (shadow1 == null && shadow2 != null) {
            return shadow2.blur < 0;
        }
        if (shadow1 != null && shadow2 == null) {
            return shadow1.blur < 0;
        }
        if (shadow1.blur < 0 && shadow2.blur < 0) {
            return true;
        }
        return shadow1.equals(shadow2);
    }
}
