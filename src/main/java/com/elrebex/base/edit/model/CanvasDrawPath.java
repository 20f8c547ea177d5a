/*
 * Value object for a drawing path: a type string, none by default, and a central angle. equals
 * compares both fields, and clone copies both into a new instance.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasDrawPath implements Serializable
{
    public static final String PATH_TYPE_NONE = "none";
    public static final String PATH_TYPE_CIRCULAR_ARC = "circular_arc";

    public String type;
    public float centralAngle;

    public CanvasDrawPath()
    {
        type = PATH_TYPE_NONE;
        centralAngle = 0;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        CanvasDrawPath path = (CanvasDrawPath) o;
        // Float == treats 0.0 and -0.0 as equal and never matches NaN.
        return TextUtils.equals(type, path.type) &&
                centralAngle == path.centralAngle;
    }

    @Override
    public CanvasDrawPath clone()
    {
        CanvasDrawPath path = new CanvasDrawPath();
        path.type = this.type;
        path.centralAngle = this.centralAngle;
        return path;
    }
}
