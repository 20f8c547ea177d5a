/*
 * Holds an element's size, position, rotation, scale and flip flags; equals requires exact matches
 * on all nine fields, and clone copies each of them into a new instance.
 */
package com.elrebex.base.edit.model;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasTransform implements Serializable {

    public float width;
    public float height;

    public float left = 0;
    public float top = 0;

    public float rotate = 0;
    /**
     * The scale factors multiply width and height in getBoundRect.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    public int flipX = 0;
    public int flipY = 0;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // class check
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // numeric check
        CanvasTransform that = (CanvasTransform) o;
        // Exact float comparison, with no tolerance.
        if (width != that.width
                || height != that.height
                || left != that.left
                || top != that.top
                || rotate != that.rotate
                || scaleX != that.scaleX
                || scaleY != that.scaleY
                || flipX != that.flipX
                || flipY != that.flipY) {
            return false;
        }

        return true;
    }

    /** Unrotated bounds in canvas units, at the drawn (scaled) size. */
    public RectF getBoundRect() {
        // Rotation and flips are ignored; left 10, width 100 and scaleX 2 give a right edge of
        // 210.
        return new RectF(left, top, left + width * scaleX, top + height * scaleY);
    }

    @Override
    public CanvasTransform clone() {
        CanvasTransform canvasTransform = new CanvasTransform();
        canvasTransform.width = width;
        canvasTransform.height = height;
        canvasTransform.left = left;
        canvasTransform.top = top;
        canvasTransform.rotate = rotate;
        canvasTransform.scaleX = scaleX;
        canvasTransform.scaleY = scaleY;
        canvasTransform.flipX = flipX;
        canvasTransform.flipY = flipY;
        return canvasTransform;
    }
}
