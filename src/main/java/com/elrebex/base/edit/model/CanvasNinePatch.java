/*
 * Holds nine-patch settings: a mode string that is "stretch" by default or "repeat", a list of
 * stretch-area floats, and a scale for each axis. The class supplies a deep copy and value-based
 * equals and hashCode.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasNinePatch implements Serializable {
    public static final String NINE_PATCH_MODE_STRETCH = "stretch";
    public static final String NINE_PATCH_MODE_REPEAT = "repeat";

    public String mode = NINE_PATCH_MODE_STRETCH;
    public List<Float> stretchArea;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    @Override
    public CanvasNinePatch clone() {
        CanvasNinePatch newNinePatch = new CanvasNinePatch();
        newNinePatch.mode = mode;
        // The stretch areas go into a new list, so changing the clone's list does not change this
        // one.
        if (stretchArea != null) {
            newNinePatch.stretchArea = new ArrayList<>();
            for (float area : stretchArea) {
                newNinePatch.stretchArea.add(area);
            }
        }
        newNinePatch.scaleX = scaleX;
        newNinePatch.scaleY = scaleY;
        return newNinePatch;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasNinePatch ninePatch = (CanvasNinePatch) obj;
        if (!TextUtils.equals(this.mode, ninePatch.mode)
                || (this.stretchArea != ninePatch.stretchArea && (this.stretchArea == null || !this.stretchArea.equals(ninePatch.stretchArea)))
                || this.scaleX != ninePatch.scaleX
                || this.scaleY != ninePatch.scaleY) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = mode != null ? mode.hashCode() : 0;
        result = 31 * result + (stretchArea != null ? stretchArea.hashCode() : 0);
        // A scale of zero is hashed as 0, so -0.0f and 0.0f, which equals treats as the same, also
        // get the same hash even though their floatToIntBits values differ.
        result = 31 * result + (scaleX != 0.0f ? Float.floatToIntBits(scaleX) : 0);
        result = 31 * result + (scaleY != 0.0f ? Float.floatToIntBits(scaleY) : 0);
        return result;
    }
}
