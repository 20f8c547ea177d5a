/*
 * Describes a reflection effect: the gap between the image and its reflection, an opacity and a
 * fade. The effect is on only when both opacity and fade are positive. Photo content scales only
 * the gap when resizing.
 */
package com.elrebex.base.edit.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasReflection implements Serializable {
    //图片间距
    public float gap;
    //透明度
    public float opacity;
    //渐隐
    public float fade;

    /**
     * The default opacity of 1 with fade 0 leaves the effect off until fade is set above 0.
     */
    public CanvasReflection() {
        this.gap = 0f;
        this.opacity = 1f;
        this.fade = 0f;
    }

    public CanvasReflection(float gap, float opacity, float fade) {
        this.gap = gap;
        this.opacity = opacity;
        this.fade = fade;
    }

    public boolean isEnable() {
        // For example, opacity 0.8 with fade 0 is off, and opacity 0.8 with fade 0.5 is on.
        return opacity > 0 && fade > 0;
    }

    @Override
    public CanvasReflection clone() {
        CanvasReflection canvasReflection = new CanvasReflection();
        canvasReflection.gap = this.gap;
        canvasReflection.opacity = this.opacity;
        canvasReflection.fade = this.fade;
        return canvasReflection;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasReflection reflectionObj = (CanvasReflection) obj;

        if (this.gap != reflectionObj.gap) {
            return false;
        }

        if(this.opacity != reflectionObj.opacity) {
            return false;
        }

        if(this.fade != reflectionObj.fade) {
            return false;
        }

        return true;
    }
}
