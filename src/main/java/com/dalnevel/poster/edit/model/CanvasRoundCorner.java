/*
 * Holds four independent corner radii for an image, zero by default. isEnable treats the corners
 * as off unless at least one radius is positive, so all-zero or negative values mean no rounding.
 */
package com.dalnevel.poster.edit.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * 圆角模型
 */
public class CanvasRoundCorner implements Serializable {

    // 左上圆角
    public float ltRadius = 0;

    // 右上圆角
    public float rtRadius = 0;

    // 左下圆角
    public float lbRadius = 0;

    // 右下圆角
    public float rbRadius = 0;

    public CanvasRoundCorner() {}

    public CanvasRoundCorner(float ltRadius, float rtRadius, float lbRadius, float rbRadius) {
        this.ltRadius = ltRadius;
        this.rtRadius = rtRadius;
        this.lbRadius = lbRadius;
        this.rbRadius = rbRadius;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasRoundCorner roundCorner = (CanvasRoundCorner) obj;
        // Radii are compared as exact floats, so two shapes that differ only by rounding noise are
        // unequal.
        return ltRadius == roundCorner.ltRadius
                && rtRadius == roundCorner.rtRadius
                && lbRadius == roundCorner.lbRadius
                && rbRadius == roundCorner.rbRadius;
    }

    public boolean isEnable() {
        return ltRadius > 0 || rtRadius > 0 || lbRadius > 0 || rbRadius > 0;
    }

    @Override
    public CanvasRoundCorner clone() {
        // The fields are all primitives, so this constructor yields a fully independent copy.
        return new CanvasRoundCorner(ltRadius, rtRadius, lbRadius, rbRadius);
    }
}
