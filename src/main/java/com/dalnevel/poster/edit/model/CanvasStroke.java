/*
 * Models an outline with a placement type, a thickness and a colour string; a thickness of zero or
 * less means no stroke. equals compares all fields, while effectEquals compares only what would be
 * drawn.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * 描边模型
 */
public class CanvasStroke implements Serializable {

    // 描边类型：外描边【外部】，内描边【内部】，中间描边【中心位置】
    public static final String STROKE_TYPE_OUTER = "outer";
    public static final String STROKE_TYPE_INNER = "inner";
    public static final String STROKE_TYPE_CENTER = "center";

    // 描边类型，取值：outer，inner，center
    public String type = STROKE_TYPE_CENTER;

    // 描边厚度
    public float width = 0.0f;

    // 描边颜色
    public String color;

    public CanvasStroke() {
        type = STROKE_TYPE_CENTER;
        width = 0.0f;
    }

    /**
     * Stores the arguments as given, without checking type against the three constants.
     */
    public CanvasStroke(String type, float width, String color) {
        this.type = type;
        this.width = width;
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
        CanvasStroke stroke = (CanvasStroke) obj;
        return TextUtils.equals(type, stroke.type)
                && width == stroke.width
                && TextUtils.equals(color, stroke.color);
    }

    /**
     * Thickness must be strictly positive; 0 and negative widths both disable the stroke.
     */
    public boolean isEnable() {
        return width > 0;
    }

    @Override
    public CanvasStroke clone() {
        CanvasStroke result = new CanvasStroke();
        result.type = this.type;
        result.width = this.width;
        result.color = this.color;
        return result;
    }

    /**
     * Two strokes match when each is absent or has width 0 or less, whatever its type or colour;
     * e.g. null against (outer, 0) is true, while (center, 2) against null is false. Otherwise
     * every field must be equal.
     */
    public static boolean effectEquals(CanvasStroke stroke1, CanvasStroke stroke2) {
        if (stroke1 == null && stroke2 == null) {
            return true;
        }
        if (stroke1 == null && stroke2 != null) {
            return stroke2.width <= 0;
        }
        if (stroke1 != null && stroke2 == null) {
            return stroke1.width <= 0;
        }
        if (stroke1.width <= 0 && stroke2.width <= 0) {
            return true;
        }
        return stroke1.equals(stroke2);
    }
}
