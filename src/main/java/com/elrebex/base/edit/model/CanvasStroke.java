/*
 * Describes a stroke by its placement type, width and colour string. A stroke is on only when its
 * width is positive, so the default center stroke of width 0 is off. effectEquals treats null and
 * any stroke of width 0 or less as the same "no stroke". equals compares type, width and colour
 * exactly.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasStroke implements Serializable {
    /**
     * Named values for type. The field is a plain String, and the constructors do not check it
     * against these values.
     */
    public static final String STROKE_TYPE_CENTER = "center";
    public static final String STROKE_TYPE_INNER = "inner";
    public static final String STROKE_TYPE_OUTER = "outer";

    //类型: center、inner、outer
    public String type;
    //宽度
    public float width;
    //边框颜色
    public String color;

    public CanvasStroke() {
        this.type = STROKE_TYPE_CENTER;
        this.width = 0;
    }

    public CanvasStroke(String type, float width, String color) {
        this.type = type;
        this.width = width;
        this.color = color;
    }

    public boolean isEnable() {
        return width > 0;
    }

    /**
     * For example, an inner stroke of width 0 and an outer stroke of width -1 are equal here but
     * not under equals, since their types and widths differ.
     */
    public static boolean effectEquals(CanvasStroke strokeParamsA, CanvasStroke strokeParamsB) {
        //都是空，则认为是相同的
        if (strokeParamsA == null && strokeParamsB == null) {
            return true;
        }

        //A是空，B不为空，B的边框宽度不大于0则认为没有边框效果，视为相同，否则不同
        if (strokeParamsA == null && strokeParamsB != null) {
            if (strokeParamsB.width <= 0) {
                return true;
            }
            return false;
        }

        //A不空，B为空，判断A的边框宽度是否不大于0
        if (strokeParamsA != null && strokeParamsB == null) {
            if (strokeParamsA.width <= 0) {
                return true;
            }
            return false;
        }

        //A，B都不为空，如果宽度都不大于0，则认为都没有边框效果
        if (strokeParamsA.width <= 0 && strokeParamsB.width <= 0) {
            return true;
        } else {
            // Reached when at least one width is positive, so type and colour matter as well.
            return strokeParamsA.equals(strokeParamsB);
        }
    }


    @Override
    public CanvasStroke clone() {
        CanvasStroke canvasStroke = new CanvasStroke();
        canvasStroke.type = this.type;
        canvasStroke.width = this.width;
        canvasStroke.color = this.color;
        return canvasStroke;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasStroke strokeObj = (CanvasStroke) obj;

        if (!TextUtils.equals(this.type, strokeObj.type)) {
            return false;
        }

        if (this.width != strokeObj.width) {
            return false;
        }

        if (!TextUtils.equals(this.color, strokeObj.color)) {
            return false;
        }

        return true;
    }
}
