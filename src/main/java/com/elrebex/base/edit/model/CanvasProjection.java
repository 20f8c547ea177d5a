/*
 * Describes a projection effect by its blur, colour string, rotation angle and length ratio.
 * lengthScale alone decides whether the effect is on, so the default instance is off. clone copies
 * all four fields, and equals compares them exactly.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasProjection implements Serializable {
    //模糊程度
    public float blur;
    //颜色
    public String color;
    //旋转角度
    public float angle;
    //长度比例
    public float lengthScale;

    public CanvasProjection() {
        this.blur = 0;
        this.angle = 0;
        this.lengthScale = 0;
    }

    public CanvasProjection(float blur, String color, float angle, float lengthScale) {
        this.blur = blur;
        this.color = color;
        this.angle = angle;
        this.lengthScale = lengthScale;
    }

    /**
     * For example, lengthScale 0 with blur 5 is off, and lengthScale 0.3 with blur 0 is on.
     */
    public boolean isEnable() {
        return lengthScale > 0;
    }

    @Override
    public CanvasProjection clone() {
        // The colour string is shared with the copy, not duplicated.
        CanvasProjection canvasProjection = new CanvasProjection();
        canvasProjection.blur = this.blur;
        canvasProjection.color = this.color;
        canvasProjection.angle = this.angle;
        canvasProjection.lengthScale = this.lengthScale;

        return canvasProjection;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasProjection projectionObj = (CanvasProjection) obj;

        // Floats are compared with !=, so values must match exactly; no tolerance is applied.
        if (this.blur != projectionObj.blur) {
            return false;
        }

        if (!TextUtils.equals(this.color, projectionObj.color)) {
            return false;
        }

        if (this.angle != projectionObj.angle) {
            return false;
        }

        if (this.lengthScale != projectionObj.lengthScale) {
            return false;
        }

        return true;
    }
}
