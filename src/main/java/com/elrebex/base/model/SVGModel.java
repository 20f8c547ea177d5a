/*
 * Keeps the parts of one vector shape together: the path source text, its Path, a recorded
 * Picture, and limit and bounds rectangles. Values go in through setters and out through getters;
 * setLimits has package access, so only classes in this package can change the limits. Each
 * createPictureDrawable call makes a new PictureDrawable around the Picture held at that moment,
 * so the picture must be set before asking for one.
 */
package com.elrebex.base.model;

import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import java.io.Serializable;

public class SVGModel implements Serializable
{
    private String mPathString;
    private RectF mLimits;
    private RectF mRect;
    private Path mPath;
    private Picture mPicture;

    //接口
    public PictureDrawable createPictureDrawable()
    {
        return new PictureDrawable(mPicture);
    }

    //get
    public RectF getLimits()
    {
        return mLimits;
    }

    public Path getPath()
    {
        return mPath;
    }

    public String getPathString()
    {
        return mPathString;
    }

    public Picture getPicture()
    {
        return mPicture;
    }

    public RectF getRect()
    {
        return mRect;
    }

    //set
    void setLimits(RectF limits)
    {
        this.mLimits = limits;
    }

    public void setPath(Path path)
    {
        this.mPath = path;
    }

    public void setPathString(String pathToSet)
    {
        this.mPathString = pathToSet;
    }

    public void setPicture(Picture pic)
    {
        this.mPicture = pic;
    }

    public void setRect(RectF mRect)
    {
        this.mRect = mRect;
    }

}
