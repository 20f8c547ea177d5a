/*
 * Holds the four corner radii of an image. The shape counts as rounded when any radius is
 * positive. clone passes all four values through the full constructor, and equals compares each
 * one exactly.
 */
package com.elrebex.base.edit.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasRoundCorner implements Serializable {
    //左上的圆角
    public float ltRadius;
    //右上的圆角
    public float rtRadius;
    //左下的圆角
    public float lbRadius;
    //右下的圆角
    public float rbRadius;

    public CanvasRoundCorner() {
        this.ltRadius = 0f;
        this.rtRadius = 0f;
        this.lbRadius = 0f;
        this.rbRadius = 0f;
    }

    public CanvasRoundCorner(float ltRadius, float rtRadius, float lbRadius,float rbRadius) {
        this.ltRadius = ltRadius;
        this.rtRadius = rtRadius;
        this.lbRadius = lbRadius;
        this.rbRadius = rbRadius;
    }

    public boolean isEnable() {
        // A single positive radius is enough: (0, 8, 0, 0) enables rounding on the top-right
        // corner only.
        return ltRadius > 0 || rtRadius > 0 || lbRadius > 0 || rbRadius > 0;
    }

    @Override
    public CanvasRoundCorner clone() {
        // All fields are primitives, so this copy shares nothing with the original.
        return new CanvasRoundCorner(this.ltRadius, this.rtRadius, this.lbRadius, this.rbRadius);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasRoundCorner cornerObj = (CanvasRoundCorner) obj;

        if (this.ltRadius != cornerObj.ltRadius) {
            return false;
        }

        if (this.rtRadius != cornerObj.rtRadius) {
            return false;
        }

        if (this.lbRadius != cornerObj.lbRadius) {
            return false;
        }

        if (this.rbRadius != cornerObj.rbRadius) {
            return false;
        }

        return true;
    }
}
