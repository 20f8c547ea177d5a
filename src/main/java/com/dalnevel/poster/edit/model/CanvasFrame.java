/*
 * Extends the inherited nine-patch settings with an image uri, a display area and an opacity, and
 * adds value equality, an enabled check and a field-by-field copy.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CanvasFrame extends CanvasNinePatch {
    public String uri;
    public List<Float> displayArea;
    public float opacity = 1.0f;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // The parent compares the inherited nine-patch fields first, so a mismatch there ends the
        // check before the frame's own fields are looked at.
        if (!super.equals(obj)) {
            return false;
        }
        CanvasFrame that = (CanvasFrame) obj;

        return (TextUtils.equals(this.uri, that.uri)) &&
                (this.displayArea == that.displayArea || (null != this.displayArea && this.displayArea.equals(that.displayArea))) &&
                (this.opacity == that.opacity);
    }

    /**
     * Enabled exactly when uri is non-null and non-empty; displayArea and opacity play no part.
     */
    public boolean isEnable() {
        return !TextUtils.isEmpty(this.uri);
    }

    @Override
    public CanvasFrame clone() {
        // The inherited mode, scale and stretchArea fields are copied by hand here, so any field
        // added to the parent also has to be copied in this method.
        CanvasFrame frame = new CanvasFrame();
        frame.mode = this.mode;
        frame.uri = this.uri;
        frame.scaleX = this.scaleX;
        frame.scaleY = this.scaleY;
        frame.opacity = this.opacity;
        if (null != this.stretchArea) {
            frame.stretchArea = new ArrayList<>();
            for (float f : this.stretchArea) {
                frame.stretchArea.add(f);
            }
        }
        if (null != this.displayArea) {
            frame.displayArea = new ArrayList<>();
            for (float f : this.displayArea) {
                frame.displayArea.add(f);
            }
        }

        return frame;
    }
}
