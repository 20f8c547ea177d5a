/*
 * Describes a frame image around canvas content, adding an image uri, an opacity and a display
 * area to the stretch settings inherited from CanvasNinePatch. equals and clone cover both the
 * inherited and the added fields, and isEnable treats a frame as present only when its uri is
 * non-empty.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CanvasFrame extends CanvasNinePatch
{
    public String uri;
    public float opacity = 1;
    public List<Float> displayArea; //显示区域

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        // Inherited nine-patch fields are compared first, so a mismatch there returns false before
        // the frame's own fields are checked.
        if (!super.equals(obj))
        {
            return false;
        }

        CanvasFrame canvasFrame = (CanvasFrame) obj;
        return TextUtils.equals(uri, canvasFrame.uri)
                && (displayArea == canvasFrame.displayArea || (displayArea != null && displayArea.equals(canvasFrame.displayArea)))
                && opacity == canvasFrame.opacity;
    }

    @Override
    public CanvasFrame clone()
    {
        CanvasFrame temp = new CanvasFrame();
        temp.mode = mode;
        temp.uri = uri;
        temp.scaleX = scaleX;
        temp.scaleY = scaleY;
        temp.opacity = opacity;
        if (stretchArea != null)
        {
            temp.stretchArea = new ArrayList<>();
            // Lists are rebuilt rather than shared, so editing the copy's stretch or display areas
            // leaves this frame intact.
            for (float area : stretchArea)
            {
                temp.stretchArea.add(area);
            }
        }

        if (displayArea != null)
        {
            temp.displayArea = new ArrayList<>();
            for (float area : displayArea)
            {
                temp.displayArea.add(area);
            }
        }

        return temp;
    }

    public boolean isEnable()
    {
        return !TextUtils.isEmpty(uri);
    }
}
