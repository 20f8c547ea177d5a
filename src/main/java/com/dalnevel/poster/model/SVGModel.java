/*
 * Groups the parts of one SVG shape: the drawing path, its path string, its bounds and limits, and
 * a recorded Picture. Each part is set through its own setter and read back unchanged. setLimits
 * is package-private, so only code in this package can set the limits. createPictureDrawable wraps
 * whichever Picture is set at the time of the call.
 */
package com.dalnevel.poster.model;

import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import java.io.Serializable;

public class SVGModel implements Serializable {

    private Path mPath;
    private RectF mRect;
    private RectF mLimits;
    private String mPathString;
    private Picture mPicture;

    public String getPathString() {
        return mPathString;
    }

    public void setPathString(String pathString) {
        this.mPathString = pathString;
    }

    /**
     * Returns a {@link PictureDrawable} from the current {@link Picture}
     *
     * @return PictureDrawable
     * @see PictureDrawable
     */
    public PictureDrawable createPictureDrawable() {
        // Call setPicture first; with a null picture, the returned drawable has nothing to draw.
        return new PictureDrawable(mPicture);
    }

    public RectF getLimits() {
        return mLimits;
    }

    void setLimits(RectF limits) {
        mLimits = limits;
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        this.mPath = path;
    }

    public RectF getRect() {
        return mRect;
    }

    public void setRect(RectF rect) {
        this.mRect = rect;
    }

    public Picture getPicture() {
        return mPicture;
    }

    public void setPicture(Picture picture) {
        mPicture = picture;
    }

}
